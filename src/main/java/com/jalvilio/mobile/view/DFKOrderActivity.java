/*
 * Shows one page-by-page list of the customer's orders for the status code given in the "KEY"
 * intent extra, and starts payment for a single order from that list. onCreate reads the key, and
 * init binds the views and starts LoadTask. The task's loadListener merges each fetched page into
 * mOrders, hands it to OrderAdapter and enables or disables the "load more" footer. A row's pay
 * button runs a fixed chain: LoadCardTask, then LoadPayMethodTask, then LoadBalanceTask, then
 * OnlinePayActivity. Background tasks and listeners share state through activity fields such as
 * backOrders, mCardInfo, payMethods and balanceMoney. Returning from a child activity with result
 * code 0 resets paging and reloads from page 1.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.PayMethod;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.EWMTools;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each background task writes its result into a field of this activity, and the matching listener
 * reads that field after the task ends, so a task and its listener must use the same field.
 */
public class DFKOrderActivity extends Activity {

    // Order status filter passed in via the "KEY" extra
    int key;

    Context mContext;

    ListView mListView;

    TextView mTitleTV;

    OrderAdapter orderAdapter;

    SupplierService supplierService;

    /**
     * Filled by LoadPayMethodTask and copied to SmartComApplication.payMethods just before
     * OnlinePayActivity starts.
     */
    List<PayMethod> payMethods;

    PersonalService personalService;

    /**
     * Set by LoadCardTask for the supplier of the order being paid. It goes into the pay intent
     * only when it is non-null.
     */
    CardInfo mCardInfo;

    OrderService orderService;

    ProgressBar mProgressBar;

    /**
     * Requested page length, and also the threshold at which loadListener decides whether more
     * pages exist.
     */
    final int PAGE_SIZE = 20;

    /**
     * 1-based page index sent to loadMyOrder. It advances only after a full page and goes back to
     * 1 in onActivityResult.
     */
    int PAGE_NUM = 1;

    /**
     * Accumulated orders shown by the adapter. It stays null until the first non-empty page
     * arrives.
     */
    private List<Orders> mOrders;

    private LoadingDialog loadingDialog;

