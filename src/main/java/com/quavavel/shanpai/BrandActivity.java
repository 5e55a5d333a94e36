/*
 * Shows a paged list of brands fetched through a Model from the "Brand" module, ten rows per
 * request and tied to the current session user's id, and opens a WebActivity for the tapped brand.
 * The request parameters, the model with this activity as observer, and the adapter over result
 * are all set in onCreate before init() runs. Item taps read the same row maps in result that the
 * adapter displays.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.BrandAdapter;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class BrandActivity extends MyListActivity
{


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TopMenuHeader tbh = new TopMenuHeader(getWindow().getDecorView());
		tbh.topMenuTitle.setText("品牌");
		
		
		tbh.topMenuRight.setVisibility(View.GONE);
		tbh.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		tbh.topMenuLeft.setOnClickListener(back());
		
		postData.add("m", "Brand");
		postData.add("listRows", "10").add("userid", Session.getUserInfo().getUid());
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		
		adapter=new BrandAdapter(this, result);
		init();
	}

	
	@Override
	public int getContentView()
	{
		return R.layout.activity_brand;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		
		String type=result.get(position).get("jump_url").toString();
		Log.d("nimei", "type="+type);
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra("title", "详情");
		// Builds a relative path such as Brand/show/id/7/userid/42 from the row's id and the
		// session user id, and WebActivity receives it under the "str" extra.
		String url="Brand/show/id/"+result.get(position).get("id").toString()+"/userid/"+Session.getUserInfo().getUid();
		intent.putExtra("str", url);
		startActivity(intent);
		
	}

}
