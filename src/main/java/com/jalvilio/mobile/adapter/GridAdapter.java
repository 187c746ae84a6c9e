/*
 * Shows ServType service entries as grid cells, each with an icon picked from the entry's id and
 * the entry's service type name as its label. Cells are reused through a ViewHolder kept in the
 * view's tag. setDatas swaps the list and asks the grid to rebind, and getCount treats a null list
 * as empty.
 */
package com.jalvilio.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ServType;

import java.util.List;

public class GridAdapter  extends BaseAdapter{
	
	
	private LayoutInflater mInflater;
	private List<ServType> datas ;

	/**
	 * notifyDataSetChanged makes the grid call getCount and getView again against the new list;
	 * null is allowed and shows no cells.
	 */
	public void setDatas(List<ServType> datas) {
		this.datas = datas;
		notifyDataSetChanged() ;
	}


	public List<ServType> getDatas() {
		return datas;
	}




	/**
	 * The inflater is supplied by the caller and is used for every cell.
	 */
	public GridAdapter(LayoutInflater mInflater,List<ServType> datas){
		this.mInflater = mInflater ;
		this.datas = datas ;
	}

	@Override
	public int getCount() {
		return this.datas == null ? 0 : this.datas.size() ;
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ServType type = datas.get(position) ;
		ViewHolder holder = null ;
		if(convertView ==null){
			convertView = mInflater.inflate(R.layout.gridview_item, null) ;
			holder = new ViewHolder() ;
			holder.img = (ImageView)convertView.findViewById(R.id.img);
			holder.txt = (TextView)convertView.findViewById(R.id.txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag() ;
		}
			
		// Ids are compared as strings: "sslk" and "1" through "11" each map to a fixed icon, and
		// any other id falls to bm_mr. For example, "12" or "01" gets bm_mr. Every branch sets an
		// image, so a recycled cell never keeps its old icon. The id must be non-null, since
		// equals is called on it.
		String stateName = type.getId() ;
		if(stateName.equals("sslk")){
			holder.img.setImageResource(R.drawable.bm_sslk);
		}else if(stateName.equals("1")){
			holder.img.setImageResource(R.drawable.bm_wm);
		}else if(stateName.equals("2")){
			holder.img.setImageResource(R.drawable.bm_kshs);
		}else if(stateName.equals("3")){
			holder.img.setImageResource(R.drawable.bm_jdwx);
		}else if(stateName.equals("4")){
			holder.img.setImageResource(R.drawable.bm_fpsg);
		}else if(stateName.equals("5")){
			holder.img.setImageResource(R.drawable.bm_kd);
		}else if(stateName.equals("6")){
			holder.img.setImageResource(R.drawable.bm_ss);
		}else if(stateName.equals("7")){
			holder.img.setImageResource(R.drawable.bm_clfw);
		}else if(stateName.equals("8")){
			holder.img.setImageResource(R.drawable.bm_dpdf);
		}else if(stateName.equals("9")){
			holder.img.setImageResource(R.drawable.bm_bjbc);
		}else if(stateName.equals("10")){
			holder.img.setImageResource(R.drawable.bm_ggfw);
		}else if(stateName.equals("11")){
			holder.img.setImageResource(R.drawable.bm_jzfw);
		}else {
			holder.img.setImageResource(R.drawable.bm_mr);
		}
		holder.txt.setText(type.getServiceTypeName());
		return convertView;
	}
	
	
	
	/**
	 * Holds the cell's icon and label so findViewById runs only when a cell is first inflated.
	 */
	final class ViewHolder{ 
		ImageView img ;
		TextView txt ;
	}
}
