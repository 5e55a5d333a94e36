/*
 * Shows the user's gold-bean log as a list, ten rows per request. onCreate sets the request
 * parameters on postData, makes this activity observe a new Model, binds a WinningListAdapter to
 * the shared result list and only then calls init().
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.view.View;

import com.quavavel.shanpai.adapter.WinningListAdapter;
import com.common.MyListActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class WinningListActivity extends MyListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuHeader topmenu = new TopMenuHeader(getWindow().getDecorView());
		topmenu.topMenuTitle.setText("金豆记录");
		topmenu.topMenuRight.setVisibility(View.GONE);
		topmenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topmenu.topMenuLeft.setOnClickListener(back());

		postData.add("m", "CreditsLog");
		postData.add("a", "ls");
		postData.add("listRows", "10");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		adapter = new WinningListAdapter(this, result);
		init();
	}

	@Override
	public int getContentView() {
		return R.layout.activity_winninglist;
	}

}
