/*
 * Shows one coupon's shop name, details, address and distance, all passed in as intent extras by
 * the list screen. The header's right button opens CouponPhotoShowActivity with the picture url
 * and coupon id, and the download icon opens CouponDownloadActivity with the id.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.MyActivity;
import com.view.TopMenuHeader;

public class CouponDetailsActivity extends MyActivity{
	String cid;
	String imgUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.coupons_show_activity);
		Intent intent=getIntent();
		// Null if the extra is absent; it is passed on unchanged to the large-picture screen.
		imgUrl = intent.getStringExtra("picture");
		TopMenuHeader topMenu=new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("优惠详情");
		topMenu.topMenuRight.setText("大图");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(CouponDetailsActivity.this, CouponPhotoShowActivity.class);
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("cid", cid);
					startActivity(intent);
			}
		});				
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();							
			}
		});
		ScrollView scrollview=(ScrollView) findViewById(R.id.coupon_box);
		TextView detail=(TextView) findViewById(R.id.coupon_detail);
		TextView sname=(TextView) findViewById(R.id.coupon_sname);	
		TextView address=(TextView) findViewById(R.id.coupon_address);
		TextView distance=(TextView) findViewById(R.id.coupon_distance);
		
		// Each of these extras must be present, since toString is called on the result; cid is set
		// before any click listener can read it.
		cid = intent.getStringExtra("cid").toString();	
		Log.i("aaaaaa", cid);
		
		String Sname=intent.getStringExtra("sname").toString();			
		Log.i("aaaaaa", Sname);
		sname.setText(Sname);
		String Detail=intent.getStringExtra("detail").toString();		
		detail.setText(Detail);
		Log.i("aaaaaa", Detail);
		String Address=intent.getStringExtra("address").toString();		
		address.setText(Address);
		Log.i("aaaaaa", Address);
		String Distance=intent.getStringExtra("distance").toString();	
		distance.setText(Distance);
		Log.i("aaaaaa", Distance);
	
		ImageView download_to_phone=(ImageView) findViewById(R.id.download_to_phone);
		download_to_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CouponDetailsActivity.this, CouponDownloadActivity.class);			
				intent.putExtra("cid", cid);
				startActivity(intent);
			}
		});
			
	}
}
