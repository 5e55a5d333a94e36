/*
 * Shows the user's prize pool. It loads a list of pool records (Member/poolls), the bean count and
 * rank (Member/rank), and offers a header "收豆" action that calls Member/recover after
 * confirmation. Rank and gain each run on a worker thread and post message 0 to their own handler,
 * which dismisses that request's progress dialog and updates the UI. The builder field is created
 * by the header click and reused by gainHandler to show the outcome.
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
import android.widget.TextView;

import com.quavavel.shanpai.adapter.PrizePoolListAdapter;
import com.beans.PostData;
import com.common.Common;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

/**
 * 奖池
 */
public class PrizePoolActivity extends MyListActivity {
	TextView text_beans, text_rank;
	Button btn_gain;
	// 收豆的线程
	Model gainModel;
	private ProgressDialog gainProgressDialog;
	// 查询排名的线程
	Model rankModel;
	private ProgressDialog rankProgressDialog;
	private AlertDialog.Builder builder;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("奖池");
		topMenu.topMenuRight.setText("收豆");
		topMenu.topMenuRight
				.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		text_beans = (TextView) findViewById(R.id.activity_prizepool_text_beans);
		text_rank = (TextView) findViewById(R.id.activity_prizepool_text_rank);

		// gain runs only from the dialog's positive button, so the builder exists by the time
		// gainHandler uses it.
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(PrizePoolActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("确定收取奖池的金豆？");
				builder.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//点击确定，则进行收豆操作。
								gain();
							}
						});
				builder.setNegativeButton(R.string.Cancel, null);

				builder.create().show();

			}
		});

		// The list query run by the inherited init() is pool records for this user.
		postData.add("m", "Member");
		postData.add("a", "poolls");
		postData.add("userid", Session.getUserInfo().getUid());

		mModel = new Model(PrizePoolActivity.this, networkState);
		mModel.addObserver(this);
		// 初始化自定义适配器
		adapter = new PrizePoolListAdapter(PrizePoolActivity.this, result);
		// 加载数据
		this.init();

		//初始化金豆和排名数据
		initData();
	}

	private void initData() {
		// The dialog is shown on the main thread before the worker starts, and rankHandler
		// dismisses it.
		rankProgressDialog = new ProgressDialog(PrizePoolActivity.this);
		rankProgressDialog.setMessage("数据处理中..");
		rankProgressDialog.show();

		rankModel = new Model(PrizePoolActivity.this,
				Common.netwrokChecking(PrizePoolActivity.this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				rankModel.select(new PostData().add("m", "Member")
						.add("a", "rank")
						.add("userid", Session.getUserInfo().getUid()));
				rankHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	//收豆的处理方法
	private void gain() {
		gainProgressDialog = new ProgressDialog(PrizePoolActivity.this);
		gainProgressDialog.setMessage("数据处理中..");
		gainProgressDialog.show();

		gainModel = new Model(PrizePoolActivity.this,
				Common.netwrokChecking(PrizePoolActivity.this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The recover request for this user, with listRows 10; the blocking select runs on
				// the worker thread.
				gainModel.select(new PostData().add("m", "Member")
						.add("a", "recover").add("listRows","10")
						.add("userid", Session.getUserInfo().getUid()));
				gainHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	Handler gainHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 取消进度
				if (gainProgressDialog.isShowing()) {
					gainProgressDialog.dismiss();
				}
				Log.d("ShanPai", "model status:" + gainModel.getStatus());
				// On success, confirming the server's message closes the screen. The builder
				// reused from the confirmation still carries its Cancel button, because only the
				// positive button is replaced.
				if (gainModel.getStatus() == 1) {
					builder.setTitle("温馨提示");
					builder.setMessage(gainModel.getInfo());
					builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//点击确定后退出此模块
							PrizePoolActivity.this.finish();
							
						}
					});
					builder.create().show();
				} else {
					// On failure, the server's info is shown under "操作失败", and confirming just
					// closes the dialog.
					builder.setTitle("操作失败");
					builder.setMessage(gainModel.getInfo());
					builder.setPositiveButton(R.string.Confirm, null);
					builder.create().show();
				}
			}
		}
	};
	Handler rankHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 取消进度
				if (rankProgressDialog.isShowing()) {
					rankProgressDialog.dismiss();
				}
				Log.d("ShanPai", "model status:" + rankModel.getStatus());
				// On success, money and rank from the first row are shown; concatenating with ""
				// turns each value to text. A failed status leaves both texts as they were.
				if (rankModel.getStatus() == 1) {
					//设置豆
					text_beans.setText(""
							+ rankModel.getList().get(0)
									.get("money"));
					//设置排名
					text_rank.setText(""
							+ rankModel.getList().get(0)
									.get("rank"));
				}
			}
		}
	};

	@Override
	public int getContentView() {
		return R.layout.activity_prizepool;
	}
}
