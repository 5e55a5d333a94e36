/*
 * Login screen that checks the typed account and password, sends a login request with device
 * details from a worker thread through a Model, and handles the reply on the main thread in
 * handler. A reply with status 1 branches on the first row's "upgrade" value: "1" offers the
 * profile-completion screen with the row's uid, and "0" stores the user in Session and in the
 * "userInfo" preferences, then closes. The submit button is disabled while a request is running
 * and is re-enabled when the reply arrives. onClick creates model and progressDialog before
 * starting the thread, and handler depends on both.
 */
package com.quavavel.shanpai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * @describe 登录界面
 */
public class LoginActivity extends MyActivity implements OnClickListener {

	private EditText username;
	private EditText password;
	private Button submit;
	private String str_username;
	private String str_password;
	private Model model;// 模型对象
	private SharedPreferences sp;// 保存配置信息
	private SharedPreferences.Editor editor;// 保存配置信息
	private ProgressDialog progressDialog;// 定义进度框
	/**
	 * Rows from the latest login reply. succeedLogin converts them to a UserInfo, so handler must
	 * set this field before calling it.
	 */
	private List<Map<String, Object>> data;
	private AlertDialog.Builder builder;// 定义弹出窗口
	private String imei;// 手机的IMEI串号
	/**
	 * Only "1" and "0" lead to a dialog in handler.
	 */
	String upgrade = "";//提示是否完善资料是否提示完成
	private TextView forgotPassword;// 忘记密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		builder = new AlertDialog.Builder(this);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("登录");
		topMenu.topMenuRight.setText("注册");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		// back() is called here during onCreate, so RESULT_OK is set as soon as the screen opens.
		// A later succeedLogin replaces it with 100.
		topMenu.topMenuLeft.setOnClickListener(back());
		username = (EditText) findViewById(R.id.activity_login_username);
		password = (EditText) findViewById(R.id.activity_login_password);
		submit = (Button) findViewById(R.id.activity_login_submit);
		submit.setOnClickListener(this);
		forgotPassword = (TextView) findViewById(R.id.activity_login_forgotPassword);
		forgotPassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});
	}

	/**
	 * Handler分发消息
	 */
	Handler handler = new Handler() {
		// The Handler is created during field initialisation on the main thread, so this runs
		// there, after the worker thread has posted its message.
		public void handleMessage(Message msg) {
			// A closing activity gets no dialog. The early return also skips re-enabling submit,
			// which no longer matters.
			if (isFinishing()) {
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A fresh builder per answer, so no button of an earlier dialog is carried over.
			builder = new AlertDialog.Builder(LoginActivity.this);
			Log.d("ShanPai", "model status:" + model.getStatus());
			// 状态1表示登录成功
			if (model.getStatus() == 1) {
				data = model.getList();
				// A status of 1 is taken to mean the list has at least one row carrying "upgrade"
				// and "uid".
				upgrade=data.get(0).get("upgrade").toString();
				final String userid=data.get(0).get("uid").toString();
				if(upgrade.equals("1")){//完善资料
					builder.setMessage(model.getInfo());
					builder.setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							Intent intent=new Intent(LoginActivity.this,PerfectInformationActivity.class);
							intent.putExtra("userid", userid);
							// onActivityResult does not check this request code; any RESULT_OK
							// reply is treated as a completed login.
							startActivityForResult(intent, 110);
						}
					});
					builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							finish();
						}
					});
					builder.create().show();
				}else if(upgrade.equals("0")){
					// The session and preferences are written before the dialog appears, so the
					// login holds even if the dialog is dismissed.
					succeedLogin();
					builder.setMessage(model.getInfo());
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							finish();
						}
					});
					builder.create().show();
				}
			} else {// 登录不成功的提示信息
				builder.setMessage(model.getInfo());
				builder.setNegativeButton(R.string.Confirm, null);
				builder.create().show();
			}
			// Re-enabled on every reply, whether the login succeeded or failed, so the user can
			// try again.
			submit.setClickable(true);
		};
	};

	/**
	 * 点击“登录”时触发的
	 */
	@Override
	public void onClick(View paramView) {
		str_username = username.getText().toString().trim();
		str_password = password.getText().toString().trim();
		// Checks run on trimmed text, so an account made only of spaces counts as empty. The
		// button was never disabled on this path.
		if (str_username.length() == 0) {
			username.setFocusable(true);
			Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_LONG).show();
			submit.setClickable(true);
		} else {
			if (str_password.length() == 0) {
				password.setFocusable(true);
				Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
				submit.setClickable(true);
			} else {
				// Blocks repeated taps until handler answers, so only one request runs at a time.
				paramView.setClickable(false);
				progressDialog = new ProgressDialog(LoginActivity.this);
				progressDialog.setMessage("数据处理中..");
				progressDialog.show();
				// A new Model for each attempt, so the status and list from an earlier attempt
				// cannot leak into this reply.
				model = new Model(LoginActivity.this, Common.netwrokChecking(LoginActivity.this));
				new Thread(new Runnable() {
					public void run() {
						// 1、创建需要提交的对象
						PostData loginPostData = new PostData();
						// The first two pairs name the server action; the next two carry the
						// trimmed credentials. The fields after them describe the screen size,
						// system, app version, device and push token.
						loginPostData.add("m", "Public").add("a", "checkLogin").add("username", str_username).add("password", str_password);
						// 2、手机状态
						loginPostData.add("screenHeight", String.valueOf(heightOfScreen));
						loginPostData.add("screenWidth", String.valueOf(widthOfScreen));
						loginPostData.add("systemVersion", InfoHelper.GetSystemVersion());
						loginPostData.add("appVersion", InfoHelper.GetAppVersion(LoginActivity.this));
						loginPostData.add("systemName", "android");
						loginPostData.add("device", InfoHelper.GetModel());
						loginPostData.add("language", InfoHelper.GetLanguage());
						loginPostData.add("deviceId", InfoHelper.GetIMEI(LoginActivity.this));
						loginPostData.add("platform", "android");
						loginPostData.add("devicetoken", Session.getPushCid());
						// select blocks this worker thread. The empty message only wakes handler,
						// which then reads its result from model.
						model.select(loginPostData);// 执行查询
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		}
	}

	/**
	 * saveUserInfo 方法将提交回来的用户信息保存到本地文件
	 */
	private void saveUserInfo() {
		// Reads from Session rather than the reply, so it must run after Session.setUserInfo, as
		// it does in succeedLogin.
		SharedPreferences sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userid", Session.getUserInfo().getUid());
		editor.putString("account", Session.getUserInfo().getAccount());
		editor.putString("avatar", Session.getUserInfo().getAvatar());
		editor.putString("nikename", Session.getUserInfo().getNickname());
		editor.putString("tel", Session.getUserInfo().getTel());
		editor.putString("city", Session.getUserInfo().getCity());
		editor.putString("gender", Session.getUserInfo().getGender());
		editor.putString("money", Session.getUserInfo().getMoney());
		editor.putString("credits", Session.getUserInfo().getCredits());
		editor.putString("usn", Session.getUserInfo().getUsn());
		editor.putString("follow_count", Session.getUserInfo().getFollow_count());
		editor.putString("fans_count", Session.getUserInfo().getFans_count());
		editor.putString("dynamic_count", Session.getUserInfo().getDynamic_count());
		// commit writes synchronously on the calling thread, here the main thread.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			// Setting the session here sets the result to 100, and the screen then closes.
			succeedLogin();
			this.finish();
			Log.i("ou", "=====>>>>你妹");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public OnClickListener back() {
		// Sets the result before handing back the inherited listener. A caller therefore sees
		// RESULT_OK unless a login replaced it.
		setResult(Activity.RESULT_OK);
		return super.back();
	}
	
	/**
	 * @describe 登陆成功逻辑
	 */
	private void succeedLogin() {
		List<?> ulist = Common.ListToBean(data, UserInfo.class);
		// Takes the first converted row; an empty conversion stores null in Session.
		UserInfo userInfo = (ulist.size() > 0 ? (UserInfo) ulist.get(0) : null);
		Session.setUserInfo(userInfo);
		Session.setLogin(true);
		// Result code 100 tells the caller that a login happened, overriding the RESULT_OK set by
		// back().
		setResult(100);
		saveUserInfo();
	}
}
