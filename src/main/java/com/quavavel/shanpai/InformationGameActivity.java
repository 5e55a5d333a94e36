/*
 * Lists the user's game messages and, when a row whose code is not "4" is tapped, asks the server
 * which screen that challenge should open next. pk creates pkBuilder, pkProgressDialog and
 * pkModel, shows the progress dialog, and runs pkModel.select on a worker thread. That thread then
 * sends an empty message to handler, which reads those same fields on the activity's thread.
 * Handler uses the first row of pkModel.getList(): code "2" opens the reply screen for the module,
 * and code "3" opens WebActivity with a result path. Any status other than 1 shows
 * pkModel.getInfo() in an alert.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quavavel.shanpai.adapter.InformatiomAdapter;
import com.quavavel.shanpai.adapter.PKAdapter;
import com.beans.PostData;
import com.common.Common;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;

public class InformationGameActivity extends MyListActivity {
	LinearLayout layout_pmsgs;
	LinearLayout layout_gmsgs;
	private AlertDialog.Builder pkBuilder;
	private ProgressDialog pkProgressDialog;
	private Model pkModel;
	
	/**
	 * Created as a field, so it is bound to the activity thread's Looper. It can touch views even
	 * though the message comes from pk's worker thread. The message's what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog may already be gone, for example after being cancelled, so it is only
			// dismissed while it is still showing.
			if(pkProgressDialog.isShowing()){
				pkProgressDialog.dismiss();
			}
			Log.d("ShanPai", "model status:" + pkModel.getStatus());
			// Status 1 is the only success case, and only the first row of the list is read. A
			// code other than "2" or "3" in that row opens nothing.
			if(pkModel.getStatus() == 1){
				List<Map<String, Object>> data = pkModel.getList();
				String code = data.get(0).get("code").toString();
				Log.d("nimei", "code=" + code);
				String pk_id = data.get(0).get("pk_id").toString();
				String module = data.get(0).get("module").toString();
				Log.d("nimei", "pk_id=" + pk_id);
				Log.d("nimei", "module=" + module);
				
				//pk
				if("2".equals(code)){
					Log.d("nimei", "跳转接招");
					String userid = data.get(0).get("userid").toString();
					String avatar = data.get(0).get("avatar").toString();
					String nickname = data.get(0).get("nickname").toString();
					Intent intent = null;
					// The three module names map to three reply screens through separate if
					// checks. Module is one string, so at most one of them matches.
					if("Fist".equals(module)){
						intent = new Intent(InformationGameActivity.this, GuessingReplyActivity.class);
					}
					if("GuessPic".equals(module)){
						intent = new Intent(InformationGameActivity.this, GuessPicReplyActivity.class);
					}
					if("Puzzle".equals(module)){
						intent = new Intent(InformationGameActivity.this, PuzzleReplyActivity.class);
					}
					// The challenge id goes under the "fist_id" key whatever the module is.
					intent.putExtra("fist_id", pk_id);
					intent.putExtra("userid", userid);
					intent.putExtra("avatar", avatar);
					intent.putExtra("nickname", nickname);
					startActivity(intent);
				}
				if("3".equals(code)){
					Log.d("nimei", "跳转结果");
					Intent intent = new Intent(InformationGameActivity.this, WebActivity.class);
					// Example: pk_id 12, module Puzzle and uid 7 give
					// "PKMessage/jump/id/12/module/Puzzle/userid/7". This relative path is passed
					// as "str", while the invite screens pass a full address as "url".
					String str = "PKMessage/jump/id/" + pk_id + "/module/" + module + "/userid/" + Session.getUserInfo().getUid();
					intent.putExtra("str", str);
					intent.putExtra("module", module);
					intent.putExtra("title", "结果");
					startActivity(intent);
				}
			}else{
				pkBuilder.setTitle("温馨提示");
				pkBuilder.setMessage(pkModel.getInfo());
				pkBuilder.setPositiveButton(R.string.Confirm, null);
				pkBuilder.create().show();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("游戏消息");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		// Request parameters for the message list. userid is added only for a logged-in session.
		postData.add("m", "GameMsg");
		if(Session.isLogin())
			postData.add("userid", Session.getUserInfo().getUid());
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		
		adapter = new PKAdapter(this, result);
		adapter = new InformatiomAdapter(this, result);
		// Unlike the system message screen, init runs only for a logged-in user.
		if(Session.isLogin()){
			init();
		}
		
		layout_pmsgs = (LinearLayout) findViewById(R.id.activity_info_layout_pmsgs);
		layout_gmsgs = (LinearLayout) findViewById(R.id.activity_info_layout_gmsgs);
		layout_pmsgs.setVisibility(View.GONE);
		layout_gmsgs.setVisibility(View.GONE);
		
	}

	@Override
	public int getContentView() {
		return R.layout.activity_information;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the tapped row from result. Each value is turned into a string with toString, so
		// all three keys must be present.
		String code = result.get(position).get("code").toString();
		String pk_id = result.get(position).get("pk_id").toString();
		String module = result.get(position).get("module").toString();
		
		Log.d("nimei", "code=" + code);
		Log.d("nimei", "pk_id=" + pk_id);
		Log.d("nimei", "module=" + module);
		// Rows with code "4" do nothing when tapped.
		if(!"4".equals(code)){
			pk(module, pk_id);
		}
	}
	
	/**
	 * Each tap replaces the builder, the dialog and the model. The progress dialog is shown before
	 * the thread starts so that handler can always find it and dismiss it.
	 */
	private void pk(final String module , final String id){
		pkBuilder = new AlertDialog.Builder(this);
		pkProgressDialog = new ProgressDialog(this);
		pkProgressDialog.setMessage("请稍等..");
		pkProgressDialog.show();
		// This model gets a fresh network check rather than the networkState used by mModel.
		pkModel = new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				pkModel.select(new PostData().add("m", "PKMessage").add("a", "router")
				.add("userid", Session.getUserInfo().getUid()).add("id", id).add("module", module));
				// Sent only after select returns, so handler sees the finished status and list.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

}
