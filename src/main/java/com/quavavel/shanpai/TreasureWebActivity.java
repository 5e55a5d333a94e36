/*
 * Shows a treasure-hunt event page. A WebView loads the event's show page from the host while a
 * background thread fetches slide data for the image pager at the top. The handler receives the
 * fetch result on the main thread and binds it to the pager and its circle indicator. A progress
 * dialog is shown before the layout is set and is dismissed when the WebView finishes or fails
 * loading. The start button routes by the "finished" extra: "0" opens TreasureActivity and "1"
 * opens the result page in WebActivity.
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

public class TreasureWebActivity extends MyActivity {
	private SingerViewPager advertisement;
	private ProgressDialog dialog;
	Button btn_start;
	WebView webView;
	String url;
	LinearLayout linearlayout;
	List<Map<String, Object>> data;
	PageIndicator mIndicator;
    String id;
    String finished;
    String title;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. It ignores the message content and reads whatever list the model stored during
	 * select.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			data = mModel.getList();
			viewPagerAdapter = new AdViewPagerAdapter(
					TreasureWebActivity.this, data);
			advertisement = (SingerViewPager) findViewById(R.id.viewpager);
			advertisement.setAdapter(viewPagerAdapter);
			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(advertisement);
		};
	};

	private AdViewPagerAdapter viewPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before anything else so that onCreateDialog assigns the dialog field before any
		// WebViewClient callback dismisses it.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voteweb);
		linearlayout = (LinearLayout) findViewById(R.id.activity_web_linearlayout);
		Intent intent = getIntent();

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuTitle.setText("寻宝");
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		id = intent.getStringExtra("id");
		finished = intent.getStringExtra("finished");
		title = intent.getStringExtra("title");
		btn_start = (Button) findViewById(R.id.btn_start);
		
		// 点击开始事件监听
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未结束，跳转到寻宝页
				Log.d("nimei","finished="+finished);
				// Comparing on the literal avoids a null dereference. Any other value of finished,
				// including a missing extra, leaves the button without effect.
				if("0".equals(finished)){
					Intent intent = new Intent(TreasureWebActivity.this,TreasureActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				if("1".equals(finished)){
					//跳转到结果页
					Intent intent = new Intent(TreasureWebActivity.this,WebActivity.class);
					// The path is relative: WebActivity prefixes it with the host name because no
					// "url" extra is passed.
					String str = "Activities/result/id/"+id+"/userid/"+Session.getUserInfo().getUid();
					intent.putExtra("str", str);
			        intent.putExtra("title", "寻宝结果");
			        startActivity(intent);
				}
			}
		});
		
		// 响应事件数据获取
		postData.add("m", "Activities").add("a", "getSlides")
				.add("auto_id", id);
		// postData, mModel and networkState come from the base class. postData was filled just
		// above with module Activities, action getSlides and this event id.
		mModel = new Model(this, Common.netwrokChecking(this));

		// select runs off the main thread, and the handler reads the model's list only after it
		// returns.
		new Thread(new Runnable() {
			public void run() {
				mModel.select(postData);
				handler.sendEmptyMessage(0);
			}
		}).start();
		// 无网络提示
		if (networkState) {
			// For example, with id "7" the URL becomes host +
			// "Activities/show/id/7/platform/android/ukey/" plus the key. Without network, url
			// stays null and the content layout is hidden.
			url = Common.getHostName() + "Activities/show/id/" + id;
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
			// Loading the link in this same view and returning true keeps navigation inside the
			// WebView rather than handing it to another app.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(true);
		return dialog;
	}



}
