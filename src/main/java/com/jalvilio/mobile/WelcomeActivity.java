/*
 * Shows a swipeable guide of text pages and, from the enter button that appears only on the last
 * page, records that the guide was seen and opens the next screen. onCreate gives the ViewPager an
 * inline adapter that inflates one page per GUIDES entry. onEnter stores the "First" flag and the
 * current version code through the shared preferences held by SmartComApplication. It then picks
 * the destination from the saved server path, city and hot area.
 */
package com.jalvilio.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.Utils;
import com.jalvilio.mobile.view.CityListActivity;

/**
 * 首次启动（或版本更新后）的引导页，最后一页进入应用
 */
public class WelcomeActivity extends Activity {

	/**
	 * Page texts in order. The array length is the page count, and its last index is the only page
	 * that shows the enter button.
	 */
	private static final String[] GUIDES = { "发现身边的商家和优惠", "下单、领券、用会员卡", "小区物业和便民服务" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		ViewPager pager = (ViewPager) findViewById(R.id.welcome_viewPager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.welcome_page, container, false);
				((TextView) page.findViewById(R.id.welcome_text)).setText(GUIDES[position]);
				// With three entries, position 2 is VISIBLE while 0 and 1 are GONE, so the button
				// takes no space on the earlier pages.
				page.findViewById(R.id.welcome_enter).setVisibility(position == GUIDES.length - 1 ? View.VISIBLE : View.GONE);
				// The page must be added to the container here. The same View is returned as the
				// page key, which is why isViewFromObject compares by identity and destroyItem
				// removes the object as a View.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 进入应用：记下已看过引导，然后像启动页一样跳转 */
	public void onEnter(View v) {
		// Stays 0 if the package lookup fails, and 0 is then the version code that gets stored.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// commit() writes synchronously, so the flag and version code are saved before this
		// activity finishes.
		SmartComApplication.mPref.edit().putBoolean("First", false).putInt("OID_VERSION_CODE", versionCode).commit();
		Intent intent;
		// If both strings pass Utils.isEmpty, the app opens AMainTabHostActivity when no hot area
		// was restored and MainTabHostActivity when one was. Otherwise the city list opens first.
		if (!Utils.isEmpty(SmartComApplication.serverPath) && !Utils.isEmpty(SmartComApplication.choseCity)) {
			intent = new Intent(this, SmartComApplication.currentHotArea == null ? AMainTabHostActivity.class : MainTabHostActivity.class);
		} else {
			intent = new Intent(this, CityListActivity.class);
		}
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back does not return to it.
		finish();
	}
}
