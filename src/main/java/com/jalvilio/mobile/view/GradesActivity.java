/*
 * Shows the reviews for the item whose id arrives in the intent extra "id", one page of PAGE_SIZE
 * at a time, starting from whatever SmartComApplication.grades already holds. Each load runs
 * LoadTask, which fetches page PAGE_NUM from ProductService.loadPJ into the shared backData field.
 * loadListener then merges the new reviews into mGrades by id, advances PAGE_NUM and sets the
 * footer text; the footer also works as the load-more button. GradeAdapter renders each review
 * with its text, its time, the first supplier reply and a star image picked from the grade.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Grade;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.CodeFromat;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家评价
 * @ClassName: GradesActivity 
 */
public class GradesActivity extends Activity{
	
	ListView mListView;
	Context mContext;
	LayoutInflater mInflater;
	GradeAdapter mAdapter;
	List<Grade> mGrades;
	
	ProductService productService;
	
	final int PAGE_SIZE=20;
	/**
	 * A 1-based page index. onCreate sets it to 2 when cached reviews exist, so the first request
	 * skips page 1.
	 */
	int PAGE_NUM=1;
	
	/**
	 * Written by LoadTask on a background thread and read by loadListener after the task ends; it
	 * is reset to null at the start of every load.
	 */
	List<Grade> backData;//服务端返回数据
	
