/*
 * Shows one coupon image full screen in a zoomable PhotoView and offers a top-right button that
 * opens CouponDownloadActivity for the same coupon. The image address and the coupon id both come
 * from the launching intent's extras. A placeholder drawable is shown first, and the static
 * ImageLoader replaces it once the image is ready.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.common.MyActivity;
import com.lantemex.cache.ImageLoader;
import com.photoview.PhotoView;
import com.view.TopMenuHeader;

public class CouponPhotoShowActivity extends MyActivity {
	String cid;
	private PhotoView photoview;
	/**
	 * Static, so each onCreate replaces the loader shared by every instance of this class.
	 */
	static ImageLoader mImageLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_photo_show);
		cid = getIntent().getStringExtra("cid");
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("优惠券照片");
		topMenu.topMenuRight.setText("下载");
		topMenu.topMenuRight
				.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight
		.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponPhotoShowActivity.this,
						CouponDownloadActivity.class);
				// Forwards the same cid this screen was opened with, so the download screen works
				// on the same coupon.
				intent.putExtra("cid", cid);
				startActivity(intent);
			}
		});
		
		topMenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		
		Intent intent = getIntent();
		mImageLoader=new ImageLoader(this);
		photoview = (PhotoView)findViewById(R.id.photoview);
		photoview.setImageResource(R.drawable.default_photo);
		String imgUrl = intent.getStringExtra("imgUrl");
		Log.d("nimei", imgUrl);
		// An empty address skips loading, so the placeholder set above stays on screen.
		if(!"".equals(imgUrl)){
			mImageLoader.DisplayImage(imgUrl, photoview, false);
		}
	}
}
