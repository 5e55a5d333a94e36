/*
 * Lists the user's fans through the list handling inherited from MyListActivity, with the server
 * action taken from the launching intent's "a" extra. onCreate sets module Buddys and 10 rows per
 * page, observes a new Model and binds FansAdapter to result before calling init.
 */
package com.quavavel.shanpai;

import android.os.Bundle;
import android.view.View;

import com.quavavel.shanpai.adapter.FansAdapter;
import com.common.MyListActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class FansActivity extends MyListActivity{
	String action;
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        action = this.getIntent().getStringExtra("a");
        
        TopMenuHeader topMenu =new TopMenuHeader(this.getWindow().getDecorView());
        topMenu.topMenuTitle.setText("我的粉丝");
        topMenu.topMenuLeft.setVisibility(View.VISIBLE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());
        topMenu.topMenuRight.setVisibility(View.GONE);
        
        
        postData.add("m","Buddys").add("a", action);
        postData.add("listRows", "10");
        
        mModel=new Model(this,networkState);
    	mModel.addObserver(this);
    	
    	adapter = new FansAdapter(this,result);
    	this.init();
    	
    }
	@Override
	public int getContentView() {
		
		return R.layout.fans_activity;  
	}
	
	@Override
	 public void onRestart(){
		// On returning to this screen, result is emptied before init runs again, so the rows shown
		// before leaving are dropped.
		result.clear();
		this.init();
		super.onRestart();
	}
}
