/*
 * Shows a share screen that sends either a fixed app-promotion text or a banner link, through
 * WeChat or by SMS. onCreate registers the app with the WeChat API and reads the launch intent.
 * Its boolean KEY extra turns on banner mode, which hides the QR-code row and takes the link and
 * title from intent extras. The onWX and onWXF button handlers pick the chat scene (flag 0) or the
 * timeline scene (flag 1). onResp closes the activity after a success, cancel or denial result.
 */
package com.jalvilio.mobile.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI mIwxapi;
	private String WX_APP_ID;
	LinearLayout lyEwm;
	ImageView ewm;
	Context mContext;
	String text;
	String title;
	String link;
	boolean isBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WX_APP_ID = "YOUR_WX_APP_ID";
		mIwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		mIwxapi.registerApp(WX_APP_ID);//微信id
		// Passing this as the handler means a WeChat request or response carried by the launch
		// intent is dispatched to onReq or onResp.
		mIwxapi.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_wexin_share);
		init();
		mContext = this;

		// Without the KEY extra the default false keeps app mode, where init has already shown the
		// QR row and set the promotion text.
		isBanner = this.getIntent().getBooleanExtra("KEY", false);
		if (isBanner) {
			lyEwm.setVisibility(View.GONE);
			link = this.getIntent().getStringExtra("link");
			title  = this.getIntent().getStringExtra("title");
		}
	}

	private void init() {
		lyEwm = (LinearLayout) findViewById(R.id.Ly_ewm);
		lyEwm.setVisibility(View.VISIBLE);
		ewm = (ImageView) findViewById(R.id.ewm);
		text = "最给力的智慧社区APP～和校园1km生活圈，便利，及时，优惠！在线物业服务，周边商家优惠，便民服务信息，社区生活圈一网打尽！点击下载：www.download.example";
		ewm.setImageResource(R.drawable.ewm_he);
	}
	
	public void onBack(View v){
		finish();
	}
	
	public void onSMS(View v) {
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		// In banner mode the body is the title, a fixed label and then the link; if the intent
		// lacked either extra, string concatenation inserts the word null.
		if (isBanner) {
			it.putExtra("sms_body", title + "查看详情:" + link);
		} else {
			it.putExtra("sms_body", text);
		}
		startActivity(it);
	}
	
	public void onWX(View v) {
		if (isBanner) {
			wechatShareByBanner(0);
		} else {
			wechatShareByApp(0);
		}
	}
	
	public void onWXF(View v) {
		if (isBanner) {
			wechatShareByBanner(1);
		} else {
			wechatShareByApp(1);
		}
	}
	
	/**
	 * Flag 0 sends to a chat session and any other value posts to the timeline; the same text is
	 * used as both the payload and the description.
	 */
	private void wechatShareByApp(int flag) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline ;
		mIwxapi.sendReq(req);
	}
	
	private void wechatShareByBanner(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		// A bundled drawable is decoded each time and attached as the link preview thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.hg);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline ;
		mIwxapi.sendReq(req);
	}
	
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		// Any other error code leaves the activity open and shows no message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			ToastUtil.showToast(this, result);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			ToastUtil.showToast(this, result);
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享拒绝";
			ToastUtil.showToast(this, result);
			finish();
			break;
		default:
			break;
		}
	}
	
}
