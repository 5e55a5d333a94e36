/*
 * Shows the system message list. onCreate fills postData with m=Pmsgs, 10 rows, type System and
 * the receiving user id, then creates the model and the adapter before calling init. Taps on list
 * items are ignored.
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quavavel.shanpai.adapter.InformatiomAdapter;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class InformationSystemActivity extends MyListActivity {
	LinearLayout layout_pmsgs;
	LinearLayout layout_gmsgs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("系统消息");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		postData.add("m", "Pmsgs");
		postData.add("listRows", "10");
		postData.add("type", "System");
		// When no one is logged in, recvuid is "0". The request can still be built, and init below
		// runs either way.
		if(Session.isLogin())
			postData.add("recvuid", Session.getUserInfo().getUid());
		else
			postData.add("recvuid","0");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		
		adapter = new InformatiomAdapter(this, result);
		
		layout_pmsgs = (LinearLayout) findViewById(R.id.activity_info_layout_pmsgs);
		layout_gmsgs = (LinearLayout) findViewById(R.id.activity_info_layout_gmsgs);
		layout_pmsgs.setVisibility(View.GONE);
		layout_gmsgs.setVisibility(View.GONE);
		
		// Called last, after postData, mModel and adapter are all set.
		init();
		
	}

	@Override
	public int getContentView() {
		return R.layout.activity_information;
	}

	/**
	 * Left empty, so a tap on a system message does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
