/*
 * Draws its image panned and scaled by translating and scaling the canvas before ImageView's own
 * drawing. onTouchEvent updates transX/transY and a per-gesture scale. onDraw clamps the
 * translation using the aspects and overflows derived in setImageBitmap from the view size at that
 * call. The total scale is scale * baseScale: scale is the pinch ratio of the current two-finger
 * gesture, and it is folded into baseScale when one finger lifts.
 */
package com.ixtadex.aicn.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomPanImage extends ImageView {
  private Bitmap image;
  private float viewAspect;
  private float viewWidth;
  private float viewHeight;
  /**
   * Half of the amount by which the image, sized to the view's height (X) or width (Y), exceeds
   * the view; it is negative when the image falls short.
   */
  private float overflowX;
  private float overflowY;
  private float imageAspect;
  private float scale = 1.0f;
  private float baseScale = 1.0f;
  private float transX;
  private float transY;
  private float midX;
  private float midY;
  private double startDistance;
  private float lastX;
  private float lastY;

  public ZoomPanImage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.save();
    if (image != null) {
      // Clamping happens here on each draw, so touch handling may push transX/transY out of range
      // freely.
      float scaleMod = scale * baseScale;
      if (imageAspect > viewAspect) {
        float minX = viewWidth - viewHeight * imageAspect * scaleMod + overflowX * scaleMod;
        if (transX < minX) transX = minX;
        // The vertical range opens only as the scale grows: view height 2000 and scaleMod 2 give
        // transY in [-2000, 0], while scaleMod 1 pins it to 0.
        float minY = viewHeight - viewHeight * scaleMod;
        if (transY < minY) transY = minY;
        if (transX > overflowX * scaleMod) transX = overflowX * scaleMod;
        if (transY > 0) transY = 0;
      } else {
        float minX = viewWidth - viewWidth * scaleMod;
        if (transX < minX) transX = minX;
        float minY = viewHeight - (viewWidth / imageAspect) * scaleMod + overflowY * scaleMod;
        if (transY < minY) transY = minY;
        if (transX > 0) transX = 0;
        if (transY > overflowY * scaleMod) transY = overflowY * scaleMod;
      }
      canvas.translate(transX, transY);
      if (scaleMod != 1.0)
        canvas.scale(scaleMod, scaleMod, 0f, 0f);
    }
    // The image is drawn under the transformed canvas; restore drops the transform for anything
    // drawn afterwards.
    super.onDraw(canvas);
    canvas.restore();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    int touchCount = event.getPointerCount();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        lastX = event.getX();
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // Midpoint and start distance are taken only when a second finger arrives; a third finger
        // changes nothing.
        if (touchCount == 2) {
          float x1 = event.getX(0);
          float x2 = event.getX(1);
          float y1 = event.getY(0);
          float y2 = event.getY(1);
          midX = (x1 + x2) / 2;
          midY = (y1 + y2) / 2;
          startDistance = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float newX, newY;
        if (touchCount == 1) {
          newX = event.getX();
          newY = event.getY();
          transX += newX - lastX;
          transY += newY - lastY;
          lastX = newX;
          lastY = newY;
        } else if (touchCount == 2) {
          float x1 = event.getX(0);
          float x2 = event.getX(1);
          float y1 = event.getY(0);
          float y2 = event.getY(1);
          newX = (x1 + x2) / 2;
          newY = (y1 + y2) / 2;
          transX += newX - midX;
          transY += newY - midY;
          midX = newX;
          midY = newY;
          double distance = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
          // The ratio is relative to this gesture's starting distance and clamped so the total
          // never drops below 1. With baseScale 2, fingers going from 200 to 80 apart give 0.4,
          // which is raised to 0.5.
          float newScale = (float) (distance / startDistance);
          if (newScale * baseScale < 1) newScale = 1 / baseScale;
          float scaleChange = newScale / scale;
          // Keeps the point under the midpoint fixed, e.g. midX 500, transX 100 and scaleChange 2
          // give 500 - 400 * 2 = -300.
          transX = midX - (midX - transX) * scaleChange;
          transY = midY - (midY - transY) * scaleChange;
          scale = newScale;
        } else return true;
        invalidate();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        if (touchCount == 2) {
          // Picks the index of the finger still down (1 for 0, 0 for 1) as the new pan anchor, so
          // the next single-finger move does not jump.
          int other = 1 ^ event.getActionIndex();
          lastX = event.getX(other);
          lastY = event.getY(other);
          // Folds the gesture's scale into baseScale so the next pinch starts from 1.
          baseScale *= scale;
          scale = 1;
        }
        break;
    }
    return true;
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    // Needs a non-null bitmap, and it captures the view's width and height as they are at this
    // call.
    this.imageAspect = (float) bitmap.getWidth() / bitmap.getHeight();
    this.viewAspect = (float) getWidth() / getHeight();
    this.viewWidth = getWidth();
    this.viewHeight = getHeight();
    this.overflowX = ((viewHeight * imageAspect) - viewWidth) / 2;
    this.overflowY = ((viewWidth / imageAspect) - viewHeight) / 2;
    this.image = bitmap;
  }
}
