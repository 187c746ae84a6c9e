/*
 * Builds a Dialog from the my_dialog layout: the Builder collects a title, a message, an optional
 * custom view and up to two buttons, then create inflates the layout, fills or hides each part and
 * sizes the window. Parts left unset (message, content, buttons) are hidden rather than shown
 * empty. A button click calls its listener with the dialog and the DialogInterface button
 * constant.
 */
package com.jalvilio.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

/**
 * 自定义对话框：标题、文字或自定义内容、确定/取消按钮。只能通过 Builder 创建。
 * 按钮只回调各自的监听器，是否关闭由监听器调用 dialog.dismiss() 决定。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Uses the platform dialog theme; create then removes the title bar and the window
		// background.
		super(context, android.R.style.Theme_Dialog);
	}

	/**
	 * Setters only store values; each create builds a new dialog from the values held at that
	 * moment.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		// 点对话框外面是否关闭
		private boolean canceledOnTouchOutside;

		public Builder(Context context) {
			this(context, false);
		}

		/**
		 * @param canceledOnTouchOutside true 时点对话框外面即关闭（只有一个按钮的对话框用）
		 */
		public Builder(Context context, boolean canceledOnTouchOutside) {
			this.context = context;
			this.canceledOnTouchOutside = canceledOnTouchOutside;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setContentView(View v) {
			this.contentView = v;
		}

		public void setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
		}

		public void setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must run before setContentView below, since window features cannot be requested
			// after content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);

			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			TextView messageTv = (TextView) layout.findViewById(R.id.dialog_message);
			// A null message hides the text view; an empty string still shows it.
			if (message != null) {
				messageTv.setText(message);
			} else {
				messageTv.setVisibility(View.GONE);
			}
			FrameLayout content = (FrameLayout) layout.findViewById(R.id.dialog_content);
			if (contentView != null) {
				// The custom view fills the width and wraps its height; it can be used by only one
				// created dialog, since a view that already has a parent cannot be added again.
				content.addView(contentView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				content.setVisibility(View.GONE);
			}

			// A button with null text is hidden; each visible button reports its own
			// DialogInterface constant.
			setButton((Button) layout.findViewById(R.id.dialog_positive), positiveButtonText,
					positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
			setButton((Button) layout.findViewById(R.id.dialog_negative), negativeButtonText,
					negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			Window window = dialog.getWindow();
			// The transparent window background leaves only the inflated layout's own background
			// visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 宽度取屏幕的九成，滚轮等内容才有地方排开
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			WindowManager.LayoutParams lp = window.getAttributes();
			// 90% of screen width, e.g. 1080 px gives 972 px; the height follows the content.
			lp.width = dm.widthPixels * 9 / 10;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			return dialog;
		}

		private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
				final CustomDialog dialog, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
