/*
 * Shows a captured photo, sends it for image recognition, and lets the user attach a comment of at
 * least ten characters and upload it with the photo. onCreate starts two jobs at once:
 * UploadImageTask sends a compressed copy of the picture for recognition, and upload("") sends the
 * full image silently with empty content. A successful recognition opens ShanPaiWebActivity with
 * the first match's url and reports the recognition on a worker thread. A rejected one reveals the
 * comment views instead. The content field is shared between upload and uploadThread, and the
 * empty string marks the silent upload throughout.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beans.FormFile;
import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.common.SimplePost;
import com.model.Model;
import com.obmeren.AppwillApp;
import com.obmeren.ShanPaiMainActivity;
import com.obmeren.util.HttpUtils;
import com.obmeren.util.PickPhoto;
import com.view.TopMenuHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CopyOfShanPaiResultActivity extends MyActivity {
	/**
	 * Holds the running recognition task so uploadImage can cancel it before starting another.
	 */
	UploadImageTask uploadImageTask;
	private static final int TAKE_PHOTO_ID = 1;
	private static final int RESULT_LOAD_IMAGE = 2;
	/**
	 * Set once the retake runnable has launched the camera screen and not reset in this class, so
	 * later retake taps do nothing.
	 */
	private boolean FILMING = false;
	private ImageView imgCamera;
	/**
	 * Deleted and cleared by uploadHandler when an upload reply has status 1.
	 */
	private File file = null;
	private String imagePath = "";
	/**
	 * Multipart endpoint that receives the user id, key, content and the photo file.
	 */
	private static final String FILE_UPLOADER_URL = Common.getAccessUrl()
			+ "Advert/insert/"; // 图片上传

	ImageView imgTask;
	Button btn_upload;
	/**
	 * Receives the url of the first recognition match and is passed to ShanPaiWebActivity under
	 * the key "code".
	 */
	String code="";
	EditText edt_shanpai_content;
	Button btn_end;
	private ProgressDialog uploadProgressDialog;
	private ProgressDialog progressDialog;
	/**
	 * Set by upload just before the worker starts; uploadThread copies it at once, so a later
	 * upload call cannot change what an earlier thread sends.
	 */
	String content;
	/**
	 * Written by the worker thread and read by uploadHandler for its toast, so each upload path
	 * writes it before posting its message.
	 */
	String errorTip;
	protected AlertDialog.Builder builder;

	/*
	 * 上传图片和文字内容
	 */
	Runnable uploadThread = new Runnable() {
		// Runs on a worker thread. It posts what=1 to uploadHandler only for status "1". Any other
		// status posts only 2. A null map or an IOException posts only -1. Each message carries
		// the content this upload was sent with, so the silent upload's reply is told apart.
		public void run() {
			String content = CopyOfShanPaiResultActivity.this.content;
			try {
				// 这里添加上传图片的文件
				List<FormFile> fileList = new ArrayList<FormFile>();
				// The full-size file from the intent goes up here, unlike the compressed bytes
				// that UploadImageTask sends.
				FormFile photo = new FormFile(imagePath, "photo");
				fileList.add(photo);
				PostData postData = new PostData();
				postData.add("userid", Session.getUserInfo().getUid());
				postData.add("ukey", "YOUR_UKEY").add(
						"content", content);
				String result = SimplePost.post(FILE_UPLOADER_URL,
						postData.getMap(), fileList);
				Log.d("ShanPai", "结果: " + result);
				Map<String, Object> map;
				// A reply that cannot be turned into a map gives null and falls through to the -1
				// message below.
				map = Common.stringToMap(result);
				if (map != null) {
					if (map.get("status") != null
							&& map.get("status").toString().equals("1")) {
						// The early return skips the trailing -1 message.
						errorTip = map.get("info").toString();
						uploadHandler.obtainMessage(1, content).sendToTarget();
						return;
					} else {
						// Falls back to a fixed message when the reply has no info field.
						errorTip = map.get("info") != null ? map.get("info")
								.toString() : "图片上传失败!";
						uploadHandler.obtainMessage(2, content).sendToTarget();
						return;
					}
				}
			} catch (IOException e) {
				Log.d("nimei", "噢，出错了!!");
				e.printStackTrace();
			}
			// Reached only when the upload failed or its reply could not be read.
			errorTip = "图片上传失败!";
			uploadHandler.obtainMessage(-1, content).sendToTarget();
		}
	};

	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The content sent with this upload; an empty string marks the silent upload from
			// onCreate, which shows no dialog and no toast.
			String content = (String) msg.obj;
			// upload creates uploadProgressDialog only for non-empty content, so this check keeps
			// the silent reply away from it.
			if(content.length()!=0){
				if (uploadProgressDialog.isShowing()) {
					uploadProgressDialog.dismiss();
				}
				Toast.makeText(CopyOfShanPaiResultActivity.this, errorTip,
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 1) {
				Log.d("ShanPai", "change imgUserAvatar");
				if (file != null) {
					file.delete();
					file = null;
				}
				// Only a user-written comment closes the screen on success; success of the silent
				// upload leaves the user on the result view.
				if(content.length()!=0){
					finish();
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shanpai_result_activity);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("闪拍");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topMenu.topMenuRight.setText("重拍");
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The 100 ms delay runs Shandler on the UI thread, and its FILMING flag turns
				// repeated taps into a single launch.
				handler.postDelayed(new Shandler(), 100);
			}
		});

		// Null when the intent carries no path; then only the log line below runs and the buttons
		// get no listeners.
		imagePath = this.getIntent().getStringExtra("imagePath");

		if (imagePath != null && !imagePath.equals("")) {
			Log.d("nimei", "imagePath is: " + imagePath);

			// The file is decoded here only for display; the cast to BitmapDrawable relies on the
			// path being an image file.
			Drawable pngDrawable = Drawable.createFromPath(imagePath);
			BitmapDrawable bd = (BitmapDrawable) pngDrawable;
			Bitmap bm = bd.getBitmap();
			Log.d("nimei", bm.getWidth() + " 宽高 " + bm.getHeight());

			imgTask = (ImageView) this.findViewById(R.id.imgTask);
			imgTask.setImageBitmap(bm);
			this.imgTask.setVisibility(View.VISIBLE);
			// The loading dialog stays up until UploadImageTask or the handler hides it, and
			// cancelling it finishes the activity.
			showDialogLoadView("正在解析，请稍后..");
			// Recognition and the silent upload run in parallel, and neither waits for the other.
			uploadImage();
			upload("");

			
			edt_shanpai_content = (EditText) findViewById(R.id.edt_shanpai_content);
			btn_upload = (Button) findViewById(R.id.activity_result_btn_upload);
			btn_end = (Button) findViewById(R.id.activity_result_btn_end);
			btn_upload.setOnClickListener(onClick());
			btn_end.setOnClickListener(onClick());
		} else {
			Log.d("nimei", "is null");
		}

	}

	/**
	 * 点击事件
	 * 
	 * @return
	 */
	private View.OnClickListener onClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.activity_result_btn_upload:
					String content=edt_shanpai_content.getText().toString().trim();
					// The trimmed text needs at least ten characters: nine gives a toast and
					// nothing is sent, while ten goes to upload.
					if(content.length()<10){
						Toast.makeText(CopyOfShanPaiResultActivity.this,"字数必须10字以上", Toast.LENGTH_SHORT).show();
					}else{
						upload(content);
					}
					break;
				case R.id.activity_result_btn_end:
					finish();
					break;
				default:
					break;
				}// end switch
			}
		};
	}

	/**
	 * 上传图片到服务器
	 */
	private void upload(String content) {
		// The field must hold the content before the thread starts, because uploadThread reads it
		// on the worker.
		this.content=content;
		// Only user-triggered uploads get a progress dialog; upload("") from onCreate runs unseen.
		if(content.length()!=0){
			this.uploadProgressDialog = new ProgressDialog(this);
			this.uploadProgressDialog.setMessage("图片上传中..");
			this.uploadProgressDialog.show();
		}

		// 启动一个线程来发送图片
		Thread uploadImageThread = new Thread(this.uploadThread);
		uploadImageThread.start();
	}

	private void uploadImage() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest
		// task's result is handled.
		if (uploadImageTask != null)
			uploadImageTask.cancel(true);

		uploadImageTask = new UploadImageTask();
		uploadImageTask.execute(null, 0, null);
	}

	class UploadImageTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected String doInBackground(Object... arg0) {
			// The picture is reloaded with the 300.0F argument and compressed to bytes, so
			// recognition gets a smaller payload than the multipart upload.
			Bitmap bm = PickPhoto.getBitmapFromPath(imagePath, 300.0F);
			byte[] data = PickPhoto.compressBitmap2Below100b(bm);

			((AppwillApp) getApplication()).weNeed();

			// onPostExecute treats a null reply as a network problem.
			String result = HttpUtils.uploads("test", data);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				// A reply of "null", or one not wrapped in braces, counts as no match; for example
				// "[]" fails the brace test.
				if (result.equalsIgnoreCase("null")||!(result.startsWith("{")&&result.endsWith("}"))) {
	    			Toast.makeText(CopyOfShanPaiResultActivity.this, "无匹配，请重试!", Toast.LENGTH_SHORT).show();
					
				 } else {
				JSONObject json = JSON.parseObject(result);
				try {
					// 返回参数不正确
					if (!json.getJSONObject("result").getString("accept")
							.equals("1")) {
						Toast.makeText(CopyOfShanPaiResultActivity.this, "解析失败", Toast.LENGTH_LONG).show();
						// A rejected picture shows the comment views so the user can upload with a
						// description instead; the early return skips clearing imagePath, which
						// uploadThread still reads.
						setViewVisibility();
						hideDialogLoadView();
						return;
					}
					// 能匹配正确

					json.getJSONArray("match").getJSONObject(0)
							.getString("type");
					// Only the first match is used; an empty match array throws and is reported by
					// the catch.
					code = json.getJSONArray("match").getJSONObject(0)
							.getString("url");

					Log.d("nimei","code="+code);
					Intent intent = new Intent(CopyOfShanPaiResultActivity.this,
							ShanPaiWebActivity.class);
					intent.putExtra("code", code);
					startActivity(intent);
					// The report below still runs after finish; its message 1 goes to handler,
					// which toasts recModel's info when the status is 1.
					finish();
					
					recModel = new Model(CopyOfShanPaiResultActivity.this, Common.netwrokChecking(CopyOfShanPaiResultActivity.this));
						new Thread(new Runnable() {
							public void run() {
								PostData recPostData = new PostData();
								recPostData.add("m", "Advert");
								recPostData.add("a", "recognition");
								recPostData.add("userid",
										Session.getUserInfo().getUid());
								recModel.select(recPostData);
								handler.sendEmptyMessage(1);
							}
						}).start();
				} catch (Exception e) {
					Toast.makeText(CopyOfShanPaiResultActivity.this, "解析错误", Toast.LENGTH_LONG).show();
					hideDialogLoadView();
				}

			}
				// Cleared after any non-null reply except the rejected case, which returns before
				// this line.
				imagePath = null;
			}else{
				Toast.makeText(CopyOfShanPaiResultActivity.this, "网络问题，请检查!", Toast.LENGTH_SHORT).show();
			}
			// Runs on every path that reaches the end; hideDialogLoadView does nothing when the
			// dialog is already gone.
			hideDialogLoadView();
		}
	}

	// 开始页面进入加载
	public void showDialogLoadView(String msg) {
		progressDialog = new ProgressDialog(this);
		// Backing out of the loading dialog closes the whole screen rather than leaving a
		// half-loaded result.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	// 隐藏进入加载
	public void hideDialogLoadView() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Nulling the field makes a second hide call a no-op, as on the catch path, which
			// hides at the catch and again at the end.
			progressDialog = null;
		}
	}

	private void setViewVisibility() {

		btn_upload.setVisibility(View.VISIBLE);
		btn_end.setVisibility(View.VISIBLE);
		edt_shanpai_content.setVisibility(View.VISIBLE);
		findViewById(R.id.shanpai_result_activity_text).setVisibility(View.VISIBLE);
		
		
	}

	Model recModel;
	/**
	 * Handles both results on the UI thread: 0 for a model answer held in mModel, and 1 for the
	 * recognition report held in recModel.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 消除页面loading加载
			hideDialogLoadView();

			if (msg.what == 0) {
				String tip = "";
				if (mModel.getStatus() == 1) {
					// The activity count is stored as a decimal string, so it is parsed,
					// incremented and stored back; "4" becomes "5".
					Session.getUserInfo()
							.setActivities(
									(Integer.parseInt(Session.getUserInfo()
											.getActivities()) + 1)
											+ "");
					tip = mModel.getInfo();
				} else {
					// An empty info string is replaced with a generic message, so an empty reply
					// still shows text.
					tip = mModel.getInfo().equals("") ? "未知错误" : mModel
							.getInfo();
				}
				builder = new AlertDialog.Builder(CopyOfShanPaiResultActivity.this);
				builder.setMessage(tip);
				builder.setPositiveButton(R.string.Confirm,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					finish();
				}
				}
				);
				builder.show();

			}
			if (msg.what == 1) {
				if (recModel.getStatus() == 1) {// 识别结果已发
					Toast.makeText(CopyOfShanPaiResultActivity.this, recModel.getInfo(), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

	};

	/**
	 * Posted with a delay by the retake button; it opens ShanPaiMainActivity and closes this
	 * screen.
	 */
	class Shandler implements Runnable {
		public void run() {
			// 防止多次启动相机
			if (!FILMING) {
				FILMING = true;
				CopyOfShanPaiResultActivity.this.startActivity(new Intent(CopyOfShanPaiResultActivity.this,
						ShanPaiMainActivity.class));
				finish();
			} else {
				return;
			}
		}
	}

}
