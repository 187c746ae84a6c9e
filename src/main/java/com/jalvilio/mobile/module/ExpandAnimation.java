/*
 * The constructor chooses the direction from the view's current visibility; when expanding, it
 * measures the view and shows it at height 0. applyTransformation then rewrites the layout-params
 * height on every frame and requests a layout. At the end it restores the original height value
 * and, when collapsing, sets the view to GONE.
 */
package com.jalvilio.mobile.module;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画：目标隐藏时从 0 高展开到完整高度并显示，显示时收起到 0 高后隐藏（GONE）
 */
public class ExpandAnimation extends Animation {

	private View mView;
	private ViewGroup.LayoutParams mLayoutParams;
	private int mOriginalHeight;// 动画前布局参数里的高度（一般是 wrap_content）
	private int mFullHeight;
	private boolean mExpand;
	/**
	 * Set once the last frame has run, so further callbacks at time 1.0 do not reset the height or
	 * hide the view again.
	 */
	private boolean mDone = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mLayoutParams = view.getLayoutParams();
		mOriginalHeight = mLayoutParams.height;
		mExpand = view.getVisibility() != View.VISIBLE;
		if (mExpand) {
			// 量出展开后的高度，从 0 高开始显示
			View parent = (View) view.getParent();
			// The width available inside the parent. If the parent has not been laid out yet, this
			// is 0 or less and the measure falls back to UNSPECIFIED.
			int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			// An UNSPECIFIED height makes the measured height the full content height, not limited
			// by the parent.
			view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mFullHeight = view.getMeasuredHeight();
			mLayoutParams.height = 0;
			view.setVisibility(View.VISIBLE);
		} else {
			// A collapse starts from the current laid-out height.
			mFullHeight = view.getHeight();
		}
		view.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (mDone) {
			return;
		}
		if (interpolatedTime < 1.0f) {
			float f = mExpand ? interpolatedTime : 1.0f - interpolatedTime;
			// With a full height of 200 at time 0.25, this gives 50 px when expanding and 150 px
			// when collapsing.
			mLayoutParams.height = (int) (mFullHeight * f);
		} else {
			// 结束：恢复原来的高度参数，收起的隐藏掉
			mDone = true;
			// Restoring the original value lets the view resize with its content afterwards
			// instead of staying at the measured pixel height.
			mLayoutParams.height = mOriginalHeight;
			if (!mExpand) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}
}
