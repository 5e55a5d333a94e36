/*
 * Sends free-text feedback to the server and reports the outcome in a dialog. The submit button
 * shows a progress dialog and runs postThread, which uses a new Model on a worker thread to insert
 * the content under module Feedback, action insert, then messages handler. On the UI thread,
 * handler closes the progress dialog and reads the Model's status. Status 1 clears the field and
 * closes the activity once the dialog is confirmed; any other status shows the server's info or a
 * fallback text.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.beans.PostData;
import com.common.MyActivity;
import com.model.Model;
import com.view.TopMenuHeader;

public class FeedbackActivity extends MyActivity{
	AlertDialog.Builder builder;
	String content;
	private ProgressDialog progressDialog;
	EditText editText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_feedback);
		TopMenuHeader topMenu=new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText("反馈");
		topMenu.topMenuRight.setText("提交");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		editText=(EditText)this.findViewById(R.id.editText);
		super.autoShowKeyBroad(editText);
		topMenu.topMenuRight.setOnClickListener(onButtonClick());
	}
	
	 private android.view.View.OnClickListener onButtonClick(){		
		return new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The text is trimmed, so whitespace-only input sends nothing and shows nothing.
				content=editText.getText().toString().trim();
				if(content.length()!=0){
					progressDialog=new ProgressDialog(FeedbackActivity.this);
					progressDialog.setMessage("数据处理中..");
					progressDialog.show();
					Thread t=new Thread(postThread);
					t.start();
					
				}
				
			}
		};
	}

	 Runnable postThread = new Runnable(){
			
			@Override
			public void run() {
				// A new Model on each send is assigned to the inherited mModel, which handler
				// reads afterwards.
				mModel=new Model(FeedbackActivity.this,networkState);
				mModel.insert(new PostData().add("m","Feedback").add("a","insert").add("content", content));
				handler.sendEmptyMessage(0);
					
			}		
		
		};
		private Handler handler = new Handler(){      
			 @Override      
			 public void handleMessage (Message msg) {
				 if(progressDialog.isShowing()){
					progressDialog.dismiss();    			   		      		   
				 } 
				    builder = new AlertDialog.Builder(FeedbackActivity.this);
					if(mModel.getStatus()==1){
						editText.setText("");
						builder.setTitle("温馨提示");
						builder.setMessage(mModel.getInfo());						
						builder.setPositiveButton(R.string.Confirm,
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									FeedbackActivity.this.finish();
			    	    		}
		    	    	});
					}else{
						builder.setTitle(R.string.tip);
						// An empty info string from the server is replaced by a generic failure
						// text.
						builder.setMessage(mModel.getInfo().equals("")?"发送失败":mModel.getInfo());
					}
						
					builder.show();		        	  
		 }   
		};  
}
