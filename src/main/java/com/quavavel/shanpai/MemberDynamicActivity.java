/*
 * Shows one member's activity feed, taking the Member from the intent extra "member", with a
 * header for nickname, avatar, follow, remark and chat. The follow and remark requests each run on
 * their own worker thread with their own Model and post an empty message to a Handler, which
 * updates the views on the UI thread. The remark button switches between view and edit mode
 * through its tag. A count of child screens that reported a change is returned to the caller when
 * this screen finishes.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.MemberDynamicAdapter;
import com.beans.Member;
import com.beans.PostData;
import com.common.Common;
import com.common.MyListActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.view.TopMenuHeader;

public class MemberDynamicActivity extends MyListActivity {

	String uid;
	String nickname;
	String avatar;
	String relation;
	Member member;
	TextView txtNickname;
	ImageView imgUserAvatar;
	ImageView userRemark;
	ImageView userRemarkCancel;
	ImageView userIntro;
	ImageView userChat;
	/**
	 * Counts onActivityResult calls with requestCode 0 and resultCode 1; finish() returns it only
	 * when it is above zero.
	 */
	int addCount = 0;

	AlertDialog.Builder builder;

	ImageLoader mImageLoader;

	EditText edit_remark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lastClickTime is static and outlives instances, so it is reset here as the comment on
		// isFastDoubleClick asks.
		lastClickTime = 0;
		buddyModel = new Model(this, true);

		// The extra must be present: its fields are read at once, and a null Member throws
		// NullPointerException.
		member = (Member) getIntent().getSerializableExtra("member");
		uid = member.getUid();
		nickname = member.getNickname();
		avatar = member.getAvatar();
		relation = member.getRelation();

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText(member.getNickname() + "的动态");
		topMenu.topMenuLeft.setVisibility(View.VISIBLE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setVisibility(View.INVISIBLE);

		userIntro = (ImageView) findViewById(R.id.userIntro);
		txtNickname = (TextView) findViewById(R.id.nickname);
		imgUserAvatar = (ImageView) findViewById(R.id.imgUserAvatar);
		edit_remark = (EditText) findViewById(R.id.edit_remark);
		userRemark = (ImageView) findViewById(R.id.userRemark);
		// Tag "0" means view mode and "1" means editing; the userRemark click handler branches on
		// it.
		userRemark.setTag("0");

		userRemarkCancel = (ImageView) findViewById(R.id.userRemarkCancel);
		// Cancel returns to view mode without sending anything, leaving the edit box text unused.
		userRemarkCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userRemark.setTag("0");
				userRemark.setImageResource(R.drawable.btn_remark);
				edit_remark.setVisibility(View.GONE);
				txtNickname.setVisibility(View.VISIBLE);
				userRemarkCancel.setVisibility(View.GONE);
			}
		});

		userRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断tag标签决定是编辑备注还是保存备注
				String temp = v.getTag().toString();
				if ("0".equals(temp)) {
					// 进入备注编辑状态 txt_nickname隐藏而编辑框显示
					// 更改ImageView按钮资源为保存
					userRemark.setTag("1");
					userRemark.setImageResource(R.drawable.btn_remark_save);
					edit_remark.setText(member.getNickname());
					edit_remark.setVisibility(View.VISIBLE);
					txtNickname.setVisibility(View.GONE);
					userRemarkCancel.setVisibility(View.VISIBLE);
				} else {
					saveRemark();
				}
			}
		});

		userChat = (ImageView) findViewById(R.id.userChat);
		userChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MemberDynamicActivity.this, ChattingActivity.class);
				intent.putExtra("ruserid", uid);
				intent.putExtra("title", nickname);
				MemberDynamicActivity.this.startActivity(intent);
			}
		});

		txtNickname.setText(member.getNickname());

		// With no logged-in user the follow button is hidden, but INVISIBLE keeps its space in the
		// layout.
		if (Session.getUserInfo() == null) {
			userIntro.setVisibility(View.INVISIBLE);
		}

		// Relation "1" or "3" is treated as already followed: cancel-follow icon and remark
		// button. Any other value, null included, shows the add-follow icon, hides remark and
		// shows chat.
		if ("1".equals(relation) || "3".equals(relation)) {
			userIntro.setImageResource(R.drawable.btn_cancel_follow);
			userRemark.setVisibility(View.VISIBLE);// 提早显示备注按钮
		} else {
			userIntro.setImageResource(R.drawable.btn_add_follow);
			userRemark.setVisibility(View.GONE);
			userChat.setVisibility(View.VISIBLE);
		}
		// 点击按钮，加关注按钮
		userIntro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("nimei", "点击关注按钮");
				// The request blocks, so it runs on a new thread while the inherited
				// progressDialog stays up until hand handles the reply.
				progressDialog.setMessage("数据提交中..");
				progressDialog.show();
				Thread thread = new Thread(buddysThread);
				thread.start();
			}
		});

		// 设置用户头像
		if (avatar != null && !"".equals(avatar)) {
			mImageLoader = new ImageLoader(this);
			mImageLoader.DisplayImage(avatar, imgUserAvatar, false);
		}

		Log.d("nimei", "uid=" + uid);

		// The feed request is keyed by this member's uid and set up before init(), as in the other
		// list screens.
		postData.add("m", "MemberDynamic").add("uid", uid);
		postData.add("listRows", "10");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		adapter = new MemberDynamicAdapter(this, result);
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each qualifying result adds one to addCount and reloads the list with init().
		if (requestCode == 0 && resultCode == 1) {
			addCount++;
			init();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeats, finishes the screen. The method returns
		// false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}

	@Override
	public void finish() {
		// For example, two qualifying child results give extra addCount=2 with result code 1. With
		// zero, no result is set.
		if (addCount > 0) {
			Intent intent = getIntent();
			intent.putExtra("addCount", addCount);
			setResult(1, intent);
		}
		Log.d("nimei", "addCount is : " + addCount);
		super.finish();
	}

	@Override
	public int getContentView() {
		return R.layout.member_dynamic_activity;
	}

	/**
	 * 点击过滤函数，在onCreate()函数中必须先调用 lastClickTime = 0; 防止用户连续点击
	 */

	private static long lastClickTime = 0;

	/**
	 * Returns true when under 1000 ms have passed since the last recorded click, and then leaves
	 * the timestamp alone. With the last click at 5000 ms, 5600 gives 600 and true; 6100 gives
	 * 1100, false, and stores 6100. A gap of zero or less counts as not fast.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timed = time - lastClickTime;
		if (0 < timed && timed < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	// 关注请求类
	private Model buddyModel;

	// 关注请求线程
	Runnable buddysThread = new Runnable() {
		public void run() {

			Log.d("nimei", "进入关注线程");

			// The request always uses a=insert; the reply's "action" field, read in hand, decides
			// which icon follows.
			buddyModel.insert(new PostData().add("m", "Buddys").add("a", "insert").add("buddyid", uid));
			hand.sendEmptyMessage(0);
		}
	};

	// 关注处理UI程序
	private Handler hand = new Handler() {
		// The Handler is created while the activity is constructed, so it is bound to the UI
		// thread's Looper and may touch views.
		@Override
		public void handleMessage(Message msg) {
			// A reply that lands after the screen was closed has no window left to show in.
			if (isFinishing()) return;
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A fresh builder is used for each reply; the Confirm button only closes the dialog.
			MemberDynamicActivity.this.builder = new AlertDialog.Builder(MemberDynamicActivity.this);
			MemberDynamicActivity.this.builder.setPositiveButton(R.string.Confirm, null);

			Log.d("nimei", "得到关注结果");

			if (buddyModel.getStatus() == 1) {

				builder.setTitle("温馨提示");
				builder.setMessage(buddyModel.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);

				// An action of "rm" switches to the add-follow icon; any other action switches to
				// the cancel-follow icon.
				if (buddyModel.get("action").equals("rm")) {
					userIntro.setImageResource(R.drawable.btn_add_follow);
				} else {
					userIntro.setImageResource(R.drawable.btn_cancel_follow);
				}

				// 行为标识，发生变化
				editor.putBoolean("buddysChange", true);
				editor.commit();

			} else {
				builder.setTitle(R.string.tip);
				// An empty info string is replaced by a generic failure message.
				builder.setMessage(buddyModel.getInfo().equals("") ? "请求失败" : buddyModel.getInfo());
			}
			builder.show();
		}
	};

	/**
	 * 备注界面========================================================
	 */

	// 备注操作需要的变量
	private Model remarkModel;
	private AlertDialog.Builder remarkBuilder;
	String remarkStr;

	// 保存备注
	private void saveRemark() {

		// The button stays disabled until remarkHandler enables it again, so only one save runs at
		// a time.
		userRemark.setClickable(false);
		// Kept in a field so the handler can show the saved remark after a successful reply.
		remarkStr = edit_remark.getText().toString().trim();
		// 提交到服务器
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据处理中..");
		progressDialog.show();

		// The Model uses the network state checked at this moment, not the inherited networkState.
		remarkModel = new Model(this, Common.netwrokChecking(this));

		new Thread(new Runnable() {
			@Override
			public void run() {
				PostData remarkPostData = new PostData();
				// Session.getUserInfo() is read on the worker thread, so a logged-in user is
				// required here.
				remarkPostData.add("m", "Buddys").add("a", "update").add("userid", Session.getUserInfo().getUid()).add("buddyid", member.getUid()).add("remark", remarkStr);

				remarkModel.select(remarkPostData);
				remarkHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	// 处理备注结果handler
	Handler remarkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that lands after the screen was closed has no window left to show in.
			if (isFinishing()) return;

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Both outcomes return the header to view mode; only success replaces the nickname
			// text.
			userRemark.setTag("0");
			userRemark.setImageResource(R.drawable.btn_remark);
			edit_remark.setVisibility(View.GONE);
			txtNickname.setVisibility(View.VISIBLE);
			userRemarkCancel.setVisibility(View.GONE);

			MemberDynamicActivity.this.remarkBuilder = new AlertDialog.Builder(MemberDynamicActivity.this);
			Log.d("ShanPai", "model status:" + remarkModel.getStatus());
			if (remarkModel.getStatus() == 1) {
				txtNickname.setText(remarkStr);
				remarkBuilder.setTitle("温馨提示");
				remarkBuilder.setMessage(remarkModel.getInfo());
				remarkBuilder.setPositiveButton(R.string.Confirm, null);
				remarkBuilder.create().show();
			} else {
				remarkBuilder.setTitle("登录失败");
				remarkBuilder.setMessage(remarkModel.getInfo());
				remarkBuilder.setPositiveButton(R.string.Confirm, null);
				remarkBuilder.create().show();
			}

			userRemark.setClickable(true);
		}
	};
}
