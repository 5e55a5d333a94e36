/*
 * Answers a game challenge. It shows the challenger's avatar and nickname, taken from the intent,
 * beside those of the signed-in user. Accepting opens WebActivity on the module's reply URL for
 * the challenge and closes this screen. Refusing first asks for confirmation, then sends a reply
 * request with situation 0 on a worker thread; handler shows the server's message and closes the
 * screen once it is confirmed. module, name and layout are fields, so a subclass can swap the game
 * before onCreate reads them.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.view.TopMenuHeader;

/**
 * 接招（猜图）：挑战者对我，接受则进入游戏的接招页面，拒绝则通知服务器；PuzzleReplyActivity 换成拼图
 */
public class GuessPicReplyActivity extends MyActivity {
	protected String module = "GuessPic";
	protected String name = "猜图";
	/**
	 * setContentView uses this layout, so any layout a subclass sets must contain the same view
	 * ids that onCreate looks up.
	 */
	protected int layout = R.layout.activity_inviteguesspic;
	/**
	 * The "fist_id" extra names the challenge in both the accept URL and the refuse request.
	 */
	String fist_id;
	private Model pkModel;
	private ProgressDialog pkProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText(name);
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		fist_id = getIntent().getStringExtra("fist_id");
		ImageLoader mImageLoader = new ImageLoader(this);
		mImageLoader.DisplayImage(getIntent().getStringExtra("avatar"), (ImageView) findViewById(R.id.activity_guessing_img_player1), false);
		mImageLoader.DisplayImage(Session.getUserInfo().getAvatar(), (ImageView) findViewById(R.id.activity_guessing_img_player2), false);
		((TextView) findViewById(R.id.activity_guessing_text_player1)).setText(getIntent().getStringExtra("nickname"));
		((TextView) findViewById(R.id.activity_guessing_text_player2)).setText(Session.getUserInfo().getNickname());

		findViewById(R.id.activity_pk_btn_pk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GuessPicReplyActivity.this, WebActivity.class);
				// A full address built from Common.getAccessUrl() goes under the "url" extra,
				// unlike the relative "str" path used by AnswerActivity.
				intent.putExtra("url", Common.getAccessUrl() + module + "/reply/id/" + fist_id
						+ "/userid/" + Session.getUserInfo().getUid());
				intent.putExtra("title", name);
				startActivity(intent);
				// The invite screen finishes right after the game starts, so pressing back from
				// the game skips it.
				finish();
			}
		});
		findViewById(R.id.activity_pk_btn_refuse).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GuessPicReplyActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("确定拒绝本次邀请？");
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button sends the refusal; closing the dialog any other
						// way sends nothing.
						refuse();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * The dialog and model are assigned here before the thread starts, and handler reads both of
	 * them.
	 */
	private void refuse() {
		pkProgressDialog = new ProgressDialog(this);
		pkProgressDialog.setMessage("数据处理中..");
		pkProgressDialog.show();
		pkModel = new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable() {
			public void run() {
				// situation "0" is what marks this reply request as a refusal.
				pkModel.select(new PostData().add("m", module).add("a", "reply")
						.add("id", fist_id).add("situation", "0"));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pkProgressDialog.isShowing())
				pkProgressDialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(GuessPicReplyActivity.this);
			builder.setTitle("温馨提示");
			builder.setMessage(pkModel.getInfo());
			builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The screen closes once the message is acknowledged; getStatus is never read,
					// so this happens whatever the server answered.
					finish();
				}
			});
			builder.create().show();
		}
	};
}
