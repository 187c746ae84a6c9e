/*
 * Builds the main screen as three tabs, each hosting its own activity started from an Intent: the
 * service hall, the offers and the nearby tab. onCreate inflates the layout and looks up the title
 * view. initView then wires the menu button, fills the TabHost through init and setIndicator,
 * registers this activity as tab-change listener and selects tag "1". onTabChanged rewrites the
 * title for the selected tag, so the tags created from tab indexes must stay in step with the
 * strings it compares.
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
import com.jalvilio.mobile.viewtab.HeCXXXActivity;
import com.jalvilio.mobile.viewtab.HeFJActivity;
import com.jalvilio.mobile.viewtab.YiDongActivity;
import com.umeng.analytics.MobclickAgent;

public class HeMainTabHostActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private TextView hotAreaName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.he_main_tabhost);
		
		
		// Looked up before initView, because selecting the starting tab there fires onTabChanged,
		// which writes to this view.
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
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		init();
		mTabHost.setOnTabChangedListener(this);
		// Tag "1" is the offers tab, so the screen opens on it; the switch fires onTabChanged and
		// sets the first title.
		mTabHost.setCurrentTabByTag("1");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed and closes this host instead of being passed to the superclass;
			// every other key falls through.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		Intent yiDongIntent = new Intent(this, YiDongActivity.class);
		yiDongIntent.putExtra("isMainView", true);
		// The index 0 becomes tag "0" inside setIndicator, which onTabChanged matches;
		// isMainView=true is passed only to this hosted activity.
		setIndicator(0, "营业厅", R.drawable.he_btn, yiDongIntent);
		Intent cxxxIntent = new Intent(this, HeCXXXActivity.class);
		setIndicator(1, "特惠", R.drawable.tehui_btn, cxxxIntent);
		Intent fjIntent = new Intent(this, HeFJActivity.class);
		setIndicator(2, "附近", R.drawable.fujin_btn, fjIntent);
		mTabHost.setOnTabChangedListener(this);
	}

	private void setIndicator(int tabId, String tvStr, int ivRes,
			final Intent intent) {

		// Inflates a fresh indicator per tab with a null parent; the label and icon are filled in
		// below.
		View localView = LayoutInflater.from(this.mTabHost.getContext())
				.inflate(R.layout.main_tab_widget_view, null);

		TextView back_tv = (TextView) localView.findViewById(R.id.tv);
		back_tv.setText(tvStr);

		ImageView back_iv = (ImageView) localView.findViewById(R.id.iv);
		back_iv.setImageResource(ivRes);

		// The numeric index becomes the string tag, e.g. 2 becomes "2", which is what
		// setCurrentTabByTag and onTabChanged compare against.
		String tag = String.valueOf(tabId);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tag)
				.setIndicator(localView).setContent(intent);

		mTabHost.addTab(localTabSpec);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Tags outside "0" to "2" leave the title unchanged.
		if (tabId.equals("0")) {
			hotAreaName.setText("移动营业厅");
		} else if (tabId.equals("1")) {
			hotAreaName.setText("特惠信息");
		} else if (tabId.equals("2")) {
			hotAreaName.setText("附近合作商家");
		}
	}
}
