/*
 * Serves the right column of the category picker, listing the second-level categories of the group
 * at groupposition. These come from that group's sub-list under "psecondSystemCategories" or
 * "ssecondcategories", chosen by isShangPin. Rows use the package-level ClasViewLfet holder with a
 * FocusedtrueTV title and a count view. The row at selectedPosition is orange and the others are
 * white. setGroupposition, setSelectedPosition and setDisNum only store their value, so the caller
 * must refresh the list to see the change.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.ui.FocusedtrueTV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClasPopRightAdapter  extends BaseAdapter{
	List<HashMap<String, Object>> list ;
	Context ctxt ;
	int minimumHeight ,groupposition;
	private int selectedPosition = -1;
	private boolean isShangPin = false ;
	private boolean isDisNum = true ;
	public ClasPopRightAdapter(List<HashMap<String, Object>> list,Context ct,int groupposition,int minimumHeight,boolean isShangPin){
		this.list=list;
		this.ctxt=ct;
		this.groupposition=groupposition;
		this.minimumHeight=minimumHeight;
		this.isShangPin = isShangPin ;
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
	
	 public void setGroupposition(int groupposition){
	    	this.groupposition=groupposition;
	    }
	
	@Override
	public int getCount() {
		// Counts are traced in steps: a null list gives 0, an empty list gives 0, and a group with
		// no sub-list gives 0. Otherwise the count is the size of that sub-list, so groupposition
		// must be a valid index whenever the list is non-empty.
		return this.list==null?0:this.list.size()==0?0:this.list.get(groupposition).get(isShangPin ? "psecondSystemCategories" : "ssecondcategories")==null?0:((List<Map<String,String>>) this.list.get(groupposition).get(isShangPin ? "psecondSystemCategories" : "ssecondcategories")).size();
	}

	@Override
	public Object getItem(int positon) {
		// Returns the position itself, not the category map; callers needing the data must read it
		// from the list.
		return positon;
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	/**
	 * Unlike the left adapter, this resolves to the package-level holder, whose tv is a
	 * FocusedtrueTV.
	 */
	ClasViewLfet vcf ;
	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {		
		if(convertView ==null){
			convertView =LayoutInflater.from(this.ctxt).inflate(R.layout.clas_right, null);
			convertView.setMinimumHeight(minimumHeight);
			vcf =new ClasViewLfet() ;
			vcf.tv =(FocusedtrueTV)convertView.findViewById(R.id.tv_clas_right);
			vcf.tv_clas_right_num =(TextView)convertView.findViewById(R.id.tv_clas_right_num); 
			convertView.setTag(vcf);
		}else {
			vcf =(ClasViewLfet) convertView.getTag();
		}
		
		// The value is reached through unchecked casts: group map, then sub-list, then entry map,
		// then name. The name value must therefore be a String.
		String s=(String) ((Map<?, ?>) ((List<?>) this.list.get(groupposition).get(isShangPin ? "psecondSystemCategories" : "ssecondcategories")).get(positon)).get(isShangPin ? "pSecondCName" : "cnameCn") ;
		vcf.tv.setText(s);
		if(!s.equals(isShangPin ? "全部商品" : "全部商家")){
			String num = (String) ((Map<?, ?>) ((List<?>) this.list.get(groupposition).get(isShangPin ? "psecondSystemCategories" : "ssecondcategories")).get(positon)).get(isShangPin ? "pCDescription" : "description") ;
			// A missing count or the literal text "null" is shown as "0"; the "all" entry gets
			// empty text so recycled rows are cleared.
			vcf.tv_clas_right_num.setText(num==null||num.equals("null")?"0":num); 
		}else{
			vcf.tv_clas_right_num.setText("");
		}
		vcf.tv_clas_right_num.setVisibility(isDisNum ? View.VISIBLE : View.GONE);
		if (selectedPosition == positon) {
			convertView.setBackgroundResource(R.color.sys_orange) ;
		}else{
			convertView.setBackgroundResource(R.color.popu_white) ; 
		}
		vcf.tv.invalidate() ;
		return convertView;
	}	
}
