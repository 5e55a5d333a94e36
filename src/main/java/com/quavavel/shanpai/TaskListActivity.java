/*
 * Lists tasks under two tabs, hot and joined, and opens the matching screen for a tapped row.
 * initView fills postData, creates mModel with this class as observer, sets the adapter over
 * result, and then calls init() from the MyListActivity base. A tab click from a logged-in user
 * replaces the request parameters, clears result and calls init() again. A row tap reads auto_id
 * and module from the row map, and module picks the target activity and its extras.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.TaskListAdapter;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TaskTopMenuHeader;

public class TaskListActivity extends MyListActivity {
	TaskTopMenuHeader topMenu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	public void initView() {
		topMenu = new TaskTopMenuHeader(getWindow().getDecorView());	
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());	 
		
		topMenu.topCenterLeft.setOnClickListener(onClick()); 
		topMenu.topCenterLeft.setText("热门");
		topMenu.topCenterRight.setOnClickListener(onClick()); 
		topMenu.topCenterRight.setText("参与");
		topMenu.topMenuRight.setVisibility(View.GONE);
		//默认的时候是热门活动
		viewChange(0);
		// The initial parameters match the hot tab, so the first request agrees with viewChange(0)
		// above.
		postData.add("m", "Ad").add("userid", Session.getUserInfo().getUid());
		postData.add("listRows", "10");
		mModel=new Model(this,networkState);
		mModel.addObserver(this);
		adapter = new TaskListAdapter(this,result);
		init();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
		startActivity(position);
	}
	/**
	 * flag 0 marks the hot tab as selected (btn_hot_s, btn_join_n). Any other value marks the
	 * joined tab.
	 */
	private void viewChange(int flag){
		if(flag==0){
			topMenu.topCenterLeft.setBackgroundResource(R.drawable.btn_hot_s);
			topMenu.topCenterRight.setBackgroundResource(R.drawable.btn_join_n);
		}else{
			topMenu.topCenterLeft.setBackgroundResource(R.drawable.btn_hot_n);
			topMenu.topCenterRight.setBackgroundResource(R.drawable.btn_join_s);
		}
	}
	@Override
	public int getContentView() {
		return R.layout.activity_tasklist;
	}
	private View.OnClickListener onClick(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no user is logged in, the click does nothing: neither the tab look nor the
				// list changes.
				if(Session.isLogin()){
				// Clearing first makes each tab's parameters replace the previous ones instead of
				// adding to them.
				postData.clear();
				switch (v.getId()) {
				//点击热门
				case R.id.top_center_left:
					postData.add("m", "Ad").add("userid", Session.getUserInfo().getUid());
					postData.add("listRows", "10");
					viewChange(0);
					break;
                //点击参与
				case R.id.top_center_right:
					postData.add("m", "TasksRecord").add("do", "partake").add("userid", Session.getUserInfo().getUid());
					postData.add("listRows", "10");
					viewChange(1);
					break;
				default:
					break;
				}
				// result is emptied before init(), so the previous tab's rows are not kept.
				result.clear();
				init();
				}
			}

		};
	}
	private void startActivity(int position){
		Intent intent = null;  
		/**
		 * module    模块
		 */
        String id = result.get(position).get("auto_id").toString();
        String module = result.get(position).get("module").toString();
        Log.d("nimei", "模块="+module+"   id="+id);
        
		// The checks are separate ifs, but the module strings all differ, so at most one matches.
		// Puzzle and GuessPic both go to TaskGameWebActivity, which tells them apart by the module
		// extra.
		if ("Vote".equals(module)) {// 投票
			intent = new Intent(this, VoteWebActivity.class);
			intent.putExtra("vid", id);
			intent.putExtra("title", result.get(position).get("title").toString());
		}

		if ("TestPaper".equals(module)) {// AnswerActivity
			intent = new Intent(this, AnswerActivity.class);
			intent.putExtra("id", id);
		}

		if ("Questionnaire".equals(module)) {// QuestionnaireActivity
			intent = new Intent(this, QuestionnaireActivity.class);
			intent.putExtra("id", id);
		}

		if ("ScratchCard".equals(module)) {// ScratchActivity
			intent = new Intent(this, ScratchActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("scrathcard_money", result.get(position).get("scrathcard_money").toString());
		}

		if ("Topic".equals(module)) {// DiscussActivity
			intent = new Intent(this, DiscussActivity.class);
			intent.putExtra("id", id);
		}

		if ("Signin".equals(module)) {// SigninActivity
			intent = new Intent(this, SigninActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("signin_number", result.get(position).get("number").toString());
			intent.putExtra("title", result.get(position).get("title").toString());
		}

		if ("Information".equals(module)) {// WebActivity
			intent = new Intent(this, WebActivity.class);
			String infoUrl = "Information/show/id/" + id;
			intent.putExtra("str", infoUrl);
			intent.putExtra("title", "资讯详情");
		}

		if ("Activities".equals(module)) {// TreasureWebActivity
			intent = new Intent(this, TreasureWebActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", result.get(position).get("title").toString());
			intent.putExtra("finished", result.get(position).get("finished").toString());
		}
		if ("Puzzle".equals(module)) {// 拼图
			intent = new Intent(this, TaskGameWebActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", result.get(position).get("title").toString());
			intent.putExtra("module", module);
		}
		if("GuessPic".equals(module)){//猜图
			intent = new Intent(this, TaskGameWebActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", result.get(position).get("title").toString());
			intent.putExtra("module", module);
		}
		// An unknown module leaves intent null, so the tap is ignored.
		if(intent!=null){
			startActivity(intent); 
		}
	}
}
