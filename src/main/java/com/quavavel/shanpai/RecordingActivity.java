/*
 * Lists the photos the user has uploaded as a paged list. The request asks the Advert module for
 * myls with the session uid. mModel reports back to this activity as an observer, and init from
 * MyListActivity drives the loading into result, which RecordingAdapter displays.
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.view.View;

import com.quavavel.shanpai.adapter.RecordingAdapter;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

/**
 * 闪拍记录：我上传过的闪拍照片
 */
public class RecordingActivity extends MyListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuHeader topmenu = new TopMenuHeader(getWindow().getDecorView());
		topmenu.topMenuTitle.setText("闪拍记录");
		topmenu.topMenuRight.setVisibility(View.GONE);
		topmenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topmenu.topMenuLeft.setOnClickListener(back());

		postData.add("m", "Advert").add("a", "myls").add("userid", Session.getUserInfo().getUid());
		// listRows sets the page size, so each request asks for 10 rows.
		postData.add("listRows", "10");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		adapter = new RecordingAdapter(this, result);
		init();
	}

	@Override
	public int getContentView() {
		return R.layout.activity_recording;
	}
}
