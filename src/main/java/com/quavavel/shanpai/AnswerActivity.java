/*
 * Shows the intro page of a test-paper module and lets the user start it. onCreate opens a
 * progress dialog and loads the module's info page in a WebView; the dialog closes when that page
 * finishes. At the same time a worker thread fetches the slides into mModel and then signals
 * handler, which fills the view pager and its indicator. The start button opens WebActivity on a
 * play path built from module, id and the session user's uid. A subclass reassigns module and name
 * in an instance initializer, which runs before onCreate, so every request, path and title here
 * follows them.
 */
package com.quavavel.shanpai;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavavel.shanpai.adapter.AdViewPagerAdapter;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.SingerViewPager;
import com.view.TopMenuHeader;

/**
 * 答题介绍页（TestPaper），开始后进入答题页面；QuestionnaireActivity 换成问卷模块
 */
public class AnswerActivity extends MyActivity {
	/**
	 * module is the "m" value of the slides request and the first segment of both page paths, and
	 * it is not final so a subclass can reassign it.
	 */
	protected String module = "TestPaper";
	protected String name = "答题";
	String id;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreateDialog assigns the dialog field during this call, and the WebView client
		// dismisses that same dialog once the info page has loaded.
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voteweb);
		// The "id" extra is sent as auto_id in the slides request and is placed into both the play
		// path and the info path.
		id = getIntent().getStringExtra("id");
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText(name);
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnswerActivity.this, WebActivity.class);
				// The "str" extra holds a path relative to the host, while GuessPicReplyActivity
				// passes a full address under "url".
				intent.putExtra("str", module + "/play/id/" + id + "/userid/" + Session.getUserInfo().getUid());
				intent.putExtra("title", name);
				startActivity(intent);
			}
		});

		// select blocks, so it runs on a worker thread, and the slide list reaches the pager only
		// through handler on the main thread.
		postData.add("m", module).add("a", "getSlides").add("auto_id", id);
		mModel = new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				mModel.select(postData);
				handler.sendEmptyMessage(0);
			}
		}).start();

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading each clicked link in this same WebView keeps the navigation inside this
			// screen.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
			}
		});
		webView.loadUrl(Common.getHostName() + module + "/info/id/" + id + "/platform/android/ukey/YOUR_UKEY");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog id gets the same cancelable spinner, kept in a field so that onPageFinished
		// can reach it.
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * may touch views; it reads mModel.getList() after select has returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SingerViewPager pager = (SingerViewPager) findViewById(R.id.viewpager);
			pager.setAdapter(new AdViewPagerAdapter(AnswerActivity.this, mModel.getList()));
			((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
		}
	};
}
