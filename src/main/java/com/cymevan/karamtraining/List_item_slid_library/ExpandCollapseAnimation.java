/*
 * Animates a view open or shut by moving its bottom margin between minus its measured height and
 * zero, requesting a layout on each frame. The constructor sets the starting margin and makes the
 * view visible, applyTransformation moves toward the end value, and a finished collapse leaves the
 * view GONE.
 */
package com.cymevan.karamtraining.List_item_slid_library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {
	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	private View targetView;
	private int animationType;
	private int targetHeight;
	private LinearLayout.LayoutParams targetLayoutParams;

	public ExpandCollapseAnimation(View targetView, int animationType) {
		this.targetView = targetView;
		// The view must already be measured and sit in a LinearLayout, since its height is read
		// once here and its LayoutParams are cast to LinearLayout.LayoutParams.
		this.targetHeight = this.targetView.getMeasuredHeight();
		this.targetLayoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
		this.animationType = animationType;
		if (this.animationType == ExpandCollapseAnimation.EXPAND) {
			this.targetLayoutParams.bottomMargin = -targetHeight;
		} else {
			this.targetLayoutParams.bottomMargin = 0;
		}
		targetView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {
			if (this.animationType == ExpandCollapseAnimation.EXPAND) {
				// With a height of 100 at time 0.25, expand gives a margin of -75 and collapse
				// gives -25.
				this.targetLayoutParams.bottomMargin = -this.targetHeight + (int) (this.targetHeight * interpolatedTime);
			} else {
				this.targetLayoutParams.bottomMargin = -(int) (this.targetHeight * interpolatedTime);
			}
		} else {
			if (this.animationType == ExpandCollapseAnimation.EXPAND) {
				this.targetLayoutParams.bottomMargin = 0;
			} else {
				this.targetLayoutParams.bottomMargin = -this.targetHeight;
				this.targetView.setVisibility(View.GONE);
			}
		}

		this.targetView.requestLayout();
	}
}
