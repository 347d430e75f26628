/*
 * Sizes the image view so its width fills the width it is given and its height keeps the
 * drawable's aspect ratio.
 */
package com.ixtadex.aicn.Classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image as wide as its parent, its height following the image's aspect ratio. */
public class SlideshowImageView extends ImageView {

    public SlideshowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable, or with one that has no intrinsic width, the normal ImageView
        // measuring is used. This also keeps the division below from dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a 1080 px width and an 800 by 600 drawable give a height of 1080 * 600 /
        // 800 = 810. The integer division truncates any remainder.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
