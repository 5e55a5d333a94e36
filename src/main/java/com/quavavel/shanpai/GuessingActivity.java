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

import com.beans.Member;
import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.share.ShareTool;
import com.view.TopMenuHeader;

/**
 * 猜拳游戏
 */
public class GuessingActivity extends MyActivity {

	//头像
	private ImageView img_player1,img_player2;
	//头像图片缓存
	protected ImageLoader mImageLoader;
	// 昵称
	private TextView text_player1, text_player2;
	// 出拳选项
	private ImageView checkbox_BU;
	private ImageView checkbox_SHITOU;
	private ImageView checkbox_JIANDAO;
	//pk对象
	private String memberId = "";
	//出拳类型：1剪刀 2石头 3布
	private String type = "";
	//pk按钮
	private Button btn_pk;
	private Button btn_refuse;
	//pk模块
	private Model pkModel;
	private ProgressDialog pkProgressDialog;
	private AlertDialog.Builder pkBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guessing);
		initHeader();
		mImageLoader = new ImageLoader(this);
		initView();
	}
	
	private View.OnClickListener share() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareTool.share(GuessingActivity.this,"Fist");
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
		mImageLoader.DisplayImage(Session.getUserInfo().getAvatar(), img_player1, false);
		img_player2 = (ImageView) findViewById(R.id.activity_guessing_img_player2);
		img_player2.setOnClickListener(onClick());
		
		text_player1 = (TextView) findViewById(R.id.activity_guessing_text_player1);
		text_player1.setText(Session.getUserInfo().getNickname());
		text_player2 = (TextView) findViewById(R.id.activity_guessing_text_player2);

		checkbox_BU = (ImageView) findViewById(R.id.activity_pk_checkbox_BU);
		checkbox_SHITOU = (ImageView) findViewById(R.id.activity_pk_checkbox_SHITOU);
		checkbox_JIANDAO = (ImageView) findViewById(R.id.activity_pk_checkbox_JIANDAO);
		checkbox_BU.setOnClickListener(onClick());
		checkbox_SHITOU.setOnClickListener(onClick());
		checkbox_JIANDAO.setOnClickListener(onClick());

		btn_pk = (Button) findViewById(R.id.activity_pk_btn_pk);
		btn_refuse = (Button) findViewById(R.id.activity_pk_btn_refuse);
		btn_pk.setOnClickListener(onClick());
		// The challenger has nothing to refuse, so the shared layout's refuse button is hidden.
		btn_refuse.setVisibility(View.GONE);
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
				case R.id.activity_guessing_img_player2:
					Intent intent = new Intent(GuessingActivity.this,
							PkBuddysActivity.class);
					// Request code 1 is not checked on return. Only resultCode 100 is acted on.
					startActivityForResult(intent, 1);
					break;
				case R.id.activity_pk_checkbox_BU:
					// Codes follow the field comment: 3 布, 2 石头, 1 剪刀. Each tap resets the other
					// two images to the _n state, so only one option ever shows as selected.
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
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * PK
	 */
	private void pk() {
		// The opponent is set only by onActivityResult, and the gesture only by tapping one of the
		// three options. Both must be non-empty before any dialog is built or request sent.
		if(memberId.length() == 0){
			Toast.makeText(this, "请选择PK对象", Toast.LENGTH_SHORT).show();
		}else if(type.length() == 0){
			Toast.makeText(this, "请出拳", Toast.LENGTH_SHORT).show();
		}else{
			pkBuilder = new AlertDialog.Builder(this);
			pkProgressDialog = new ProgressDialog(this);
			pkProgressDialog.setMessage("数据处理中..");
			pkProgressDialog.show();
			pkModel = new Model(this, Common.netwrokChecking(this));

			// The request runs off the UI thread. The result comes back through handler, which
			// reads pkModel and the dialogs that were created just above.
			new Thread(new Runnable() {
				@Override
				public void run() {
					pkModel.select(new PostData().add("m", "Fist")
							.add("a", "insert")
							.add("userid", Session.getUserInfo().getUid())
							.add("ruserid", memberId)
							.add("type", type));
					// The message code 0 is not inspected. handleMessage reads the outcome from
					// pkModel.
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}

	/**
	 * This is created during construction on the UI thread, so handleMessage runs there and can
	 * dismiss and show dialogs. It assumes pk() has already set pkProgressDialog, pkBuilder and
	 * pkModel.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 取消进度条显示
			if (pkProgressDialog.isShowing()) {
				pkProgressDialog.dismiss();
			}
			Log.d("ShanPai", "model status:" + pkModel.getStatus());
			// Both branches show the server's info text. The only difference is an empty listener
			// versus null, so either way Confirm just closes the dialog.
			if (pkModel.getStatus() == 1) {
				pkBuilder.setTitle("温馨提示");
				pkBuilder.setMessage(pkModel.getInfo());
				pkBuilder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				pkBuilder.create().show();
			} else {
				pkBuilder.setTitle("温馨提示");
				pkBuilder.setMessage(pkModel.getInfo());
				pkBuilder.setPositiveButton(R.string.Confirm, null);
				pkBuilder.create().show();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only resultCode 100 carries a chosen buddy. Any other result leaves the current opponent
    	// and memberId unchanged, and data is read only in that case.
    	switch(resultCode)
    	{
    	case 100:
    		Member member = (Member) data.getSerializableExtra("member");
    		mImageLoader.DisplayImage(member.getAvatar(), img_player2, false);
    		text_player2.setText(member.getNickname());
    		memberId = member.getUid();
    		break;
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// 结束分享接口
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

}
