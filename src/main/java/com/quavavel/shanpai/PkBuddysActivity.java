/*
 * Lets the user pick a PK opponent from two server lists, switched by the header tabs. The "关注"
 * tab loads followed users (Buddys/getMyFollow) and "最近" loads recent players (Fist/near), ten
 * rows per request. Picking a row, or receiving a member back from the search screen, returns that
 * Member in the "member" extra with result code 100 and finishes.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.PkBuddysAdapter;
import com.beans.Member;
import com.common.Common;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TaskTopMenuHeader;

/**
 * PK用户的选择，从关注或最近的用户中选择对手
 */
public class PkBuddysActivity extends MyListActivity {
	TaskTopMenuHeader topMenu;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topMenu = new TaskTopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topCenterLeft.setOnClickListener(onClick());
		topMenu.topCenterLeft.setText("关注");
		topMenu.topCenterRight.setOnClickListener(onClick());
		topMenu.topCenterRight.setText("最近");
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight
				.setBackgroundResource(R.drawable.btn_search_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PkBuddysActivity.this,
						SearchMainActivity.class), 1);
			}
		});

		// Highlights the follow tab to match the initial query set just below.
		viewChange(0);

		postData.add("m", "Buddys").add("a", "getMyFollow");
		postData.add("listRows", "10");

		mModel = new Model(PkBuddysActivity.this, networkState);
		mModel.addObserver(this);
		// 初始化自定义适配器
		adapter = new PkBuddysAdapter(PkBuddysActivity.this, result);
		// 加载数据
		this.init();
	}

	private View.OnClickListener onClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab taps do nothing when not logged in. postData is cleared and refilled so no
				// parameter from the other tab is carried over.
				if (Session.isLogin()) {
					postData.clear();
					switch (v.getId()) {
					// 关注
					case R.id.top_center_left:
						postData.add("m", "Buddys").add("a", "getMyFollow");
						postData.add("listRows", "10");
						viewChange(0);
						break;
					// 最近
					case R.id.top_center_right:
						postData.add("m", "Fist").add("a", "near");
						postData.add("listRows", "10");
						viewChange(1);
						break;
					default:
						break;
					}
					//清空结果集
					result.clear();
					//再次发起请求加载数据
					PkBuddysActivity.this.init();

				}
			}
		};
	}

	/**
	 * Flag 0 gives the left tab the selected (_s) drawable and the right the normal (_n) one; any
	 * other flag swaps them.
	 */
	private void viewChange(int flag) {
		if (flag == 0) {
			topMenu.topCenterLeft.setBackgroundResource(R.drawable.btn_hot_s);
			topMenu.topCenterRight.setBackgroundResource(R.drawable.btn_join_n);
		} else {
			topMenu.topCenterLeft.setBackgroundResource(R.drawable.btn_hot_n);
			topMenu.topCenterRight.setBackgroundResource(R.drawable.btn_join_s);
		}
	}

	/**
	 * 选择好友并返回
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 回传好友数据
		Intent intent = new Intent();
		// The clicked row map becomes a Member bean through Common.MapToBean before being put in
		// the result.
		Member member = Common.MapToBean(result.get(position),
				Member.class);
		intent.putExtra("member", member);
		setResult(100, intent);
		finish();
	}

	// 接收返回的好友
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is relayed. requestCode is not checked, so any screen started from
		// here that returns 100 with a member is passed back to the caller.
		if (resultCode == 100) {
			// 回传好友数据
			Intent intent = new Intent();
			Member member = (Member) data.getSerializableExtra("member");
			intent.putExtra("member", member);
			setResult(100, intent);
			finish();
		}
	}

	@Override
	public int getContentView() {
		return R.layout.pkbuddys_activity;
	}
}
