/*
 * Builds the More screen. onCreate prepares a shareable icon file and a header with a back button,
 * then wires nine text rows to one click listener that opens other screens, shows the share panel,
 * clears the file cache or starts an update check. The update check runs checkUpdateThread on a
 * worker thread, which fills the checkUpdateModel and versionCode fields and then posts message 0
 * to checkUpdateHandler. That handler closes the progress dialog and shows either an update dialog
 * or a toast. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beans.PostData;
import com.common.MyActivity;
import com.common.MyLoginToolActivity;
import com.lantemex.cache.AbstractFileCache;
import com.lantemex.cache.FileCache;
import com.model.Model;
import com.share.OneKeyShareCallback;
import com.view.TopMenuHeader;

import java.io.File;
import java.io.FileOutputStream;

public class MoreActivity extends MyActivity {
	
	private static final String TAG = "MoreActivity";

	TextView txt_recording;
	
	TextView txt_share;
	
	TextView txt_agreement;
	
	TextView txt_feedback;
	
	TextView txt_about;
	
	TextView txt_help;
	
	TextView txt_update;
	
	TextView txt_cache;
	
	TextView txt_themes;
	
	/**
	 * Created anew for each update tap and dismissed by checkUpdateHandler; the handler reads this
	 * field, so it must be set before the worker thread starts.
	 */
	private ProgressDialog progressDialog;
	
	private Model checkUpdateModel;
	
	private AlertDialog.Builder builder;
	
	/**
	 * Stays 0 when the package lookup fails, and 0 is then sent to the server as versionCode.
	 */
	private int versionCode = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		
		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		// Runs before any share is possible, so TEST_IMAGE already holds a path, or null, when
		// showGrid reads it.
		initImagePath();
		
		TopMenuHeader top = new TopMenuHeader(getWindow().getDecorView());
		top.topMenuTitle.setText("更多");
		top.topMenuRight.setVisibility(View.GONE);
		top.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		top.topMenuLeft.setOnClickListener(back());
		
		initView();
	}
	
	private void initImagePath() {
		
        try {
            // Prefers external storage when it is mounted and its root exists; otherwise the app's
            // private files directory is used, so the path ends in ic_launcher.png under one of
            // the two roots.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/ic_launcher.png";
            } else {
                TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
                    + "/ic_launcher.png";
            }
            File file = new File(TEST_IMAGE);
            // The icon is written only once; an existing file at that path is reused as is,
            // whatever its contents.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch(Throwable t) {
               // Any failure while choosing the path or writing the file leaves TEST_IMAGE null,
               // and showGrid then passes null as the image path.
               t.printStackTrace();
               TEST_IMAGE = null;
            }
	}
	
	private void initView() {
		txt_recording = (TextView) findViewById(R.id.activity_more_txt_recording);
		txt_recording.setOnClickListener(onClick());
		
		txt_share = (TextView) findViewById(R.id.activity_more_txt_share);
		txt_share.setOnClickListener(onClick());
		
		txt_agreement = (TextView) findViewById(R.id.activity_more_txt_agreement);
		txt_agreement.setOnClickListener(onClick());
		
		txt_feedback = (TextView) findViewById(R.id.activity_more_txt_feedback);
		txt_feedback.setOnClickListener(onClick());
		
		txt_about = (TextView) findViewById(R.id.activity_more_txt_about);
		txt_about.setOnClickListener(onClick());
		
		txt_help = (TextView) findViewById(R.id.activity_more_txt_help);
		txt_help.setOnClickListener(onClick());
		
		txt_update = (TextView) findViewById(R.id.activity_more_txt_update);
		txt_update.setOnClickListener(onClick());
		
		txt_cache = (TextView) findViewById(R.id.activity_more_txt_cache);
		txt_cache.setOnClickListener(onClick());
		
		txt_themes = (TextView) findViewById(R.id.activity_more_txt_theme);
		txt_themes.setOnClickListener(onClick());
	}
	
	/**
	 * Every row gets a new instance of the same listener, which dispatches on the clicked view's
	 * id; an id not listed falls to the default branch and does nothing.
	 */
	private View.OnClickListener onClick() {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.activity_more_txt_recording:
					
					// RecordingActivity is not started directly: its class is passed in the class
					// extra to MyLoginToolActivity.
					Intent intent = new Intent(MoreActivity.this,MyLoginToolActivity.class);
					intent.putExtra("class", RecordingActivity.class);
					startActivity(intent);
					
					break;
				case R.id.activity_more_txt_share:
					
					showGrid(false);
					
					break;
				case R.id.activity_more_txt_feedback:
					
					startActivity(new Intent(MoreActivity.this, FeedbackActivity.class));
					
					break;
				case R.id.activity_more_txt_agreement:
					
					Intent intent2 = new Intent(MoreActivity.this,WebActivity.class);
					
					// WebActivity receives a relative path in str and the header text in title;
					// the help row below uses the same two extras.
					String str = "Public/agreement";

					intent2.putExtra("str", str);
					intent2.putExtra("title", "用户协议");
					startActivity(intent2);
					
					break;
				case R.id.activity_more_txt_update:
					
					// The dialog is shown before the thread starts and is closed only when
					// checkUpdateHandler runs.
					progressDialog = new ProgressDialog(MoreActivity.this);
					progressDialog.setMessage("请稍等..");
					progressDialog.show();
					
					Thread thread = new Thread(checkUpdateThread);
					thread.start();
					
					break;
				case R.id.activity_more_txt_about:
					
					startActivity(new Intent(MoreActivity.this, AboutActivity.class));
					
					break;
				case R.id.activity_more_txt_help:
					
					Intent intent3 = new Intent(MoreActivity.this,WebActivity.class);
					
					String str2 = "Public/help";
					
					intent3.putExtra("str", str2);
					intent3.putExtra("title", "使用帮助");
					startActivity(intent3);
					
					break;
				case R.id.activity_more_txt_theme:
					
					startActivity(new Intent(MoreActivity.this,SwitchThemesActivity.class));
					
					break;
				case R.id.activity_more_txt_cache:
					
					// Clearing runs on the main thread before the toast, so the toast appears only
					// after clear returns.
					AbstractFileCache fileCache = new FileCache(MoreActivity.this);
					fileCache.clear();
					
					Toast.makeText(MoreActivity.this, "缓存清除成功！", Toast.LENGTH_SHORT).show();
					
					break;

				default:
					break;
				}
				
			}
		};
		
	}
	
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Maps integer action codes to fixed names; codes not listed, such as 3 or 4, return UNKNOWN.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 7:
			return "ACTION_TIMELINE";
		case 8:
			return "ACTION_USER_INFOR";
		case 9:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * Static, so the path chosen by initImagePath is shared by every instance of this activity.
	 */
	public static String TEST_IMAGE;

	/**
	 * The panel carries the app name notification, a title, the share text with a trailing space,
	 * the image at TEST_IMAGE, a link and a OneKeyShareCallback.
	 */
	private void showGrid(boolean silent) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl("http://sharesdk.cn");
		oks.setText(getString(R.string.share_content) + " ");
		oks.setImagePath(TEST_IMAGE);
		oks.setUrl("http://app.example/m/index.html");
		oks.setSilent(false);
		oks.setCallback(new OneKeyShareCallback());
		oks.show(this);
	}
	
	//检查更新
	Runnable checkUpdateThread = new Runnable() {
		
		@Override
		public void run() {
			
			// The version sent in the request comes from the installed package's info.
			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}
			
			checkUpdateModel = new Model(MoreActivity.this, networkState);
			// select runs on this worker thread and fills checkUpdateModel before the handler is
			// signalled, so the handler can read status and info straight from the field.
			checkUpdateModel.select(new PostData().add("m", "Public").add("a", "checkUpdate")
					.add("versionCode", versionCode + "")
					.add("deviceType", "android"));
			
			checkUpdateHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, and handleMessage runs there, where dialogs and toasts can be shown.
	 */
	private Handler checkUpdateHandler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    		if(progressDialog.isShowing()){
    			progressDialog.dismiss();
    		}
    		builder = new AlertDialog.Builder(MoreActivity.this);
    		
    		// Only what 0 is handled, the only value checkUpdateThread sends. Status 1 opens a
    		// dialog with the server info and a button that opens the download link; any other
    		// status shows the info as a toast.
    		if(msg.what == 0){
    			//需要更新
    			if(checkUpdateModel.getStatus()==1){
    				builder.setTitle("版本有更新");
    				builder.setMessage(checkUpdateModel.getInfo());
    				builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Uses the generic VIEW action, so whichever installed app handles the
							// link performs the download.
							Intent viewIntent = new Intent("android.intent.action.VIEW", 
									Uri.parse("http://app.example/download/android/app.apk"));
							startActivity(viewIntent);
							
						}
					});
    				builder.setNegativeButton("暂不更新", null);
    				builder.show();
    			}else {
    				Toast.makeText(MoreActivity.this, checkUpdateModel.getInfo(), Toast.LENGTH_SHORT).show();
				}
    		}
    		
    	}
    };
    
}
