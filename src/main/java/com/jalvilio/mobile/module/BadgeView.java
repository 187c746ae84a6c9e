/*
 * Builds a small red, rounded, white-text label that starts hidden. Construction wraps the target
 * in a container, or reuses one already there, and adds the badge above the target at the
 * top-right. setBadgePosition later moves only the badge's gravity inside that container, and show
 * and hide switch its visibility.
 */
package com.jalvilio.mobile.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标 View 上面的数字或小红点。
 * 创建时把目标换成一个同位置、同布局参数的 FrameLayout，目标和角标都放在里面；
 * 同一目标上再建的角标共用这个 FrameLayout。默认隐藏，show() 显示，hide() 隐藏。
 */
public class BadgeView extends TextView {

	/** 右下角 */
	private static final int POSITION_BOTTOM_RIGHT = 4;
	/** 右端、竖直居中（菜单按钮行尾的数字） */
	private static final int POSITION_RIGHT_CENTER = 6;
	/** 上边、水平居中 */
	private static final int POSITION_TOP_CENTER = 12;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		// Side padding of 4 dp: at density 2.0, dip(4) = (int)(8.0 + 0.5) = 8 px.
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(8));
		setBackgroundDrawable(bg);
		// Starts GONE, so the badge takes no space until show is called.
		setVisibility(View.GONE);
		// The target must already be inside a ViewGroup; if its parent is null, attach throws a
		// NullPointerException at indexOfChild.
		attach(target);
	}

	private int dip(int v) {
		// Adding 0.5 before truncating rounds to the nearest pixel: dip(4) at density 1.4 is
		// (int)(5.6 + 0.5) = 6, where plain truncation would give 5.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 把目标换成 FrameLayout 容器（已换过的就直接用），角标加在容器里目标的上层 */
	private void attach(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		BadgeContainer container;
		// A second badge on the same target finds the container already in place and reuses it, so
		// the target is wrapped only once.
		if (parent instanceof BadgeContainer) {
			container = (BadgeContainer) parent;
		} else {
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// The index and layout params are taken before the removal, so the container goes back
			// into exactly the same slot with the same params.
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			container = new BadgeContainer(getContext());
			// RelativeLayout 里别的子视图靠 id 定位，容器沿用目标的 id
			if (parent instanceof RelativeLayout) {
				container.setId(target.getId());
			}
			parent.addView(container, index, lp);
			// Inside the container the target keeps wrap_content, and any other size becomes
			// match_parent, because the container now carries the original size; a target 48 px
			// wide gets a container 48 px wide and fills it.
			int w = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
					? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
			int h = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
					? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
			container.addView(target, new FrameLayout.LayoutParams(w, h));
			// The container copies the target's visibility, so a GONE target still takes no space;
			// later visibility changes on the target do not reach the container.
			container.setVisibility(target.getVisibility());
		}
		// Added after the target, so the badge is drawn on top of it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
	}

	private static int gravityOf(int position) {
		switch (position) {
		case POSITION_BOTTOM_RIGHT:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case POSITION_RIGHT_CENTER:
			return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		case POSITION_TOP_CENTER:
			return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		default:
			// 其它值都按右上角
			return Gravity.RIGHT | Gravity.TOP;
		}
	}

	public void setBadgePosition(int position) {
		// The cast holds because attach adds the badge with FrameLayout params; setting the params
		// again triggers a new layout pass.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravityOf(position);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// bringToFront raises the badge above any views added to the container after it, such as
		// another badge on the same target.
		bringToFront();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** 包住目标和角标的容器 */
	private static class BadgeContainer extends FrameLayout {
		public BadgeContainer(Context context) {
			super(context);
		}
	}
}
