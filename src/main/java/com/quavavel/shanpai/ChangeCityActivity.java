/*
 * Lets the user pick a new city from a letter-indexed list loaded from the "City" module and,
 * after a warning dialog, posts the change to the "Member" module's "city" action. setData turns
 * each server row into a map of sort_key, name and id in the inherited lists, which the adapter
 * and onItemClick read. The chosen id waits in city_id until the confirm button runs change().
 * change() calls the model on a worker thread and then signals handler, which dismisses the
 * progress dialog and reports the result on the main thread. One AlertDialog.Builder is reused for
 * every dialog.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.ChangeCityAdapter;
import com.beans.PostData;
import com.common.Common;
import com.common.MyLetterListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeCityActivity extends MyLetterListActivity {
	Model changeModel;
	TopMenuHeader topMenu;
	private android.app.AlertDialog.Builder builder;
	String city_id;
	private ProgressDialog changProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		initView();
	}
	
	private void initView(){
		builder=new AlertDialog.Builder(this);
		
		topMenu=new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("切换城市");
		
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		super.postData.add("m", "City");
		mModel=new Model(this, super.networkState);
		mModel.addObserver(this);
		
		adapter=new ChangeCityAdapter(this, super.lists, super.listView);
		mPullToRefreshView.lock();
		init();
	}
	
	@Override
	public void setData(List<Map<String, Object>> result)
	{
		Log.d("nimei", "list.size()="+result.size());
		// Clearing first makes each call replace the list rather than add to it. A row missing
		// firstletter, cat_name or cat_id throws on toString().
		super.lists.clear();
		for (int i = 0; i < result.size(); i++)
		{
			// map and namePY are inherited fields reassigned per row. A new HashMap each time
			// keeps the rows from sharing one map.
			map=new HashMap<>();
			namePY=result.get(i).get("firstletter").toString();
			Log.d("nimei", "namePY="+namePY);
			map.put("sort_key", namePY);
			map.put("name", result.get(i).get("cat_name").toString());
			map.put("id", result.get(i).get("cat_id").toString());
			super.lists.add(map);
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_changecity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,View view, int position, long id)
	{
		// Stores the row's id in a field because change() reads it later from the worker thread.
		city_id=this.lists.get(position).get("id");
		Log.d("nimei", "城市id="+city_id);
		builder.setTitle("温馨提示");
		builder.setMessage("亲，如果您想切换到其他城市，您在当前城市的奖金池的金豆会被清零的哦。您可以先收了金豆再来切换城市，或者继续留在当前城市。");
		builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				change();
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}
	
	private void change(){
		changProgressDialog=new ProgressDialog(this);
		changProgressDialog.setMessage("数据处理中..");
		changProgressDialog.show();
		changeModel=new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Runs off the main thread. Message 0 is sent only after select returns, so
				// handler sees the finished status and info.
				changeModel.select(new PostData().add("m", "Member").add("a", "city").add("userid", Session.getUserInfo().getUid()).add("cityid", city_id));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg)
		{
			if (changProgressDialog.isShowing()) {
				changProgressDialog.dismiss();
			}
			Log.d("ShanPai", "model status:" +changeModel.getStatus());
			// Status 1 counts as success: the server's info text is shown, and confirming closes
			// the activity. Any other status shows the info under a failure title.
			if (changeModel.getStatus()==1) {
				builder.setTitle("温馨提示");
				builder.setMessage(changeModel.getInfo());
				// The positive button must be reset here because the shared builder still holds
				// the earlier listener that calls change().
				builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						finish();
					}
				});
				builder.create().show();
			}else {
				builder.setTitle("切换城市失败");
				builder.setMessage(changeModel.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
				builder.create().show();
			}
		};
	};
}
