/*
 * Base activity for the app's screens. In onCreate it hides the title bar and the soft keyboard,
 * reads the network state, the screen size and the private preferences, and creates the shared
 * postData. onResume and onPause report to the analytics agent. The network check fills
 * networkState and networkName: subclasses pass networkState on to their Model, and isWIFI reads
 * networkName together with the "photoOn" preference. Views handed to autoShowKeyBroad are
 * remembered so that onPause can hide the keyboard for each of them.
 */
package com.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quavavel.shanpai.R;
import com.beans.PostData;
import com.model.Model;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.transform.Templates;

public class MyActivity extends Activity {
	protected Model mModel;
	protected PostData postData;
	protected boolean restart = false;					//判断是否从其他界面返回本身
	protected Session session;
	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected DisplayMetrics dm;
	protected Templates templates;
	protected int widthOfScreen = 0;
	protected int heightOfScreen = 0;
	
	protected boolean networkState = false;
	protected String networkName = "";
	/**
	 * Filled only by autoShowKeyBroad and null until its first call, which onPause checks before
	 * using it.
	 */
	private List<EditText> editTextList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The network check runs inside onCreate, so networkState is already set when a subclass
        // later builds its Model from it.
        checkNetworkState();
        uMengSetting();
        dm = new DisplayMetrics();
		// If reading the metrics throws, dm keeps the zero fields of a new DisplayMetrics, and the
		// screen width and height stay 0.
		try {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		} catch (Exception ex) {
			Log.d("ShanPai", "get the Metrics Error!");
		}
		heightOfScreen = dm.heightPixels;
		widthOfScreen = dm.widthPixels;
        sp = getSharedPreferences(Common.getSharedPreferencesFile(), MODE_PRIVATE);
        // One editor is shared by subclasses; nothing reaches the file until they call commit or
        // apply on it.
        editor = sp.edit();
        postData = new PostData();
        
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    	// Set on every restart and never cleared here, so after the first return it stays true for
    	// the rest of the activity's life.
    	restart = true;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (editTextList != null) {
			if (editTextList.size() > 0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				for(EditText ed : editTextList) {
					imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
				}
			}
		}
		MobclickAgent.onPause(this);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回按钮：主界面弹出退出确认，其他界面直接关闭
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Only the class named MainActivity asks before exiting and consumes the key. Other
			// screens finish but still return false, which leaves the event unconsumed.
			if (this.getClass().getSimpleName().equals("MainActivity")) {
				Common.exitDialog(this);
				return true;
			
			}
			else {
				finish();
			}
		}
		return false;
	}
	
    public boolean checkNetworkState(){
        boolean flag = false;
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        networkName = "";
        // A missing or unavailable network shows a toast on every call, including the calls made
        // from isWIFI.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            Toast.makeText(this, R.string.network_error,Toast.LENGTH_LONG).show();
            flag = false;
            networkState = false;
        }
        else {
        	// networkName stays empty for any connection whose type name is not exactly "WIFI",
        	// for example a mobile connection.
        	if (networkinfo.getTypeName().equals("WIFI"))
        		networkName = networkinfo.getTypeName();
        	flag = true;
        	networkState = true;
        }
        return flag;
    }
    
    public void uMengSetting(){
    }
    
	public Session getSession() {
		// The application object must be a Session, or this cast throws.
		return (Session)getApplication();
	}
	
	//自动弹出软键盘
	public void autoShowKeyBroad(final View v) {
		v.requestFocus();
		Timer timer = new Timer();
		// After a 300 ms delay the keyboard is shown from the Timer's own thread, not the UI
		// thread; the task cancels the Timer, so that thread then ends.
		timer.schedule(new TimerTask() {
			 public void run() {  
                 timer.cancel();
                 InputMethodManager inputManager =  
                                  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
                 inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED); 
                 inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
              }  
		},300);
		// v must be an EditText, and the cast runs after the timer is already scheduled. Passing
		// the same view twice stores it twice.
		if (editTextList == null)
			editTextList = new ArrayList<EditText>();
		editTextList.add((EditText) v);
	}
	
	public View.OnClickListener back() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
	}
	
	/**
	 * Returns false only when a network is up, it is not WIFI, and "photoOn" is stored as false.
	 * For example, mobile data with photoOn false gives false, while no network, WIFI, or a
	 * missing photoOn (which defaults to true) all give true.
	 */
	boolean isWIFI() {
		boolean flag = true;
		if ( checkNetworkState() && !networkName.toUpperCase().equals("WIFI") && !sp.getBoolean("photoOn", true)) {
			Log.d("nimei", "当前网络状态：2/3G");
			flag = false;
		}
		else 
			Log.d("nimei", "当前网络状态：" + networkName + sp.getBoolean("photoOn", true));
		return flag;
	}
}
