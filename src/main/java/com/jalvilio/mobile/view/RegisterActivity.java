/*
 * Completes a phone registration by collecting password, nickname, gender and birthday. The phone,
 * verification code and promotion code arrive as intent extras, plus a card number when
 * SmartComApplication.isCartOrPhone is set. onClick validates the password fields and then starts
 * a RegditTask, whose listener locks the form and shows a loading dialog before the background
 * call. The task registers through RegisterService, stores the returned customer in
 * SmartComApplication.customer, and saves the phone and password to SmartComApplication.mPref. On
 * success the listener broadcasts FINISH_ACTIVITY, opens MainTabHostActivity and closes this
 * screen; on failure it shows the error message and unlocks the form.
 */
package com.jalvilio.mobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.service.RegisterService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.timeutil.JudgeDate;
import com.jalvilio.mobile.timeutil.ScreenInfo;
import com.jalvilio.mobile.timeutil.WheelMain;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.ui.FinishActivity;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RegisterActivity extends FinishActivity implements View.OnClickListener{
	
	private  String TAG = "RegPwdActivity";
	
	private Context context;
	/**
	 * enterBtn and regditBtn share one branch in onClick, so either of them submits the form.
	 */
	private Button cancleBtn, enterBtn, regditBtn;
	private EditText birthdayEdt, nicknameEdt, pwdEdt, confirmEdt;
	/**
	 * Spinner labels; onClick turns the selected position into the gender code, so reordering this
	 * array changes the codes that are sent.
	 */
	private String[] sexs = { "保密", "男", "女"};
	private Spinner sexEdt;

	private ArrayAdapter<String> adapter;

	private RegisterService mRegditService;
	private SharedPreferences mPref;
    private Customer customer;
    private LoadingDialog loadingDialog;
	/**
	 * Kept so that onClick can ignore taps while a previous registration is still running.
	 */
	private GenericTask regditTask;
    
    /**
     * Rebuilt on every click of the birthday field and read when that dialog's confirm button is
     * pressed.
     */
    WheelMain wheelMain;
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	boolean isOK = false;
	
	/**
	 * Filled from intent extras in onCreate, where getStringExtra returns null for a missing
	 * extra; cartNumber keeps "" unless SmartComApplication.isCartOrPhone is set.
	 */
	private String phoneNum = "";
	private String verifyCode = "";
	private String cartNumber = "";
	private String promotionCode ="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "初始化RegPwdActivity");
            setContentView(R.layout.smart_regdit_phone_setpwd);
            context = this;
            loadingDialog = new LoadingDialog(this, "注册...");
            mRegditService = new RegisterService(context);
            mPref = PreferenceManager.getDefaultSharedPreferences(context);
            
            // The card number is read only in card mode, which is the same flag RegditTask uses to
            // choose cardRegister.
            if(SmartComApplication.isCartOrPhone){
            	cartNumber = this.getIntent().getStringExtra("cartNumber");
            }
            phoneNum = this.getIntent().getStringExtra("phone");
    		verifyCode = this.getIntent().getStringExtra("code");
    		promotionCode = this.getIntent().getStringExtra("promotionCode");
    		setupView();
    }
    
    /** 
     * 页面显示中，代码记录页面停留时间 
    */
    public void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
    }

   /** 
    * 页面显示中，代码记录页面停留时间 
   */
   protected void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
   }
   
    @Override
    protected void onDestroy() {
            super.onDestroy();
    }
    
    /**
     * 初始化页面
     */
    private void setupView(){
    	cancleBtn = (Button)findViewById(R.id.reg_pwd_cancle);
    	enterBtn = (Button)findViewById(R.id.reg_pwd_regdit);
    	regditBtn = (Button)findViewById(R.id.reg_pwd_btuEnter);
    	birthdayEdt = (EditText)findViewById(R.id.reg_pwd_birthday);
    	sexEdt = (Spinner)findViewById(R.id.reg_pwd_sex);
    	nicknameEdt = (EditText)findViewById(R.id.reg_pwd_eNickname);
    	pwdEdt = (EditText)findViewById(R.id.reg_pwd_ePwd);
    	confirmEdt = (EditText)findViewById(R.id.reg_pwd_eConfirm);
    	
    	cancleBtn.setOnClickListener(this);
    	enterBtn.setOnClickListener(this);
    	regditBtn.setOnClickListener(this);
    	adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexs);    
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		sexEdt.setAdapter(adapter); 
		sexEdt.setVisibility(View.VISIBLE);
		
		// TYPE_NULL keeps the soft keyboard from opening, so the date is set through the picker
		// dialog opened by the click listener below.
		birthdayEdt.setInputType(InputType.TYPE_NULL);
		birthdayEdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View timepickerview = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.timepicker,
					null);
				ScreenInfo screenInfo = new ScreenInfo(RegisterActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = birthdayEdt.getText().toString();
				// Starts at the current date and is replaced only when the field already holds a
				// valid yyyy-MM-dd date, so reopening the picker after choosing "1990-05-12"
				// starts on that day.
				Calendar calendar = Calendar.getInstance();
				if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
				try {
						calendar.setTime(dateFormat.parse(time));
						} catch (ParseException e) {
						e.printStackTrace();
						}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based (May gives 4) and is passed to the picker
				// unchanged.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				wheelMain.initDateTimePicker(year, month, day);
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle("选择时间");
				builder.setContentView(timepickerview);
				builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies the wheel's current selection into the field; cancelling leaves
						// the previous text in place.
						birthdayEdt.setText(wheelMain.getTime());
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_pwd_cancle:
			finish();
			break;
		case R.id.reg_pwd_regdit:
		case R.id.reg_pwd_btuEnter:
			String birthday = birthdayEdt.getText().toString();
			String nickname = nicknameEdt.getText().toString();
			String pwd = pwdEdt.getText().toString();
			String confirm = confirmEdt.getText().toString();
			// Checked before any validation, so taps during a running registration do nothing and
			// show no toast.
			if (regditTask != null && regditTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			if(AuthInputUtil.empty(pwd)){
				ToastUtil.showToast(RegisterActivity.this, "请输入密码");
				return;
			}
			// A true result from authPwd rejects the password with the character-set message and
			// stops the submission.
			if(AuthInputUtil.authPwd(pwd)){
				ToastUtil.showToast(RegisterActivity.this,"密码仅能由数字、字符、下划线组成");
				return;
			}
			// The length rule itself lives in AuthInputUtil; the toast tells the user it is 6 to
			// 20 characters.
			if(!AuthInputUtil.authPwdLength(pwd)){
				ToastUtil.showToast(RegisterActivity.this, "密码应为6-20位");
				return;
			}
			if(AuthInputUtil.empty(confirm)){
				ToastUtil.showToast(RegisterActivity.this, "请确认密码");
				return;
			}
			// Compared only after both fields pass the checks above, so an empty confirmation gets
			// its own message first.
			if(!confirm.equals(pwd)){
				ToastUtil.showToast(RegisterActivity.this, "两次输入的密码不一致");
				return;
			}
			// The network is tested last, so input errors are still reported while offline.
			if (!NetWorkUtil.isNetworkAvailable(context)){  
				ToastUtil.showNetWork(context);
				return;
			}
			int sex = sexEdt.getSelectedItemPosition() == 0 ? 3 : sexEdt.getSelectedItemPosition();// 保密 3，男 1，女 2
			// A new task is made for each submission, and its listener is attached before execute
			// so that onPreExecute can lock the form.
			regditTask = new RegditTask();
			regditTask.setListener(regditTaskListener);
			TaskParams params = new TaskParams();
			// Nickname and birthday go out as typed and may be empty; gender is put as an int and
			// read back with getInt in the task.
			params.put("code", verifyCode);
			params.put("nickname", nickname);
			params.put("gender", sex);
			params.put("birthday",birthday);
			params.put("password", pwd);
			params.put("phone", phoneNum);
			params.put("promotionCode",promotionCode);
			regditTask.execute(params);
			break;
		}
	}
	
	/**
	 * Disables the buttons and text fields during the request, including cancel; the birthday
	 * field and sex spinner stay enabled.
	 */
	private void disableLogin() {
		cancleBtn.setEnabled(false);
		enterBtn.setEnabled(false);
		regditBtn.setEnabled(false);
		nicknameEdt.setEnabled(false);
		pwdEdt.setEnabled(false);
		confirmEdt.setEnabled(false);
	}

	private void enableLogin() {
		cancleBtn.setEnabled(true);
		enterBtn.setEnabled(true);
		regditBtn.setEnabled(true);
		nicknameEdt.setEnabled(true);
		pwdEdt.setEnabled(true);
		confirmEdt.setEnabled(true);
	}
	
    /**
     * Runs the registration call; msg holds the text shown to the user on failure and starts as
     * the generic failure message.
     */
    private class RegditTask extends GenericTask {
        private String msg = "注册失败";

        public String getMsg() {
                return msg;
        }

        protected TaskResult _doInBackground(TaskParams... params) {
                // Only the first params entry is read.
                TaskParams param = params[0];
                publishProgress("正在注册...");
                String pwd;
                try {
                	pwd = param.getString("password");
                	// Card mode registers with the card number, otherwise the promotion code is
                	// sent; both results go into the shared SmartComApplication.customer.
                	if(SmartComApplication.isCartOrPhone){
                		SmartComApplication.customer = mRegditService.cardRegister(cartNumber,param.getString("phone"),
        						param.getString("code"),param.getString("nickname"),param.getString("password"),
        						param.getInt("gender"), param.getString("birthday"));
                	}else{
                		SmartComApplication.customer = mRegditService.doRegister(param.getString("promotionCode"),param.getString("phone"),
                				param.getString("code"),param.getString("nickname"),param.getString("password"),
                				param.getInt("gender"), param.getString("birthday"));
                	}
                	
                }catch (Exception e) {
                	// Any exception from the service becomes a failure, and its message replaces
                	// msg; publishProgress reaches onProgressUpdate, which is empty, so the text
                	// is seen only through getMsg.
                	msg = e.getMessage();
                	publishProgress(msg);
                	return TaskResult.FAILED;
                }
                // A null customer with no exception also counts as a failure and resets msg to the
                // generic text.
                if (SmartComApplication.customer == null) {
                	msg = "注册失败";
                	publishProgress(msg);
                	return TaskResult.FAILED;
                }

                // Saved only after a customer was returned; the keys receive the phone from the
                // intent and the password as typed.
                SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
                editor.putString("username_key", phoneNum);
                editor.putString("password_key", pwd);
                editor.commit();
                return TaskResult.OK;
        }
    }
    
    /**
     * dispatchMessage is overridden, so any message dismisses the loading dialog whatever its what
     * value; because sendEmptyMessage queues it, the dismissal runs after onPostExecute has
     * returned.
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
	 * Connects the task to the screen: it locks the form before the call and handles the result
	 * when the task completes.
	 */
	private TaskListener regditTaskListener = new TaskAdapter() {

		public String getName() {
			return "regdit";
		}
		
		public void onPreExecute(GenericTask task) {
			disableLogin();
			loadingDialog.show();
		}

		// Left empty, so the progress strings published by the task are never displayed.
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(
						1,
						RegisterActivity.this).success("");
				enableLogin();
				// Sends the FINISH_ACTIVITY action to any receivers registered for it, then opens
				// the main tab screen and finishes this one.
				Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
				sendBroadcast(i);
				Intent intent = new Intent(RegisterActivity.this, MainTabHostActivity.class);
		    	startActivity(intent);
		    	finish();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示")
						.setMessage(((RegditTask) task).getMsg())
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				// The alert and the TaskFeedback failure carry the same msg, and the form is
				// unlocked so the user can try again.
				TaskFeedback.getInstance(1, RegisterActivity.this).failed(((RegditTask) task).getMsg());
				enableLogin();
			
			}
		}
	};
    
}
