/*
 * Animates an image along an arc from a start point to the cart image's window position. It adds a
 * full-window FrameLayout to the decor view, places the image at the start point with margins,
 * runs combined X and Y translations for 800 ms, then hides the image and removes the overlay.
 */
package com.jalvilio.mobile.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 加入购物车动画：小图从购买按钮飞到购物车图标。
 */
public class AnimUtility {

	/**
	 * startLocation must hold x and y in window coordinates to match getLocationInWindow below,
	 * and flyingImg must have no parent, since addView throws otherwise.
	 */
	public static void setAnim(Activity activity, final ImageView flyingImg, ImageView cartImg, int[] startLocation) {
		final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		final FrameLayout animLayout = new FrameLayout(activity);
		rootView.addView(animLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = startLocation[0];
		lp.topMargin = startLocation[1];
		animLayout.addView(flyingImg, lp);

		int[] endLocation = new int[2];
		cartImg.getLocationInWindow(endLocation);
		// The translation is relative to the start: start (100, 800) and cart (600, 100) give endX
		// 500 and endY -700.
		int endX = endLocation[0] - startLocation[0];
		int endY = endLocation[1] - startLocation[1];

		// 横向匀速，纵向加速，形成抛物线
		TranslateAnimation translateX = new TranslateAnimation(0, endX, 0, 0);
		// X moves at an even pace while Y speeds up, so the image closes in on the cart faster
		// near the end.
		translateX.setInterpolator(new LinearInterpolator());
		TranslateAnimation translateY = new TranslateAnimation(0, 0, 0, endY);
		translateY.setInterpolator(new AccelerateInterpolator());
		AnimationSet set = new AnimationSet(false);
		// Without fill-after the image returns to its laid-out place when the animation ends,
		// which is why it is hidden there.
		set.setFillAfter(false);
		set.addAnimation(translateY);
		set.addAnimation(translateX);
		set.setDuration(800);
		set.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				flyingImg.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				flyingImg.setVisibility(View.GONE);
				// Removal is posted because the end callback runs during drawing, where removing
				// views from the tree can break the draw pass.
				rootView.post(new Runnable() {
					public void run() {
						rootView.removeView(animLayout);
					}
				});
			}
		});
		flyingImg.startAnimation(set);
	}
}
