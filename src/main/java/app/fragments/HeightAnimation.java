/*
 * Animates a view's height between two pixel values by writing the layout-params height on each
 * frame and requesting layout; willChangeBounds returns true so the framework treats it as a
 * resizing animation.
 */
package app.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

	View view;
	int startHeight;
	int endHeight;

	public HeightAnimation(View v, int startHeight, int endHeight) {
		this.view = v;
		this.startHeight = startHeight;
		this.endHeight = endHeight;

	}

	// Grows or shrinks the view's height from startHeight towards endHeight
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		if (view.getHeight() != this.endHeight) {
			// Linear step: with start 0, end 300 and interpolatedTime 0.5, the height becomes 150.
			view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight)
					* interpolatedTime);
			view.requestLayout();
		}
	}

	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}

	public boolean willChangeBounds() {
		return true;
	}

}
