/*
 * Shows the user's followed suppliers with name, brand picture, coupon count and voucher amount,
 * and lets each row open SupplierActivity or drop the follow. Brand pictures come through an
 * AsyncImageLoader whose callback finds the target ImageView in the ListView by a tag equal to the
 * picture path, so getView must tag each image with its current path. Dropping a follow runs
 * CancelFavTask in the background. At the same moment it removes the entry from the shared
 * SmartComApplication.favSuppliers list and makes that list the adapter's data, so the row
 * vanishes before the server answers.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.AsyncImageLoader;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.view.SupplierActivity;

import java.util.List;

/**
 * 我的商户列表适配器
 */
public class MyFavSupAdapter extends BaseAdapter {

	private Context mContext;
	private List<Supplier> suppliers;
	private LayoutInflater mInflater;
	/**
	 * Its callback can fire after the row was recycled. Looking the view up by tag means the
	 * bitmap lands only where that path is still shown.
	 */
	private AsyncImageLoader loader;

	public MyFavSupAdapter(Context context, List<Supplier> suppliers, final ListView lv) {
		mContext = context;
		this.suppliers = suppliers;
		mInflater = LayoutInflater.from(mContext);
		
		loader = new AsyncImageLoader(new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// Returns null when no row on screen is tagged with this path, for example after
				// it scrolled away, and the bitmap is then dropped.
				ImageView iv = (ImageView)lv.findViewWithTag(path);
				if(iv!=null && bitmap!=null) {
					iv.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return suppliers == null ? 0 : suppliers.size();
	}

	@Override
	public Supplier getItem(int position) {
		return suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Supplier supplier = getItem(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myfav_supplier_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.supplier_name);
			holder.distance = (TextView)convertView.findViewById(R.id.supplier_distance);
			holder.couponNum = (TextView)convertView.findViewById(R.id.supplier_coupon_num);
			holder.voucherNum = (TextView)convertView.findViewById(R.id.supplier_voucher_num);
			holder.image = (ImageView)convertView.findViewById(R.id.supplier_img);
			holder.FavImg=(ImageView)convertView.findViewById(R.id.supplier_Fav_img);
			holder.couponImg = (ImageView)convertView.findViewById(R.id.supplier_coupon_img);
			holder.voucherImg = (ImageView)convertView.findViewById(R.id.supplier_voucher_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		String brandPic=supplier.getBrandPic();
		double couponsPrice=supplier.getCouponsPrice();
		int promotionStatus=supplier.getPromotionStatus();
		holder.name.setText(supplier.getCompanyName());
		if(brandPic!=null&&!"".equals(brandPic)){
			// The tag must be set before loadImage so that the callback can find this view if the
			// picture arrives later.
			holder.image.setTag(brandPic);
			// A non-null bitmap is shown at once. On null the placeholder is shown, and the
			// callback can set the picture later.
			Bitmap bm = loader.loadImage(brandPic);
			if(bm!=null) {
				holder.image.setImageBitmap(bm);
			} else {
				holder.image.setImageResource(R.drawable.supplier_img);
			}
		}else{
			// Clearing the tag stops a late bitmap, for the path this recycled view showed before,
			// from landing on a row that has no picture.
			holder.image.setTag(null);
			holder.image.setImageResource(R.drawable.supplier_img);
		}
		// Zero hides the coupon badge, and any other value is shown as a count, so 2 becomes "2张".
		if(promotionStatus==0){
			holder.couponImg.setVisibility(View.GONE);
			holder.couponNum.setVisibility(View.GONE);
		}else{
			holder.couponImg.setVisibility(View.VISIBLE);
			holder.couponNum.setVisibility(View.VISIBLE);
			holder.couponNum.setText(promotionStatus+"张");
		}
		// Zero hides the voucher badge. Any other value prints the double as it is, so 5 shows as
		// "5.0元".
		if(couponsPrice==0){
			holder.voucherImg.setVisibility(View.GONE);
			holder.voucherNum.setVisibility(View.GONE);
		}else{
			holder.voucherImg.setVisibility(View.VISIBLE);
			holder.voucherNum.setVisibility(View.VISIBLE);
			holder.voucherNum.setText(couponsPrice+"元");
		}
		holder.FavImg.setImageResource(R.drawable.main_supplier_starred_stl);
		holder.FavImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelFavTask cancelFavTask = new CancelFavTask();
				cancelFavTask.setListener(cancelFavListener);
				TaskParams params = new TaskParams();
				// The server request uses the supplier id, while the local removal below uses the
				// list position fixed at bind time.
				params.put("supplierId", supplier.getId());
				cancelFavTask.execute(params);
				// The entry leaves the shared list without waiting for the task. After
				// setSuppliers, the adapter and SmartComApplication.favSuppliers are the same list
				// object.
				SmartComApplication.favSuppliers.remove(position);
				setSuppliers(SmartComApplication.favSuppliers);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SupplierActivity is given the supplier through this static field, so the field
				// is set before the activity starts.
				SmartComApplication.currentSupplier=supplier;
				Intent intent=new Intent(mContext,SupplierActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setSuppliers(List<Supplier> suppliers) {
		this.suppliers = suppliers;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		public ImageView UnionImg;
		public TextView name;
		public TextView distance;
		public TextView couponNum;
		public TextView voucherNum;
		public ImageView image;
		public ImageView FavImg;
		public ImageView couponImg;
		public ImageView voucherImg;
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
				String supplierId=param.getString("supplierId");
				SupplierService ss=new SupplierService(mContext);
				success = ss.cancelFav(supplierId, "1");
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return success ? TaskResult.OK : TaskResult.FAILED;
		}
	}
	private TaskListener cancelFavListener=new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only an OK result is reported to the user, and a failed result shows nothing.
			if(result == TaskResult.OK){
				TaskFeedback.getInstance(1,mContext).success("取消成功");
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
