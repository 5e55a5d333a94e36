package com.seltavel.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProDialog {
	private static String message = "";

	/**
	 * Each call resets the shared message to the default and returns a new dialog.
	 */
	public static ProgressDialog setProgressDialog(Context context) {
		message="数据加载中..";
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}


 
	/**
	 * This only changes the static text. A dialog that already exists keeps its message.
	 */
	public  void setMessage(String message) {
		ProDialog.message = message;
	}
	
	 

}
