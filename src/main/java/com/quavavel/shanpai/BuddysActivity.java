/*
 * Lists either the user's follows or followers from the "Buddys" module, choosing by the "a"
 * intent extra, and opens a member's dynamic feed on tap. The same action string picks the header
 * setup and is sent as the request's "a" parameter. Only the follow view shows a search button,
 * which opens SearchMainActivity with type "MyFollow". onRestart empties result and calls init()
 * again, so returning to this screen reloads the list.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.BuddysAdapter;
import com.beans.Member;
import com.common.Common;
import com.common.MyListActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class BuddysActivity extends MyListActivity {


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TopMenuHeader tbh=new TopMenuHeader(getWindow().getDecorView());
		
		action=getIntent().getStringExtra("a");
		// Any action other than exactly "getMyFollow", including a missing extra, falls through to
		// the followers branch.
		if(action!=null&&action.equals("getMyFollow"))
		{
			Log.d("nimei", "我的关注");
			title="我的关注";
			tbh.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
			tbh.topMenuLeft.setOnClickListener(back());
			tbh.topMenuRight.setVisibility(View.VISIBLE);
			tbh.topMenuRight.setBackgroundResource(R.drawable.btn_search_selector);
			tbh.topMenuRight.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent=new Intent(BuddysActivity.this,SearchMainActivity.class);
					intent.putExtra("type", "MyFollow");
					startActivity(intent);
				}
			});
		}
		else
		{
			Log.d("nimei", "我的粉丝");
			title="我的粉丝";
			tbh.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
			tbh.topMenuLeft.setOnClickListener(back());
			tbh.topMenuRight.setVisibility(View.GONE);
		}
		tbh.topMenuTitle.setText(title);
		tbh.topMenuLeft.setVisibility(View.VISIBLE);
		tbh.topMenuLeft.setOnClickListener(back());
		postData.add("m", "Buddys").add("a", action);
		postData.add("listRows", "10");
		mModel=new Model(this, networkState);
		mModel.addObserver(this);
		adapter=new BuddysAdapter(this, result);
		init();
	}

	@Override
	public int getContentView()
	{
		return R.layout.buddys_activity;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// Hides the tapped row's new-dynamic counter at once; findViewById returns null when the
		// row has no such view, hence the check.
		View newCount=view.findViewById(R.id.newDynamicCount);
		if(newCount!=null)
			newCount.setVisibility(View.INVISIBLE);
		
		
		Intent intent=new Intent(this,MemberDynamicActivity.class);
		// Converts the row map into a Member bean so it can travel as an intent extra to
		// MemberDynamicActivity.
		Member m=Common.MapToBean(result.get(position), Member.class);
		Log.d("nimei", "username="+m.getNickname());
		intent.putExtra("member", m);
		startActivity(intent);
		
	}
	
	

	
	String title="";
	String action;
	
	@Override
	public void onRestart() {
		// Empties the list shared with the adapter before init() fetches it again.
		result.clear();
		init();
		super.onRestart();
	}
	
	
}
