/*
 * Entry screen with three image tiles. One opens WoYYTActivity, one opens YuyueActivity, and the
 * third slides up a bottom dialog that offers to call a fixed number. The title bar is hidden when
 * the caller passes isMainView as true, and resume and pause are reported to MobclickAgent.
 * FinalBitmap is set up with a fallback image for failed loads.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.viewtab.WoYYTActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 中国联通功能入口界面
 * 
 */
public class LianTongActivity extends Activity {

	private FinalBitmap fb;
	private ImageView yytImg, yydjImg, gzbxImg;
	private int height;// 高度
	private double scale;// 缩放比率
	private Dialog phoneDialog;
	private LayoutInflater mInflater;// 布局填充器
	private Context mContext;
	private int scrWidth, scrHeight;// 屏幕宽高

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_liantong);
		// A missing extra defaults to false, so the title bar stays visible.
		if(getIntent().getBooleanExtra("isMainView", false)){
			findViewById(R.id.liantong_titlebar).setVisibility(View.GONE);
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		scale = 0.234375;
		// Example: a width of 720 pixels gives 720 × 0.234375 = 168.75, which rounds to 169.
		height = (int) Math.round(scrWidth * scale);

		mInflater = LayoutInflater.from(this);
		mContext = this;
		fb = FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.main_menu_photo);
		init();

	}

	private void init() {
		yytImg = (ImageView) findViewById(R.id.liantong_yyt);
		yydjImg = (ImageView) findViewById(R.id.liantong_yydj);
		gzbxImg = (ImageView) findViewById(R.id.liantong_gzbx);
		setListener();
	}

	private void setListener() {
		// 我的营业厅
		yytImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WoYYTActivity.class);
				startActivity(intent);
			}
		});
		yydjImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, YuyueActivity.class);
				startActivity(intent);
				
			}

		});
		
		// 故障报修
		gzbxImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other tiles, this one opens no screen; it shows the call dialog with
				// a fixed number and label.
				phone("10010", "中国联通客服");
			}
		});
	}

	private Handler loadingHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	};

	private LoadingDialog loadingDialog;

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity.
		if (phoneDialog != null && phoneDialog.isShowing()) {
			phoneDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Builds a new dialog on every call and replaces the phoneDialog reference. The call button
	 * dismisses the dialog and dials, while the cancel button and the outer layout only dismiss
	 * it.
	 */
	protected void phone(final String phone, String supName) {
		phoneDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		phoneDialog.setContentView(R.layout.phone_dialog);
		Window window = phoneDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PhoneDialog);
		((TextView) phoneDialog.findViewById(R.id.name)).setText(supName);
		phoneDialog.findViewById(R.id.phone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
						// 启动拨号
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phone));
						// ACTION_CALL dials immediately, without the dialer's confirmation, and
						// needs the CALL_PHONE permission.
						startActivity(intent);
					}
				});
		phoneDialog.findViewById(R.id.cancle).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
					}
				});

		phoneDialog.findViewById(R.id.photo_cut_lay).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
					}
				});
		phoneDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly. Every key, back included, returns false without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void back(View view) {
		finish();
	}

}
