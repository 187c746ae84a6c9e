/*
 * Builds the main screen as three tabs, each hosting its own activity started from an Intent: the
 * service hall, the offers and the nearby tab. onCreate inflates the layout and finds the title
 * view before initView wires the menu button. initView then fills the TabHost through init and
 * setIndicator, registers this activity for tab changes and opens tag "1". onTabChanged sets the
 * title from the selected tag, so the tags made from tab indexes must match the strings it checks.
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
import com.jalvilio.mobile.view.LianTongActivity;
import com.jalvilio.mobile.viewtab.CXXXActivity;
import com.jalvilio.mobile.viewtab.FJActivity;
import com.umeng.analytics.MobclickAgent;

public class WZFMainTabHostActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private TextView hotAreaName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.wzf_main_tabhost);
		// Needed before initView, since selecting the starting tab calls onTabChanged, which
		// updates this view.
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
		// Opens on the offers tab; the switch fires onTabChanged, which sets the starting title.
		mTabHost.setCurrentTabByTag("1");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed and just closes this host; other keys go to the superclass.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void init() {
		Intent liantongIntent = new Intent(this, LianTongActivity.class);
		liantongIntent.putExtra("isMainView", true);
		// Index 0 becomes tag "0"; only the service hall activity gets the isMainView=true extra.
		setIndicator(0, "营业厅", R.drawable.liantong_btn, liantongIntent);
		Intent cxxxIntent = new Intent(this, CXXXActivity.class);
		setIndicator(1, "特惠", R.drawable.tehui_btn, cxxxIntent);
		Intent fjIntent = new Intent(this, FJActivity.class);
		setIndicator(2, "附近", R.drawable.fujin_btn, fjIntent);
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Each tab gets its own inflated indicator with label and icon, and its content is the
	 * activity started from intent.
	 */
	private void setIndicator(int tabId, String tvStr, int ivRes,
			final Intent intent) {

		View localView = LayoutInflater.from(this.mTabHost.getContext())
				.inflate(R.layout.main_tab_widget_view, null);

		TextView back_tv = (TextView) localView.findViewById(R.id.tv);
		back_tv.setText(tvStr);

		ImageView back_iv = (ImageView) localView.findViewById(R.id.iv);
		back_iv.setImageResource(ivRes);

		// The tab index becomes the string tag, e.g. 1 gives "1", which setCurrentTabByTag and
		// onTabChanged rely on.
		String tag = String.valueOf(tabId);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tag)
				.setIndicator(localView).setContent(intent);

		mTabHost.addTab(localTabSpec);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Any tag other than "0", "1" or "2" leaves the title as it was.
		if (tabId.equals("0")) {
			hotAreaName.setText("联通营业厅");
		} else if (tabId.equals("1")) {
			hotAreaName.setText("特惠信息");
		} else if (tabId.equals("2")) {
			hotAreaName.setText("附近合作商家");
		}
	}
}
