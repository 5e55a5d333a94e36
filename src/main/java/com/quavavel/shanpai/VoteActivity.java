/*
 * Lets a user pick one option of a vote and submit it. onCreate fetches the option list on a
 * background thread. The handler, on arg1 0, then builds a ViewPager whose pages each host a grid
 * of up to four options. The vote button reads the option id from the tag of the static
 * preCheckBox and posts a VoteRecord insert on another thread. The handler, on arg1 1, shows
 * either success, which closes the activity, or failure, both with the server's info text.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.VoteAdapter;
import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.PageIndicator;
import com.view.TopMenuHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VoteActivity extends MyActivity {
	
	List<Map<String, Object>> data;
	// 滑动栏
	private ArrayList<View> pageViews;
	private ViewGroup layout;
	private LinearLayout container;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	PageIndicator mIndicator;
	// 布局文件
	private GridView gridview;
	VoteAdapter voteAdapter;
	// controller
	private Intent intent;
	private AlertDialog.Builder builder;
	Model model;
	private String vote_id;
	
	Button btn_vote;
	TextView text_title;
	/**
	 * Static, so it outlives any one instance. Its tag must hold the chosen option id as a String
	 * for the vote button to read.
	 */
	public static CheckBox preCheckBox = null; 
	/**
	 * Page count as last computed by getCount.
	 */
	int page;
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the branch: 0 means the option list is in mModel, and 1 means the vote
			// request in model has returned.
			int type = msg.arg1;
			if (type == 0) {
				data = mModel.getList();
				initViewPager();
			}else if(type == 1){
				builder = new AlertDialog.Builder(VoteActivity.this);
				// Only status 1 counts as success. Any other status shows the failure dialog,
				// whose Confirm button just closes the dialog so the user can choose again.
				if(model.getStatus() == 1){
					builder.setTitle("投票成功");
					builder.setMessage(model.getInfo());
					builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					builder.create().show();
				}else{
					builder.setTitle("投票失败");
					builder.setMessage(model.getInfo());
					builder.setPositiveButton(R.string.Confirm, null);
					builder.create().show();
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		// Clears a selection that a previous instance left in the static field.
		preCheckBox = null;
		
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuTitle.setText("投票");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		Intent intent = getIntent();
		vote_id = intent.getStringExtra("vote_id");
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(intent.getStringExtra("title"));
		
		postData.add("m", "VoteOption").add("a", "ls").add("vote_id", vote_id);
		mModel = new Model(this, Common.netwrokChecking(this));

		new Thread(new Runnable() {
			public void run() {
				mModel.select(postData);
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}).start();
		
		btn_vote = (Button)findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// With nothing selected, the click does nothing.
				if(preCheckBox != null){
					
					final String option_id = (String)preCheckBox.getTag();
					// A separate Model instance keeps the vote result apart from mModel, which
					// still holds the option list.
					model = new Model(VoteActivity.this, networkState);
					new Thread(new Runnable() {
						public void run() {
							// Sends module VoteRecord, action insert, with the vote id, the chosen
							// option and the current user's uid. VoteWebActivity opens this screen
							// only when Session.getUserInfo() is non-null.
							model.select(new PostData().add("m", "VoteRecord").add("a", "insert").add("vote_id", vote_id)
									.add("option_id", option_id).add("userid", Session.getUserInfo().getUid()));
							Message msg = new Message();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}).start();
				}
				
			}});
		
	}
	
	/* 初始化滑动栏 */
	private void initViewPager() {
		container = (LinearLayout) findViewById(R.id.container);
		viewPager = (ViewPager) findViewById(R.id.myViewPager);
		
		inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.page_vote, null));
	
		// The page count comes from data, so this must run after the handler has set data.
		viewPager.setAdapter(new GuidePageAdapter());

		mIndicator = (CirclePageIndicator) findViewById(R.id.pageindicator);
		mIndicator.setViewPager(viewPager);
	}
	
	/* 初始化布局文件 */
	public void init(int pageId) {
		// Relies on layout having just been set by instantiateItem. The position passed to
		// VoteAdapter is the page index.
		gridview = (GridView) layout.findViewById(R.id.gridView1);
		voteAdapter = new VoteAdapter(this.getApplicationContext(), data, pageId);
		gridview.setAdapter(voteAdapter);
		gridview.setOnItemClickListener(new ItemClickListener());
	}
	
	/* 滑动栏适配器 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Rounds up: 8 options give 2 pages, 9 give 9/4+1 = 3, and 0 give 0.
			if(data.size()%4==0){
				page = data.size()/4;
			}else{
				page = data.size()/4+1;
			}
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}
		@Override
		public void startUpdate(View arg0) {
		}
		@Override
		public Object instantiateItem(View container, final int position) {
			LayoutInflater inflate = getLayoutInflater();
			// Each page gets a freshly inflated layout, stored in the shared field so that init
			// can find this page's grid.
			layout = (ViewGroup) inflate.inflate(R.layout.page_vote, null);
			init(position);
			((ViewPager) container).addView(layout);
			return layout;
		}
		@Override
		public void finishUpdate(View arg0) {
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no state across recreation.
			return null;
		}
	}

	/* GridView的监听 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d("nimei", "选中"+position);
			// Marks the tapped cell's checkbox as checked. The position is only logged.
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBoxItems);

			checkbox.setChecked(true);

		}
	}

}
