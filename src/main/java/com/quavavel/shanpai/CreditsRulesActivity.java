/*
 * Decodes one bundled drawable into a bitmap and shows it in an ImageView as the rules page. It
 * frees that bitmap when the activity is destroyed.
 */
package com.quavavel.shanpai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.MyActivity;
import com.view.TopMenuHeader;

import java.io.IOException;
import java.io.InputStream;

public class CreditsRulesActivity extends MyActivity {
	/**
	 * Kept as a field so onDestroy can recycle the same bitmap that was handed to the view.
	 */
	Bitmap bmp;
	private ImageView myPhotoView;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditsrules_show);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("金豆规则说明");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		myPhotoView = (ImageView) findViewById(R.id.myphotoview);
		bmp = getPhoto();
		myPhotoView.setImageBitmap(bmp);
	}
	
	@Override
	protected void onDestroy(){
		// The bitmap is null when decoding failed, and then there is nothing to recycle.
		if(bmp != null){
			bmp.recycle();
		}
		super.onDestroy();
	}
	
	private Bitmap getPhoto(){
		// 获取资源图片
		InputStream is = getResources().openRawResource(R.drawable.bg_creditsrules);
		BitmapFactory.Options options = new BitmapFactory.Options();  
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888, so a 1000x1000 image
		// takes about 2 MB instead of 4 MB.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = true;   
		options.inJustDecodeBounds = false;  
		// On older Android versions, these two flags let the system drop the pixel memory and
		// decode it again later from the kept input.
		options.inPurgeable = true;  
		options.inInputShareable = true; 
		try {
			return BitmapFactory.decodeStream(is,null,options);  
		} finally {
			// The finally block closes the stream whether decoding returns or throws. A failure to
			// close is only printed.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
