/*
 * Reacts to share results: on completion it asks the server for a share reward on a worker thread,
 * then shows the reply as a toast through a Handler. The context and recModel fields are set in
 * onComplete before the thread starts, and the Handler reads them afterwards.
 */
package com.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.beans.PostData;
import com.common.Common;
import com.common.Session;
import com.model.Model;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener{
	Context context;
	Model recModel;
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this callback; a toast appears only for message 1 with a reply status of 1.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if(recModel.getStatus()==1){
					Toast.makeText(context, recModel.getInfo(), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
		
	};

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		System.out.println(res.toString());
		
		context = plat.getContext();

		recModel = new Model(context,Common.netwrokChecking(context));
		// 请求分享奖励
		new Thread(new Runnable(){

			@Override
			public void run() {
				PostData recPostData = new PostData();
				recPostData.add("m", "Member");
				recPostData.add("a", "shareReward");
				recPostData.add("userid", Session.getUserInfo().getUid());
				recModel.select(recPostData);
				handler.sendEmptyMessage(1);
			}
			
		}).start();
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// 打印错误的详细信息
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

}
