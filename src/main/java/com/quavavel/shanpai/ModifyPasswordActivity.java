/*
 * Checks the old, new and confirmation password fields, then sends a changePwd request with the
 * old password, new password and session token on a worker thread. The reply comes back through a
 * Handler on the UI thread. On success the dialog's Confirm button closes the screen. On failure
 * the submit button is enabled again for another try.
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
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class ModifyPasswordActivity extends MyActivity implements View.OnClickListener {

	private AlertDialog.Builder builder;

	private ProgressDialog progressDialog;
	private Model model;

	private Button submit;
	private EditText oldpw;
	private EditText newpw;
	private EditText confirm;

	private String str_oldpw;
	private String str_newpw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypw);
		// One builder serves every reply; title, message and button are set again each time.
		builder = new AlertDialog.Builder(this);

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("密码修改");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setVisibility(View.GONE);

		submit = (Button) findViewById(R.id.activity_modifypw_submit);
		submit.setOnClickListener(this);

		oldpw = (EditText) findViewById(R.id.activity_modifypw_oldpw);
		newpw = (EditText) findViewById(R.id.activity_modifypw_newpw);
		confirm = (EditText) findViewById(R.id.activity_modifypw_confirm);
	}

	@Override
	public void onClick(View v) {
		if (checkNetworkState()) {
			str_oldpw = oldpw.getText().toString().trim();
			str_newpw = newpw.getText().toString().trim();
			String str_confirm = confirm.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty old, empty new, then a
			// mismatch. Input is trimmed, so "   " counts as empty; old "a" with new "" reports
			// the new password.
			if (str_oldpw.length() == 0) {
				oldpw.setFocusable(true);
				Toast.makeText(ModifyPasswordActivity.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
			} else if (str_newpw.length() == 0) {
				newpw.setFocusable(true);
				Toast.makeText(ModifyPasswordActivity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
			} else if (!str_confirm.equals(str_newpw)) {
				confirm.setFocusable(true);
				Toast.makeText(ModifyPasswordActivity.this, "确认密码与新密码不一致", Toast.LENGTH_LONG).show();
			} else {
				// v is the submit button, which stays disabled while the request runs and after
				// success, since the screen then closes.
				v.setClickable(false);
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("数据处理中..");
				progressDialog.show();
				// The worker and the handler both read this field, so it must be set before the
				// thread starts.
				model = new Model(this, networkState);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The token comes from Session, so a logged-in user is needed.
						model.select(new PostData().add("m", "Member").add("a", "changePwd").add("oldpassword", str_oldpw).add("password", str_newpw).add("token", Session.getUserInfo().getToken()));
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Log.d("ShanPai", "model status:" + model.getStatus());
			// Status 1 means success; the server's info text is shown in both branches.
			if (model.getStatus() == 1) {
				builder.setTitle("温馨提示");
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ModifyPasswordActivity.this.finish();
					}
				});
			} else {
				builder.setTitle("密码修改失败");
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
				// allow another attempt after a failed change
				submit.setClickable(true);
			}
			builder.create().show();
		}
	};
}
