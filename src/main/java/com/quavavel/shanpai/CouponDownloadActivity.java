package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.beans.PostData;
import com.common.MyActivity;
import com.model.Model;
import com.view.TopMenuHeader;

/**
 * Collects a phone number and requests the coupon from the "cid" extra for it. The server's reply
 * is shown in a dialog.
 */
public class CouponDownloadActivity extends MyActivity {
	private EditText txtPhone;
	private String coupons;
	private String phonenum;
	private String cid;
	private AlertDialog.Builder builder;
	/**
	 * Runs on the main thread once the worker posts message 0 with the Model of its own request.
	 * Status 1 closes the activity after the dialog is confirmed. Any other status keeps it open so
	 * the number can be corrected.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that lands after the activity was closed has no window left to show in.
			if (isFinishing()) return;
			Model mModel = (Model) msg.obj;
			if(mModel.getStatus() == 1){
				builder.setTitle("温馨提示");
				builder.setMessage(mModel.getInfo());
				builder.setNegativeButton(R.string.Confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						
					}
				});
			}else {
				builder.setTitle("温馨提示");
				builder.setMessage(mModel.getInfo());
				builder.setNegativeButton(R.string.Confirm,null);
			}
			builder.show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupondownload);
		// One builder serves every reply. Each show() makes a new dialog with the title, message
		// and button last set.
		builder = new AlertDialog.Builder(this);
		cid = getIntent().getStringExtra("cid");
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("优惠卷");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		txtPhone = (EditText)findViewById(R.id.phonenum);
		autoShowKeyBroad(txtPhone);
		ImageButton btnConfirm = (ImageButton)findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDownload();
				Log.i("优惠券", "...............");
			}
		});
	}
	
	void confirmDownload(){
		// A missing or empty "cid" stops here before any request is sent.
		if(cid == null || cid.equals("")){
			Toast.makeText(this, "优惠券错误",
					Toast.LENGTH_SHORT).show();
			return;
		}
		phonenum = txtPhone.getText().toString().trim();
		// Only the length is checked after trimming, so any 11 characters pass.
		if(phonenum.length() != 11){
			Toast.makeText(this, "手机号码格式不正确",
					Toast.LENGTH_SHORT).show();
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The request runs on a worker thread and hands off to handler, which alone
					// touches views.
					// Each request has a Model of its own, handed to the handler with its message,
					// so a second tap's request cannot overwrite the first one's reply.
					Model mModel = new Model(CouponDownloadActivity.this, networkState);				
					mModel.select(new PostData()
					.add("m", "Coupons")
							.add("a", "insert")
							.add("phonenum", phonenum)
							.add("coupons_id",cid));
					handler.obtainMessage(0, mModel).sendToTarget();					
				}
			}).start();
		}
	}
}
