/*
 * Loads a supplier's product categories in the background and returns the one the user picks to
 * the calling screen. onCreate reads "supplierId", binds the expandable list to an empty list and
 * wires up the click handlers. It then starts PCCProductTask and registers the ExitActivity finish
 * broadcast, which onDestroy unregisters. The task replaces productTypes with the ProductService
 * result, and on success the listener hands that new list to the adapter. A group without
 * children, or any child, ends the screen with the category id and name as result extras.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.jalvilio.mobile.adapter.PCCategoryExAdapter;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupProductTypeActivity extends Activity {

	private Button cancleBtn;
	private ExpandableListView expandableListView;
	// 下拉控件
	private PCCategoryExAdapter exAdapter;
	
	/**
	 * Each group map carries "id", "pfirstCname" and, optionally, "secondType", a list of child
	 * maps. The task swaps in a new list reference, so the adapter only sees loaded data after
	 * setGroupList.
	 */
	private List<HashMap<String,Object>> productTypes = new ArrayList<HashMap<String, Object>>();
	private ProductService productService;
	private String itemId;// 供应商Id
	
	private GenericTask pCCProductTask;

	private LoadingDialog loadingDialog;
	
	private ExitActivity exitActivity;
	
	/**
	 * This shadows Activity.RESULT_OK (-1), so callers must check for result code 5.
	 */
	private final int RESULT_OK = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_product_type);
		
		loadingDialog = new LoadingDialog(this);
		
		productService = new ProductService(this);
		
		Intent intent = getIntent();
		itemId = intent.getStringExtra("supplierId");
		
		initView();
		onClickListener();
		
		initListData();
		
		exitActivity = new ExitActivity(SupProductTypeActivity.this, this);
		exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitActivity.unregistBroad();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.product_type_exlist);
		expandableListView.setDivider(null);
		cancleBtn = (Button) findViewById(R.id.product_type_cancle);
		expandableListView.setGroupIndicator(null);// 去掉分组默认的箭头
		
		exAdapter = new PCCategoryExAdapter(this, productTypes);
		expandableListView.setAdapter(exAdapter);
	}
	
	/**
	 * The Handler is created on the UI thread during construction. dispatchMessage is overridden,
	 * so any message it receives closes the loading dialog if it is showing.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	/** 初始化ListView **/
	private void initListData() {
				// The load always starts from an empty list; the supplier id travels to the
				// background thread through TaskParams under "id".
				productTypes.clear();
				TaskParams params = new TaskParams();
		    	pCCProductTask = new PCCProductTask();
		    	pCCProductTask.setListener(pCCProductListener);
		    	params.put("id", itemId);
		    	pCCProductTask.execute(params);
	}
	
	
	private TaskListener pCCProductListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "pCCProductListener";
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is closed on both success and failure; on failure the list simply stays
			// empty.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, SupProductTypeActivity.this).success("");
				
				// 加载完数据后显示数据
				exAdapter.setGroupList(productTypes);
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	/**
	 * 异步加载商品信息
	 */
	private class PCCProductTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String supplierId = param.getString("id");
				// This runs off the UI thread and overwrites the field; the UI reads the new list
				// only in onPostExecute. Any exception's message is kept in msg, and the task
				// reports FAILED.
				productTypes = SupProductTypeActivity.this.productService.loadPCCategoryBySupplier(supplierId);
				Log.d("sadsadsadsa$$$", productTypes.toString());
			} catch (Exception ex) {
				msg = ex.getMessage();
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}
			
			// A null list from the service also counts as failure.
			if (productTypes == null) {
				msg = "";
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}
	
	/**
	 * 设置点击事件监听
	 */
	private void onClickListener() {
		
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				
				exAdapter.setSelected(groupPosition);
				List<HashMap<String, String>> lst = (List<HashMap<String, String>>) productTypes.get(groupPosition).get("secondType");
				
				// A group without subcategories acts as a final choice. Its "pfirstCname" is sent
				// under the "psecondCname" key, so the caller reads the name from one key in both
				// cases.
				if(lst == null || lst.size() == 0){
					String pCCategoryId = productTypes.get(groupPosition).get("id").toString();
					String psecondCname = productTypes.get(groupPosition).get("pfirstCname").toString();
					Intent intent = new Intent(SupProductTypeActivity.this, SupProuuctListActivity.class);
					intent.putExtra("pCCategoryId", pCCategoryId);
					intent.putExtra("psecondCname",psecondCname);
					// The Intent's target class is not started; the Intent only carries the extras
					// back to whoever launched this screen.
					setResult(RESULT_OK, intent);
					finish();
				}

					
				// Returning false leaves the click unconsumed, so groups with children expand and
				// collapse as usual.
				return false;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Child data comes from the adapter, so it reflects the list last passed to
				// setGroupList.
				String pCCategoryId = exAdapter.getChild(groupPosition, childPosition).get("id");
				String psecondCname = exAdapter.getChild(groupPosition, childPosition).get("psecondCname");
				Intent intent = new Intent(SupProductTypeActivity.this, SupProuuctListActivity.class);
				intent.putExtra("pCCategoryId", pCCategoryId);
				intent.putExtra("psecondCname",psecondCname);
				setResult(RESULT_OK, intent);
				finish();
				
				
				return false;
			}
		});
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller Activity.RESULT_CANCELED.
				finish();
			}
		});
	}
	
}
