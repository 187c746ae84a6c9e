/*
 * Shows the consumption records held in SmartComApplication.consumerrecords as a list, one row per
 * record with a description, a formatted time and a signed amount. The inner adapter reads the
 * activity's consumerrecords field and recycles rows through a ViewHolder kept in each row's tag.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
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
import com.jalvilio.mobile.entity.Consumerrecord;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.Operation;

import java.util.List;

public class MemBerCartRecordActivity extends Activity{
	private List<Consumerrecord> consumerrecords;
	private LayoutInflater inflater;
	private Context mContext;
	private ListView mLv;
	private Button back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_consumerrecord);
		mContext=this;
		inflater=LayoutInflater.from(mContext);
		initView();
		setViewData();
	}
	private void initView(){
		back=(Button)findViewById(R.id.back);
		mLv=(ListView)findViewById(R.id.lv);
		mLv.setDivider(null);
	}
	private void setViewData(){
		consumerrecords=SmartComApplication.consumerrecords;
		// With a null or empty list no adapter is set and the list stays blank, which also keeps
		// getCount from being called on null.
		if(consumerrecords!=null&&consumerrecords.size()!=0){
			MyAdapter adapter=new MyAdapter();
			mLv.setAdapter(adapter);
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemBerCartRecordActivity.this.finish();
			}
		});
	}
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return consumerrecords.size();
		}

		@Override
		public Consumerrecord getItem(int position) {
			return consumerrecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids; no record field is used as an id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Consumerrecord c = getItem(position);
			ViewHolder holder;
			// Inflates the row and caches its three text views only for a new row; recycled rows
			// reuse the holder from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.consumerrecord_item,null);
				holder.desc = (TextView) convertView
						.findViewById(R.id.description);
				holder.money = (TextView) convertView
						.findViewById(R.id.money);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null name or time becomes empty text, so a recycled row never keeps the previous
			// record's values.
			holder.desc.setText(c.consumerName == null ? "" : c.consumerName);
			holder.time.setText(c.consumeTime == null ? "" : CodeFromat.msgTime(c.consumeTime));
			// Types "1" and "3" show the amount with a plus sign in consume_txt_color, and type
			// "2" shows it with a minus sign in recharge_txt_color. Any other type, or a null
			// type, shows no amount.
			if("1".equals(c.consumerType)||"3".equals(c.consumerType)){
				holder.money.setText("+￥"+Operation.doubleToStr(c.consume));
				holder.money.setTextColor(mContext.getResources().getColor(R.color.consume_txt_color));
			}else if("2".equals(c.consumerType)){
				holder.money.setText("-￥"+Operation.doubleToStr(c.consume));
				holder.money.setTextColor(mContext.getResources().getColor(R.color.recharge_txt_color));
			}else{
				holder.money.setText("");
			}
			
			return convertView;
		}

		class ViewHolder {
			public TextView desc,money,time;
		}
	}
	
}
