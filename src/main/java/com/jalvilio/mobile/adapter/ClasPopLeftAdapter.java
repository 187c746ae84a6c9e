/*
 * Serves the left column of a two-level category picker, where each row is a HashMap whose keys
 * depend on isShangPin: product keys when true, merchant keys when false. Each row shows the
 * category name and, unless it is the "all" entry, a description count. The row at
 * selectedPosition gets a white background and a selected, pressed title, while the others are
 * gray. setSelectedPosition and setDisNum only store their value, so the change appears when the
 * caller next refreshes the list.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

import java.util.HashMap;
import java.util.List;

public class ClasPopLeftAdapter  extends BaseAdapter{
	List<HashMap<String, Object>> list ;
	Context ctxt ;
	int minimumHeight ;
	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int selectedPosition = -1;  
	private boolean isShangPin = false ;
	private boolean isDisNum = true ;
	public ClasPopLeftAdapter(List<HashMap<String, Object>> list,Context ct,int minimumHeight,boolean isShangPin){
		this.list=list;
		this.ctxt=ct;
		this.minimumHeight=minimumHeight;
		this.isShangPin=isShangPin;
	}
	
	public void setDataList(List<HashMap<String, Object>> list){
		this.list= list;
		notifyDataSetChanged();
	}
	
	public void setDisNum(boolean isDisNum){
		this.isDisNum = isDisNum ;
	}
	
	public void setSelectedPosition(int position) {  
        selectedPosition = position;  
    }  
	
	@Override
	public int getCount() {
		return this.list==null?0:this.list.size();
	}

	@Override
	public Object getItem(int positon) {
		return this.list.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	/**
	 * Holder shared across calls; it is valid only within the getView call that last set it.
	 */
	ClasViewLfet vcf ;
	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {		
		if(convertView ==null){
			convertView =LayoutInflater.from(this.ctxt).inflate(R.layout.clas_left, null);
			convertView.setMinimumHeight(minimumHeight);
			vcf =new ClasViewLfet() ;
			vcf.tv =(TextView)convertView.findViewById(R.id.tv_clas_left);
			vcf.tv_clas_left_num =(TextView)convertView.findViewById(R.id.tv_clas_left_num); 
			convertView.setTag(vcf);
		}else {
			vcf =(ClasViewLfet) convertView.getTag();
		}
		
		// The chosen map value must be non-null, since toString is called on it directly.
		String s=this.list.get(positon).get(isShangPin ? "pFirstCName" : "cnameCn").toString() ;
		vcf.tv.setText(s);
		// The "all" entry ("全部商品" or "全部商家") gets empty count text. Setting "" explicitly keeps a
		// recycled row from showing the previous row's count.
		if(!s.equals(isShangPin ? "全部商品" : "全部商家"))
			vcf.tv_clas_left_num.setText(this.list.get(positon).get(isShangPin ? "pCDescription" : "description").toString()); 
		else vcf.tv_clas_left_num.setText("") ;
		// Whether counts are shown comes from setDisNum and applies to every row bound after the
		// change.
		vcf.tv_clas_left_num.setVisibility(isDisNum ? View.VISIBLE : View.GONE);
		if (selectedPosition == positon) {  
			vcf.tv.setSelected(true);
			vcf.tv.setPressed(true);
			convertView.setBackgroundResource(R.color.popu_white) ;
		}else{
			vcf.tv.setSelected(false);  
			vcf.tv.setPressed(false);  
			convertView.setBackgroundResource(R.color.sys_gray) ; 
		}
		return convertView;
	}	
	/**
	 * This member class shadows the package-level ClasViewLfet inside this adapter, so here tv is
	 * a plain TextView rather than a FocusedtrueTV.
	 */
	class ClasViewLfet{
		TextView tv ,tv_clas_left_num;
	}
}
