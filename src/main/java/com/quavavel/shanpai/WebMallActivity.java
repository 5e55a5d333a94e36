/*
 * Shows an item page in a WebView and lets the user exchange for it. onCreate opens a loading
 * dialog, builds the page address and loads it; the WebViewClient closes that dialog when a page
 * finishes or fails. The top-right button asks for confirmation, then initView runs the exchange
 * request on a worker thread and signals handler, which on the main thread closes the progress
 * dialog and shows the result from MallModel. The chrome client swaps the WebView for a page's
 * custom view in the same parent and back again.
 */
package com.quavavel.shanpai;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.Common;
import com.common.MyActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class WebMallActivity extends MyActivity {
	String url;
	WebView webView;
	private String store_id;
	private String userid;
	Model MallModel;
	private ProgressDialog dialog;
	private AlertDialog.Builder builder;
	private ProgressDialog progressDialog;  
	
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * the main thread's looper; initView sets progressDialog and MallModel before its worker
	 * thread sends here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that lands after the activity was closed has no window left to show in.
			if (isFinishing()) return;
			// 显示兑换结果
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			builder = new AlertDialog.Builder(WebMallActivity.this);
				// Status 1 is success, and its confirm button finishes the activity; any other
				// status shows the info and leaves the page open.
				if (MallModel.getStatus() == 1) {		
					builder.setTitle("兑换成功");
					builder.setMessage(MallModel.getInfo());
					builder.setNegativeButton(R.string.Confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
					});
					builder.create().show();
				} else {
					builder.setTitle("兑换失败");
					builder.setMessage(MallModel.getInfo());
					builder.setNegativeButton(R.string.Confirm, null);
					builder.create().show();
				}
			}
		};
		
		private WebChromeClient m_chromeClient = new WebChromeClient() {
		private View myView = null;
		private CustomViewCallback myCallback = null;
			
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// While a custom view is up, a new request is not shown; instead the earlier callback
			// is told its view is hidden and is cleared.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			// The custom view takes the WebView's place in the same parent, appended after any
			// other children.
			ViewGroup parent = (ViewGroup)(webView.getParent());
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}
			
		@Override
		public void onHideCustomView() {
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				ViewGroup parent = (ViewGroup)myView.getParent();
				parent.removeView(myView);
				parent.addView(webView);
				myView = null;
			}
		}
	};
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// showDialog calls onCreateDialog on first use, so dialog is set before the WebViewClient
		// below can dismiss it.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webmall);
		Intent intent = getIntent();
		store_id = intent.getStringExtra("store_id");
		Log.d("物品ID。。。。",store_id);
		TopMenuHeader topmenu = new TopMenuHeader(getWindow().getDecorView());
		topmenu.topMenuTitle.setText("物品詳情");
		topmenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topmenu.topMenuLeft.setOnClickListener(back());
		topmenu.topMenuRight.setText("兑换");
		topmenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topmenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder = new AlertDialog.Builder(WebMallActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("你是否确认兑换该商品");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						initView();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		
		// An explicit url extra wins; if it is missing or empty, the host name plus the "str"
		// extra is used, and either way "/ukey/" and a key are appended.
		url = intent.getStringExtra("url");
		if(url == null || url.equals("")){
			url = Common.getHostName() + intent.getStringExtra("str");
		}
		url = url + "/ukey/" + "YOUR_UKEY";

		webView = (WebView) findViewById(R.id.webView);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);// 设置JavaScript可用
		Log.d("ShanPai","url:"+url);
		webView.loadUrl(url);
		webView.setWebChromeClient(m_chromeClient);
		
		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps all navigation inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
			
			
			@Override
		    public void onPageFinished(WebView view,String url)  
		    {  
		        super.onPageFinished(view,url);
		        dialog.dismiss();
		    } 
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every call returns a new cancelable loading dialog, which is also
		// kept in dialog for the WebViewClient.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(true);
		return dialog;
	}
	/*
	 * 提交兑换请求
	 */
	private void initView() {
		
		progressDialog = new ProgressDialog(WebMallActivity.this);  
		progressDialog.setMessage("数据处理中..");
		progressDialog.show(); 
		MallModel = new Model(this, networkState);
		new Thread(new Runnable() {

			@Override
			public void run() {
					// Runs off the main thread with the store_id from the intent; the message is
					// sent only after select returns, so handler sees this request's result.
					MallModel.select(postData.add("m","StoreExchange").add("a","exchange")
								.add("store_id", store_id));
					handler.sendEmptyMessage(0);
				
			}
		}).start();
	}
	@Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();
        // Page activity paused in onPause goes on when the activity is in front again.
        webView.onResume();
    }

}
