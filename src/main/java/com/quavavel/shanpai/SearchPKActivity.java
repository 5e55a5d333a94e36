/*
 * Searches members by nickname and returns the one tapped to the caller. The search button trims
 * the keyword, ignores an empty one, hides the keyboard and calls init(). init() resets postData
 * to a Member request with that nickname, builds a MemberAdapter over result and hands off to the
 * base class. Tapping a row converts its map to a Member and finishes with result code 100, which
 * SearchMainActivity passes on.
 */
package com.quavavel.shanpai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavavel.shanpai.adapter.MemberAdapter;
import com.beans.Member;
import com.common.Common;
import com.common.MyListActivity;

public class SearchPKActivity extends MyListActivity {

    /**
     * Nickname Of Keyword;
     */
    private String kw;

    /**
     * Back button
     */
    private Button backButton;

    /**
     * Keyword textbox
     */
    private EditText txtKeyword;

    /**
     * Search button;
     */
    private ImageView btnSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closing here returns no result, so SearchMainActivity stays open.
        backButton = (Button) findViewById(R.id.top_menu_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SearchPKActivity.this.finish();
            }
        });

        txtKeyword = (EditText) findViewById(R.id.txtKeyword);
        super.autoShowKeyBroad(txtKeyword);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                kw = txtKeyword.getText().toString().trim();
                // A keyword made only of spaces is cleared from the box and no request is sent.
                if (kw.length() == 0) {
                    txtKeyword.setText("");
                    txtKeyword.getFocusables(View.FOCUSABLES_TOUCH_MODE);
                } else {
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);
                    init();
                }
            }
        });
    }

    @Override
    public void init() {
        // postData is cleared first so a new search does not carry parameters from the previous
        // one.
        postData.clear();
        postData.add("m", "Member").add("nickname", kw);
        adapter = new MemberAdapter(this, result);
        super.init();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Code 100 with a "member" extra is the reply that SearchMainActivity.onActivityResult
        // looks for. position indexes result, which is the same list the adapter shows.
        Intent intent = new Intent();
        Member member = Common.MapToBean(result.get(position), Member.class);
        intent.putExtra("member", member);
        setResult(100, intent);
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.search_activity;
    }

}
