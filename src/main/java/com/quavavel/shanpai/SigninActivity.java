/*
 * Lists the sign-in results for the record whose id arrives in the intent, paging them through
 * MyListActivity with the shared postData, mModel and adapter. Alongside that, a worker thread
 * fetches ad slides for the same id, and adHandler puts them into a view pager with a circle
 * indicator. The "签到" header button opens EditActivity for that id, and a result code of 1 coming
 * back reloads the list through init().
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.AdViewPagerAdapter;
import com.quavavel.shanpai.adapter.SigninAdapter;
import com.beans.PostData;
import com.common.Common;
import com.common.MyListActivity;
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.PageIndicator;
import com.valsarel.SingerViewPager;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;

public class SigninActivity extends MyListActivity {
    List<Map<String, Object>> data;
    private SingerViewPager advertisement;
    private AdViewPagerAdapter viewPagerAdapter;
    Model adModel;      // 广告
    PageIndicator mIndicator;
    /**
     * Runs on the main thread after the worker's select has returned, so adModel's list is ready;
     * the pager and indicator are looked up and wired here.
     */
    Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            data = adModel.getList();

            viewPagerAdapter = new AdViewPagerAdapter(SigninActivity.this, data);
            advertisement = (SingerViewPager) findViewById(R.id.viewpager);
            advertisement.setAdapter(viewPagerAdapter);
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(advertisement);

        }
    };

    LinearLayout linearlayout;
    String id;  // 定义一个id，插入记录时使用id
    String title;   // 头部标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This container is hidden when networkState is false and shown otherwise.
        linearlayout = (LinearLayout) findViewById(R.id.activity_signin_linearlayout);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");

        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        // 头部文字
        topMenu.topMenuTitle.setText(title);

        topMenu.topMenuRight.setText("签到");
        topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SigninActivity.this, EditActivity.class);
                intent.putExtra("id", id);
                // onActivityResult below checks only the result code, not this request code 1.
                startActivityForResult(intent, 1);
            }
        });

        // 获得网络状态
        if (!networkState) {  // 如果没有网络
            linearlayout.setVisibility(View.GONE);
        } else {
            linearlayout.setVisibility(View.VISIBLE);
        }

        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());


        // 网络获取图片广告
        adModel = new Model(this, Common.netwrokChecking(this));
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The same id is sent as auto_id for the slides and as signin_id for the
                        // list.
                        adModel.select(new PostData().add("m", "Signin").add("a", "getSlides").add("auto_id", id));

                        adHandler.sendEmptyMessage(0);
                    }
                }
        ).start();

        TextView tv = (TextView) findViewById(R.id.signin_number);
        // The count is shown exactly as passed in the "signin_number" extra.
        tv.setText(intent.getStringExtra("signin_number"));

        // Filters the list to this record's sign-in results; listRows below sets 10 rows per page.
        postData.add("m", "Signin").add("a", "result").add("signin_id", id);

        // 刷新时，要加的参数
        postData.add("listRows", "10");

        mModel = new Model(this, networkState);
        // The activity registers as an observer of mModel.
        mModel.addObserver(this);

        // The adapter is built over result before init() requests the first page.
        adapter = new SigninAdapter(this, result);

        // 初始化第一页内容
        init();
    }


    @Override
    public int getContentView() {
        return R.layout.activity_signin;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // 什么行为都没有

    }


    /*
      * 重写onActivityResult方法，数据更新之后，刷新视图
      */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the current list untouched.
        if (resultCode == 1) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