    /**
     * Any message dismisses the dialog, because dispatchMessage is overridden and ignores the
     * message's what value.
     */
    private Handler loadingHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    };

    /**
     * First listener in the pay chain. It moves on to pay-method loading only on OK, and on any
     * other result nothing more happens.
     */
    private TaskListener LoadCardListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "LoadCartListener";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                loadPayMethod();
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }

    };

    /**
     * Written by LoadBalanceTask, which sets it to 0 on failure, and sent to OnlinePayActivity as
     * the "BALANCE" extra.
     */
    private double balanceMoney = 0.0;

    /**
     * Last listener in the pay chain. It opens the payment screen once the card info, pay methods
     * and balance have all been loaded.
     */
    private TaskListener loadBalanceListener = new TaskAdapter() {

        @Override
        public String getName() {

            return "loadBalanceListener";
        }

        @Override
        public void onPreExecute(GenericTask task) {
            loadingDialog.show();
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK) {
                // payMethods go through a static application field and are not put in the intent,
                // so the payment screen must read them from there.
                SmartComApplication.payMethods = payMethods;
                Intent in = new Intent(mContext, OnlinePayActivity.class);
                in.putExtra("BALANCE", balanceMoney);
                if (mCardInfo != null) {
                    in.putExtra("CARD_INFO", mCardInfo);
                }
                // Request code 12 is shared with the rating and detail screens. onActivityResult
                // ignores it and looks only at the result code.
                startActivityForResult(in, 12);
            } else {
                LoadBalanceTask t = (LoadBalanceTask) task;
                String msg = t.getMsg();
                // The task's message decides the reaction. A message equal to "10000" goes to
                // AutoLoginUtil.login() instead of the failure feedback.
                if ("10000".equals(msg)) {
                    AutoLoginUtil ut = new AutoLoginUtil(mContext);
                    ut.login();
                } else {
                    TaskFeedback.getInstance(1, mContext)
                            .failed(t.getMsg());
                }
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }
    };

    /**
     * The latest page fetched by LoadTask. It is set to null before each fetch, so after a failed
     * fetch it stays null.
     */
    private List<Orders> backOrders;

    /**
     * Merges each fetched page into mOrders and sets the footer text and enabled state for the
     * next tap.
     */
    private TaskListener loadListener = new TaskAdapter() {

        // The footer is disabled for the whole fetch, so a tap during a load cannot start a second
        // request from the footer.
        @Override
        public void onPreExecute(GenericTask task) {
            loadMore.setText("正在加载...");
            loadMore.setEnabled(false);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {

            // Shows the list again after every load, including failed ones. The spinner is made
            // visible only in init.
            setMyProgressBarVisible(false);

            if (result == TaskResult.OK) {

                // Reached for an empty page. PAGE_NUM is not advanced, so the footer
                // stays disabled on the current page.
                if (backOrders == null || backOrders.size() == 0) {

                    loadMore.setText("已无更多订单");
                    loadMore.setEnabled(false);

                } else {
                    int size = backOrders.size();

                    // On the first page, or after onActivityResult emptied the list, the page
                    // becomes a fresh list instead of being merged.
                    if (mOrders == null || mOrders.size() == 0) {
                        mOrders = new ArrayList<Orders>();
                        mOrders.addAll(backOrders);
                    } else {

                        // Append only orders not already in the list; duplicates reduce the new-item count
                        for (int i = 0; i < size; i++) {
                            boolean exist = false;
                            String id_;
                            // Compares ids with equals in a linear scan, so each incoming order
                            // costs one pass over the current list.
                            for (int j = 0; j < mOrders.size(); j++) {

                                id_ = mOrders.get(j).getId();

                                if (backOrders.get(i).getId().equals(id_)) {
                                    size--;
                                    exist = true;
                                    break;
                                } else {
                                    exist = false;
                                }
                            }
                            if (!exist) {
                                mOrders.add(backOrders.get(i));
                            }
                        }
                    }

                    // The end check uses the number fetched, not the new-item count. A page
                    // shorter than PAGE_SIZE disables the footer. A full page, even one holding
                    // orders already listed, advances PAGE_NUM and keeps the footer active.
                    if (backOrders.size() < PAGE_SIZE) {
                        loadMore.setText("已无更多订单");
                        loadMore.setEnabled(false);
                    } else {
                        PAGE_NUM++;
                        loadMore.setText("点击查看更多");
                        loadMore.setEnabled(true);
                    }
                    // The adapter gets the current list reference. This matters because mOrders
                    // may have just been created and the adapter was built with null.
                    orderAdapter.setOrders(mOrders);
                }
            } else {
                // On failure PAGE_NUM is unchanged, so the next footer tap asks for the same page
                // again.
                ToastUtil.showToast(mContext, "加载失败");
                loadMore.setText("点击查看更多");
                loadMore.setEnabled(true);
            }
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }

        @Override
        public String getName() {
            return "load";
        }

    };

    /**
     * Second listener in the pay chain. It shows the loading dialog while pay methods load and
     * continues to the balance only on OK.
     */
    private TaskListener loadPayMethodListener = new TaskAdapter() {

        @Override
        public String getName() {
            return "loadPayMethodListener";
        }

        @Override
        public void onPreExecute(GenericTask task) {
            loadingDialog.show();
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {
        }

        // The dialog is dismissed through a queued handler message and not by calling dismiss
        // directly.
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            loadingHandler.sendEmptyMessage(1);

            if (result == TaskResult.OK) {

                // Balance loading starts only after pay methods have loaded, so payMethods is
                // already set when loadBalanceListener opens the payment screen.
                loadBalance();
            } else {
                LoadPayMethodTask t = (LoadPayMethodTask) task;
                String msg = t.getMsg();
                if ("10000".equals(msg)) {
                    AutoLoginUtil ut = new AutoLoginUtil(mContext);
                    ut.login();
                } else {
                    TaskFeedback.getInstance(1, mContext)
                            .failed(t.getMsg());
                }
            }
        }

    };
    /**
     * Text view inside the list footer. It acts as both the status label and the "load more"
     * button.
     */
    private TextView loadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_dfk);
        mContext = this;
        loadingDialog = new LoadingDialog(mContext, "加载更多");
        personalService = new PersonalService(this);
        this.supplierService = new SupplierService(mContext);
        this.orderService = new OrderService(this);
        // -1 is the default when the extra is missing. In that case init is skipped and no views
        // are bound or loaded.
        key = getIntent().getIntExtra("KEY", -1);
        if (-1 != key) {
            init();

        }

    }

    /**
     * Wires the back button, the footer and the adapter, then starts the first page load with the
     * full-screen spinner showing.
     */
    private void init() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);

        // The footer must be added before setAdapter, because ListView on older platform versions
        // rejects addFooterView after an adapter is set.
        View footView = getLayoutInflater().inflate(
                R.layout.order_footer_view, null);
        loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
        mListView.addFooterView(footView);

        // mOrders is still null here, so the adapter starts with a count of 0 until the first page
        // is passed in through setOrders.
        orderAdapter = new OrderAdapter(mOrders);
        mListView.setAdapter(orderAdapter);

        setTitleTxt();
        setMyProgressBarVisible(true);
        loadOrder();

        // The footer click reuses loadOrder, which requests the current PAGE_NUM that loadListener
        // last advanced.
        loadMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadOrder();
            }

        });

    }

    /**
     * Any child started from this screen that finishes with result code 0, the platform's
     * RESULT_CANCELED value, causes a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == 0) {
            PAGE_NUM = 1;
            // The list is cleared in place. Because the adapter holds the same reference,
            // notifyDataSetChanged then shows an empty list before page 1 returns.
            if (mOrders != null && mOrders.size() != 0) {
                mOrders.clear();
            }
            orderAdapter.notifyDataSetChanged();
            loadOrder();
        }
    }

    /**
     * Without a network only a toast appears. The footer keeps its current state and PAGE_NUM is
     * unchanged.
     */
    private void loadOrder() {

        if (NetWorkUtil.isNetworkAvailable(mContext)) {
            TaskParams params = new TaskParams();

            LoadTask loadTask = new LoadTask();

            loadTask.setListener(loadListener);

            loadTask.execute(params);

        } else {
            ToastUtil.showNetWork(mContext);
        }

    }

    /**
     * Fetches one page for the current key, PAGE_SIZE and PAGE_NUM, and leaves the result in
     * backOrders for loadListener.
     */
    public class LoadTask extends GenericTask {

        private String msg = "加载失败";

        public String getMsg() {
            return msg;
        }

        /**
         * Reads key, PAGE_NUM and the customer id from shared fields at run time, so a page bump
         * made after execute would change what is fetched.
         */
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            try {
                // Clearing first means a thrown exception leaves backOrders null and not holding
                // the previous page.
                backOrders = null;
                backOrders = personalService.loadMyOrder(key, PAGE_SIZE,
                        PAGE_NUM, SmartComApplication.customer.getId());
            } catch (Exception e) {

                msg = e.getMessage();
                publishProgress(msg);
                // Failure is reported so the listener shows an error and keeps the footer active
                // for another try.
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }
    }

    /**
     * Renders one row per order, with a nested product list and action buttons chosen by the
     * activity's key.
     */
    private class OrderAdapter extends BaseAdapter {

        public OrderAdapter(List<Orders> orders) {
            super();
            this.orders = orders;
            inflater = LayoutInflater.from(mContext);
        }

        private List<Orders> orders;

        private LayoutInflater inflater;

        /**
         * Replaces the backing list and redraws. loadListener uses this to pass in a newly created
         * mOrders.
         */
        public void setOrders(List<Orders> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which covers the time before the first page arrives.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Orders getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or recycles a row, refills its product entries and money, and then binds click
         * listeners to this position's order o.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final Orders o;
            o = getItem(position);
            List<Product> products = o.getProducts();

            ViewHolder mHolder = null;

            // A new row is inflated and its views cached in a ViewHolder stored as the tag.
            // Recycled rows take the other branch and reuse the cached views.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.my_order_item, null);

                mHolder.supName = (TextView) convertView
                        .findViewById(R.id.MyOrder_item_supName);
                mHolder.money = (TextView) convertView
                        .findViewById(R.id.MyOrder_item_money);
                mHolder.code = (TextView) convertView
                        .findViewById(R.id.MyOrder_item_pwd);
                mHolder.supplier = (RelativeLayout) convertView
                        .findViewById(R.id.MyOrder_item_supplier);
                mHolder.entry = (LinearLayout) convertView
                        .findViewById(R.id.MyOrder_productItem_entry);
                mHolder.ewm = (LinearLayout) convertView
                        .findViewById(R.id.ewm);
                mHolder.order_PJ = (TextView) convertView
                        .findViewById(R.id.order_pj);
                mHolder.order_pay = (Button) convertView.findViewById(R.id.order_pay);

                // Adds one inflated entry per product to the row's entry container, filled with
                // name, quantity and price.
                for (int i = 0; i < products.size(); i++) {
                    final Product product = products.get(i);
                    RelativeLayout relatLay = (RelativeLayout) getLayoutInflater()
                            .inflate(R.layout.order_verify_item_entry, null);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    TextView proName = (TextView) relatLay
                            .findViewById(R.id.OrderVerify_item_productName);
                    TextView proNum = (TextView) relatLay
                            .findViewById(R.id.OrderVerify_item_productNum);
                    TextView pPrice = (TextView) relatLay
                            .findViewById(R.id.OrderVerify_item_productMoney);
                    proName.setText(product.getPname());
                    proNum.setText(product.getNum() + "");
                    pPrice.setText("￥" + product.getPprice());

                    // The index i keeps the product entries in list order.
                    mHolder.entry.addView(relatLay, i, param);
                }

                mHolder.supName.setText(o.getSupplier().getCompanyName());
                // The consumer code is shown, after CodeFromat.fromat, only for keys 8 and 1 and
                // only when it is non-empty.
                if (key == 8 || key == 1) {
                    if (o.getConsumerCode() != null
                            && !"".equals(o.getConsumerCode())) {
                        mHolder.code.setText(CodeFromat.fromat(o
                                .getConsumerCode()));
                    }
                }
                mHolder.money.setText("￥" + o.getTotalAmount());

                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // A recycled row still holds the previous order's product entries, so they are
                // removed before the current ones are added.
                mHolder.entry.removeAllViews();
                for (int i = 0; i < products.size(); i++) {
                    final Product product = products.get(i);
                    RelativeLayout relatLay = (RelativeLayout) getLayoutInflater()
                            .inflate(R.layout.order_verify_item_entry, null);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    TextView proName = (TextView) relatLay
                            .findViewById(R.id.OrderVerify_item_productName);
                    TextView proNum = (TextView) relatLay
                            .findViewById(R.id.OrderVerify_item_productNum);
                    TextView pPrice = (TextView) relatLay
                            .findViewById(R.id.OrderVerify_item_productMoney);
                    proName.setText(product.getPname());
                    proNum.setText(product.getNum() + "");
                    pPrice.setText("￥" + product.getPprice());

                    mHolder.entry.addView(relatLay, i, param);
                }

                mHolder.supName.setText(o.getSupplier().getCompanyName());

                if (key == 8 || key == 1) {
                    if (o.getConsumerCode() != null
                            && !"".equals(o.getConsumerCode())) {
                        mHolder.code.setText(CodeFromat.fromat(o
                                .getConsumerCode()));
                    } else {
                        // A recycled row may still show another order's code, so an empty code is
                        // written explicitly.
                        mHolder.code.setText("");
                    }
                }

                mHolder.money.setText("￥" + o.getTotalAmount());
            }
            // All three action views are hidden first, then at most one is shown for the key. Keys
            // other than 1, 0, 5 and 8 show none of them.
            mHolder.ewm.setVisibility(View.GONE);
            mHolder.order_PJ.setVisibility(View.GONE);
            mHolder.order_pay.setVisibility(View.GONE);
            switch (key) {

                case 1:
                    mHolder.ewm.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    mHolder.order_PJ.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mHolder.order_pay.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    mHolder.ewm.setVisibility(View.VISIBLE);
                    break;
            }

            // Listeners are set again on every call so that each click acts on the order now bound
            // to this row, not on the one the view first showed.
            mHolder.order_PJ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, DPJActivity.class);
                    in.putExtra("KEY", o);
                    startActivityForResult(in, 12);
                }
            });

            // Tapping shows the consumer code through EWMTools.showEWM. ZXing's WriterException
            // becomes a toast, and an empty code does nothing.
            mHolder.ewm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (o.getConsumerCode() != null
                            && !"".equals(o.getConsumerCode())) {
                        try {
                            EWMTools.showEWM(o.getConsumerCode(),mContext);
                        } catch (WriterException e) {

                            ToastUtil.showToast(mContext, "二维码生成出错！");
                        }

                    }

                }
            });

            mHolder.supplier.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    Intent in = new Intent(mContext, OrderDetailActivity.class);
                    // Sends the row position, the order and the list key to the detail screen,
                    // which returns through onActivityResult.
                    in.putExtra("position", position);
                    in.putExtra("KEY", o);
                    in.putExtra("type", key);
                    startActivityForResult(in, 12);
                }
            });

            // Copies the order's payment fields into an OrderSuccess and starts the pay chain for
            // that order's supplier.
            mHolder.order_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderSuccess orderSuccess = new OrderSuccess();
                    orderSuccess.setCompanyName(o.getSupplier()
                            .getCompanyName());
                    orderSuccess.setConsumerCode(o.getConsumerCode());
                    orderSuccess.setDeliveryType(o.getDeliveryType());
                    orderSuccess.setId(o.getId());
                    orderSuccess.setPaymentMethod(o.getPaymentMethod());
                    orderSuccess.setTotalAmount(o.getTotalAmount());
                    orderSuccess.setSupplierId(o.getSupplier().getId());
                    // A new one-element list replaces any earlier payOrders, so only this order is
                    // passed on for payment.
                    SmartComApplication.payOrders = new ArrayList<>();
                    SmartComApplication.payOrders.add(orderSuccess);
                    loadCart(orderSuccess.getSupplierId());
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {

            public TextView supName;

            public TextView money;

            public TextView code;

            public RelativeLayout supplier;

            public LinearLayout entry;

            public LinearLayout ewm;

            TextView order_PJ;

            Button order_pay;
        }
    }

    /**
     * Starts the pay chain by loading card info for the given supplier. It does not check the
     * network first, unlike loadOrder and loadPayMethod.
     */
    private void loadCart(String supplierId) {
        LoadCardTask ldCartTask = new LoadCardTask();
        TaskParams param = new TaskParams();
        param.put("supplierId", supplierId);
        ldCartTask.setListener(LoadCardListener);
        ldCartTask.execute(param);
    }

    /**
     * Fetches card info for the current customer and supplier into mCardInfo.
     */
    private class LoadCardTask extends GenericTask {

        private String msg = "";

        public String getMsg() {
            return msg;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            TaskParams param = params[0];
            try {
                String supplierId = param.getString("supplierId");

                mCardInfo = supplierService.getCardInfo(
                        SmartComApplication.customer.getId(), supplierId,
                        1);
                return TaskResult.OK;
            } catch (Exception e) {
                // Any exception gives FAILED with an empty message, and LoadCardListener then
                // stops the chain with no feedback.
                return TaskResult.FAILED;
            }
        }
    }

    /**
     * Middle step of the pay chain, started only by loadPayMethodListener after pay methods load.
     */
    private void loadBalance() {
        LoadBalanceTask task = new LoadBalanceTask();
        task.setListener(loadBalanceListener);
        TaskParams param = new TaskParams();
        task.execute(param);
    }

    /**
     * Loads the customer's balance into balanceMoney and keeps any exception message for
     * loadBalanceListener.
     */
    private class LoadBalanceTask extends GenericTask {

        private String msg = "";

        public String getMsg() {
            return msg;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                balanceMoney = personalService.loadBalance(SmartComApplication.customer.getId());
            } catch (Exception e) {
                // Balance is reset to 0 on failure, and the exception message decides between
                // re-login and a failure notice.
                balanceMoney = 0;
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

    }

    /**
     * Sets the header text for the known keys -3, 0, 4, 8, 5 and 1. Any other key leaves the
     * layout's default text.
     */
    private void setTitleTxt() {

        mTitleTV = (TextView) findViewById(R.id.txt);

        switch (key) {
            case -3:
                mTitleTV.setText("所有订单");
                break;
            case 0:
                mTitleTV.setText("待评价订单");
                break;
            case 4:
                mTitleTV.setText("退款中订单");
                break;
            case 8:
                mTitleTV.setText("待收货订单");
                break;
            case 5:
                mTitleTV.setText("待付款订单");
                break;
            case 1:
                mTitleTV.setText("待发货订单");
                break;
        }
    }

    /**
     * Switches between the full-screen spinner and the list, so that exactly one of the two is
     * visible.
     */
    private void setMyProgressBarVisible(boolean visible) {

        if (visible) {
            mListView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Called from LoadCardListener on success. Without a network the chain stops after a network
     * toast.
     */
    private void loadPayMethod() {
        if (NetWorkUtil.isNetworkAvailable(this)) {
            TaskParams params = new TaskParams();

            LoadPayMethodTask loadPayMethodTask = new LoadPayMethodTask();

            loadPayMethodTask.setListener(loadPayMethodListener);

            loadPayMethodTask.execute(params);

        } else {
            ToastUtil.showNetWork(mContext);
        }

    }

    /**
     * Loads the available pay methods into payMethods.
     */
    private class LoadPayMethodTask extends GenericTask {

        private String msg = "";

        public String getMsg() {
            return msg;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {

            try {
                payMethods = orderService.loadPayType(3);
                // A null or empty list counts as failure with an empty message, so the listener
                // shows the failure feedback and not the re-login.
                if (payMethods == null || payMethods.size() == 0) {
                    return TaskResult.FAILED;
                }
            } catch (Exception e) {
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }

    }
}
