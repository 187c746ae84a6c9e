// Local stand-in for the SlidingMenu library: a RelativeLayout holding a menu (behind) and the content
// (in front). attachToActivity moves the activity's content into it and puts it in the activity's place;
// setMenu inflates the menu layout; toggle() shows the menu by sliding the content right by the menu
// width (or hides it again). No shadow or fade is drawn and only toggle() moves the menu, so those settings
// are ignored.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout mMenu;
	private FrameLayout mContent;
	private boolean mMenuShowing = false;
	private int mBehindOffset = 0;
	private int mBehindWidth = 0;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContent = new FrameLayout(context);
		addView(mContent, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = 0;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	public void setFadeDegree(float degree) {
	}

	/** 把 Activity 的内容移入本控件，再把本控件放到内容的位置 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mContent.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		mMenuShowing = !mMenuShowing;
		if (mMenuShowing) {
			int width = menuWidth();
			mMenu.getLayoutParams().width = width;
			mMenu.setVisibility(View.VISIBLE);
			mMenu.requestLayout();
			mContent.setTranslationX(width);
		} else {
			mMenu.setVisibility(View.GONE);
			mContent.setTranslationX(0);
		}
	}

	private int menuWidth() {
		if (mBehindWidth > 0) {
			return mBehindWidth;
		}
		int total = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return total - mBehindOffset;
	}
}
