/*
 * Shows the intro page of a puzzle or guess-picture game in a WebView, with a slide carousel and a
 * start button that opens the game itself. The id, module and title come from the launching
 * intent; module sets both the header text and the server path. A background thread fetches the
 * slides through Model and then signals the handler, which builds the pager adapter on the main
 * thread. The progress dialog opened at the start is dismissed when the page finishes loading or
 * fails to load.
 */
package com.quavavel.shanpai;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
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

/**
 * 拼图和猜图
 * 
 */
public class TaskGameWebActivity extends MyActivity {

	WebView webView;
	String url;
	private ProgressDialog dialog;
	String id;
	String module;
	String title;
	Button btn_start;
	LinearLayout linearlayout;
	private AdViewPagerAdapter viewPagerAdapter;
	private SingerViewPager advertisement;
	PageIndicator mIndicator;
	List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// showDialog(0) calls onCreateDialog, which assigns the dialog field that the
		// WebViewClient callbacks dismiss later.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voteweb);
		linearlayout = (LinearLayout) findViewById(R.id.activity_web_linearlayout);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		module = intent.getStringExtra("module");
		title = intent.getStringExtra("title");
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuTitle.setText("GuessPic".equals(module)?"猜图":"拼图");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("nimei", "module="+module);
				Intent intent = new Intent(TaskGameWebActivity.this,
						WebActivity.class);
				// Example: module "Puzzle" and id "7" give "Puzzle/play/mode/1/id/7/userid/"
				// followed by the user's uid, which is passed as the str extra.
				String s=module+"/play/mode/1/id/" + id;
				s+="/userid/"+Session.getUserInfo().getUid();
				intent.putExtra("str", s);
				intent.putExtra("title", "GuessPic".equals(module)?"猜图":"拼图");
				startActivity(intent);
				
			}
		});
		
		
		// postData is filled on the main thread before the worker starts, and the worker only uses
		// it through mModel.select.
		postData.add("m", "Game").add("a", "getSlides").add("auto_id", id);
		mModel = new Model(this, Common.netwrokChecking(this));
		new Thread( new Runnable() {
			@Override
			public void run() {
				mModel.select(postData);

				// select runs on this worker thread. The empty message then moves result handling
				// to the main thread, where views can be touched.
				handler.sendEmptyMessage(0);

			}
		}).start();

		if (networkState) {
			// Example: module "GuessPic" and id "3" give the host followed by
			// "GuessPic/info/id/3/platform/android" and the ukey segment. When networkState is
			// false, url stays null and the layout holding the carousel and start button is
			// hidden.
			url = Common.getHostName() + module + "/info/id/"
					+ id;
			url += "/platform/android";
			url += "/ukey/"+"YOUR_UKEY";
			linearlayout.setVisibility(View.VISIBLE);
			
		} else {
			linearlayout.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webView);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		Log.d("ShanPai", "url:" + url);
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器加载页面
				view.loadUrl(url);
				// 返回true表示已处理该事件
				return true;
			}

			// Dismissing in both the finish and error callbacks removes the dialog whichever way
			// loading ends.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Runs once, after the slide request returns. It reads the list from mModel and connects the
	 * pager to its circle indicator.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = mModel.getList();
			viewPagerAdapter = new AdViewPagerAdapter(
					TaskGameWebActivity.this, data);
			advertisement = (SingerViewPager) findViewById(R.id.viewpager);
			advertisement.setAdapter(viewPagerAdapter);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(advertisement);

		}
	};
}
