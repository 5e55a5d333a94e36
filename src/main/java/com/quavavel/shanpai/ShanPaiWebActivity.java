/*
 * Shows in a WebView the page named by the "code" extra, which is either a bare address or
 * "address|module|id". With three parts, a "游戏" header button opens ScratchCardActivity for module
 * ScratchCard, and otherwise opens WebActivity with a game path built from module, id and the
 * session's user id. A progress dialog made through showDialog is shown from the start and
 * dismissed once the page finishes or fails. Both the header back button and the back key leave
 * for ShanPaiMainActivity.
 */
package com.quavavel.shanpai;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.common.MyActivity;
import com.common.Session;
import com.obmeren.ShanPaiMainActivity;
import com.view.TopMenuHeader;

public class ShanPaiWebActivity extends MyActivity {
    WebView webView;
    private ProgressDialog dialog;
    String code;

    ImageView imageView;

    String url = "";
    String modulel = "";
    String id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // showDialog(0) builds the dialog through onCreateDialog, which stores it in dialog. The
        // page callbacks below dismiss that field, so this call has to come before loadUrl.
        showDialog(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        imageView = (ImageView) findViewById(R.id.web_imageView);

        Intent intent = getIntent();

        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuTitle.setText("闪拍");
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retake();
            }
        });

        code = intent.getStringExtra("code");
        Log.d("nimei", "code=" + code);
        // The bar is escaped because split takes a regex. "p|ScratchCard|12" gives url "p",
        // modulel "ScratchCard" and id "12"; "p", or any count of parts other than three, leaves
        // only url set and adds no game button.
        String[] array = code.split("\\|");
        url = array[0];
        if (array.length == 3) {
            modulel = array[1];
            id = array[2];
            topMenu.topMenuRight.setVisibility(View.VISIBLE);
            topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
            topMenu.topMenuRight.setText("游戏");
            topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("ScratchCard".equals(modulel)) {
                        Intent intent = new Intent(ShanPaiWebActivity.this, ScratchCardActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ShanPaiWebActivity.this, WebActivity.class);
                        // For module "Quiz", id "5" and user "7" this builds
                        // "ShanPaiGame/play/module/Quiz/id/5/userid/7", passed on as "str".
                        String url = "ShanPaiGame/play/module/" + modulel + "/id/" + id;
                        url += "/userid/" + Session.getUserInfo().getUid();
                        intent.putExtra("str", url);
                        intent.putExtra("title", "游戏");
                        startActivity(intent);
                    }
                }
            });
        }

        Log.d("nimei", "url=" + url);
        Log.d("nimei", "modulel=" + modulel);
        Log.d("nimei", "id=" + id);

        // 获得网络状态
        if (networkState) {  // 如果状态为真
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        webView = (WebView) findViewById(R.id.webView);
        //设置支持JavaScript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Log.d("ShanPai", "url:" + url);
        webView.loadUrl(url);

        webView.setWebChromeClient(m_chromeClient);

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                // Loading the link in the same view and returning true keeps navigation inside
                // this screen.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)//网页页面加载完成的时候
            {
                super.onPageFinished(view, url);
                dialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//网页加载出现错误的时候调用
                super.onReceivedError(view, errorCode, description, failingUrl);
                dialog.dismiss();
            }
        });
    }


    /**
     * Swaps the WebView out of its parent for the full-screen view the page asks for, and puts it
     * back when that view is hidden.
     */
    private WebChromeClient m_chromeClient = new WebChromeClient() {
        private View myView = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while one view is held tells the stored callback its view is
            // hidden, clears it and returns without adding the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            ViewGroup parent = (ViewGroup) webView.getParent();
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

                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webView);
                myView = null;
            }
        }
    };


    @Override
    protected Dialog onCreateDialog(int id) {
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("正在加载，请稍候...");
        // Cancellable, so back dismisses only the dialog while the page keeps loading.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();  //暂停网页中正在播放的视频
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page activity paused in onPause goes on when the screen is in front again.
        webView.onResume();
    }

    // 重拍
    private void retake() {
        Intent intent = new Intent(ShanPaiWebActivity.this, ShanPaiMainActivity.class);

        startActivity(intent);
        finish();
    }

    // 返回按钮
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits the retake to the first press of a held back key; false is
        // returned for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            retake();
        }
        return false;
    }
}
