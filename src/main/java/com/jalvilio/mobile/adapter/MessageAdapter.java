/*
 * Lists promotional news items, each row showing the topic, the supplier's company name with the
 * start time, and the supplier's brand picture. getView recycles rows through a ViewHolder kept in
 * the view tag. It loads the large picture variant through FinalBitmap, or a bundled drawable when
 * no path exists. Tapping a row stores that item in SmartComApplication.currentProNews and starts
 * MessageDetailActivity, so the item travels through that static field rather than intent extras.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ProNews;
import com.jalvilio.mobile.view.MessageDetailActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MessageAdapter extends BaseAdapter{

	private List<ProNews> proNews;
	private Context context;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	public MessageAdapter(List<ProNews> proNews,Context context){
		this.proNews = proNews;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		fb=FinalBitmap.create(context);
	}
	
	/**
	 * Replaces the list and redraws; a null list shows no rows.
	 */
	public void setProNews(List<ProNews> proNews) {
		this.proNews = proNews;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return proNews==null?0:proNews.size();
	}

	@Override
	public ProNews getItem(int position) {
		return proNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ProNews news = getItem(position);
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.message_item, null);
			holder.name=(TextView) convertView.findViewById(R.id.message_item_title);
			holder.description=(TextView) convertView.findViewById(R.id.message_item_content);
			holder.myOrder_supplier_img=(ImageView) convertView.findViewById(R.id.myOrder_supplier_img);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(news.getPtopic());
		
		String time=news.getPbeginTime();
		// Replaces each 'T' with a space, turning an ISO-style date-time separator into a readable
		// gap.
		time=time.replace('T', ' ');
		holder.description.setText(news.getSupplier().getCompanyName()+" "+time);
		String path=news.getSupplier().getBrandPic();
		if (path!=null&&!"".equals(path)) {
			// large variant of the brand picture: "L" before the extension
			int lastindex=path.lastIndexOf('.');
			// Inserts "L" before the last dot, so "a/logo.jpg" becomes "a/logoL.jpg".
			path=path.substring(0,lastindex)+"L" + path.substring(lastindex,path.length());
			fb.display(holder.myOrder_supplier_img, path);
		}else {
			holder.myOrder_supplier_img.setImageResource(R.drawable.supplier_img);
		}
		
		// The listener is reattached on every bind so that the captured news item matches the
		// current position of a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MessageDetailActivity.class);
				// The static field must be set before the activity starts, since the intent
				// carries no extras.
				SmartComApplication.currentProNews=news;
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView name;
		TextView description;
		ImageView myOrder_supplier_img;
	}
}
