/*
 * Lists Supplier entries with company name, distance, address and brand image. Images are loaded
 * through afinal's FinalBitmap, and a bundled drawable is used when a supplier has no brand
 * picture. setList swaps the data and redraws, and a null list shows as zero rows.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PaySupplierAdapter extends BaseAdapter {
	
	private List<Supplier> list;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * One FinalBitmap is created per adapter and shared by every row.
	 */
	private FinalBitmap finalBitmap;

	public PaySupplierAdapter(List<Supplier> list, Context context) {
		super();
		this.list = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		finalBitmap = FinalBitmap.create(mContext);
	}
	
	public void setList(List<Supplier> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Supplier getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads the list directly, the same as getItem, so the position must be below getCount.
		final Supplier supplier = list.get(position);

		ViewHolder holder;
		// Rows are recycled: the holder caches the four child views as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.a_card_pay_supplier_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.supplier_name);
			holder.distance = (TextView) convertView.findViewById(R.id.supplier_distance);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.image = (ImageView) convertView.findViewById(R.id.supplier_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String brandPic = supplier.getBrandPic();
		// Example: "img/logo.png" becomes "img/logoL.png". A path without a '.' in it
		// is displayed as it is.
		if (brandPic != null && !"".equals(brandPic)) {
			// request the "L" variant of the image: insert "L" before the extension
			int dot = brandPic.lastIndexOf('.');
			if (dot >= 0) {
				brandPic = brandPic.substring(0, dot) + "L"
						+ brandPic.substring(dot, brandPic.length());
			}
			// Passes the possibly rewritten path to FinalBitmap, which puts the image into this
			// row's ImageView.
			finalBitmap.display(holder.image, brandPic);
		} else {
			// Resetting to the default drawable keeps a recycled row from showing the previous
			// supplier's image.
			holder.image.setImageResource(R.drawable.supplier_img);
		}
			
		// Null fields become empty strings so a recycled row never keeps another supplier's text.
		holder.distance.setText(supplier.getDistance() == null ?
				"" : supplier.getDistance());
		holder.name.setText(supplier.getCompanyName() == null ?
				"" : supplier.getCompanyName());
		holder.address.setText(supplier.getCompanyAddress() == null ?
				"" : supplier.getCompanyAddress());
		return convertView;
	}
	
	class ViewHolder {
		public TextView name;
		public TextView distance;
		public TextView address;
		public ImageView image;
	}

}
