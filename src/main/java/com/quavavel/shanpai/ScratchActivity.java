/*
 * Shows the entry page for one scratch-card game, identified by the "id" intent extra. It loads a
 * banner of slides from the server and a web page for that game into a WebView. A background
 * thread runs the banner request through the inherited postData and mModel, then signals handler,
 * which builds the pager adapter and the page indicator. The start button asks the user to confirm
 * the cost and then opens ScratchCardActivity with the same id, closing this page. A loading
 * dialog, created through showDialog and onCreateDialog, stays up until the WebView reports that
 * the page finished or failed.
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
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.PageIndicator;
import com.valsarel.SingerViewPager;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;

/*
 * 刮刮乐全开页面
 */
public class ScratchActivity extends MyActivity {
    /**
     * Looked up only in handler, so it stays null until the banner request has returned.
     */
    private SingerViewPager advertisement;// 广告条控件
    private AdViewPagerAdapter viewPagerAdapter;
    List<Map<String, Object>> data;

    Button btn_start;
    WebView webView;
    LinearLayout linearlayout;
    String url;
    PageIndicator mIndicator;
    /**
     * Comes from the "scrathcard_money" intent extra and is only placed into the confirmation
     * text, never parsed.
     */
    String scrathcard_money;

    private ProgressDialog dialog;
    private AlertDialog.Builder builder;

    /**
     * The same id names the banner request, builds the page URL, and is passed on to the card
     * screen.
     */
    String id;
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // showDialog(0) makes onCreateDialog fill the field dialog, which the WebViewClient
        // callbacks later dismiss.
        showDialog(0);// 显示加载对话框，页面加载完成后关闭

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voteweb);

        linearlayout = (LinearLayout) findViewById(R.id.activity_web_linearlayout);

        Intent intent = getIntent();
        scrathcard_money = intent.getStringExtra("scrathcard_money");


        TopMenuHeader topMenu = new TopMenuHeader(
                getWindow().getDecorView());
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuTitle.setText("刮刮乐");
        topMenu.topMenuLeft
                .setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());

        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");


        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String infoStr = "参与本次刮刮乐需要消耗金豆" + scrathcard_money + "个，是否继续？";
                builder = new AlertDialog.Builder(ScratchActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage(infoStr);
                builder.setPositiveButton(R.string.Confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent();
                                intent.setClass(ScratchActivity.this,
                                        ScratchCardActivity.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                                // Finishing here means going back from the card screen skips this
                                // confirmation page.
                                finish();
                            }
                        });
                // A null listener means cancel only closes the alert.
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });

        // 广告条初始化
        postData.add("m", "ScratchCard").add("a", "getSlides")
                .add("scratch_id", id);
        // postData and mModel are inherited fields; the worker below fills mModel, and handler
        // reads it afterwards.
        mModel = new Model(this, Common.netwrokChecking(this));

        new Thread(new Runnable() {
            @Override
            public void run() {
                mModel.select(postData);
                // This is an empty signal, and handler takes its data from mModel rather than from
                // the message.
                handler.sendEmptyMessage(0);
            }
        }).start();

        // networkState is inherited. The URL is built and the content layout shown only when it is
        // true; otherwise the layout is hidden.
        if (networkState) {
            // For id "7" the URL is the host name followed by
            // "ScratchCard/show/id/7/platform/android/ukey/" and the key appended below.
            url = Common.getHostName() + "ScratchCard/show/id/" + id;
            url += "/platform/android";
            url += "/ukey/" + "UKEY_PLACEHOLDER";
            linearlayout.setVisibility(View.VISIBLE);

        } else {
            linearlayout.setVisibility(View.GONE);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        Log.d("ShanPai", "url:" + url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);

                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The same dialog is dismissed on both finish and error, so a failed page does not
                // leave it showing.
                dialog.dismiss();
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dialog.dismiss();
            }

        });

    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // Runs on the main thread, so the pager and indicator views can be set up here.
            data = mModel.getList();
            viewPagerAdapter = new AdViewPagerAdapter(ScratchActivity.this,
                    data);
            advertisement = (SingerViewPager) findViewById(R.id.viewpager);
            advertisement.setAdapter(viewPagerAdapter);

            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(advertisement);

        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id argument is not used, so every request gets the same cancelable, indeterminate
        // loading dialog.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("正在加载，请稍候...");
        dialog.setCancelable(true);
        return dialog;
    }

}
