/*
 * Shows one order's details (supplier, state, consumer code, total, coupon, product rows, delivery
 * and payment method) and lets the user call or open the supplier, cancel the order, pay online or
 * go to rating. The order comes from the "KEY" intent extra or from
 * SmartComApplication.currentOrder. The "type" extra picks which buttons show, and the order's own
 * state is the fallback. Cancelling and paying each run a GenericTask subclass whose listener
 * shows the shared loadingDialog first and dismisses it through loadingHandler afterwards. Paying
 * stores the order in SmartComApplication.payOrders, loads the customer balance into balanceMoney,
 * then opens OnlinePayActivity with it.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.EWMTools;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.SupplierUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends Activity {

    private TextView supName;// 供应商名称
    private TextView supPhone;// 供应商电话
    private ImageView phone; // 电话
    private TextView state;// 订单状态
    /**
     * Balance written by LoadBalanceTask (0.0 on failure) and read by
     * loadBalanceListener.onPostExecute as the "BALANCE" extra for OnlinePayActivity.
     */
    private double balanceMoney = 0.0;

    private LinearLayout supplier;

    private TextView money;// 消费总金额

    private LinearLayout productEntry;// 产品清单列表

    private TextView coupon;// 优惠
    private TextView OrderNum;// 订单编号
    private TextView time;// 创建时间
    private TextView payment;// 付款方式
    private TextView customerCode;// 消费码

    private TextView delivery;// 送货

    private Button back;// 返回

    private Button pay;// 立即支付

    private Button cancleOrder;// 取消订单

    private TextView orderPJ;// 点击去评论

    private int position;
    private OrderService orderService;
    /**
     * The order on display; every listener and setViewDate dereference it and its supplier, so
     * they are only set up when it is non-null.
     */
    private Orders order;

    private Context mContext;
    /**
     * Set from the "type" extra in onCreate (default -3 when absent); setOrderState and the
     * consumer-code check branch on it.
     */
    private int ORDER_TYPE = -1;

    /**
     * Registered for FINISH_ACTIVITY in onCreate and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    private BroadcastActivity broadcastShopCart;

    /**
     * Container for the consumer-code area; only visible for ORDER_TYPE 1 and 8.
     */
    private LinearLayout codeLay;

    private PersonalService personalService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_order_detail);

        // Registration happens before anything else so the receiver is active for the screen's
        // whole life, matching the unregister in onDestroy.
        broadcastShopCart = new BroadcastActivity(this, this);
        broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);

        mContext = this;
        personalService = new PersonalService(mContext);

        // Created here because both task listeners call loadingDialog.show() in onPreExecute and
        // would fail if it were still null.
        loadingDialog = new LoadingDialog(this, "取消订单...");

        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        order = (Orders) intent.getSerializableExtra("KEY");
        // MyWaitPayOrderActivity hands the order over in SmartComApplication.currentOrder
        if (order == null) {
            order = SmartComApplication.currentOrder;
        }
        // A missing "type" extra gives -3, which matches no explicit case in setOrderState, so the
        // label then comes from order.getOrderState().
        ORDER_TYPE = intent.getIntExtra("type", -3);

        orderService = new OrderService(mContext);

        initView();
        // initListener and setViewDate both dereference order and its supplier, so they run only
        // when an order was handed over; otherwise the views stay unfilled and inert.
        if (order != null) {
            setViewDate();
            initListener();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate before the activity is torn down.
        broadcastShopCart.unregistBroad();
        super.onDestroy();
    }

    private void initListener() {
        supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupplierUtil supplierUtil = new SupplierUtil(mContext);
                // Loads the supplier by id through SupplierUtil each time the supplier row is
                // tapped.
                supplierUtil.loadSupplier(order.getSupplier().getId());
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent only travels as result data with RESULT_CANCELED; finish() then
                // closes this screen.
                Intent data = new Intent(mContext, DFKOrderActivity.class);
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landline number is preferred; the mobile number is used only when the
                // landline is null or empty, the same rule setViewDate uses for the displayed
                // number.
                String phoneStr = order.getSupplier().getContactPhone();
                String mobileStr = order.getSupplier().getContactMobile();
                Intent intent;
                if (phoneStr == null || "".equals(phoneStr)) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still has to place the call.
                    intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+mobileStr));
                    startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + phoneStr));
                    startActivity(intent);
                }
            }
        });

        cancleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消订单
                if (NetWorkUtil.isNetworkAvailable(mContext)) {
                    CustomDialog.Builder builer = new CustomDialog.Builder(mContext);
                    builer.setMessage("确认取消订单？");
                    builer.setTitle("提示");
                    builer.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The dialog is dismissed before the task starts; the task's
                                    // listener then shows loadingDialog in onPreExecute.
                                    dialog.dismiss();
                                    CancleOrderTask cancleOrderTask = new CancleOrderTask();
                                    TaskParams params = new TaskParams();
                                    // CancleOrderTask reads this same "id" key back with
                                    // getString.
                                    params.put("id", order.getId());
                                    cancleOrderTask
                                            .setListener(cancleOrderListener);
                                    cancleOrderTask
                                            .execute(new TaskParams[] { params });
                                }
                            });
                    builer.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    // Nothing is cancelled until the positive button is pressed; the negative
                    // button only closes the dialog.
                    builer.create().show();
                } else {
                    ToastUtil.showNetWork(mContext);
                }
            }
        });
    }

    /**
     * Only looks up views; it must run before setViewDate and initListener, which write to and
     * attach listeners on these fields.
     */
    private void initView() {
        orderPJ = (TextView) findViewById(R.id.order_pj);
        pay = (Button) findViewById(R.id.pay);
        supplier = (LinearLayout) findViewById(R.id.suplier);
        cancleOrder = (Button) findViewById(R.id.orderDetail_cancle);
        back = (Button) findViewById(R.id.back);
        supName = (TextView) findViewById(R.id.orderDetail_supName);
        supPhone = (TextView) findViewById(R.id.orderDetail_supphoneTv);
        phone = (ImageView) findViewById(R.id.orderDetail_supPhone);
        state = (TextView) findViewById(R.id.orderDetail_state);
        money = (TextView) findViewById(R.id.orderDetail_money);
        productEntry = (LinearLayout) findViewById(R.id.orderDetail_productEntry);
        coupon = (TextView) findViewById(R.id.orderDetail_coupon);
        OrderNum = (TextView) findViewById(R.id.orderDetail_orderNum);
        time = (TextView) findViewById(R.id.orderDetail_time);
        payment = (TextView) findViewById(R.id.orderDetail_payM);
        customerCode = (TextView) findViewById(R.id.orderDetail_code);
        delivery = (TextView) findViewById(R.id.orderDetail_songhuo);
        codeLay = (LinearLayout) findViewById(R.id.codeLay);
    }

    private void setViewDate() {
        supName.setText(order.getSupplier().getCompanyName());
        String cPhone = order.getSupplier().getContactPhone();
        // A null or empty landline falls back to the mobile number, e.g. phone "" shows "商家电话："
        // followed by the mobile.
        if (cPhone == null || "".equals(cPhone)) {
            supPhone.setText("商家电话：" + order.getSupplier().getContactMobile());
        } else {
            supPhone.setText("商家电话：" + cPhone);
        }

        // Sets button visibility and the state label. The consumer-code line below is filled only
        // for ORDER_TYPE 8 or 1 with a non-empty code, the same types for which codeLay is
        // visible; otherwise customerCode keeps its layout text.
        setOrderState();

        // 消费密码显示
        if ((ORDER_TYPE == 8
                || ORDER_TYPE == 1)
                && order.getConsumerCode() != null
                && !"".equals(order.getConsumerCode()))
            customerCode.setText("消费密码：" + CodeFromat.fromat(order.getConsumerCode()));

        money.setText("￥" + Operation.doubleToStr(order.getTotalAmount()));
        coupon.setText("优惠："+order.getCouponName());
        OrderNum.setText("订单编号："+order.getOrderNum());
        time.setText("创建时间："+CodeFromat.msgTime(order.getTimeCreated()));
        setOrderSHorZF();

        List<Product> products = order.getProducts();
        setProducts(products);
        // Passes the whole order as the "KEY" extra, which works because Orders is read back as a
        // Serializable extra.
        orderPJ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent j = new Intent(mContext, DPJActivity.class);
                j.putExtra("KEY", order);
                startActivity(j);
            }
        });
        // Tapping pay only starts payOrder; the pay button is visible only when ORDER_TYPE is 5.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder();
            }
        });
    }

    /**
     * Expects a non-null list; an empty list adds no rows.
     */
    private void setProducts(List<Product> products) {
        // Each row is inserted at index i, so rows keep list order and come before any child
        // productEntry already had.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            // 动态添加子菜单
            RelativeLayout relatLay = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.order_verify_item_entry, null);
            // The row is inflated with a null parent, so these params supply its width and height
            // when it is added.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView proName = (TextView) relatLay
                    .findViewById(R.id.OrderVerify_item_productName);
            TextView proNum = (TextView) relatLay
                    .findViewById(R.id.OrderVerify_item_productNum);
            TextView pPrice = (TextView) relatLay
                    .findViewById(R.id.OrderVerify_item_productMoney);
            proName.setText(product.getPname());
            proNum.setText(product.getNum() + "");
            pPrice.setText("￥" + Operation.doubleToStr(product.getPprice()));

            productEntry.addView(relatLay, i, param);
        }
    }

    /**
     * 设置送货和支付方式
     */
    private void setOrderSHorZF() {
        // 送货方式
        int dFalg = order.getDeliveryType();
        // Values other than 1 and 2 leave the delivery text as the layout set it; payment below
        // follows the same rule.
        if (dFalg == 1) {
            delivery.setText("送货方式：到店自提(到店消费)");
        } else if (dFalg == 2) {
            delivery.setText("送货方式：送货上门");
        }
        // 付款方式
        int pFalg = order.getPaymentMethod();
        if (pFalg == 1) {
            payment.setText("付款方式：取货时付款");
        } else if (pFalg == 2) {
            payment.setText("付款方式：在线支付");
        }
    }

    /**
     * 生成二维码
     * 
     * @param v
     */
    public void onEWM(View v) {
        try {
            // A WriterException from building the QR code is turned into a toast rather than
            // leaving the method.
            EWMTools.showEWM(order.getConsumerCode(),mContext);
        } catch (WriterException e) {
            ToastUtil.showToast(mContext, "二维码生成出错！");
        }
    }

    /**
     * 在线支付订单
     */
    protected void payOrder() {
        OrderSuccess orderSuccess = new OrderSuccess();
        orderSuccess.setCompanyName(order.getSupplier().getCompanyName());
        orderSuccess.setConsumerCode(order.getConsumerCode());
        orderSuccess.setDeliveryType(order.getDeliveryType());
        orderSuccess.setId(order.getId());
        orderSuccess.setPaymentMethod(order.getPaymentMethod());
        orderSuccess.setTotalAmount(order.getTotalAmount());
        
        // A fresh list replaces any earlier one, so the shared payOrders list then holds exactly
        // this one order.
        SmartComApplication.payOrders = new ArrayList<OrderSuccess>();
        SmartComApplication.payOrders.add(orderSuccess);
        
        // OnlinePayActivity is only started after the balance loads; see loadBalanceListener.
        loadBalance();
    }
    
    private void loadBalance(){
        LoadBalanceTask task = new LoadBalanceTask();
        task.setListener(loadBalanceListener);
        // The params stay empty because LoadBalanceTask takes the customer id from
        // SmartComApplication.customer.
        TaskParams params = new TaskParams();
        task.execute(new TaskParams[] { params });
    }

    /**
     * 设置订单状态 orderStatus 0:已完成 1:待发货 2:已完成 3:订单已取消 4:等待商家确认 5:待付款 8：待收货 ...:其他
     * ORDER_TYPE 0:已完成 1:待发货 4:等待商家确认 5:待付款 8:待收货 其他:按 orderStatus 显示
     */
    private void setOrderState() {
        // Only types 5 and 1 keep the cancel button enabled. Example: type 5 shows pay and "待付款"
        // with cancel enabled, while type 8 hides pay, shows codeLay and disables cancel with an
        // empty label.
        if (ORDER_TYPE == 5) {
            pay.setVisibility(View.VISIBLE);
            orderPJ.setVisibility(View.GONE);
            codeLay.setVisibility(View.GONE);
            state.setText("待付款");
            cancleOrder.setText("取消订单");
            cancleOrder.setEnabled(true);
        } else if (ORDER_TYPE == 1) {
            pay.setVisibility(View.GONE);
            codeLay.setVisibility(View.VISIBLE);
            orderPJ.setVisibility(View.GONE);
            state.setText("待发货");
            cancleOrder.setText("取消订单");
            cancleOrder.setEnabled(true);
        } else if (ORDER_TYPE == 8) {
            pay.setVisibility(View.GONE);
            codeLay.setVisibility(View.VISIBLE);
            orderPJ.setVisibility(View.GONE);
            state.setText("待收货");
            cancleOrder.setText("");
            cancleOrder.setEnabled(false);
        } else if (ORDER_TYPE == 4) {
            pay.setVisibility(View.GONE);
            codeLay.setVisibility(View.GONE);
            orderPJ.setVisibility(View.GONE);
            state.setText("等待商家确认");
            cancleOrder.setText("");
            cancleOrder.setEnabled(false);
        } else if (ORDER_TYPE == 0) {
            pay.setVisibility(View.GONE);
            codeLay.setVisibility(View.GONE);
            orderPJ.setVisibility(View.VISIBLE);
            state.setText("已完成");
            cancleOrder.setText("");
            cancleOrder.setEnabled(false);
        } else {
            pay.setVisibility(View.GONE);
            codeLay.setVisibility(View.GONE);
            orderPJ.setVisibility(View.GONE);
            cancleOrder.setText("");
            cancleOrder.setEnabled(false);
            switch (order.getOrderState()) {
            case 0:
                state.setText("已完成");
                break;
            case 1:
                state.setText("待发货");
                break;
            case 2:
                state.setText("已完成");
                break;
            case 8:
                state.setText("待收货");
                break;
            case 4:
                state.setText("等待商家确认");
                break;
            case 5:
                state.setText("待付款");
                break;
            case 3:
                state.setText("订单已取消");
                break;
            default:// 其他
                state.setText("");
                break;
            }
        }
    }

    /**
     * Returns FAILED either when cancelOrder throws, with msg holding the exception message, or
     * when it returns false, with msg left empty; the listener reads msg through getMsg.
     */
    private class CancleOrderTask extends GenericTask {
        private String msg = "";

        public String getMsg() {
            return msg;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            TaskParams param = params[0];
            boolean flag = false;
            try {
                String id = param.getString("id");
                flag = orderService.cancelOrder(id);
            } catch (Exception e) {
                msg = e.getMessage();
                // No listener here acts on progress; the failure text reaches the user through
                // getMsg in onPostExecute.
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            if (!flag) {
                msg = "";
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    /**
     * Ignores the message content: any message, such as the sendEmptyMessage(1) calls below,
     * dismisses loadingDialog if it is showing.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        };
    };

    private LoadingDialog loadingDialog;

    private TaskListener cancleOrderListener = new TaskAdapter() {
        @Override
        public String getName() {
            return "cancleOrderListener";
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                // The dialog is dismissed on both outcomes. On success the cancel button is
                // relabelled and disabled so the order cannot be cancelled twice from this screen.
                loadingHandler.sendEmptyMessage(1);
                cancleOrder.setText("订单已取消");
                cancleOrder.setEnabled(false);
            } else {
                loadingHandler.sendEmptyMessage(1);
                // A failure message equal to "10000" triggers AutoLoginUtil.login instead of a
                // failure notice; any other message, including the empty one, goes to
                // TaskFeedback.
                if ("10000".equals(((CancleOrderTask) task).getMsg())) {
                    AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
                    loginUtil.login();
                } else {
                    TaskFeedback.getInstance(1, mContext)
                            .failed(((CancleOrderTask) task).getMsg());
                }
            }
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // Uses the same dialog, labelled for cancelling, that the balance load also shows.
            loadingDialog.show();
        }

        @Override
        public void onProgressUpdate(GenericTask task, Object param) {

        }
    };
    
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
        public void onProgressUpdate(GenericTask task, Object param) {

        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Dismisses first so the dialog is gone whether the screen moves to OnlinePayActivity
            // or reports failure.
            loadingHandler.sendEmptyMessage(1);
            if (result == TaskResult.OK) {
                Intent intent = new Intent(mContext, OnlinePayActivity.class);
                // balanceMoney was set by LoadBalanceTask before this OK result arrived.
                intent.putExtra("BALANCE", balanceMoney);
                startActivity(intent);
            } else {
                // Same "10000" rule as the cancel listener: it triggers AutoLoginUtil.login, and
                // any other message goes to TaskFeedback.
                if ("10000".equals(((LoadBalanceTask) task).getMsg())) {
                    AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
                    loginUtil.login();
                } else {
                    TaskFeedback.getInstance(1, mContext)
                            .failed(((LoadBalanceTask) task).getMsg());
                }
            }
        }
    };
    
    private class LoadBalanceTask extends GenericTask {
        private String msg = "";

        public String getMsg() {
            return msg;
        }

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // Writes the activity field directly rather than returning the value, so the
                // listener reads it from balanceMoney.
                balanceMoney = personalService.loadBalance(SmartComApplication.customer.getId());
            } catch (Exception e) {
                // Reset so a failed load never leaves an earlier balance behind for a later
                // OnlinePayActivity launch.
                balanceMoney = 0.0;
                msg = e.getMessage();
                publishProgress(msg);
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }
}
