/*
 * Handles push broadcasts by their integer "action" extra. Action 10001 carries a JSON payload
 * whose "m" field picks an activity to open. Action 10002 carries the client id: it is stored in
 * Session and, when a user is logged in, sent to the server with the user id from a background
 * thread. Action 10006 results are only logged, and any other action is ignored.
 */
package com.melvirex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quavavel.shanpai.InformationActivity;
import com.quavavel.shanpai.PkActivity;
import com.beans.PostData;
import com.common.Common;
import com.common.Session;
import com.model.Model;

import java.util.HashMap;

import org.json.JSONObject;

public class GexinSdkMsgReceiver extends BroadcastReceiver {

	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传(payload)数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform default charset before being parsed as
				// JSON.
				String data = new String(payload);

				Log.d("GexinSdkDemo", "Got Payload:" + data);
				String m = "";
				try {
					
					// A payload without "m", "type" or "id" throws NullPointerException from
					// toString(), caught below with JSON errors; m keeps what was read, so on a JSON
					// error or without "m" it stays "" and neither jump below runs.
					HashMap<String, Object> resultData =  (HashMap<String, Object>) Common.JSONObjectToMap(new JSONObject(data),null);
					m = resultData.get("m").toString();
					String type = resultData.get("type").toString();
					String id = resultData.get("id").toString();
					Log.d("nimei", "模块=" + m);
					Log.d("nimei", "类型=" + type);
					Log.d("nimei", "id=" + id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if ("Pmsgs".equals(m)) {
					// The jump waits 100 ms on a Handler bound to the thread running onReceive.
					// The context is the receiver's rather than an activity, so
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it. CLEAR_TOP
					// closes any activities above an existing InformationActivity in its task.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent2 = new Intent(context,InformationActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Log.i("nimei", "跳转消息");
							context.startActivity(intent2);
							Log.i("nimei", "跳转消息2");
						}
					},100);
				}
				// This check is separate from the one above, but m can equal only one of the two
				// names, so at most one jump is posted.
				if("PKMessage".equals(m)){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent2 = new Intent(context,PkActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Log.i("nimei", "跳转游戏");
							context.startActivity(intent2);
							Log.i("nimei", "跳转游戏2");
						}
					},100);
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			// 登录状态下将CID与当前用户帐号一起上传到服务器
			String cid = bundle.getString("clientid");
			Log.d("nimei", "cid=" + cid);
			// The id is stored even when no user is logged in.
			Session.setPushCid(cid);
			if (Session.isLogin()) {
				final Model model = new Model(context, true);
				// model.select runs on a new thread, so onReceive returns without waiting for the
				// upload.
				new Thread(new Runnable() {
					public void run() {
						PostData postdata = new PostData();
						// The request names module Member, action mydevice, the logged-in uid, the
						// cid as devicetoken and the fixed platform android.
						postdata.add("m", "Member").add("a", "mydevice")
								.add("userid", Session.getUserInfo().getUid())
								.add("devicetoken", cid).add("platform", "android");
						model.select(postdata);
					}
				}).start();
			}
			break;

		case 10006:
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			// Bundle.getLong returns 0 when the timestamp extra is absent.
			long timestamp = bundle.getLong("timestamp");

			Log.d("GexinSdkDemo", "appid:" + appid);
			Log.d("GexinSdkDemo", "taskid:" + taskid);
			Log.d("GexinSdkDemo", "actionid:" + actionid);
			Log.d("GexinSdkDemo", "result:" + result);
			Log.d("GexinSdkDemo", "timestamp:" + timestamp);
			break;

		default:
			break;
		}
	}
}
