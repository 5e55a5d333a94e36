/*
 * Shows the store item list through the list support inherited from MyListActivity, requesting
 * rows with m=Store in pages of listRows=10, and opens WebMallActivity for the row the user taps.
 * The detail screen gets a fixed title, a relative path built from the row's id, and that id again
 * as store_id.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.MallAdapter;
import com.common.MyListActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class MallActivity extends MyListActivity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * initialize MallActivity
	 */
	public void initView() {
		// The header gets this screen's title and a left button that closes the screen through
		// back(); the right button is removed from layout.
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("积分商城");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		// The request parameters, the observed Model and the adapter over the shared result list
		// are all set before init() is called.
		postData.add("m", "Store");
		postData.add("listRows", "10");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		adapter = new MallAdapter(this, result);
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WebMallActivity.class);
        intent.putExtra("title", "详情");
        // The path is built from the tapped row's id, so id 7 gives "Store/show/id/7"; the same id
        // is sent separately as store_id.
        String url = "Store/show/id/" + result.get(position).get("id").toString();
        String store_id = result.get(position).get("id").toString();
        intent.putExtra("store_id", store_id);
        intent.putExtra("str", url);
        startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_mall;
	}

}
