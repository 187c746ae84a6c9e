/*
 * Lists neighbourhood news from the application-wide static list and opens a detail screen when a
 * row is tapped. The list reference is captured once in onCreate, so reassigning the static field
 * later does not affect this screen. Rows reuse inflated views through a ViewHolder stored as the
 * view tag. The tapped item is handed to the detail screen through a static field rather than
 * through the intent.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.VillageNews;
import com.jalvilio.mobile.util.CodeFromat;

import java.util.List;

public class PropertyNewsActivity extends Activity{
	
	private List<VillageNews> villageNewses = null;
	private Button back;
	private LayoutInflater mInflater;
	private ListView newsLV;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_property_news);
		mContext = this;
		villageNewses = SmartComApplication.villageNewses;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		back = (Button) findViewById(R.id.propertyNews_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		newsLV = (ListView) findViewById(R.id.propertyNews_list);
		newsLV.setDivider(null);
		newsLV.setAdapter(new NewsAdapter(villageNewses));
	}
	
	/** 适配器 */
	class NewsAdapter extends BaseAdapter {
		List<VillageNews> list;
		public NewsAdapter(List<VillageNews> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows an empty view instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public VillageNews getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions; the news items supply no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 final VillageNews news = getItem(position);
			 ViewHolder holder = null;
				
				// A new row view is inflated only when there is nothing to recycle; recycled views
				// carry their holder in the tag.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.notic_item, null);
					
					holder.title = (TextView) convertView.findViewById(R.id.noticItem_title);
					holder.time = (TextView) convertView.findViewById(R.id.noticItem_time);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(news.getVntitle());
				holder.time.setText(CodeFromat.msgTime(news.getTimePublished()));
				// The listener is set again on every bind, so a recycled row opens the news now at
				// its position, not the one it showed first.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, NewsDetailActivity.class);
						// This is set before startActivity, so the field holds the tapped item
						// when the detail screen starts.
						SmartComApplication.currentVillageNews = news;
						mContext.startActivity(intent);
					}
				});
				
			return convertView;
		}
		
	}
	/**
	 * Caches the two text views of a row so that recycled views skip repeated findViewById calls.
	 */
	final class ViewHolder {
		public TextView title;
		public TextView time;
	}
	
}
