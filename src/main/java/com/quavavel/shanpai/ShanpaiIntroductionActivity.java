/*
 * Shows an introduction screen titled 闪拍. Its start button opens ShanPaiMainActivity, and its
 * header back button uses the listener from MyActivity's back().
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.common.MyActivity;
import com.obmeren.ShanPaiMainActivity;
import com.view.TopMenuHeader;

public class ShanpaiIntroductionActivity extends MyActivity {
    Button btn_shanpai;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shanpai_introduction);

        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText("闪拍");
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());

        btn_shanpai = (Button) findViewById(R.id.btn_shanpai_start);
        btn_shanpai.setOnClickListener(onClick());
    }

    private View.OnClickListener onClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShanpaiIntroductionActivity.this, ShanPaiMainActivity.class);

                startActivity(intent);
                // Finishing here removes this screen from the activity stack, so leaving the
                // capture screen does not return to it.
                finish();
            }
        };
    }
}
