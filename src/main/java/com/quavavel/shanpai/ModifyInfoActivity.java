/*
 * Prefills an edit form from the session's user info and, on submit, sends a Member update with
 * the nickname and gender on a worker thread. The reply returns through a Handler to the UI
 * thread. On success it copies the nickname, gender and city into the session and, once the user
 * confirms, finishes with result code 101. On failure it shows the server's info text.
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
import android.widget.RadioButton;

import com.beans.PostData;
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class ModifyInfoActivity extends MyActivity implements View.OnClickListener {
	
	private AlertDialog.Builder builder;
	
	private ProgressDialog progressDialog;
	private Model model;
	
	private EditText edit_nickname;
	private RadioButton edit_gender_male;
	private RadioButton edit_gender_female;
	private EditText edit_city;

	private String str_nickname;
	private String str_gender;
	private String str_city;

	private Button submit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifinfo);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("修改个人信息");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setVisibility(View.GONE);
		
		submit = (Button)findViewById(R.id.activity_modifinfo_submit);
		submit.setOnClickListener(this);
		
		initView();
	}
	
	/**
	 * initialize ModifyInfoActivity
	 */
	private void initView() {
		edit_nickname	= (EditText) findViewById(R.id.activity_modifinfo_edit_nickname);
		edit_gender_male = (RadioButton) findViewById(R.id.activity_modifinfo_str_gender_male);
		edit_gender_female = (RadioButton) findViewById(R.id.activity_modifinfo_str_gender_female);
		edit_city		= (EditText) findViewById(R.id.activity_modifinfo_edit_city);
		
		edit_nickname.setText(Session.getUserInfo().getNickname());
		edit_city.setText(Session.getUserInfo().getCity());
		// Gender "1" checks male and "0" checks female; any other value leaves both unchecked.
		if ("1".equals(Session.getUserInfo().getGender())) {
			edit_gender_male.setChecked(true);
		} else if ("0".equals(Session.getUserInfo().getGender())) {
			edit_gender_female.setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		// When checkNetworkState() is false the click does nothing here.
		if (checkNetworkState()) {
			str_nickname	= edit_nickname.getText().toString().trim();
			str_city		= edit_city.getText().toString().trim();
			// Gender comes from a radio button's tag. If male is not checked, the female tag is
			// used even when neither is checked.
			if (edit_gender_male.isChecked()) {
				str_gender = edit_gender_male.getTag().toString().trim();
			} else {
				str_gender = edit_gender_female.getTag().toString().trim();
			}
			// The tag text is mapped to the codes used in prefill: the male tag to "1", the female
			// tag to "0". Any other tag text is sent as is.
			if ("男".equals(str_gender)) {
				str_gender = "1";
			} else if ("女".equals(str_gender)) {
				str_gender = "0";
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("数据处理中..");
			progressDialog.show();
			// Each submit gets its own Model, which the worker passes on in the message.
			model = new Model(this, networkState);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Model model = ModifyInfoActivity.this.model;
					model.select(new PostData().add("m", "Member")
							.add("a", "update")
							.add("nickname", str_nickname)
							.add("gender", str_gender));
					// The reply is handled on the UI thread through handler, which reads this
					// request's model and shows the dialog.
					handler.sendMessage(handler.obtainMessage(0, model));
				}
			}).start();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the screen closed is dropped, since there is no window to
			// show a dialog in.
			if (isFinishing()) {
				return;
			}
			Model model = (Model) msg.obj;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			builder = new AlertDialog.Builder(ModifyInfoActivity.this);
			Log.d("ShanPai", "model status:" + model.getStatus());
			if (model.getStatus() == 1) {
				// The session takes the values read at click time, so other screens reading
				// Session see them without a new fetch.
				Session.getUserInfo().setNickname(str_nickname);
				Session.getUserInfo().setGender(str_gender);
				Session.getUserInfo().setCity(str_city);
				builder.setTitle("资料修改成功");
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Result 101 is set only when the user confirms the success dialog.
						ModifyInfoActivity.this.setResult(101);
						ModifyInfoActivity.this.finish();
					}
				});
			} else {
				builder.setTitle("资料修改失败");
				builder.setMessage(model.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
			}
			builder.create().show();
		}
	};
}
