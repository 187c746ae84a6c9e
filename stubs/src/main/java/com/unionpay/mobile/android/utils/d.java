// Local stand-in for an obfuscated UnionPay plugin class used by nocard/views/listview: row backgrounds.
// b(color, corners) is a filled shape rounded at the corners in the mask (1 top-left, 2 top-right,
// 4 bottom-right, 8 bottom-left); a(pressed) a fully rounded one; a(pressed, normal) a state list.
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class d {
	private static final float RADIUS = 10f;

	public static Drawable a(boolean pressed) {
		return b(pressed ? -787971 : -12607521, 15);
	}

	public static Drawable b(int color, int corners) {
		GradientDrawable g = new GradientDrawable();
		g.setColor(color);
		float tl = (corners & 1) != 0 ? RADIUS : 0;
		float tr = (corners & 2) != 0 ? RADIUS : 0;
		float br = (corners & 4) != 0 ? RADIUS : 0;
		float bl = (corners & 8) != 0 ? RADIUS : 0;
		g.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
		return g;
	}

	public static Drawable a(Drawable pressed, Drawable normal) {
		StateListDrawable s = new StateListDrawable();
		s.addState(new int[] { android.R.attr.state_pressed }, pressed);
		s.addState(new int[] {}, normal);
		return s;
	}
}
