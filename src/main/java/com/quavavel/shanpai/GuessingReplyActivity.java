package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.share.ShareTool;
import com.view.TopMenuHeader;

/**
 * Answers a challenge identified by fist_id. It reuses the challenge layout with the challenger on
 * the left (player1) and the current user on the right (player2).
 */
public class GuessingReplyActivity extends MyActivity {

	String fist_id;
	String userid;
	String avatar;
	String nickname;

	// 头像
	private ImageView img_player1, img_player2;
	// 头像图片缓存
	protected ImageLoader mImageLoader;
	// 昵称
	private TextView text_player1, text_player2;
	// 出拳选项
	private ImageView checkbox_BU;
	private ImageView checkbox_SHITOU;
	private ImageView checkbox_JIANDAO;
	// 出拳类型：1剪刀 2石头 3布
	private String type = "";
	// pk按钮
	private Button btn_pk;
	private Button btn_refuse;
	// pk模块
	private Model pkModel;
	private ProgressDialog pkProgressDialog;
	private AlertDialog.Builder pkBuilder;

	/**
	 * This records whether the last request was an accept (true) or a refusal (false). The success
	 * dialog uses it to decide whether to open the result page.
	 */
	private Boolean isPK = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guessing);
		ShareSDK.initSDK(this);
		initHeader();
		mImageLoader = new ImageLoader(this);
		// These extras come from the starting intent. fist_id is sent with both accept and refuse
		// requests.
		fist_id = getIntent().getStringExtra("fist_id");
		userid = getIntent().getStringExtra("userid");
		avatar = getIntent().getStringExtra("avatar");
		nickname = getIntent().getStringExtra("nickname");
		initView();
	}

	private View.OnClickListener share() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareTool.share(GuessingReplyActivity.this,"Fist");
			}
		};
	}

	/**
	 * 顶部标题栏
	 */
	private void initHeader() {
		View header = getWindow().getDecorView();
		TopMenuHeader topMenu = new TopMenuHeader(header);
		topMenu.topMenuTitle.setText("猜拳游戏");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_pk_share_selector);
		topMenu.topMenuRight.setOnClickListener(share());
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		img_player1 = (ImageView) findViewById(R.id.activity_guessing_img_player1);
		mImageLoader.DisplayImage(avatar, img_player1, false);
		img_player2 = (ImageView) findViewById(R.id.activity_guessing_img_player2);
		mImageLoader.DisplayImage(Session.getUserInfo().getAvatar(), img_player2, false);

		text_player1 = (TextView) findViewById(R.id.activity_guessing_text_player1);
		text_player1.setText(nickname);
		text_player2 = (TextView) findViewById(R.id.activity_guessing_text_player2);
		text_player2.setText(Session.getUserInfo().getNickname());

		checkbox_BU = (ImageView) findViewById(R.id.activity_pk_checkbox_BU);
		checkbox_SHITOU = (ImageView) findViewById(R.id.activity_pk_checkbox_SHITOU);
		checkbox_JIANDAO = (ImageView) findViewById(R.id.activity_pk_checkbox_JIANDAO);
		checkbox_BU.setOnClickListener(onClick());
		checkbox_SHITOU.setOnClickListener(onClick());
		checkbox_JIANDAO.setOnClickListener(onClick());

		btn_pk = (Button) findViewById(R.id.activity_pk_btn_pk);
		btn_refuse = (Button) findViewById(R.id.activity_pk_btn_refuse);
		btn_pk.setOnClickListener(onClick());
		btn_refuse.setOnClickListener(onClick());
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
				case R.id.activity_pk_checkbox_BU:
					type = "3";
					checkbox_BU.setImageResource(R.drawable.activity_pk_guessing_bu_s);
					checkbox_SHITOU.setImageResource(R.drawable.activity_pk_guessing_shitou_n);
					checkbox_JIANDAO.setImageResource(R.drawable.activity_pk_guessing_jiandao_n);
					break;
				case R.id.activity_pk_checkbox_SHITOU:
					type = "2";
					checkbox_BU.setImageResource(R.drawable.activity_pk_guessing_bu_n);
					checkbox_SHITOU.setImageResource(R.drawable.activity_pk_guessing_shitou_s);
					checkbox_JIANDAO.setImageResource(R.drawable.activity_pk_guessing_jiandao_n);
					break;
				case R.id.activity_pk_checkbox_JIANDAO:
					type = "1";
					checkbox_BU.setImageResource(R.drawable.activity_pk_guessing_bu_n);
					checkbox_SHITOU.setImageResource(R.drawable.activity_pk_guessing_shitou_n);
					checkbox_JIANDAO.setImageResource(R.drawable.activity_pk_guessing_jiandao_s);
					break;
				case R.id.activity_pk_btn_pk:
					pk();
					break;
				case R.id.activity_pk_btn_refuse:
					// Refusing asks for confirmation first. Only Confirm sends the request.
					AlertDialog.Builder builder = new AlertDialog.Builder(GuessingReplyActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("确定拒绝本次邀请？");
					builder.setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							refuse();
						}
					});
					builder.create().show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Refusal sends situation "0" with no gesture or user id. isPK is cleared before the request
	 * so a successful reply only closes the screen.
	 */
	private void refuse() {
		isPK = false;
		pkBuilder = new AlertDialog.Builder(this);
		pkProgressDialog = new ProgressDialog(this);
		pkProgressDialog.setMessage("数据处理中..");
		pkProgressDialog.show();
		pkModel = new Model(this, Common.netwrokChecking(this));

		new Thread(new Runnable() {
			@Override
			public void run() {
				pkModel.select(new PostData().add("m", "Fist").add("a", "reply")
						.add("id", fist_id)
						.add("situation", "0"));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * PK
	 */
	private void pk() {
		// Only the gesture is checked here, since the opponent is fixed by fist_id.
		if (type.length() == 0) {
			Toast.makeText(this, "请出拳", Toast.LENGTH_SHORT).show();
		} else {
			isPK = true;
			pkBuilder = new AlertDialog.Builder(this);
			pkProgressDialog = new ProgressDialog(this);
			pkProgressDialog.setMessage("数据处理中..");
			pkProgressDialog.show();
			pkModel = new Model(this, Common.netwrokChecking(this));

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Acceptance sends situation "1" together with the chosen gesture code.
					pkModel.select(new PostData().add("m", "Fist").add("a", "reply")
							.add("id", fist_id)
							.add("userid", Session.getUserInfo().getUid())
							.add("situation", "1")
							.add("type", type));
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that lands after the screen was closed has no window left to show in.
			if (isFinishing()) return;
			// 取消进度条显示
			if (pkProgressDialog.isShowing()) {
				pkProgressDialog.dismiss();
			}
			Log.d("ShanPai", "model status:" + pkModel.getStatus());
			if (pkModel.getStatus() == 1) {
				pkBuilder.setTitle("温馨提示");
				pkBuilder.setMessage(pkModel.getInfo());
				pkBuilder.setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isPK) {
							Intent intent = new Intent(GuessingReplyActivity.this, WebActivity.class);
							// For example, fist_id 12 and uid 34 give "Fist/show/id/12/userid/34".
							String str = "Fist" + "/show/id/" + fist_id
									+ "/userid/" + Session.getUserInfo().getUid();
							intent.putExtra("str", str);
							startActivity(intent);
						}
						// Both success and failure finish this screen, so a reply cannot be sent
						// twice from it.
						finish();
					}
				});
				pkBuilder.create().show();
			} else {
				pkBuilder.setTitle("温馨提示");
				pkBuilder.setMessage(pkModel.getInfo());
				pkBuilder.setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				pkBuilder.create().show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// 结束分享接口
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