	String loadId;
	private  TextView loadMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_ljpj);
		mContext=this;
		mInflater=getLayoutInflater();
		productService=new ProductService(mContext);
		loadId=getIntent().getStringExtra("id");
		// mGrades starts as the same list object as SmartComApplication.grades, so merged reviews
		// are appended to the shared list too. When that list is null or empty, a new list
		// replaces it later and the shared one is left unchanged.
		mGrades=SmartComApplication.grades;
		if(mGrades!=null&&mGrades.size()!=0){
			PAGE_NUM=2;
		}else{
			PAGE_NUM=1;
		}
		init();
		// One page is requested as soon as the screen opens, before the user taps the footer.
		loadMore();
	}
	
	private void init() {
		//控件初始化
		View footView = this.getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
		loadMore.setText("点击查看更多");
		mListView=(ListView)findViewById(R.id.list);
		mListView.setDivider(null);
		// The footer is added before setAdapter, which older Android versions require for footers.
		mListView.addFooterView(footView);
		mAdapter=new GradeAdapter(mGrades);
		mListView.setAdapter(mAdapter);
		loadMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}
	
	public void onBack(View v){
		finish();
	}

	private void loadMore(){
		TaskParams param = new TaskParams();
		LoadTask task = new LoadTask();
		task.setListener(loadListener);
		task.execute(param);
	}

	/**
	 * load监听
	 */
	private TaskListener loadListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
			loadMore.setEnabled(false);
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// LoadTask returns OK even when loading throws, leaving backData null. Such a load
				// keeps the page and leaves the footer enabled so it can be tapped again.
				if(((LoadTask) task).failed){
					loadMore.setText("加载失败，点击重试");
					loadMore.setEnabled(true);
				}else if(backData==null||backData.size()==0){
					loadMore.setText("已无更多评论");
					loadMore.setEnabled(false);
				}else{
					// size 统计本页新增（不重复）的条数
					int size = backData.size();
					if(mGrades!=null&&mGrades.size()!=0){
						// Each returned review is compared by id with every held review; a match
						// skips it and lowers size. Example: 20 returned with 5 already held gives
						// size 15, and 15 reviews are appended.
						for (int i = 0; i < backData.size(); i++) {
							boolean isExist = false;
							for (int j = 0; j < mGrades.size(); j++) {
								String id_key = mGrades.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									isExist = true;
									size--;
									break;
								} else {
									isExist = false;
								}
							}
							if (!isExist) {
								mGrades.add(backData.get(i));
							}
						}
					}else{
						// This new list is not shared with SmartComApplication.grades.
						mGrades=new ArrayList<Grade>();
						mGrades.addAll(backData);
					}
					
					// Suppose 20 items come back and 5 are known: the page is full, so it still
					// advances. A page shorter than 20 with new items ends paging. If every item
					// is a duplicate, size is 0, so the page still advances and the footer stays
					// enabled.
					if (size>0&&backData.size()<PAGE_SIZE) {
						loadMore.setText("已无更多评论");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM++;
						loadMore.setText("点击查看更多");
						loadMore.setEnabled(true);
					}
					
					// Needed because mGrades may now be a different list object from the one the
					// adapter holds.
					mAdapter.setData(mGrades);
				}
			}

		}

		@Override
		public String getName() {
			return "load";
		}
	};

	/**
	 * 根据id 加载 
	 */
	public class LoadTask extends GenericTask {
		private String msg = "加载失败";
		private boolean failed = false;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				backData = null;
				// PAGE_NUM is read here and is advanced only by loadListener after the task ends,
				// so each load asks for one fixed page.
				backData = productService.loadPJ(PAGE_SIZE, PAGE_NUM, loadId);
			} catch (Exception e) {
				msg = e.getMessage();
				failed = true;
				publishProgress(msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Keeps a reference to the list it is given, not a copy; a null list counts as zero rows.
	 */
	class GradeAdapter extends BaseAdapter{
		List<Grade> data;
		public GradeAdapter(List<Grade> data) {
			this.data = data;
		}
		public void setData(List<Grade> data){
			this.data=data;
			notifyDataSetChanged();
		}
		class ViewHolder {
				public TextView content;// 评论
				public ImageView star;// 星级
				public RelativeLayout hf;//回复 布局
				public TextView hf_content;//回复内容
				public TextView time;// 时间
		}
		@Override
		public int getCount() {
			return data==null?0:data.size();
		}

		@Override
		public Grade getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Grade grade=getItem(position);
			ViewHolder holder;
			// Views are inflated and looked up only when a row is first created; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.pjxs_item, null);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.hf_content= (TextView)convertView.findViewById(R.id.hf_content);
				holder.hf= (RelativeLayout)convertView.findViewById(R.id.hf);
				holder.star=(ImageView)convertView.findViewById(R.id.star);
				convertView.setTag(holder);
			} else {
				holder= (ViewHolder) convertView.getTag();
			}
			//评论信息
			if(grade.getContent()!=null&&!grade.getContent().equals("")&&!grade.getContent().equals("这个人很懒!什么都没留下!!!")){
				holder.content.setTextColor(getResources().getColor(R.color.sys_black));
				holder.content.setText(grade.getContent());
			}else{
				holder.content.setTextColor(getResources().getColor(R.color.huise_24));
				holder.content.setText("这个人很懒!什么都没留下!!!");
			}
			//时间
			String t=grade.getTimeCreated();
			// A null or empty time shows as blank; otherwise CodeFromat.orderTime formats it.
			holder.time.setText(t==null||"".equals(t)?"":CodeFromat.orderTime(t)); 
			
			//商家回复信息
			if(grade.getSupplierGrades()!=null&&grade.getSupplierGrades().size()!=0){
				// Only the first supplier reply is shown, and a review with no replies hides the
				// whole reply area.
				holder.hf.setVisibility(View.VISIBLE);
				holder.hf_content.setText(grade.getSupplierGrades().get(0));
			}else{
				holder.hf.setVisibility(View.GONE);
			}
			// The grade string is parsed as an integer. The values 1 to 5 select start_1 to
			// start_5, and any other number, such as 0 or 6, selects start_6.
			switch(Integer.parseInt(grade.getGrade())){
			  case 1:
				  holder.star.setImageResource(R.drawable.start_1);
			    break;
			  case 2:
				  holder.star.setImageResource(R.drawable.start_2);
			    break;
			  case 3:
				  holder.star.setImageResource(R.drawable.start_3);
			    break;
			  case 4:
				  holder.star.setImageResource(R.drawable.start_4);
			    break;
			  case 5:
				  holder.star.setImageResource(R.drawable.start_5);
			    break;
			  default:
				  holder.star.setImageResource(R.drawable.start_6);
			    break;	
			}
			return convertView;
		}
		
	}
}
