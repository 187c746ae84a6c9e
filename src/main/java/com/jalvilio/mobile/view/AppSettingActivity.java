/*
 * Settings and about screen: it shows the installed version name, starts a feedback agent sync,
 * and offers click handlers that open customer-service chat, the feedback screen, the phone
 * dialer, an update check, the about page and the share page. While the activity is started it
 * listens for three XMPP broadcast actions. A change to connection state 3 starts an asynchronous
 * check of whether the workgroup is online, and workgroup status replies are only logged.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltetro.lib.interfaces.KFInterfaces;
import com.zaltetro.lib.utils.KFLog;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.UpateVersion;
import com.jalvilio.mobile.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import org.jivesoftware.smack.util.StringUtils;

public class AppSettingActivity extends Activity {

	FeedbackAgent agent;
	TextView version_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		KFInterfaces.visitorLogin(this);
		
		setContentView(R.layout.a_about);
		
		// The agent is kept in a field because onYMfb reuses it to open the feedback screen.
		agent = new FeedbackAgent(this);
		agent.sync();
		this.version_name = (TextView) findViewById(R.id.version_name);
		
		PackageManager pm = getPackageManager();
		// If the package lookup throws, the label keeps the text the layout gave it.
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String version = pi.versionName;
			version_name.setText("当前版本号 "+version);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
	}

	public void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired for each period the screen is in the
		// foreground.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Registration here is matched by unregisterReceiver in onStop, so broadcasts are handled
		// only between start and stop. The two calls must stay paired, since unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();		
		intentFilter.addAction("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED");
		intentFilter.addAction("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		intentFilter.addAction("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
		
		registerReceiver(mXmppreceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(mXmppreceiver);
	}
	
	private BroadcastReceiver mXmppreceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			if (action.equals("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED"))
			{
				// A missing extra yields 0, which updateStatus does not list and so rejects with
				// IllegalStateException.
				updateStatus(intent.getIntExtra("new_state", 0));
			}
			else if (action.equals("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED"))
			{
				String body = intent.getStringExtra("body");
				String from = intent.getStringExtra("from");				
				String fromJID = StringUtils.parseName(from);//发送者jid
			}
			else if (action.equals("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS"))
			{
				String onlinestatus = intent.getStringExtra("onlinestatus");
				
				// The workgroup status is only logged, and nothing on this screen changes.
				KFLog.d("客服工作组:"+onlinestatus);
			}
		}
	};
	
	private void updateStatus(int status) {

		// States 1, 2, 4, 5 and 6 are ignored, 3 starts the online check, and any other value
		// throws.
		switch (status)
		{
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
				break;
			case 3:
				// connected: ask whether the customer service workgroup is online
				KFInterfaces.checkKeFuIsOnlineAsync("1km365_001", this);
				break;
			default:
				throw new IllegalStateException();
		}
	}
	
	private void startChat() {    
    	
		KFInterfaces.startChat(this, "jalvilio", "宅生活客服", "正在联系客服，请稍后...");   	
    }
	
    public void onAppKF(View v) {
    	
    	// The chat nickname tag must be set before startChat. With no logged-in customer it
    	// carries the device id, and otherwise it carries the customer's phone.
    	if(SmartComApplication.customer==null) KFInterfaces.setTagNickname("Android用户_" + SmartComApplication.DEVICE_ID);
		else KFInterfaces.setTagNickname("宅生活注册用户_" + SmartComApplication.customer.getPhone());
    	
    	startChat();
	}
    
	public void onYMfb(View v) {
		
		//打开友盟用户反馈页面
		agent.startFeedbackActivity();
		
	}
	
	public void onBack(View v) {
		finish();
    }
	
	public void onPhone(View v) {
		
		String mobileStr = "4001234567";
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still places
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileStr));
		startActivity(intent);
	}
	
	public void onUpdate(View v) {
		UpateVersion uv = new UpateVersion(this);
		uv.updateVersion(true);
	}
	
	public void onAbout(View v){
		Intent intent = new Intent(this,AppAboutActivity.class);
		startActivity(intent);
	}
	
	public void onShowShare(View v){
		Intent intent = new Intent(this,WXEntryActivity.class);
		startActivity(intent);
		// This is called right after startActivity so the zoom animations apply to this
		// transition.
		this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
