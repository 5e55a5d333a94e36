/*
 * Shows the tasks of one treasure-hunt activity in a grid and opens a step screen for the chosen
 * task. The activity id and title come from the launching intent. initView requests module "Tasks"
 * six rows at a time and calls init(). The result code returned by the step screen decides whether
 * to call init() again or to open the result page and close this one.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.TreasureAdapter;
import com.common.MyGridActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

/**
 * 寻宝详情页面
 * 
 */
public class TreasureActivity extends MyGridActivity {
	String title;
	String id;
	TextView text_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuTitle.setText("寻宝");
		topMenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		id = intent.getStringExtra("id");
		initView();
		// Called after init(), on the pull-to-refresh view provided by the MyGridActivity base.
		mPullToRefreshView.lock();
	}

	private void initView() {

		text_title = (TextView) findViewById(R.id.activity_treasure_text_title);
		text_title.setText(title);
		postData.add("m", "Tasks");
		postData.add("activity_id", id);
		postData.add("listRows", "6");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		adapter = new TreasureAdapter(this, result);
		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		Intent intent = new Intent(this, ActivityStepActivity.class);
		intent.putExtra("id", result.get(position).get("id").toString());
		intent.putExtra("activity_id", id);
		intent.putExtra("title", result.get(position).get("title").toString());
		intent.putExtra("image", result.get(position).get("image").toString());
		// Request code 1 is sent, but onActivityResult below branches only on resultCode.
		startActivityForResult(intent, 1);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 1 calls init() again. resultCode 2 opens WebActivity with
		// "Activities/result/id/<id>/userid/<uid>" and finishes this screen. Other codes change
		// nothing here.
		if (resultCode == 1) {
			init();
		} else if (resultCode == 2) {
			Intent intent = new Intent(this, WebActivity.class);
			String s = "Activities/result/id/" + id;
			s += "/userid/" + Session.getUserInfo().getUid();
			intent.putExtra("str", s);
			intent.putExtra("title", "寻宝结果");
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public int getContentView() {
		return R.layout.activity_treasure;
	}
}
