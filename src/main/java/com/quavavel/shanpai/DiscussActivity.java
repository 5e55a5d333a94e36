/*
 * Shows a topic page: a slide pager, the topic title and description, and a list of its comments.
 * Two worker threads start in onCreate, one for the slides and one for the title. Each fills its
 * own Model and then posts to its own handler, which reads that Model on the main thread. The
 * comment list comes from MyListActivity, driven by postData, mModel and the adapter. The right
 * button opens DiscussEditActivity for a result, and a result code of 1 reruns init.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.AdViewPagerAdapter;
import com.quavavel.shanpai.adapter.DiscussAdapter;
import com.beans.PostData;
import com.common.Common;
import com.common.MyListActivity;
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.PageIndicator;
import com.valsarel.SingerViewPager;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;

public class DiscussActivity extends MyListActivity {

	String id;
	String content;
	LinearLayout linearlayout;
	
	Model adModel;
	private AdViewPagerAdapter viewPagerAdapter;
	private SingerViewPager advertisement;
	List<Map<String, Object>> data;
	/**
	 * Runs only after adModel.select has returned on the worker, so adModel's list is complete
	 * when it is read here.
	 */
	Handler adHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = adModel.getList();
			viewPagerAdapter = new AdViewPagerAdapter(
					DiscussActivity.this, data);
			advertisement = (SingerViewPager) findViewById(R.id.viewpager);
			advertisement.setAdapter(viewPagerAdapter);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			// The indicator is attached after the pager already has its adapter, so it follows the
			// pager's pages.
			mIndicator.setViewPager(advertisement);

		}
	};
	
	
	PageIndicator mIndicator;
	
	TextView title;
	TextView description;
	Model titleModel;
	/**
	 * Fills the header only when the request reports status 1. Any other status leaves the two
	 * text views as they are.
	 */
	Handler titleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("ShanPai", "model status:" + titleModel.getStatus());
			if(titleModel.getStatus() == 1){
				List<Map<String, Object>> data = titleModel.getList();
				// Only the first row of the returned list is used, for both the name and the
				// description.
				title.setText(data.get(0).get("name").toString());
				description.setText(data.get(0).get("description").toString());
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		linearlayout = (LinearLayout) findViewById(R.id.activity_discuss_linearlayout);
		this.id = this.getIntent().getStringExtra("id");
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("话题");
		topMenu.topMenuLeft
		.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setText("评论");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						DiscussActivity.this,
						DiscussEditActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, 1);	
				
			}
		});
		// Without a network the slide area is hidden, so no empty pager is shown.
		if(!networkState){
			linearlayout.setVisibility(View.GONE);
		}else {
			linearlayout.setVisibility(View.VISIBLE);
		}
				
		// This Model takes a fresh network check, while the other two Models use the inherited
		// networkState.
		adModel = new Model(DiscussActivity.this,Common.netwrokChecking(DiscussActivity.this));
		 new Thread(new Runnable() {
			 
				@Override  
		        public void run() { 	
					adModel.select(new PostData().add("m", "Topic").add("a", "getSlides").add("auto_id", id));
					adHandler.sendEmptyMessage(0);	
				}
		 }).start();
		 
		 title = (TextView) findViewById(R.id.activity_interactive_title);
		 description = (TextView) findViewById(R.id.activity_interactive_description);
		 titleModel = new Model(DiscussActivity.this,networkState);
		 new Thread(new Runnable() {
			 
				@Override  
		        public void run() { 	
					titleModel.select(new PostData().add("m", "Topic").add("a", "ls").add("id", id));
					// The message is sent after select returns, so the handler reads titleModel
					// only once the reply is stored.
					titleHandler.sendEmptyMessage(0);	
				}
		 }).start();

		// These parameters go into the base class's shared postData, so the list request asks for
		// Comment rows of this item, 10 rows at a time.
		this.postData.add("m", "Comment").add("item_id",this.id);
		this.postData.add("listRows","10");
		mModel = new Model(this,networkState);
		// The activity observes mModel, so list replies come back through its observer callback
		// instead of through a handler.
		mModel.addObserver(this);
		adapter = new DiscussAdapter(this,result);
		
		init();		
	}
	
	/**
	 * Taps on comment rows are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	/**
	 * The base class inflates this layout, so the views looked up in onCreate come from it.
	 */
	@Override
	public int getContentView() {
		return R.layout.activity_discuss;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DiscussEditActivity returns 1 only after a comment was posted successfully. isMore is
		// cleared and init runs again to load the list anew.
		if(resultCode == 1){
			isMore = false;
			init();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
