/*
 * Menu screen with three images: one opens HeYYTActivity, and the other two open the same bottom
 * dialog offering to dial one fixed number. The dialog's call button dismisses it and starts a
 * CALL intent with a tel: URI, while cancel and the photo_cut_lay area only dismiss it. onDestroy
 * closes a dialog that is still showing. onResume and onPause report the screen to the
 * MobclickAgent analytics agent.
 */
package com.jalvilio.mobile.viewtab;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.view.YidongTousuActivity;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

public class YiDongActivity extends Activity {
	
	private ImageView yytImg;
	private ImageView yydjImg;
    private ImageView gzbxImg;
	private LayoutInflater mInflater;
	private Context mContext;
	private Dialog phoneDialog;
	private FinalBitmap bitmapLoader;
	private LoadingDialog loadingDialog;
	private Handler loadingHandler=new Handler(){ 
        @Override
        public void dispatchMessage(Message msg) { 
                if(loadingDialog != null && loadingDialog.isShowing()) 
                	loadingDialog.dismiss(); 
        }
	};
	private double scale;
	private int scrWidth;
	private int scrHeight;
	private int height;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_yidong);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		scrWidth=wm.getDefaultDisplay().getWidth();
		scrHeight=wm.getDefaultDisplay().getHeight();
		// The ratio 15/64 is 0.234375. For a 720-pixel-wide screen, height is round(168.75) = 169.
		scale =(double)15/(double)64;
		height = (int)Math.round(scrWidth*scale);
		mInflater=LayoutInflater.from(this);
        mContext=this;
		bitmapLoader=FinalBitmap.create(mContext);
		// Image that FinalBitmap shows when a load fails.
		bitmapLoader.configLoadfailImage(R.drawable.main_menu_photo);
        init();

    }
    public void onToushu(View v){
    	Intent intent=new Intent(mContext,YidongTousuActivity.class);
    	startActivity(intent);
    }
    
  private void init() {
	  yytImg=(ImageView)this.findViewById(R.id.liantong_yyt);
	  yydjImg=(ImageView)this.findViewById(R.id.liantong_yydj);
	  gzbxImg=(ImageView)this.findViewById(R.id.liantong_gzbx);
	  setListener();
  }

private void setListener() {
	yytImg.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,HeYYTActivity.class);
			startActivity(intent);
			
		}
	});
	yydjImg.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Both this image and the next open the same dialog with the same number and label.
			phone("10086","中国移动客服");
		}
	});
	gzbxImg.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			phone("10086","中国移动客服");
		}
	});
}

@Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its activity's window.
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
	
	/*
	 * 采用本地电话拨号，此方法采用dialog弹出层
	 */
	protected void phone(final String phone, String supName) {
		// Each call builds a new Dialog and overwrites phoneDialog, so onDestroy can close only
		// the most recent one.
		phoneDialog = new Dialog(mContext,R.style.Dialog_Fullscreen);
		phoneDialog.setContentView(R.layout.phone_dialog);

		Window window = phoneDialog.getWindow();
		// Anchors the dialog to the bottom edge and applies the PhoneDialog animation style when
		// it opens and closes.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PhoneDialog);

		TextView name = (TextView) phoneDialog.findViewById(R.id.name);
		name.setText(supName);

		phoneDialog.findViewById(R.id.phone).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
						// ACTION_CALL places the call directly rather than opening the dialer, and
						// Android requires the CALL_PHONE permission for it.
						Intent phoneIntent = new Intent(
								"android.intent.action.CALL", Uri.parse("tel:"
										+ phone));
						// 启动
						startActivity(phoneIntent);
					}
				});
		phoneDialog.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
					}
				});
		// A tap on photo_cut_lay closes the dialog just like cancel.
		phoneDialog.findViewById(R.id.photo_cut_lay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
					}
				});
		phoneDialog.show();
	}
	/*
	 * 点击back key 返回 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls finish() itself without super.onKeyDown, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
}
