/*
 * Lists the user's followed categories, each with a star that drops the follow and a row tap that
 * opens ProuuctListActivity for that category. Dropping a follow runs CancelFavTask in the
 * background. At the same moment the entry is removed from the shared SmartComApplication.favTypes
 * list, and that list becomes the adapter's data.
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
import android.widget.Toast;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyFavType;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.view.ProuuctListActivity;

import java.util.List;

/**
 * 我的商品分类列表适配器
 */
public class MyFavTypeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must not be null, because getCount calls size on it without a check.
	 */
	private List<MyFavType> types;
	private LayoutInflater mInflater;

	public MyFavTypeAdapter(Context context, List<MyFavType> types) {
		mContext = context;
		this.types = types;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public MyFavType getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyFavType type = getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_fav_type_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.my_fav_type_name);
			holder.img = (ImageView)convertView.findViewById(R.id.my_fav_type_Fav_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		holder.name.setText(type.getName());
		
		holder.img.setImageResource(R.drawable.main_supplier_starred_stl);
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelFavTask cancelFavTask = new CancelFavTask();
				cancelFavTask.setListener(cancelFavListener);
				TaskParams params = new TaskParams();
				params.put("typeId", type.getId());
				// The category type is mapped for the server request: type 3 sends "2" and type 4
				// sends "3". Any other type adds no "type" entry at all.
				if(type.getType()==3){
					params.put("type", "2");
				}else if(type.getType()==4){
					params.put("type", "3");
				}
				cancelFavTask.execute(params);
				// Removes the entry at the position fixed when this row was bound. After setTypes,
				// the adapter works on the shared SmartComApplication.favTypes list itself.
				SmartComApplication.favTypes.remove(position);
				setTypes(SmartComApplication.favTypes);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProuuctListActivity.class);
				// The list screen gets the raw type value, not the mapped one sent with the cancel
				// request.
				intent.putExtra("pSysCateType", type.getType());
				intent.putExtra("id", type.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setTypes(List<MyFavType> types) {
		this.types = types;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		TextView name;
		ImageView img;
	}
	
	private class CancelFavTask extends GenericTask{

		private String msg="";
		
		public String getMsg() {
			return msg;
		}
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			boolean success = false;
			TaskParams param=params[0];
			publishProgress("正在取消关注");
			try {
				String typeId=param.getString("typeId");
				String type=param.getString("type");
				SupplierService ss=new SupplierService(mContext);
				success = ss.cancelFav(typeId, type);
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return success ? TaskResult.OK : TaskResult.FAILED;
		}
	}
	
	/**
	 * Success and failure are both reported. On failure the removed row is not put back.
	 */
	private TaskListener cancelFavListener=new TaskAdapter() {
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				TaskFeedback.getInstance(1,mContext).success("取消成功");
			}else if(result == TaskResult.FAILED){
				Toast.makeText(mContext, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public String getName() {
			return "cancelFavListener";
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
		}
	};
	
}
