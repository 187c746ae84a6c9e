/*
 * Backs a list of ProNotic notices, showing each one's title, formatted creation time, a
 * background picked by its info status, and a checkbox that appears only in operation mode. Taps
 * and long presses are passed to the owning PropertyNoticActivity. In operation mode a tap hands
 * the item to addOperationMap. Otherwise a tap calls read with the item's id and opens
 * PropertyMsgDetailActivity with the item under the "key" extra, and a long press calls operation.
 * Checkbox states come from operationMap; setOperationMap replaces it, setProNews swaps the list
 * and mode, and both redraw the list.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ProNotic;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.view.PropertyMsgDetailActivity;
import com.jalvilio.mobile.view.PropertyNoticActivity;

import java.util.HashMap;
import java.util.List;

public class NoticAdapter extends BaseAdapter {

	private List<ProNotic> myMsg;
	private LayoutInflater inflater;
	private Context context;
	private boolean isOperation;
	PropertyNoticActivity activity;
	/**
	 * Keyed by the ProNotic objects themselves, so lookups rely on ProNotic's equals and hashCode
	 * matching the items in myMsg.
	 */
	HashMap<ProNotic, Boolean> operationMap = null;

	public NoticAdapter(List<ProNotic> msg, Context context, boolean isOperation, PropertyNoticActivity activity) {
		this.myMsg = msg;
		this.context = context;
		inflater = LayoutInflater.from(context);
		operationMap = new HashMap<ProNotic, Boolean>();
		this.isOperation = isOperation;
		this.activity = activity;
	}

	public void setOperationMap(HashMap<ProNotic, Boolean> operationMap) {
		this.operationMap = operationMap;
		notifyDataSetChanged();
	}

	public void setProNews(List<ProNotic> msg, boolean isOperation) {
		this.myMsg = msg;
		this.isOperation = isOperation;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return myMsg == null ? 0:myMsg.size();
	}

	@Override
	public ProNotic getItem(int position) {
		// Has no null or range guard, so it is only valid for positions below getCount.
		return myMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProNotic map = getItem(position);
		final ViewHolder holder;
		// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a reused
		// row reads them back.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_msg_my, null);
			holder.bg_rly = (RelativeLayout) convertView.findViewById(R.id.bg_rly);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.ckb = (CheckBox) convertView.findViewById(R.id.ckb);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only statuses 1 and 3 set a background; any other value leaves a recycled row with the
		// background of the item it showed before.
		int falg = map.getInfoStatus();
		if (falg == 1) {
			holder.bg_rly.setBackgroundResource(R.drawable.bg_infomsg_item_read_false);
			
		} else if (falg == 3) {
			holder.bg_rly.setBackgroundResource(R.drawable.bg_infomsg_item_read_true);
			
		}
		if (isOperation) {
			holder.ckb.setVisibility(View.VISIBLE);
			// The checked state is set on both branches because a recycled checkbox would
			// otherwise keep the previous item's state.
			if (operationMap.containsKey(map)) {
				holder.ckb.setChecked(operationMap.get(map));
			} else {
				holder.ckb.setChecked(false);
			}
		} else {
			holder.ckb.setVisibility(View.GONE);
		}
		holder.name.setText(map.getPnTitle() == null ? "" : map.getPnTitle());
		holder.time.setText(map.getTimeCreated() == null ? "" : CodeFromat.msgTime(map.getTimeCreated()));
		
		// New listeners are attached on every bind so they capture this row's item. isOperation is
		// read when the click happens, so a mode change made through setProNews takes effect
		// without rebinding.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isOperation) {
					activity.addOperationMap(map);
				}
				else {
					//数据共享，详情页面读取
					activity.read(map.getId());
					Intent intent = new Intent(context, PropertyMsgDetailActivity.class);
					intent.putExtra("key", map);
					context.startActivity(intent);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				if (!isOperation) {
					activity.operation();
				}
				// Returning false leaves the long press unconsumed, so Android still delivers the
				// click when the finger lifts.
				return false;
			}
		});
		
		
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout bg_rly;
		TextView name;
		TextView time;
		CheckBox ckb;
	}

}
