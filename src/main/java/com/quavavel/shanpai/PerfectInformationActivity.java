/*
 * Collects a phone number and a verification code to complete the user's profile. getCode checks
 * the number, starts a 60-second resend countdown and sends a verify-code request on a worker
 * thread; addUser sends the upgrade request with device details on another. Each worker passes its
 * Model to a main-thread Handler in the message object, which dismisses the shared progressDialog
 * and shows the server's info in a dialog. A successful upgrade stores the returned user in
 * Session and preferences and closes the screen with RESULT_OK.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beans.PostData;
import com.beans.UserInfo;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.utility.device.InfoHelper;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PerfectInformationActivity extends MyActivity{

	private EditText username,code;
	private Button submit;
	
	private Model model;
	private AlertDialog.Builder builder;
	private String str_username,str_code,imei;
	private ProgressDialog progressDialog;
	
	private Button btn_code;
	/**
	 * Seconds left in the countdown; -1 means no countdown is running, and the first timer tick
	 * turns it into 60.
	 */
	private int time = -1;
	private Timer mTimer;
	private void initView() {
		username = (EditText) findViewById(R.id.activity_perfectinformation_username);
		code = (EditText) findViewById(R.id.activity_perfectinformation_code);
		submit = (Button) findViewById(R.id.activity_perfectinformation_submit);
		submit.setOnClickListener(OnClickListener());
		btn_code = (Button)findViewById(R.id.activity_perfectinformation_btn_code);
		btn_code.setOnClickListener(OnClickListener());

	}
	
	/**
	 * Each button gets its own listener instance, which dispatches on the clicked view's id.
	 */
	private View.OnClickListener OnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.activity_perfectinformation_btn_code://获取验证码
					getCode();
					break;
				case R.id.activity_perfectinformation_submit:
					addUser();
					break;

				default:
					break;
				}
			}
		};
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfectinformation);		
		TopMenuHeader top = new TopMenuHeader(getWindow().getDecorView());
		top.topMenuTitle.setText("完善资料");
		top.topMenuRight.setVisibility(View.GONE);
		top.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		top.topMenuLeft.setOnClickListener(back());
		initView();
	}

	/*
	 * 添加用户
	 */
	private void addUser() {
		str_username = username.getText().toString().trim();
		str_code = code.getText().toString().trim();
		
		// Only the length is checked: any 11-character input passes, and shorter or longer input
		// stops here with a toast.
		if(str_username.length() != 11){
			username.setFocusable(true);
			Toast.makeText(this, "手机号码填写不正确", Toast.LENGTH_LONG).show();
			return;
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求发送中..");
		progressDialog.show();
		
		// A new Model is stored in the field before the thread starts, because addThread reads it
		// from there.
		model = new Model(this, networkState);
		
		Thread userThread = new Thread(addThread);
		userThread.start();
		
	}
	
	
	Runnable addThread = new Runnable() {
		
		@Override
		public void run() {
		
			// Copied into a local when run starts, so the same instance is both filled by select
			// and passed to the handler in msg.obj.
			Model model = PerfectInformationActivity.this.model;
			// The userid comes from the launching intent's userid extra.
			String userid = getIntent().getStringExtra("userid");
			PostData postData = new PostData();
			postData.add("m", "Member").add("a", "upgradeUser")
			.add("phonenum", str_username)
			.add("userid", userid)
			.add("vercode", code.getText().toString())
			.add("screenHeight", heightOfScreen + "")
			.add("screenWidth", widthOfScreen + "")
			.add("systemVersion", InfoHelper.GetSystemVersion())
			.add("appVersion", InfoHelper.GetAppVersion(PerfectInformationActivity.this))
			.add("systemName", "android")
			.add("device", InfoHelper.GetModel())
			.add("language", InfoHelper.GetLanguage())
			.add("deviceId", InfoHelper.GetIMEI(PerfectInformationActivity.this))
			.add("platform", "android")
			.add("devicetoken", Session.getPushCid());
			
			model.select(postData);
			
			// The handler receives the model through msg.obj, so it does not depend on the shared
			// field, which getCode may replace.
			handler.sendMessage(handler.obtainMessage(0, model));
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Skips all UI work if the activity is already finishing, so no dialog is shown on a
			// closing screen.
			if(isFinishing()){
				return;
			}
			Model model = (Model) msg.obj;
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			builder = new AlertDialog.Builder(PerfectInformationActivity.this);
			
			Log.d("ShanPai", "model status:" + model.getStatus());
			
			if(model.getStatus() == 1){
				
				List<Map<String,Object>> result = model.getList();
				List<UserInfo> userInfoList = Common.ListToBean(result, UserInfo.class);
				// The first returned record becomes the session user; an empty list sets the
				// session user to null and nothing is saved to preferences.
				Session.setUserInfo(userInfoList.size() > 0 ? userInfoList.get(0) : null);
				if(userInfoList.size() > 0){
					editor.putString("token", Session.getUserInfo().getToken()); 
					editor.putString("userid", Session.getUserInfo().getUid());
					editor.commit();
				}
				builder.setMessage(model.getInfo());
				
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
		            		setResult(10);
		            		// This call replaces the result set just before it, so the caller
		            		// receives RESULT_OK.
		            		setResult(RESULT_OK);
		            		finish();
						
					}
				});
				builder.create().show();
			}else {
				
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
				builder.create().show();
				
			}
		}
	};
		
	/*
	 * 获取验证码
	 */
	private void getCode() {
		str_username = username.getText().toString().trim();
		// Same rule as addUser: the number must be exactly 11 characters after trimming.
		if(str_username.length() != 11){
			username.setFocusable(true);
			Toast.makeText(this, "手机号码填写不正确", Toast.LENGTH_LONG).show();
			return;
		}
		
		// If checkNetworkState reports no connection, nothing else happens: the button stays
		// enabled and no countdown starts.
		if (checkNetworkState()) {
			// Disabling the button and locking the number field before the request blocks a second
			// request during the countdown; the confirm button of the result dialog unlocks the
			// field again.
			btn_code.setClickable(false);
			timerTask(); //开始计时器
			username.setFocusable(false);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("验证码发送中..");
			progressDialog.show();
			
			model = new Model(this, networkState);
			Thread getThread = new Thread(codeThread);
			getThread.start();
		}
	}

	Runnable codeThread = new Runnable() {
		
		@Override
		public void run() {
			Model model = PerfectInformationActivity.this.model;
			model.select(new PostData().add("m", "Public").add("a", "getVerifyCode")
					.add("phonenum",str_username)
					.add("type", "3"));
			
			codeHandler.sendMessage(codeHandler.obtainMessage(0, model));
		}
	};
	
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(isFinishing()){
				return;
			}
			Model model = (Model) msg.obj;
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			builder = new AlertDialog.Builder(PerfectInformationActivity.this);
			
			Log.d("ShanPai", "model status:" + model.getStatus());
			Log.i("ou", "===>>model.getStatus()"+model.getStatus());
			// Both branches show the server info and unlock the phone field on confirm. The
			// countdown keeps running in either case, so after a failed request the button only
			// works again once the timer ends.
			if(model.getStatus() == 1){
			
				model.getList();
				builder.setMessage(model.getInfo());
				
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							username.setFocusable(true);
						
					}
				});
				builder.create().show();
			}else {
				
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						username.setFocusable(true);
					}
				});
				builder.create().show();
				
			}
		}
	};
	
	/**
	 * Ticks every second after a one-second delay on the Timer's own thread and posts message 1 to
	 * mHandler. Trace: the first tick sets 60, later ticks give 59, 58 and so on; when mHandler
	 * sees 0 it resets time to -1, cancels the timer and restores the button, about 61 seconds
	 * after the tap.
	 */
	public void timerTask(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				if(time == -1){
					time = 60;
				}else {
					time --;
				}
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}
	
	
	/**
	 * Runs on the main thread, so the button text can be changed here; the message content is
	 * ignored and only time is read.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(time == 0){
				time = -1;
				mTimer.cancel();
				btn_code.setClickable(true);
				btn_code.setText("获取验证码");
			}else {
				btn_code.setText(time + "秒后重新获取");
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		if(mTimer != null){
			mTimer.cancel();
		}
		super.onDestroy();
	}
	

	
	
}
