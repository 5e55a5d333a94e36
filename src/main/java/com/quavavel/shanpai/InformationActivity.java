package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.InformatiomAdapter;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

/**
 * 消息
 */
public class InformationActivity extends MyListActivity {

	LinearLayout layout_pmsgs, layout_gmsgs;
	TextView text_system_msg, text_game_msg;
	String system_msg, game_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("消息");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		// The list requests 10 rows of Chatting messages. recvuid is "0" when nobody is logged in.
		postData.add("m", "Pmsgs")
				.add("listRows", "10")
				.add("type", "Chatting");
		if (Session.isLogin())
			postData.add("recvuid", Session.getUserInfo().getUid());
		else
			postData.add("recvuid", "0");
		mModel = new Model(InformationActivity.this, networkState);
		mModel.addObserver(this);
		adapter = new InformatiomAdapter(InformationActivity.this, result);

		// init() is called only for a logged-in user.
		if (Session.isLogin()) {
			init();
		}
		
		layout_pmsgs = (LinearLayout) findViewById(R.id.activity_info_layout_pmsgs);
		layout_gmsgs = (LinearLayout) findViewById(R.id.activity_info_layout_gmsgs);
		layout_pmsgs.setOnClickListener(onClick());
		layout_gmsgs.setOnClickListener(onClick());
		text_system_msg = (TextView) findViewById(R.id.activity_info_text_system_msg);
		text_game_msg = (TextView) findViewById(R.id.activity_info_text_game_msg);

	}

	/**
	 * 键盘点击监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,关闭当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Only Chatting items open a chat, using the sender's uid and nickname. Other types do
		// nothing on tap.
		String type = result.get(position).get("type").toString();
		Log.d("nimei", type);
		if ("Chatting".equals(type)) {
			Intent intent = new Intent();
			intent.setClass(this, ChattingActivity.class);
			intent.putExtra("ruserid", result.get(position).get("senduid")
					.toString());
			intent.putExtra("title", result.get(position).get("nickname")
					.toString());
			startActivity(intent);
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_information;
	}

	/**
	 * 返回按钮监听
	 * 
	 * @return onClickListener
	 */
	@Override
	public View.OnClickListener back() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	@Override
	protected void afterLoad() {
		// Both unread counts are read as strings. "0" or "" hides the badge, and any other value
		// is shown as is; for example, "3" shows 3.
		system_msg = mModel.get("system_msg").toString();
		game_msg = mModel.get("game_msg").toString();
		Log.d("nimei", "system_msg=" + system_msg);
		Log.d("nimei", "game_msg=" + game_msg);

		// 系统未读消息数
		if (system_msg != null) {
			if ("0".equals(system_msg) || "".equals(system_msg)) {
				text_system_msg.setVisibility(View.GONE);
			} else {
				text_system_msg.setVisibility(View.VISIBLE);
				text_system_msg.setText(system_msg);
			}
		}
		// 游戏未读消息数
		if (game_msg != null) {
			if ("0".equals(game_msg) || "".equals(game_msg)) {
				text_game_msg.setVisibility(View.GONE);
			} else {
				text_game_msg.setVisibility(View.VISIBLE);
				text_game_msg.setText(game_msg);
			}
		}
		// The badges are updated before the superclass finishes its own load handling.
		super.afterLoad();
	}

	/**
	 * 点击监听
	 * 
	 * @return onClickListener
	 */
	private View.OnClickListener onClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.activity_info_layout_pmsgs:
					Intent i = new Intent(InformationActivity.this, InformationSystemActivity.class);
					startActivity(i);
					break;
				case R.id.activity_info_layout_gmsgs:
					Intent j = new Intent(InformationActivity.this, InformationGameActivity.class);
					startActivity(j);
					break;
				default:
					break;
				}
			}
		};
	}

}
