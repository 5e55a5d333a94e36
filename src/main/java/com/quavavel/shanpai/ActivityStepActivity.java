/*
 * One treasure-hunt task screen. It shows the task's picture, opens the camera screen on tap, and
 * on that screen's result uploads the photo with the user and task ids to Activities/uploadPhoto/.
 * The upload runs on a new thread that stores the parsed reply in map and signals handler. On the
 * UI thread, handler dismisses the progress dialog and toasts the server's info; when status is
 * "1" it finishes with result 2 if finished is "1", or 1 otherwise.
 */
package com.quavavel.shanpai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.beans.FormFile;
import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.common.SimplePost;
import com.lantemex.cache.ImageLoader;
import com.obmeren.ShanPaiMainActivity;
import com.view.TopMenuHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 寻宝的一个任务：拍照上传，成功后返回 1（刷新任务），寻宝全部完成返回 2
 */
public class ActivityStepActivity extends MyActivity {
	/**
	 * This is built when the class is initialised, so Common.setHost must have run before this
	 * activity class is first loaded.
	 */
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl() + "Activities/uploadPhoto/";
	private ProgressDialog progressDialog;
	private String imagePath;
	private Map<String, Object> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_activity);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText(getIntent().getStringExtra("title"));
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		new ImageLoader(this).DisplayImage(getIntent().getStringExtra("image"), (ImageView) findViewById(R.id.imgTask), false);
		findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityStepActivity.this, ShanPaiMainActivity.class);
				intent.putExtra("isTreasure", true);
				// The request code is 1, but onActivityResult checks only the result code.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 1, including a cancel, uploads nothing.
		if (resultCode != 1)
			return;
		imagePath = data.getStringExtra("imagePath");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("图片上传中..");
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					List<FormFile> files = new ArrayList<FormFile>();
					files.add(new FormFile(imagePath, "photo"));
					PostData post = new PostData().add("userid", Session.getUserInfo().getUid())
							.add("task_id", getIntent().getStringExtra("id"))
							.add("activity_id", getIntent().getStringExtra("activity_id"))
							.add("ukey", "YOUR_UKEY");
					// stringToMap turns a non-JSON reply into null, so a bad reply shows the same
					// failure toast as an IOException.
					map = Common.stringToMap(SimplePost.post(FILE_UPLOADER_URL, post.getMap(), files));
				} catch (IOException e) {
					map = null;
				}
				// map is written on this thread and read in handleMessage; posting the message
				// after the write orders the two.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (map == null) {
				Toast.makeText(ActivityStepActivity.this, "图片上传失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(ActivityStepActivity.this, String.valueOf(map.get("info")), Toast.LENGTH_SHORT).show();
			if ("1".equals(String.valueOf(map.get("status")))) {
				// Result 2 means the reply's finished is "1", i.e. the whole hunt is done;
				// otherwise the result is 1 so the caller refreshes its tasks. String.valueOf
				// turns a missing key into "null", which matches neither case.
				setResult("1".equals(String.valueOf(map.get("finished"))) ? 2 : 1);
				finish();
			}
		}
	};
}
