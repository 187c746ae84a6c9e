/*
 * Feeds an endlessly scrolling banner view: while a list is set, the count is Integer.MAX_VALUE
 * and each position is mapped onto the banner list modulo its size. Each call inflates a fresh
 * ImageView and loads SmartComApplication.serverPath plus the banner's image URL through
 * FinalBitmap. A click either opens a supplier through LoadUtil (type 1) or starts BannerActivity
 * with the banner id (type 2).
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.util.LoadUtil;
import com.jalvilio.mobile.view.BannerActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BannerAdp  extends BaseAdapter{
	List<Banner> data ;
	FinalBitmap fb ;
	int mHeight ;
	private Context mContext ;
	private LayoutInflater mInflater ;
	public BannerAdp(Context context , List<Banner> lists,int height){
		mContext = context  ; 
		this.data = lists ; 
		fb = FinalBitmap.create(context);
		 mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 mHeight = height ;
	}

	// endless scrolling: the positions wrap around the banner list
	@Override
	public int getCount() {
		return this.data == null ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Banner getItem(int position) {
		// Indexes the list directly, so callers must reduce the position first; getView passes
		// position % size. With 3 banners, position 7 gives banner 1.
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new view.
		ImageView imageView = (ImageView) mInflater.inflate(R.layout.b_image_item,null);
		final Banner b = getItem(position % this.data.size()) ;
		fb.display(imageView, SmartComApplication.serverPath + b.getImageUrl());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int type = b.getBtype() ; 
				String tag = b.getTag() ;
				// Type 1 opens the supplier whose id is in the tag, and does nothing when the tag
				// is null or empty; types other than 1 and 2 ignore the click.
				if(type == 1){
					if(tag != null && !"".equals(tag)){
						LoadUtil lu = new LoadUtil(mContext) ;
						lu.loadSupplier(tag);
					}
					
				}else if(type == 2){
					Intent intent = new Intent(mContext, BannerActivity.class) ;
					intent.putExtra("key", b.getId()); 
					mContext.startActivity(intent);
					
				}
			}
		});
		
		return imageView;
	}

}
