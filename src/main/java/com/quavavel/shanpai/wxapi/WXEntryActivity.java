/*
 * Closes itself as soon as it is created, showing nothing; both private handler methods are empty.
 */
package com.quavavel.shanpai.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	private void onShowMessageFromWXReq() {
	}

	private void onGetMessageFromWXReq() {
	}
}
