/*
 * Lists the user's messages and works in two modes, chosen by isOperation. In normal mode a tap
 * marks the message read through the activity and opens MyMsgDetailActivity with the message, and
 * a long press asks the activity to enter selection mode. In selection mode each row shows a
 * checkbox, and a tap hands the message to the activity's addOperationMap. Checked states come
 * from operationMap, which the activity replaces through setOperationMap; the adapter only shows
 * the selection and does not change it.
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
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.view.MyMessageActivity;
import com.jalvilio.mobile.view.MyMsgDetailActivity;

import java.util.HashMap;
import java.util.List;

/**
 *我的消息
 */
public class MyMsgAdapter extends BaseAdapter {
	
	private List<InfoMessage> myMsg;
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Holds the checked state for each message, looked up by the InfoMessage object itself. A
	 * message with no entry shows unchecked.
	 */
	HashMap<InfoMessage, Boolean> operationMap = null;
	private boolean isOperation;
	MyMessageActivity activity = null;

	public MyMsgAdapter(List<InfoMessage> msg, Context context, boolean isOperation, MyMessageActivity activity) {
		myMsg = msg;
		this.context = context;
		inflater = LayoutInflater.from(context);
		operationMap = new HashMap<InfoMessage, Boolean>();
		this.isOperation = isOperation;
		this.activity = activity;
	}
	/**
	 * 被选择map
	 * @param operationMap
	 */
	public void setOperationMap(HashMap<InfoMessage, Boolean> operationMap){
		this.operationMap = operationMap;
		notifyDataSetChanged();
	}
	/**
	 * 记录状态:是否可操作
	 * @param msg
	 * @param isOperation
	 */
	public void setProNews(List<InfoMessage> msg, boolean isOperation){
		myMsg = msg;
		this.isOperation = isOperation;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myMsg == null ? 0 : myMsg.size();
	}

	@Override
	public InfoMessage getItem(int arg0) {
		return myMsg.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InfoMessage map = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_msg_my, null);
			holder.bg_rly = (RelativeLayout) convertView.findViewById(R.id.bg_rly);
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.ckb = (CheckBox) convertView.findViewById(R.id.ckb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		int falg = map.getInfoStatus();
		// Status 1 takes the unread background and status 3 the read one. Any other value leaves
		// the background the recycled view already had.
		if(falg == 1){
			holder.bg_rly.setBackgroundResource(R.drawable.bg_infomsg_item_read_false);
		}else if(falg == 3){
			holder.bg_rly.setBackgroundResource(R.drawable.bg_infomsg_item_read_true);
		}
		
		if(isOperation){
			holder.ckb.setVisibility(View.VISIBLE);
			// The checkbox is set on every bind in this mode because a recycled row keeps the
			// state of the message it showed before.
			if(operationMap.containsKey(map)){
				Boolean status = operationMap.get(map);
				holder.ckb.setChecked(status);
			}else{
				holder.ckb.setChecked(false);
			}
		}else{
			holder.ckb.setVisibility(View.GONE);
		}
		
		holder.name.setText(map.getTitle() == null ? "" : map.getTitle());
		// A missing creation time shows as empty text; otherwise CodeFromat.msgTime formats it.
		holder.time.setText(map.getTimeCreated() == null ? "": CodeFromat.msgTime(map.getTimeCreated()));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOperation){
					activity.addOperationMap(map);
				}else{
					activity.read(map.getId());
					Intent intent = new Intent(context, MyMsgDetailActivity.class);
					intent.putExtra("key", map);
					context.startActivity(intent);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!isOperation){
					activity.operation();
				}
				// Returning false leaves the press unconsumed, so Android can still deliver the
				// click when the finger lifts.
				return false;
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		RelativeLayout bg_rly;
		CheckBox ckb;
	}
}
