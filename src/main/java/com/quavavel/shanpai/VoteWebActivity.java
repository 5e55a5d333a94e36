/*
 * Shows a vote's intro page in a WebView with a slide pager above it, and leads into voting. The
 * layout, slide fetch, handler and progress dialog follow the same path as the treasure page, but
 * use module Vote and the "vid" extra. The right header button opens the vote's result page in
 * WebActivity. The start button opens VoteActivity if a user session exists, and otherwise offers
 * to go to LoginActivity.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavavel.shanpai.adapter.AdViewPagerAdapter;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.PageIndicator;
import com.valsarel.SingerViewPager;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;

public class VoteWebActivity extends MyActivity {
	private SingerViewPager advertisement;
	private ProgressDialog dialog;
	Button btn_start;
	WebView webView;
	String url;
	LinearLayout linearlayout;
	List<Map<String, Object>> data;
	PageIndicator mIndicator;
    /**
     * Read from the "vid" extra but forwarded to VoteActivity under "vote_id".
     */
    String vote_id;
    String title;
	/**
	 * Runs on the main thread and binds whatever slide list the model holds after select.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = mModel.getList();
			viewPagerAdapter = new AdViewPagerAdapter(
					VoteWebActivity.this, data);
			advertisement = (SingerViewPager) findViewById(R.id.viewpager);
			advertisement.setAdapter(viewPagerAdapter);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(advertisement);
		};
	};

	private AdViewPagerAdapter viewPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before any page callback, because onCreateDialog is what assigns dialog.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voteweb);
		linearlayout = (LinearLayout) findViewById(R.id.activity_web_linearlayout);
		Intent intent = getIntent();

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setText("结果");
		topMenu.topMenuRight.setOnClickListener(result());
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuTitle.setText("投票");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		
		// 获取点过来的信息
		vote_id = intent.getStringExtra("vid");
		title = intent.getStringExtra("title");
		btn_start = (Button) findViewById(R.id.btn_start);
		
		// 点击参与投票事件监听
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是不是会员登录
				// 是进入投票界面
				isLogged();
			}
		});
		
		// 响应事件数据获取
		postData.add("m", "Vote").add("a", "getSlides")
				.add("auto_id", vote_id);
		mModel = new Model(this, Common.netwrokChecking(this));

		new Thread(new Runnable() {
			public void run() {
				mModel.select(postData);
				handler.sendEmptyMessage(0);
			}
		}).start();
		
		// 无网络提示
		if (networkState) {
			// For vote_id "12" the URL is host + "Vote/show/id/12/platform/android/ukey/" plus the
			// key. Offline, url stays null and the layout is hidden.
			url = Common.getHostName() + "Vote/show/id/" + vote_id;
			url += "/platform/android";
			url += "/ukey/"+"YOUR_UKEY";
			linearlayout.setVisibility(View.VISIBLE);
		} else {
			linearlayout.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT); 
		Log.d("ShanPai", "url:" + url);
		webView.loadUrl(url);

		// 加载中提示
		webView.setWebViewClient(new WebViewClient() {
			// Followed links load inside this WebView, and returning true stops the system from
			// handling them.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 内容跳转，交由WebView处理
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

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

	/**
	 * Reached through showDialog(0). The id is ignored, so any id yields the same cancelable
	 * spinner, which is stored in dialog for the page callbacks to dismiss.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(true);
		return dialog;
	}

	/*
	 * 结果
	 */
	public View.OnClickListener result(){
		// Passes a relative path rather than a URL, so WebActivity prepends the host name. Unlike
		// the treasure result path, no user id is included.
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VoteWebActivity.this, WebActivity.class);
				
				String str = "Vote/result/id/" + vote_id;
				intent.putExtra("str", str);
		        intent.putExtra("title", "投票结果");
		        startActivity(intent);				
			}
		};
		return listener;
	}
	
    /**
     * Login is judged only by Session.getUserInfo() being non-null. In the dialog, Confirm opens
     * LoginActivity and Cancel just closes the dialog and stays here.
     */
    private void isLogged() {
    	//判断是否登陆
		if(Session.getUserInfo()!=null){
			Intent in = new Intent(VoteWebActivity.this,
					VoteActivity.class);
			in.putExtra("vote_id", vote_id);
			in.putExtra("title", title);
			startActivity(in);
		}else{
		// 未登录
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("只限本平台会员才能参与，是否登录或注册成本平台会员？");
		builder.setPositiveButton(R.string.Confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								VoteWebActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
		}
	}

}
