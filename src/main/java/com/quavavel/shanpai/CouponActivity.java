/*
 * Lists coupons from the server for the user's city, sorted by clicks or by distance from the
 * current location. onCreate starts a location client. Each location fix stores the coordinates
 * and calls initListView, which fills postData, creates a Model observed by this activity and a
 * CouponAdapter over result, then calls init. The right header button toggles the sort order and
 * rebuilds the request. Tapping a row opens CouponDetailsActivity with that row's fields as
 * extras. The location client runs until onDestroy stops it.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.CouponAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.MyListActivity;
import com.common.Session;
import com.model.Model;
import com.view.TopMenuHeader;

public class CouponActivity extends MyListActivity {
	
	/********优惠券百度定位*********/
	public static String TAG="百度定位经纬度";
	/**
	 * 纬度
	 */
	private double latitude = 0.0 ;
	/**
	 * 经度
	 */
	private double longitude = 0.0 ;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Sort key sent as _order; it switches between "clicks" and "distance".
	 */
	private String order = "clicks";
	private LocationClient mlLocationClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("优惠券");
		topMenu.topMenuRight.setText("全部");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(onClick());
		
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		/*********百度定位******/
		mlLocationClient = new LocationClient(getApplicationContext()); //定位服务
	    mlLocationClient.registerLocationListener( myListener ); //注册监听
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true); // 打开gps
	    option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("gcj02");
        option.setPriority(2);
        option.setProdName("ShanPai");
	    mlLocationClient.setLocOption(option);
	    // The list is not requested here; the first request waits for onReceiveLocation.
	    mlLocationClient.start();//开始定位
	    
	    // show_dialog lets the inherited progress dialog show once and then clears itself.
	    if(show_dialog){
			progressDialog.show();
			show_dialog=false;
		}
	}

	void initListView(){
		postData.add("m", "Coupons");
		// Logged-out users get a fixed default city.
		if(Session.isLogin())postData.add("city", Session.getUserInfo().getCity());
		else
			postData.add("city", "广州");
		Log.d("nimei","排序 条件="+order);
		postData.add("_order", order);
		postData.add("lng", longitude+"");
		postData.add("lat", latitude+"");
		postData.add("listRows", "10");
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		// A new adapter is built each time over the same result list, which is then emptied so
		// init can refill it.
		adapter = new CouponAdapter(this, result);
		result.clear();
		init();
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Intent intent = new Intent(this, CouponDetailsActivity.class);
		// Each row map must hold cid, distance, sname, address, content and picture, since
		// toString is called on every value; content goes out under the key "detail".
		String cid= result.get(position).get("cid").toString();
		Log.d("nimei",cid);
		String distance = result.get(position).get("distance").toString();
		String sname = result.get(position).get("sname").toString();
		String address= result.get(position).get("address").toString();
		String detail= result.get(position).get("content").toString();
		
		String picture= result.get(position).get("picture").toString();
		
		intent.putExtra("cid", cid);
		intent.putExtra("distance", distance);
		intent.putExtra("address", address);
		intent.putExtra("detail", detail);
		intent.putExtra("sname", sname);
		intent.putExtra("picture", picture);
		startActivity(intent);
	}
	
	private View.OnClickListener onClick(){
		return new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With order "clicks", a tap sets it to "distance" and labels the button 距离; the
				// next tap returns to "clicks" and 全部.
				if("clicks".equals(order)){
					((TextView) v).setText("距离");
					order = "distance";
				}else {
					((TextView) v).setText("全部");
					order = "clicks";
				}
				// Clearing first keeps the previous request's parameters out of the new one.
				postData.clear();
				initListView();
			}
		};
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_coupon;
	}
	
	@Override
	protected void onStop() {
		// Dismissing here keeps a loading dialog from staying up when the screen stops mid-load.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			 Log.i("ou","=====》》当优惠劵页面被意外关闭时，若progressDialog未关闭，将其关闭");
			 progressDialog.dismiss();
		} 
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// 停止定位
		mlLocationClient.stop();
		super.onDestroy();
	}
	
	/**
	 * 百度定位
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {		
			if (location == null)return;
			StringBuffer sb = new StringBuffer(256);
			sb.append(location.getLatitude());
			sb.append(location.getLongitude());
			Log.d(TAG,"...经纬度是...."+location.getLatitude()+location.getLongitude());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			// Every fix, not just the first, triggers a fresh list request with the new
			// coordinates.
			initListView();
		 }
		@Override
		public void onReceivePoi(BDLocation arg0) {
			
		}
	}
}
