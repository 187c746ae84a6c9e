/*
 * Shows one news item taken from SmartComApplication.currentVillageNews: its title, its publish
 * time prefixed by the current hot area name when one is set, and its HTML body in a WebView.
 * initView binds the views before setData writes to them, so the two calls must stay in that
 * order.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.VillageNews;
import com.jalvilio.mobile.util.CodeFromat;

public class NewsDetailActivity extends Activity {
	private VillageNews notic;
	private TextView title;
	private TextView time;
	private WebView web;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.smart_villnews_detail);
		initView();
		// With no current news the views keep their layout defaults.
		if (null != SmartComApplication.currentVillageNews) {
			notic = SmartComApplication.currentVillageNews;
			setData();
		}
	}

	private void setData() {
		title.setText(notic.getVntitle());
		String pubTime = CodeFromat.msgTime(notic.getTimePublished());
		if(SmartComApplication.currentHotArea != null)
			pubTime = SmartComApplication.currentHotArea.getAreaName()+" "+pubTime;
		time.setText(pubTime);
		// The body is loaded as UTF-8 HTML with a null base URL, so relative links in the content
		// have no base to resolve against.
		web.loadDataWithBaseURL(null, notic.getVnContent(), "text/html","UTF-8", null);
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.news_detail_name);
		time = (TextView) findViewById(R.id.news_detail_time);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setDefaultTextEncodingName("UTF-8");
	}
}
