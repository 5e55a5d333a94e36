/*
 * Shows the user's exchange records as a paged list and opens an item's detail page in WebActivity
 * when a row is tapped. onCreate fills the inherited postData with module StoreExchange, action
 * myls and 10 rows per page. It then creates a Model observed by this activity, binds
 * ExchangeListAdapter to result and calls init.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.ExchangeListAdapter;
import com.common.MyListActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class ExchangeListActivity extends MyListActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        TopMenuHeader topMenu =new TopMenuHeader(this.getWindow().getDecorView());
        topMenu.topMenuTitle.setText("兑换记录");
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector); 
        topMenu.topMenuLeft.setOnClickListener(back());      
      
        postData.add("m", "StoreExchange");
        postData.add("a", "myls");
        postData.add("listRows", "10");
    	
        mModel=new Model(this,networkState);
    	mModel.addObserver(this);
    	
    	adapter = new ExchangeListAdapter(this,result);
    	this.init();
    	
    }
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(this,WebActivity.class);
		// position indexes result directly. The row's id builds the Store/show path that
		// WebActivity receives as "str".
		String str="Store/show/id/"+result.get(position).get("id").toString();
    	intent.putExtra("str", str);intent.putExtra("title", "物品详情");
    	startActivity(intent);
	}
	@Override
	public int getContentView() {	
		return R.layout.activity_exchangelist;
	}
}
