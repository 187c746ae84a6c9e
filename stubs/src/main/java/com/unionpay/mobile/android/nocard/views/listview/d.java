// Local stand-in for an obfuscated UnionPay plugin class: one row of ItemListView, a horizontal layout of
// [left icon][text][mark icon][action icon] (null icons hidden). a(String) sets the text; a(listener) and
// a(position) set the action icon's click listener and Integer position tag.
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class d extends LinearLayout {
	private TextView text;
	private ImageView action;

	d(Context context, Drawable left, Drawable mark, Drawable actionIcon) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		addView(icon(context, left));
		text = new TextView(context);
		addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addView(icon(context, mark));
		action = icon(context, actionIcon);
		addView(action);
	}

	private static ImageView icon(Context context, Drawable drawable) {
		ImageView v = new ImageView(context);
		v.setImageDrawable(drawable);
		v.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
		return v;
	}

	final void a(String s) {
		text.setText(s);
	}

	final void a(View.OnClickListener listener) {
		action.setOnClickListener(listener);
	}

	final void a(int position) {
		action.setTag(Integer.valueOf(position));
	}
}
