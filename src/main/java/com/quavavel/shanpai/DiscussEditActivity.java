/*
 * Lets the user write a comment on a topic and post it. Submit rejects empty text, shows a
 * progress dialog, creates a new Model and runs postThread on a worker thread. postThread sends
 * the insert request and then messages the handler. The handler closes the dialog and shows the
 * reply's info. On status 1 it returns result code 1 and closes, and DiscussActivity reloads its
 * list on that code.
 */
package com.quavavel.shanpai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class DiscussEditActivity extends MyActivity {
	EditText editText;
	String item_id;
	String content;
	private ProgressDialog progressDialog;
	private Model postModel;
	
	/**
	 * Reads item_id and content, which are set on the main thread before this runnable starts, so
	 * it posts the text as it was when submit was pressed.
	 */
	Runnable postThread = new Runnable() {
		@Override
		public void run() {
			PostData postData = new PostData();
			postData.add("m", "Comment");
			postData.add("a", "insert");
			postData.add("item_id", item_id);
			postData.add("content", content);
			postData.add("ukey", "YOUR_UKEY");
			// The user id comes from the current Session, so a user must be logged in before
			// posting.
			postData.add("userid", Session.getUserInfo().getUid());
			postModel.insert(postData);
			// The message is sent after insert returns, so the handler sees postModel's final
			// status and info.
			handler.sendEmptyMessage(0);

		}

	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the activity may finish, so it does not outlive its
			// window.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (postModel.getStatus() == 1) {
				Toast.makeText(DiscussEditActivity.this,
						postModel.getInfo(), Toast.LENGTH_SHORT).show();
				Intent intent = getIntent();
				// Result code 1 is the value DiscussActivity checks to reload its comments.
				setResult(1, intent);  
				finish();	
			} else {
				Toast.makeText(DiscussEditActivity.this,
						postModel.getInfo(), Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussedit);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("话题");
		topMenu.topMenuRight.setText("提交");
		topMenu.topMenuRight
				.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(submit());
		topMenu.topMenuLeft
		.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		this.item_id = this.getIntent().getStringExtra("id");
		editText = (EditText) findViewById(R.id.editText);
	}
	
	private View.OnClickListener submit() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = editText.getText().toString();
				// Only zero-length text is rejected here, so the request is not sent for an empty
				// comment.
				if(content.length() == 0){
					Toast.makeText(DiscussEditActivity.this,
							"请输入评论内容", Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = new ProgressDialog(
						DiscussEditActivity.this);
				progressDialog.setMessage("数据处理中..");
				progressDialog.show();
				// Each submit gets a new Model, so the handler never reads the status of an
				// earlier attempt.
				postModel = new Model(DiscussEditActivity.this,Common.netwrokChecking(DiscussEditActivity.this));
				Thread t = new Thread(postThread);
				t.start();
			}
		};
	}
}
