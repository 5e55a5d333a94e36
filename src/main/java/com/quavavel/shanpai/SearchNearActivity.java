/*
 * Lists nearby members and either opens the chosen member's page or returns the member to the
 * caller. onCreate fills the base class's postData with a Member near request of 10 rows, attaches
 * a new Model observed by this screen and a PkBuddysAdapter, and then calls init(). The type extra
 * from SearchMainActivity decides what a tap on a row does.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quavavel.shanpai.adapter.PkBuddysAdapter;
import com.beans.Member;
import com.common.Common;
import com.common.MyListActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class SearchNearActivity extends MyListActivity {
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");

        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuTitle.setText("周边的人");
        topMenu.topMenuLeft.setVisibility(View.VISIBLE);

        postData.add("m", "Member").add("a", "near");
        postData.add("listRows", "10");
        mModel = new Model(this, networkState);
        mModel.addObserver(this);
        adapter = new PkBuddysAdapter(this, result);
        init();
    }

    @Override
    public int getContentView() {
        return R.layout.buddys_activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // With "MyFollow" the member page opens and this screen stays. Otherwise the member goes
        // back with result code 100, which SearchMainActivity forwards to its own caller.
        if ("MyFollow".equals(type)) {
            Intent intent = new Intent(SearchNearActivity.this, MemberDynamicActivity.class);
            // Each row in result is a map, so it is converted to a Member that the intent can
            // carry as a serializable extra.
            Member member = Common.MapToBean(result.get(position), Member.class);
            intent.putExtra("member", member);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            Member member = Common.MapToBean(result.get(position), Member.class);
            intent.putExtra("member", member);
            setResult(100, intent);
            finish();
        }

    }

}
