/*
 * Resets a password using a phone number and a verification code. One click handler serves both
 * the get-code button and the submit button. It checks the number's length and the network, builds
 * the matching request, and runs it on a worker thread. handler then shows the server's message
 * and closes the screen after a successful reset. Requesting a code also disables its button and
 * starts a timer that ticks every second; through mHandler the ticks count the label down and
 * re-enable the button, and time is shared between the timer thread and mHandler.
 */
package com.quavavel.shanpai;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beans.PostData;
import com.common.MyActivity;
import com.model.Model;
import com.view.TopMenuHeader;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码：手机号 + 验证码 + 新密码
 */
public class ForgotPasswordActivity extends MyActivity implements View.OnClickListener {
	private ProgressDialog progressDialog;
	private EditText username, code, password;
	private Button btn_code;
	private String str_username;
	private Model model;
	private int time = -1;// 验证码倒计时秒数，-1 表示未开始
	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("找回密码");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		username = (EditText) findViewById(R.id.activity_register_username);
		code = (EditText) findViewById(R.id.activity_register_code);
		password = (EditText) findViewById(R.id.activity_register_password);
		btn_code = (Button) findViewById(R.id.activity_register_btn_code);
		btn_code.setOnClickListener(this);
		findViewById(R.id.activity_register_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		str_username = username.getText().toString().trim();
		// Only the length is checked, so any 11-character input passes this test whether or not it
		// holds digits.
		if (str_username.length() != 11) {
			Toast.makeText(this, "手机号码填写不正确", Toast.LENGTH_LONG).show();
			return;
		}
		// A false result stops both kinds of request before any timer starts or any dialog opens.
		if (!checkNetworkState())
			return;
		final PostData data = new PostData();
		if (v.getId() == R.id.activity_register_btn_code) {
			// The button stays unclickable until mHandler sees time reach 0, so no second code
			// request can start during the countdown.
			btn_code.setClickable(false);
			timerTask();
			// The "type" key appears only in the code request, and the worker thread uses it to
			// choose the message number.
			data.add("m", "Public").add("a", "getVerifyCode").add("phonenum", str_username).add("type", "2");
		} else {
			data.add("m", "Member").add("a", "findPwd").add("phonenum", str_username)
					.add("vercode", code.getText().toString().trim())
					.add("password", password.getText().toString().trim());
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求发送中..");
		progressDialog.show();
		model = new Model(this, networkState);
		new Thread(new Runnable() {
			@Override
			public void run() {
				model.select(data);
				// The reset data has no "type" key, so its reply arrives as message 1, while a
				// code reply arrives as 0.
				handler.sendEmptyMessage(data.isNull("type") ? 1 : 0);
			}
		}).start();
	}

	/** 0：验证码结果，1：重置密码结果 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			Toast.makeText(ForgotPasswordActivity.this, model.getInfo(), Toast.LENGTH_LONG).show();
			// A reset that returns status 1 closes the screen. A code reply or a failed reset
			// leaves the form open for another try.
			if (msg.what == 1 && model.getStatus() == 1)
				finish();
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Trace: the first tick turns -1 into 60 and each later tick subtracts one, so the
			// label counts 60 down to 1. At 0 the timer is cancelled and time is set back to -1,
			// so the next request starts again from 60.
			if (time == 0) {
				time = -1;
				mTimer.cancel();
				btn_code.setClickable(true);
				btn_code.setText("获取验证码");
			} else {
				btn_code.setText(time + "秒后重新获取");
			}
		}
	};

	public void timerTask() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A value of -1 marks a fresh countdown. The first tick fires one second after
				// scheduling, so the label changes one second after the click.
				time = time == -1 ? 60 : time - 1;
				mHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}
}
