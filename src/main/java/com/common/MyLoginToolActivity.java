/*
 * Gates an activity behind login. The launching intent is reused with its target class taken from
 * the "class" extra; it is started at once when Session reports a login, and otherwise
 * LoginActivity is opened for a result first.
 */
package com.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavavel.shanpai.LoginActivity;

public class MyLoginToolActivity extends MyActivity {

    Intent tempIntent;
    Class<?> cls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	tempIntent = this.getIntent();
	cls = (Class<?>)this.getIntent().getSerializableExtra("class");
	tempIntent.setClass(this, cls);
	if (Session.isLogin()) {
	    startActivity(tempIntent);
	    this.finish();
	} else {
	    Intent intent = new Intent(MyLoginToolActivity.this, LoginActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivityForResult(intent, 1);
	}
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	Log.d("nimei", "resultCode" + "=" + resultCode);
	// Code 100 from login forwards to the target; RESULT_OK only closes this screen, and any other
	// code leaves it open.
	if (resultCode == 100) {
	    startActivity(tempIntent);
	    this.finish();
	} else if (resultCode == RESULT_OK) {
	    this.finish();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }
}
