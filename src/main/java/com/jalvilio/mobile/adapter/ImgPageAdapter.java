/*
 * Pages through a list of ImgData, one ImageView per page, loading each image from its path with
 * afinal's FinalBitmap. The ViewPager creates and removes pages through instantiateItem and
 * destroyItem. The list is kept as given and its size is the page count, so it must not be null.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ImgData;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

/**
 * 商品图片翻页，每页一张图（地址为 ImgData.path）
 */
public class ImgPageAdapter extends PagerAdapter {

	private List<ImgData> datas;
	private LayoutInflater mInflater;
	private FinalBitmap fb;

	public ImgPageAdapter(List<ImgData> datas, Context context) {
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.product_images_item, container, false);
		ImageView img = (ImageView) view.findViewById(R.id.product_img);
		String path = datas.get(position).getPath();
		// A null or empty path leaves the image view as inflated, and no load is started.
		if (path != null && !"".equals(path)) {
			fb.display(img, path);
		}
		// The page View is both added to the container and returned as the key that
		// isViewFromObject matches by identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
