package com.seltavel.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProDialog {
	private static String message = "";
	private static  ProgressDialog progressDialog;

	/**
	 * Each call resets the shared message to the default and keeps the new dialog in the static
	 * field.
	 */
	public static ProgressDialog setProgressDialog(Context context) {
		message="数据加载中..";
		progressDialog = new ProgressDialog(context);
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
