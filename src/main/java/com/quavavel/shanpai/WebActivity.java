/*
 * Acts as a general in-app browser. It loads a page given either as a full "url" extra or as a
 * "str" path appended to the host name, and puts the "title" extra in the header. A progress
 * dialog shown before the layout is set is dismissed when the page finishes or fails. When
 * offline, an image is shown instead and no URL is built. A chrome client swaps the WebView out of
 * its parent for a page-supplied custom view, such as full-screen video, and back again.
 */
package com.quavavel.shanpai;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.common.Common;
import com.common.MyActivity;
import com.view.TopMenuHeader;

public class WebActivity extends MyActivity {

	WebView webView;
	ImageView imageView;

	String url;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showDialog(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		imageView = (ImageView) findViewById(R.id.web_imageView);
		Intent intent = getIntent();

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuTitle.setText(intent.getStringExtra("title"));
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

		if (networkState) {
			url = intent.getStringExtra("url");
			// A full URL takes priority. An empty or missing one falls back to host + "str", for
			// example "Vote/result/id/12" from the vote page.
			if (url == null || url.equals("")) {
				url = Common.getHostName() + intent.getStringExtra("str");
			}
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		Log.d("ShanPai", "url:" + url);
		webView.loadUrl(url);
		webView.setWebChromeClient(m_chromeClient);
		webView.setWebViewClient(new WebViewClient() {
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
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses WebView work such as media and scripts while the activity is in the background.
		webView.onPause();
	}

	private WebChromeClient m_chromeClient = new WebChromeClient() {
		private View myView = null;
		private CustomViewCallback myCallback = null;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// While a callback is held, a new request only signals the held one as hidden, clears
			// it and returns without adding the new view.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// Replaces the WebView in its parent with the supplied view. Both the view and the
			// callback are remembered so onHideCustomView can reverse the swap.
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing unless a custom view was added. The callback is notified before the
			// WebView is put back into the custom view's parent.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}

				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(webView);
				myView = null;
			}
		}
	};
}
