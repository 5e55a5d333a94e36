/*
 * Registers a new account by phone number. One button asks the server for a verification code and
 * starts a countdown that locks that button, and the other posts the phone number, password, code
 * and device details. Each request stores a fresh Model in the field model and runs its select on
 * a background thread. That thread passes the Model to a main-thread Handler, which closes the
 * progress dialog and shows the outcome in an alert. On a successful registration the returned
 * user becomes the session user, its token and uid are committed, and the activity finishes with
 * result code 10.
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

/**
 * 注册页面
 */
public class RegisterActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Shared by both request paths: each request replaces it with a new dialog, and the matching
	 * handler dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;

	/**
	 * The str_ fields are written on the main thread before a worker starts, and the workers read
	 * them while building the request.
	 */
	private String str_username;
	private String str_password;
	private String str_code;
	private String imei;

	private EditText username;
	private EditText password;
	private EditText code;
	private Button submit;
	private Button btn_code;

	/**
	 * Set on the main thread just before each worker starts; each runnable copies it into a local
	 * on entry.
	 */
	private Model model;

    private int time= -1;// 验证码倒计时秒数，-1 表示未开始
    private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		TopMenuHeader topMenu = new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText("注册");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		username = (EditText) findViewById(R.id.activity_register_username);
		password = (EditText) findViewById(R.id.activity_register_password);
		code = (EditText) findViewById(R.id.activity_register_code);
		submit = (Button) findViewById(R.id.activity_register_submit);
		submit.setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.activity_register_btn_code);
		btn_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_btn_code:
			getCode();
			break;
		case R.id.activity_register_submit:
			addUser();

			break;
		default:
			break;

		}
	}

	/**
	 * 新增用户并注册
	 */
	void addUser() {

		// The network check comes before validation here, while getCode validates the phone number
		// first.
		if (!checkNetworkState())
			return;

		str_username = username.getText().toString().trim();
		str_password = password.getText().toString().trim();
		str_code = code.getText().toString().trim();

		// Only the length is checked, so any 11-character entry passes. Password and code are sent
		// as typed, minus surrounding spaces, and the server's answer decides.
		if (str_username.length() != 11) {
			username.setFocusable(true);
			Toast.makeText(this, "手机号码填写不正确", Toast.LENGTH_LONG).show();
			return;
		}

		// 请求发送中
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求发送中..");
		progressDialog.show();

		// Each request gets a new Model; its thread hands that one to the handler with the message.
		model = new Model(this, networkState);
		Thread userThread = new Thread(addThread);
		userThread.start();

	}

	/**
	 * Runs on a worker thread, so it builds and sends the request without touching any view.
	 */
	Runnable addThread = new Runnable() {
		@Override
		public void run() {
			// The local copy makes this run fill and hand over the Model it started with, even if
			// the field is replaced meanwhile.
			Model model = RegisterActivity.this.model;
			PostData regPostData = new PostData();
			regPostData.add("m", "Member")
					.add("a", "addSmsUser").add("phonenum", str_username)
					.add("password", str_password).add("vercode", str_code);
			
			// The screen size fields are inherited from MyActivity.
			regPostData.add("screenHeight", String.valueOf(heightOfScreen));
			regPostData.add("screenWidth", String.valueOf(widthOfScreen));
			regPostData.add("systemVersion", InfoHelper.GetSystemVersion());
			regPostData.add("appVersion", InfoHelper.GetAppVersion(RegisterActivity.this));
			regPostData.add("systemName", "android");
			regPostData.add("device", InfoHelper.GetModel());
			regPostData.add("language", InfoHelper.GetLanguage());
			regPostData.add("deviceId", InfoHelper.GetIMEI(RegisterActivity.this));
			regPostData.add("platform", "android");//运行的平台
			regPostData.add("devicetoken", Session.getPushCid());
			
			model.select(regPostData);
			// The Model travels as msg.obj, and the handler reads it from there rather than from
			// the field.
			handler.sendMessage(handler.obtainMessage(0, model));
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A result that arrives after the activity starts finishing is dropped without showing
			// anything.
			if (isFinishing())
				return;
			Model model = (Model) msg.obj;
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			builder = new AlertDialog.Builder(RegisterActivity.this);
			Log.d("ShanPai", "model status:" + model.getStatus());

			// Status 1 means success; any other status shows the server's info text under a
			// failure title.
			if (model.getStatus() == 1) {
				// 缓存帐号基本信息
				List<Map<String, Object>> data = model.getList();
				List<?> list = Common.ListToBean(data, UserInfo.class);
				// Only the first converted bean is kept, and an empty list sets the session user
				// to null.
				Session.setUserInfo(list.size() > 0 ? (UserInfo) list.get(0) : null);

				// Token and user id are saved through the inherited editor so they are still there
				// after a restart; an answer without a user leaves them as they were.
				if (list.size() > 0) {
					editor.putString("token", Session.getUserInfo().getToken());
					editor.putString("userid", Session.getUserInfo().getUid());
					editor.commit();
				}

				builder.setTitle("恭喜您注册成功，请尽快到修改您的昵称");
				builder.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// Result code 10 tells the calling activity that registration
								// succeeded.
								setResult(10);

								finish();
							}
						});
				builder.create().show();

			} else {
				builder.setTitle("注册失败");
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
				builder.create().show();
			}

		}

	};
	
	
	/**
	 * 获取验证码处理
	 */
	
	void getCode() {

		str_username = username.getText().toString().trim();

		// This is the same 11-character rule as addUser. Failing it returns before the button is
		// locked or the timer starts.
		if (str_username.length() != 11) {
			username.setFocusable(true);
			Toast.makeText(this, "手机号码填写不正确", Toast.LENGTH_LONG).show();
			return;
		}

		if (!checkNetworkState())
			return;

		// The button stays disabled until mHandler sees the countdown reach 0, whether or not the
		// code request succeeds.
		btn_code.setClickable(false);
		timerTask();

		// The phone field is locked while the code is pending, and either alert button in
		// codeHandler makes it focusable again.
		username.setFocusable(false);
		
		// 验证码发送中
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("验证码发送中..");
		progressDialog.show();

		model = new Model(this, networkState);
		Thread getThread = new Thread(codeThread);
		getThread.start();

	}
	/**
	 * 注册获取验证码 线程调用
	 */
	Runnable codeThread = new Runnable() {
		@Override
		public void run() {
			Model model = RegisterActivity.this.model;
			PostData getpostData = new PostData();
			getpostData.add("m", "Public")
					.add("a", "getVerifyCode").add("phonenum", str_username)
					.add("type", "1");

			model.select(getpostData);
			codeHandler.sendMessage(codeHandler.obtainMessage(0, model));
		}
	};
	/**
	 * 注册获取验证码的回调函数
	 */
	Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			Model model = (Model) msg.obj;
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			builder = new AlertDialog.Builder(RegisterActivity.this);
			Log.d("ShanPai", "model status:" + model.getStatus());

			// Both branches show the server's info text under the same title and unlock the phone
			// field on confirm, so the status only shows up in the log line.
			if (model.getStatus() == 1) {
				model.getList();

				builder.setTitle("温馨提示");
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								username.setFocusable(true);
							}
						});
				builder.create().show();

			} else {
				builder.setTitle("温馨提示");
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								username.setFocusable(true);
							}
						});
				builder.create().show();
			}

		}

	};

	/**
	 * Created on the main thread, so the timer's messages are handled there and may change the
	 * button.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Worked example: the first tick, one second in, sets 60 and shows "60秒后重新获取". Each
			// later tick lowers it by one, and at the 61st second time is 0, so the timer is
			// cancelled, time goes back to -1 and the button returns to "获取验证码".
			if (time == 0) {
				time=-1;
				mTimer.cancel();
				btn_code.setClickable(true);
				btn_code.setText("获取验证码");
			} else {
				btn_code.setText(time + "秒后重新获取");
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Each call creates a new Timer whose first tick comes after 1000 ms and then repeats every
	 * 1000 ms on the Timer's own thread.
	 */
	public void timerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (time == -1) {// 判断变量是否已赋值，没有就赋值60
					time = 60;
				} else {
					time--;// 已经赋值了就自减
				}
				// The tick only posts a message, because the button text must be changed on the
				// main thread.
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}

}
