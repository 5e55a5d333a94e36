/*
 * Shows the current user's dynamic list. onCreate sets a back-only header, fills the inherited
 * postData with the MemberDynamic ls request for the session user's id, and creates an observed
 * Model and a MemberDynamicAdapter before calling the inherited init.
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.view.View;

import com.quavavel.shanpai.adapter.MemberDynamicAdapter;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class MovingActivity extends MyListActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		TopMenuHeader topMenuHeader = new TopMenuHeader(getWindow().getDecorView());
		topMenuHeader.topMenuTitle.setText("动态");
		topMenuHeader.topMenuRight.setVisibility(View.GONE);
		topMenuHeader.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenuHeader.topMenuLeft.setOnClickListener(back());
		
		postData.add("m", "MemberDynamic");
		postData.add("a", "ls");
		// Session.getUserInfo must already hold a user here; the uid is read once, when the screen
		// is created.
		postData.add("userid", Session.getUserInfo().getUid());
		mModel = new Model(this,networkState);
		mModel.addObserver(this);
		
		adapter = new MemberDynamicAdapter(this, result);
		
		init();

	}
	

	@Override
	public int getContentView() {
		return R.layout.activity_moving;
	}

}
