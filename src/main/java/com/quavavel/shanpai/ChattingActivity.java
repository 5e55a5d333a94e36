/*
 * Shows a conversation with the user given by the "ruserid" extra, loaded from the "Chatting"
 * module's "ls" action, and lets the user send new messages. Sending reads the trimmed text into
 * the content field, disables the send button and starts sendThread. That thread inserts the
 * message through its own Model and then posts to handler. handler re-enables the button and, on
 * status 1, adds the message to result locally, marked isself "1", instead of reloading, then
 * scrolls to the end. afterLoad also scrolls to the last row once the list has loaded.
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavavel.shanpai.adapter.ChattingAdapter;
import com.beans.PostData;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

import java.util.HashMap;
import java.util.Map;

public class ChattingActivity extends MyListActivity
{
	private Button btn_send;
	private EditText et_sendmessage;
	String ruserid;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ruserid=getIntent().getStringExtra("ruserid");
		btn_send=(Button) findViewById(R.id.btn_send);
		et_sendmessage=(EditText) findViewById(R.id.et_sendmessage);
		
		TopMenuHeader tbh=new TopMenuHeader(getWindow().getDecorView());
		tbh.topMenuTitle.setText(getIntent().getStringExtra("title"));
		tbh.topMenuRight.setVisibility(View.GONE);
		tbh.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		tbh.topMenuLeft.setOnClickListener(back());
		
		postData.add("m", "Chatting").add("a", "ls");
		postData.add("userid", Session.getUserInfo().getUid());
		postData.add("ruserid", ruserid);
		mModel=new Model(this, networkState);
		mModel.addObserver(this);
		
		adapter=new ChattingAdapter(this, result);
		init();
		
		btn_send.setOnClickListener(onClik());
		
		mPullToRefreshView.lock();
		
	}
	
	@Override
	public int getContentView()
	{
		return R.layout.activity_chatting;
	}
	
	private View.OnClickListener onClik()
	{
		return new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				content = et_sendmessage.getText().toString().trim();
				// Empty or whitespace-only input only raises a toast and is never sent.
				if (content.length() == 0) {
					Toast.makeText(ChattingActivity.this, "请输入发送的内容...", Toast.LENGTH_SHORT).show();
				}else {
					// Keeping the button disabled until handler runs stops a second send from
					// overwriting content and sendModel while the first is still in flight.
					btn_send.setClickable(false);
					Thread send = new Thread(sendThread);
					send.start();
				}
			}
		};
	}
	
	String content;
	private Model sendModel;
	Runnable sendThread = new Runnable()
	{
		
		@Override
		public void run()
		{
			// Uses its own Model so the send result stays apart from mModel, which feeds the list.
			sendModel=new Model(ChattingActivity.this, networkState);
			sendModel.insert(new PostData().add("m", "Chatting").add("userid", Session.getUserInfo().getUid()).add("ruserid", ruserid).add("a", "insert").add("content", content));
			handler.sendEmptyMessage(0);
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			btn_send.setClickable(true);
			if (sendModel.getStatus()==1) {
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("content", content);
				map.put("isself", "1");
				result.add(map);
				adapter.notifyDataSetChanged();
				// Selecting index count - 1 brings the newly added message into view at the
				// bottom.
				listView.setSelection(listView.getCount() - 1);
				et_sendmessage.setText("");
			}else {
				Toast.makeText(ChattingActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@Override
	protected void afterLoad()
	{
		listView.setSelection(listView.getCount() - 1);
		super.afterLoad();
	}

}
