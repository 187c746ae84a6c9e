/*
 * Builds the main screen as three tabs, each hosting its own activity: the service hall, the
 * offers and the nearby tab. The layout also has a map button. onCreate finds the title view, then
 * initView wires the menu and map buttons, fills the TabHost through init and setIndicator,
 * registers for tab changes and opens tag "1". onTabChanged sets a matching title and shows the
 * map button only on the service hall tab. The map button opens UnicomMapActivity.
 */
package com.jalvilio.mobile;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.view.UnicomMapActivity;
import com.jalvilio.mobile.viewtab.ZHSFJActivity;
import com.jalvilio.mobile.viewtab.ZHSYYTActivity;
import com.jalvilio.mobile.viewtab.ZSCXXXActivity;
import com.umeng.analytics.MobclickAgent;

public class ZSMainTabHostActivity extends TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener {

	private TabHost mTabHost;
	private TextView hotAreaName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.zhs_main_tabhost);
		
		// Must be set before initView, because opening the first tab calls onTabChanged, which
		// writes this title.
		hotAreaName = (TextView) findViewById(R.id.main_hotArea);
		initView();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This activity's own onClick handles the map button; the menu button has its own listener
		// that finishes.
		findViewById(R.id.map).setOnClickListener(this);
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		init();
		mTabHost.setOnTabChangedListener(this);
		// Opening tag "1" triggers onTabChanged, which hides the map button and sets the offers
		// title.
		mTabHost.setCurrentTabByTag("1");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back closes this host and is reported as handled; other keys go to the superclass.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		Intent yytIntent = new Intent(this, ZHSYYTActivity.class);
		// Index 0 becomes tag "0", the only tab on which onTabChanged shows the map button.
		setIndicator(0, "营业厅", R.drawable.zsyyt_btn, yytIntent);
		Intent cxxxIntent = new Intent(this, ZSCXXXActivity.class);
		setIndicator(1, "特惠", R.drawable.tehui_btn, cxxxIntent);
		Intent fjIntent = new Intent(this, ZHSFJActivity.class);
		setIndicator(2, "附近", R.drawable.fujin_btn, fjIntent);
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Inflates a separate indicator for each tab, sets its label and icon, and uses the intent's
	 * activity as the tab content.
	 */
	private void setIndicator(int tabId, String tvStr, int ivRes,
			final Intent intent) {

		View localView = LayoutInflater.from(this.mTabHost.getContext())
				.inflate(R.layout.main_tab_widget_view, null);

		TextView back_tv = (TextView) localView.findViewById(R.id.tv);
		back_tv.setText(tvStr);

		ImageView back_iv = (ImageView) localView.findViewById(R.id.iv);
		back_iv.setImageResource(ivRes);

		// The index becomes the string tag, e.g. 2 gives "2", the value onTabChanged compares.
		String tag = String.valueOf(tabId);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tag)
				.setIndicator(localView).setContent(intent);

		mTabHost.addTab(localTabSpec);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("0")) {
			// INVISIBLE on the other tabs keeps the button's space in the layout while hiding it.
			findViewById(R.id.map).setVisibility(View.VISIBLE);
			hotAreaName.setText("招商银行营业厅");
		} else if (tabId.equals("1")) {
			findViewById(R.id.map).setVisibility(View.INVISIBLE);
			hotAreaName.setText("招商银行特惠信息");
		} else if (tabId.equals("2")) {
			findViewById(R.id.map).setVisibility(View.INVISIBLE);
			hotAreaName.setText("附近招商银行合作商家");
		}
	}

	@Override
	public void onClick(View v) {
		// Always opens the map with the int extra "key" set to 1.
		Intent intent = new Intent(ZSMainTabHostActivity.this, UnicomMapActivity.class);
		intent.putExtra("key", 1);
		startActivity(intent);
	}
}
