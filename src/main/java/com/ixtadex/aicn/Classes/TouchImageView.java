/*
 * Lets the user pinch-zoom and drag-pan the drawable of an ImageView by editing one Matrix.
 * onMeasure fits the drawable into the view while zoom is 1 and records the fitted content size.
 * The scale listener and the touch listener then post relative scales and translations onto that
 * same matrix. After every change, fixTranslation clamps the translation so the content stays
 * within its allowed range. The shared touchMode field is 0 when idle, 1 while dragging and 2
 * while scaling, and only mode 1 pans.
 */
package com.ixtadex.aicn.Classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
  /**
   * Size of the drawable at zoom 1 after fitting, in view pixels; multiplied by zoom to get the
   * current content size.
   */
  protected float contentWidth;
  protected float contentHeight;
  /**
   * Affects only later scale gestures; the current zoom is not re-clamped.
   */
  public void setMaxZoom(float x) { maxZoom = x; }
  Context context;
  ScaleGestureDetector scaleDetector;
  Matrix matrix;
  int touchMode = 0;
  PointF lastTouch = new PointF();
  float minZoom = 1f, maxZoom = 3f;
  /**
   * Cumulative scale relative to the fitted size, kept within minZoom and maxZoom.
   */
  float zoom = 1f;
  float[] matrixValues;
  PointF downTouch = new PointF();
  int prevWidth, prevHeight, viewWidth, viewHeight;
  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
      touchMode = 2;
      return true;
    }
    @Override
    public boolean onScale(ScaleGestureDetector d) {
      // Clamping also shrinks the factor actually applied, e.g. zoom 2.5 with factor 1.4 gives
      // 3.5, so zoom becomes 3 and f becomes 3/2.5 = 1.2.
      float f = d.getScaleFactor();
      float previousZoom = zoom;
      zoom *= f;
      if(zoom > maxZoom) { zoom = maxZoom; f = maxZoom/previousZoom; }
      else if(zoom < minZoom) { zoom = minZoom; f = minZoom/previousZoom; }
      // While the content fits the view in either dimension, it scales about the view centre so it
      // stays centred; otherwise it scales about the fingers' focus point.
      if(contentWidth * zoom <= viewWidth || contentHeight * zoom <= viewHeight)
        matrix.postScale(f, f, viewWidth/2, viewHeight/2);
      else
        matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
      fixTranslation();
      return true;
    }
  }

  public TouchImageView(Context c, AttributeSet a) {
    super(c, a);
    init(c);
  }

  private void init(Context c) {
    super.setClickable(true);
    context = c;
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    matrix = new Matrix();
    matrixValues = new float[9];
    setImageMatrix(matrix);
    setScaleType(ImageView.ScaleType.MATRIX);
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View arg0, MotionEvent event) {
        // Every event goes to the detector first, so it can switch touchMode to 2 before the drag
        // branch below runs.
        scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());
        switch(event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            lastTouch.set(curr);
            downTouch.set(lastTouch);
            touchMode = 1;
            break;
          case MotionEvent.ACTION_MOVE:
            // Once a pinch sets mode 2, moves no longer pan until the next ACTION_DOWN sets mode
            // 1.
            if(touchMode == 1) {
              float deltaX = curr.x - lastTouch.x;
              float deltaY = curr.y - lastTouch.y;
              // getDragDelta drops movement along any axis where the zoomed content fits inside
              // the view.
              float fixTransX = getDragDelta(deltaX, viewWidth, contentWidth * zoom);
              float fixTransY = getDragDelta(deltaY, viewHeight, contentHeight * zoom);
              matrix.postTranslate(fixTransX, fixTransY);
              fixTranslation();
              lastTouch.set(curr.x, curr.y);
            }
            break;
          case MotionEvent.ACTION_UP:
            touchMode = 0;
            int xDiff = (int) Math.abs(curr.x - downTouch.x);
            int yDiff = (int) Math.abs(curr.y - downTouch.y);
            // A release within 3 pixels of the press on both axes counts as a tap.
            if(xDiff < 3 && yDiff < 3) performClick();
            break;
          case MotionEvent.ACTION_POINTER_UP:
            touchMode = 0;
            break;
        }
        // The matrix is reapplied and redrawn after every event, whichever branch ran.
        setImageMatrix(matrix);
        invalidate();
        return true;
      }
    });
  }
  /**
   * Reads the current translation and posts only the correction needed to bring it back into
   * range.
   */
  void fixTranslation() {
    matrix.getValues(matrixValues);
    float transX = matrixValues[Matrix.MTRANS_X];
    float transY = matrixValues[Matrix.MTRANS_Y];
    float fixTransX = getFixTranslation(transX, viewWidth, contentWidth * zoom);
    float fixTransY = getFixTranslation(transY, viewHeight, contentHeight * zoom);
    if(fixTransX != 0 || fixTransY != 0) matrix.postTranslate(fixTransX, fixTransY);
  }
  float getDragDelta(float delta, float viewSize, float contentSize) {
    if(contentSize <= viewSize) return 0;
    else return delta;
  }
  /**
   * With content larger than the view, the allowed range is [view - content, 0]: view 1000 and
   * content 1500 give [-500, 0], so trans -600 returns 100. With smaller content, the range flips
   * to [0, view - content]: content 800 gives [0, 200], so trans 250 returns -50.
   */
  float getFixTranslation(float trans, float viewSize, float contentSize) {
    float minTrans, maxTrans;
    minTrans = viewSize - contentSize;
    maxTrans = 0;
    if(contentSize <= viewSize) {
      maxTrans = minTrans;
      minTrans = 0;
    }
    if(trans < minTrans) return -trans + minTrans;
    if(trans > maxTrans) return -trans + maxTrans;
    return 0;
  }
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Refits only when the measured size changed and is non-zero.
    if((prevWidth != viewWidth || prevHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
      prevHeight = viewHeight;
      prevWidth  = viewWidth;
      // At any zoom other than 1 the user's matrix is kept and only clamped.
      if(zoom == 1) {
        Drawable d = getDrawable();
        // The new size is already recorded at this point, so a later measure at the same size does
        // not refit.
        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) return;
        int bmwidth = d.getIntrinsicWidth();
        int bmheight = d.getIntrinsicHeight();
        float scaleX = (float) viewWidth / (float) bmwidth;
        float scaleY = (float) viewHeight / (float) bmheight;
        // The smaller ratio fits the whole drawable: view 1000x2000 and bitmap 500x500 give ratios
        // 2 and 4, so scale 2. The content is then 1000x1000, offset (2000 - 1000) / 2 = 500 to
        // centre it vertically.
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        float redundantYSpace = ((float) viewHeight - (scale * (float) bmheight));
        float redundantXSpace = ((float) viewWidth - (scale * (float) bmwidth));
        redundantYSpace /= (float) 2;
        redundantXSpace /= (float) 2;
        matrix.postTranslate(redundantXSpace, redundantYSpace);
        // Equals the drawable's size times scale.
        contentWidth  = viewWidth - 2 * redundantXSpace;
        contentHeight = viewHeight - 2 * redundantYSpace;
        setImageMatrix(matrix);
      }
      fixTranslation();
    }
  }
}
