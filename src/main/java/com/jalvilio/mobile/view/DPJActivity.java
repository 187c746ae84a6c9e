/*
 * Lets a customer rate an order: one satisfaction entry for the supplier and one for each product,
 * each with a star grade and a free-text comment, all sent in one background call. onCreate reads
 * the Orders extra, setData turns it into the shared mEvaluates list, and init binds that list to
 * the screen through ALinearLayAdapter. Touch and text listeners in each row write straight back
 * into mEvaluates, so the list holds the latest input when onSub starts SubTask. Its listener
 * closes the screen on success, or calls AutoLoginUtil.login when the task message is "10000".
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Evaluate;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.module.CustomLinearLayout;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.BtnClickUtils;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DPJActivity extends Activity {

	CustomLinearLayout mListView;
	View footer;
	Context mContext;
	LoadingDialog loadingDialog;
	private FinalBitmap fb;
	LayoutInflater mInflater;
	PersonalService personalService;

	final String TYPE_SUP = "1";// 供应商评价
	final String TYPE_PRO = "2";// 商品评价

	final String STAR_1 = "1";
	final String STAR_2 = "2";
	final String STAR_3 = "3";
	final String STAR_4 = "4";
	final String STAR_5 = "5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pj);

		mContext = this;
		loadingDialog = new LoadingDialog(mContext);
		personalService = new PersonalService(mContext);
		mInflater = getLayoutInflater();
		fb = FinalBitmap.create(mContext);

		// The order arrives as a Serializable extra under "KEY"; a missing extra gives null, and
		// setData then builds nothing.
		Orders orders = (Orders) getIntent().getSerializableExtra("KEY");
		setData(orders);
	}

	/**
	 * Must run after mEvaluates is built, because the adapter keeps a reference to that list;
	 * setData calls it only when an order was given.
	 */
	private void init() {

		TextView txt = (TextView) findViewById(R.id.txt);
		txt.setText("待评价");

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		footer = mInflater.inflate(R.layout.footer_pj, null);

		// 动态加载数据
		mListView = (CustomLinearLayout) findViewById(R.id.list);
		adapter = new ALinearLayAdapter(mContext, mEvaluates, R.layout.item_pj);

		mListView.setCustomAdapter(adapter);
	}

	/**
	 * Builds the entries in a fixed order: index 0 is the supplier entry (type "1"), then one
	 * product entry (type "2") per product, in product order. For example, an order with two
	 * products yields three entries. Each entry starts at grade "5", so a row the user never
	 * touches is submitted as five stars.
	 */
	private void setData(Orders orders) {

		if (orders != null) {

			String ordersId = orders.getId();
			// The customer id is read from application-wide state, so a customer must already be
			// set there before this screen opens.
			String customerId = SmartComApplication.customer.getId();

			mEvaluates = new ArrayList<Evaluate>();

			Evaluate e = new Evaluate();
			e.setOrdersId(ordersId);
			e.setCustomerId(customerId);
			e.setGradeType(TYPE_SUP);
			e.setGrade("5");
			e.setId(orders.getSupplier().getId());
			e.setPath(orders.getSupplier().getBrandPic());
			mEvaluates.add(e);

			for (int i = 0; i < orders.getProducts().size(); i++) {
				Evaluate e1 = new Evaluate();
				e1.setOrdersId(ordersId);
				e1.setCustomerId(customerId);
				e1.setGradeType(TYPE_PRO);
				e1.setGrade("5");
				e1.setId(orders.getProducts().get(i).getId());
				e1.setPath(orders.getProducts().get(i).getImgUrl());
				e1.setpName(orders.getProducts().get(i).getPname());
				mEvaluates.add(e1);
			}

			init();

		}
	}

	ALinearLayAdapter adapter;
	List<Evaluate> mEvaluates;

	/**
	 * Supplies rows to CustomLinearLayout. Its data is the same list object as mEvaluates, so the
	 * listeners below, which index mEvaluates by position, update the very entries this adapter
	 * shows.
	 */
	public class ALinearLayAdapter extends BaseAdapter {

		final String TYPE_SUP = "1";
		final String TYPE_PRO = "2";

		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		private List<Evaluate> data;
		private int resource;

		public ALinearLayAdapter(Context context, List<Evaluate> data, int resouce) {
			super();
			this.data = data;
			resource = resouce;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no TextWatcher
			// left on a reused view can write into another position.
			View view = mInflater.inflate(resource, null);

			final Evaluate e = data.get(position);

			ImageView img = (ImageView) view.findViewById(R.id.img);
			final ImageView star = (ImageView) view.findViewById(R.id.star);
			TextView txt = (TextView) view.findViewById(R.id.txt);
			TextView name = (TextView) view.findViewById(R.id.name);
			final EditText edt = (EditText) view.findViewById(R.id.edt);

			edt.setVisibility(View.VISIBLE);
			if (e.getGradeType().equals(TYPE_SUP)) {
				name.setVisibility(View.GONE);
				txt.setText("商家满意度");
			} else if (e.getGradeType().equals(TYPE_PRO)) {
				name.setVisibility(View.VISIBLE);
				name.setText(e.getpName());
				txt.setText("商品满意度");
			}

			// The grade is stored as a string and parsed here. Grades 1 to 5 map to start_1
			// through start_5, 0 shows start_6, and any other value leaves the layout's default
			// image.
			switch (Integer.valueOf(e.getGrade())) {
			case 0:
				star.setImageResource(R.drawable.start_6);
				break;
			case 1:
				star.setImageResource(R.drawable.start_1);
				break;
			case 2:
				star.setImageResource(R.drawable.start_2);
				break;
			case 3:
				star.setImageResource(R.drawable.start_3);
				break;
			case 4:
				star.setImageResource(R.drawable.start_4);
				break;
			case 5:
				star.setImageResource(R.drawable.start_5);
				break;
			default:
				break;
			}

			// Loads the large variant of the image by inserting "L" before the last dot:
			// "img/p12.jpg" becomes "img/p12L.jpg". A null or empty path shows supplier_img
			// instead.
			String brandPic = e.getPath();
			if (brandPic != null && !"".equals(brandPic)) {
				String prefix = brandPic.substring(0, brandPic.lastIndexOf('.'));
				String suffix = brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length());
				brandPic = prefix + "L" + suffix;
				fb.display(img, brandPic);
			} else {
				img.setImageResource(R.drawable.supplier_img);
			}

			// Restores any comment already typed into this entry, so a rebuilt row keeps its text.
			if (e.getContent() != null && !"".equals(e.getContent())) {
				edt.setText(e.getContent());
			} else {
				edt.setText("");
			}


			star.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Splits the star image into five bands using integer division and picks the
					// grade from the touch X. For W = 500 the bounds are 100, 200, 300 and 400, so
					// a touch at X = 230 falls in (200, 300] and sets grade "3". A touch at X <= 0
					// or beyond W changes nothing. Returning false does not consume the event.
					int W = v.getWidth();
					int X1 = W / 5;
					int X2 = (W / 5) * 2;
					int X3 = (W / 5) * 3;
					int X4 = (W / 5) * 4;

					if (event.getX() > 0 && event.getX() <= X1) {
						mEvaluates.get(position).setGrade("1");
						((ImageView) v).setImageResource(R.drawable.start_1);
					} else if (event.getX() > X1 && event.getX() <= X2) {
						mEvaluates.get(position).setGrade("2");
						((ImageView) v).setImageResource(R.drawable.start_2);
					} else if (event.getX() > X2 && event.getX() <= X3) {
						mEvaluates.get(position).setGrade("3");
						((ImageView) v).setImageResource(R.drawable.start_3);
					} else if (event.getX() > X3 && event.getX() <= X4) {
						mEvaluates.get(position).setGrade("4");
						((ImageView) v).setImageResource(R.drawable.start_4);
					} else if (event.getX() > X4 && event.getX() <= W) {
						mEvaluates.get(position).setGrade("5");
						((ImageView) v).setImageResource(R.drawable.start_5);
					}

					return false;
				}
			});

			edt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text is stored as "" rather than null, so every edited entry has
					// non-null content.
					String key = s.toString();
					if (key != null && !"".equals(key)) {
						mEvaluates.get(position).setContent(key);
					} else {
						mEvaluates.get(position).setContent("");
					}

				}
			});

			view.setTag(position);

			return view;
		}

	}

	/**
	 * Does nothing when isFastDoubleClick(1000) reports a repeat click, which keeps one tap from
	 * submitting twice. Without a network only a toast is shown. The TaskParams is empty because
	 * SubTask reads mEvaluates directly.
	 */
	public void onSub(View v) {
		if (!BtnClickUtils.isFastDoubleClick(1000)) {
			if (NetWorkUtil.isNetworkAvailable(mContext)) {
				TaskParams params = new TaskParams();
				SubTask task = new SubTask();
				task.setListener(subListener);
				task.execute(new TaskParams[] { params });
			} else {
				ToastUtil.showNetWork(mContext);
			}
		}
	}



	private TaskListener subListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "loginOutTaskListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On success the task message is shown, result code 0 is set with an intent for
			// DFKOrderActivity, and the screen closes. On failure the message "10000" starts an
			// automatic login instead of being shown.
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext).failed(((SubTask) task).getMsg());
				Intent intent = new Intent(mContext, DFKOrderActivity.class);
				setResult(0, intent);
				finish();
			} else {
				// 登录失效
				if ("10000".equals(((SubTask) task).getMsg())) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, mContext).failed(((SubTask) task).getMsg());
				}
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/**
	 * Submits all of mEvaluates in a single personalService.evaluate call, run through
	 * GenericTask. msg carries the outcome to the listener: a success text, "" when the service
	 * returns false, or the exception message, which the listener compares with "10000".
	 */
	private class SubTask extends GenericTask {

		/** 返回消息 */
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskResult result;

			try {

				boolean isOk = personalService.evaluate(mEvaluates);

				if (isOk) {
					msg = "评价成功";
					publishProgress(msg);
					result = TaskResult.OK;
				} else {
					msg = "";
					publishProgress(msg);
					result = TaskResult.FAILED;
				}

			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	/**
	 * Dismisses loadingDialog on any message if it is showing; the message content is never read.
	 */
	Handler loadingHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		};
	};
}
