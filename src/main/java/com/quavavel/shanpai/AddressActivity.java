/*
 * Edits the user's delivery address. onCreate loads the saved address, and the header's save
 * button posts the trimmed fields. Both go through request, which shows a progress dialog, creates
 * a new Model, runs its select on a new thread, then sends handler the what code. handleMessage
 * fills the fields for code 0, or for code 1 toasts the server's info and finishes on status 1.
 * Each request replaces model, so handleMessage reads whichever request started last.
 */
package com.quavavel.shanpai;

import android.app.ProgressDialog;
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

import java.util.Map;

/**
 * 收货地址：读取并保存姓名、电话、邮编、地址
 */
public class AddressActivity extends MyActivity {
	private EditText edt_name, edt_phone, edt_postcode, edt_address;
	private ProgressDialog progressDialog;
	private Model model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("收货地址");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setText("保存");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are trimmed, so input containing only whitespace becomes an empty
				// string.
				request(new PostData().add("m", "Member").add("a", "saveAddress")
						.add("userid", Session.getUserInfo().getUid())
						.add("name", edt_name.getText().toString().trim())
						.add("phone", edt_phone.getText().toString().trim())
						.add("postcode", edt_postcode.getText().toString().trim())
						.add("address", edt_address.getText().toString().trim()), 1);
			}
		});

		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_postcode = (EditText) findViewById(R.id.edt_postcode);
		edt_address = (EditText) findViewById(R.id.edt_address);
		// This runs after the EditTexts are looked up because the load's result is written into
		// them.
		request(new PostData().add("m", "Member").add("a", "address").add("userid", Session.getUserInfo().getUid()), 0);
	}

	/** what 0：读取地址，1：保存地址 */
	private void request(final PostData data, final int what) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后..");
		progressDialog.show();
		// Network state is checked once per request and passed to the new Model.
		model = new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable() {
			public void run() {
				model.select(data);
				handler.sendEmptyMessage(what);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (msg.what == 0) {
				// Fields are filled from the first row only, and only when status is 1 and the
				// list is non-empty; otherwise they keep whatever they already hold.
				if (model.getStatus() == 1 && model.getList().size() > 0) {
					Map<String, Object> row = model.getList().get(0);
					// Each of the four keys must be present and non-null in the row, or toString()
					// throws.
					edt_name.setText(row.get("name").toString());
					edt_phone.setText(row.get("phone").toString());
					edt_postcode.setText(row.get("postcode").toString());
					edt_address.setText(row.get("address").toString());
				}
			} else {
				Toast.makeText(AddressActivity.this, model.getInfo(), Toast.LENGTH_LONG).show();
				// On failure the screen stays open with the entered values, so the user can try
				// again.
				if (model.getStatus() == 1)
					finish();
			}
		}
	};
}
