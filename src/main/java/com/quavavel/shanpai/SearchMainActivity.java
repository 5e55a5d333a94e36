/*
 * Offers two ways to find a friend and passes the chosen member back to whoever opened it. The
 * type extra picks the flow. With "MyFollow" the user-search button opens SearchMemberActivity
 * without waiting for a result, and otherwise it opens SearchPKActivity for a result. The nearby
 * button always opens SearchNearActivity for a result and passes type on. A result with code 100
 * carries a Member, which is copied into a new intent and returned with the same code, and then
 * this screen closes.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.beans.Member;
import com.common.MyActivity;
import com.view.TopMenuHeader;

public class SearchMainActivity extends MyActivity {
    private LinearLayout btn_user, btn_near;
    String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchmain);
        // type is null when the caller sends no extra. The checks use "MyFollow".equals, so null
        // simply takes the non-MyFollow path.
        type = getIntent().getStringExtra("type");

        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText("添加朋友");
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft
                .setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());

        btn_user = (LinearLayout) findViewById(R.id.activity_searchmain_btn_user);
        btn_near = (LinearLayout) findViewById(R.id.activity_searchmain_btn_near);
        btn_user.setOnClickListener(onClick());
        btn_near.setOnClickListener(onClick());
    }

    private View.OnClickListener onClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.activity_searchmain_btn_user:
                        Intent intent = null;
                        if ("MyFollow".equals(type)) {
                            intent = new Intent(SearchMainActivity.this, SearchMemberActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(SearchMainActivity.this, SearchPKActivity.class);
                            startActivityForResult(intent, 1);
                        }
                        break;
                    case R.id.activity_searchmain_btn_near:
                        Intent intent2 = new Intent(SearchMainActivity.this, SearchNearActivity.class);
                        intent2.putExtra("type", type);
                        startActivityForResult(intent2, 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Both child screens return 100 with a "member" extra
        // when a member is picked, and any other code, such as the cancel result from a back
        // press, leaves this screen open.
        if (resultCode == 100) {
            Intent intent = new Intent();
            Member member = (Member) data.getSerializableExtra("member");
            intent.putExtra("member", member);
            setResult(100, intent);
            finish();
        }
    }

}
