/*
 * Main home screen: it picks one of two layouts from a stored theme, shows the user's profile and
 * badges, rotates an advertisement and checks for an app update at start-up. Every server query
 * runs Model.select on a worker or Timer thread. The thread then sends a message to a Handler,
 * which the activity created on the main thread, and that Handler reads the Model's status and
 * data and updates the views. Theme "0" fills a view pager with ads once. Theme "1" shows one ad
 * title at a time in a text banner, switched every three seconds. The lifecycle methods stop that
 * rotation and restart it, and onRestart can swap the theme's layout.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.SecondAdViewPagerAdapter;
import com.beans.PostData;
import com.beans.UserInfo;
import com.common.Common;
import com.common.MyActivity;
import com.common.MyLoginToolActivity;
import com.common.Session;
import com.igexin.slavesdk.MessageManager;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.valsarel.CirclePageIndicator;
import com.valsarel.PageIndicator;
import com.valsarel.SingerViewPager;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Several fields here (adModel, adList, item, model, getUserInfoModel) are written on background
 * threads and read by the Handlers, so each Handler must only be signalled after its Model has
 * been filled.
 */
public class MainActivity extends MyActivity{
	
	ImageView btn_login;
	Button btn_mall;
	Button btn_coupon;
	Button btn_shanpai;
	Button btn_information;
	Button btn_task;
	Button btn_pk;
	Button btn_brand;
	Button btn_more;
	Button btn_city;
	/**
	 * Index of the next ad title to show in the theme "1" banner; adHandler advances it and wraps
	 * it back to 0.
	 */
	int item;
	TextView text_nickname;
	TextView text_gender;
	TextView text_money;
	TextView text_pknum;
	TextView text_beans;
	TextView text_message_msg;//消息数量
	/**
	 * Read from the "themes" preferences with default "0"; only "0" and "1" choose a layout in
	 * onCreate, and initView, setUserInfo and onStop also branch on it.
	 */
	String themes_id;
	/**
	 * Only when this is true, and the theme is "1", does initView look up the banner views;
	 * onRestart clears it when switching to theme "0", whose layout has no banner.
	 */
	boolean Flag=true;
	private SingerViewPager advertisement;//广告图片展示
	private SecondAdViewPagerAdapter viewPagerAdapter;//广告图片的适配器
	LinearLayout linearlayout;//总分布
	PageIndicator mIndicator;
	private RelativeLayout layout_ad;
	private TextView tvw_ad;
	private ImageLoader mImageLoader;
	private AlertDialog.Builder builder;
	/**
	 * Stays 0 if the package lookup fails, and 0 is then what the update check sends.
	 */
	private int versionCode=0;
	
	/**
	 * The push SDK is initialised before anything else; the field is null on a new instance, so
	 * this runs once per activity object.
	 */
	public void onCreate(Bundle savedInstanceState) {
		if(manager==null){
			manager = MessageManager.getInstance();
			manager.initialize(this.getApplicationContext());
			Log.i("ou","在onCreate中初始化sdk");
		}
		super.onCreate(savedInstanceState);
		//如果是第一次打开程序，就启动splashdate
		if(Session.getFirstStart()==1){
			Intent intent=new Intent(this,SplashActivity.class);
			startActivity(intent);
			Session.setFirstStart(0);
		}
		//获取主题ID
		themes_id=getSharedPreferences("themes", MODE_PRIVATE).getString("themes_0", "0");
		Log.d("nimei", "主题id是--"+themes_id);
		// The content view must be set before initView, because initView looks up every view by id
		// in it.
		if(themes_id.equals("0")){
		setContentView(R.layout.activity_secondmain);
		initThemes();
		}else if(themes_id.equals("1")){
			setContentView(R.layout.activity_main);
			initAD();
		}
		
		initView();
		//启动更新后台，程序刚一启动就更新
		Thread t=new Thread(checkUpdateThread);
		t.start();
	}
	private Model adModel;//广告模型
	private PostData adPostData;
	/**
	 * Builds an "ActivityPage" request, with userid added only when a user with a uid is in
	 * Session. A worker thread then runs the query and sends message 1 to addHandler, which builds
	 * the pager.
	 */
	private void initThemes() {
		adPostData=new PostData().add("m", "ActivityPage");
		if(Session.getUserInfo()!=null&&Session.getUserInfo().getUid()!=null)
			adPostData.add("userid", Session.getUserInfo().getUid());
		adModel=new Model(this,networkState);
		new Thread(new Runnable() {
			@Override
			public void run() {
				adModel.select(adPostData);
				addHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	List<Map<String, Object>> adList=null;
	/**
	 * Runs on the main thread after initThemes' worker finishes; it takes the Model's list without
	 * checking its status and binds the adapter and the circle indicator to the pager in the
	 * default-theme layout.
	 */
	Handler addHandler=new Handler(){
		public void handleMessage(Message msg) {
			adList=adModel.getList();
			viewPagerAdapter=new SecondAdViewPagerAdapter(MainActivity.this, adList);
			advertisement=(SingerViewPager) findViewById(R.id.viewpager);
			advertisement.setAdapter(viewPagerAdapter);
			mIndicator=(CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(advertisement);
		};
	};
	 /**
	  * Public and replaceable because a cancelled Timer cannot schedule again (schedule throws
	  * IllegalStateException), so each restart of ad rotation needs a new Timer before initAD.
	  */
	 public Timer mTimer = new Timer();
	 /**
	  * URL of the ad title currently shown; an empty value makes the banner click do nothing.
	  */
	 String adUrl="";
	 /**
	  * 初始化广告
	  */
	private void initAD() {
		// Runs at once and then every 3000 ms on the Timer's own thread. Once a list is loaded,
		// each tick just moves the banner on; until then, each tick queries again, and only a
		// status of 1 stores the list, so a failed query is retried three seconds later.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				System.out.println("TimerTask-->Id is "+Thread.currentThread().getId());
				if(adList!=null&&adList.size()!=0){
					adHandler.sendEmptyMessage(1);
				}else {
					PostData adPostData=new PostData().add("m", "ActivityPage");
		    		if(Session.getUserInfo()!=null&&Session.getUserInfo().getUid()!=null)
						adPostData.add("userid", Session.getUserInfo().getUid());
		    		// A new Model for each attempt replaces adModel, the same field that
		    		// addHandler reads in the other theme.
		    		adModel=new Model(MainActivity.this,networkState);
		    		adModel.select(adPostData);
		    		if(adModel.getStatus()==1){
		    			Log.d("ShanPai","get success");
		    			adList=adModel.getList();
		    			adHandler.sendEmptyMessage(1);
		    		}
				}
			};
		}, 0, 3000);
	}

	/**
	 * Shows one ad per message. An empty list hides the banner; otherwise it shows the title at
	 * index item, keeps that ad's url for clicks, and moves item on.
	 */
	Handler adHandler=new Handler(){
		 public void handleMessage(Message msg) {
				try{
				if(adList.size()==0){
					layout_ad.setVisibility(View.GONE);
					return;
				}
				
				layout_ad.setVisibility(View.VISIBLE);
				// With 3 ads, item goes 0, 1 and 2; at item 3 the test is 4 > 3, so it wraps to 0
				// and the titles cycle 0, 1, 2, 0 and so on.
				if(item+1>adList.size()){
					item=0;
				}	
				Log.d("nimei", "adTitle="+adList.get(item).get("title").toString());
				tvw_ad.setText(adList.get(item).get("title").toString());
				adUrl=adList.get(item).get("url").toString();
				item=item+1;
				}catch(NullPointerException e){
					Log.e("ou","你妹的出错咯");
					e.printStackTrace();
				}
				Log.d("nimei", "data.size()="+adList.size());
				Log.d("nimei", "item="+item);
			};
		 };		
	/**
	 * Binds views in the current content view and must run again after each setContentView, which
	 * is why onRestart calls it after switching layouts. Every clickable view gets a listener from
	 * onClick, and that listener picks its action from the view's id.
	 */
	private void initView(){
		btn_login=(ImageView) findViewById(R.id.activity_main_btn_login);
		btn_login.setOnClickListener(onClick());
		btn_information=(Button) findViewById(R.id.activity_main_btn_information);
		btn_information.setOnClickListener(onClick());
		btn_brand=(Button) findViewById(R.id.activity_main_btn_brand);
		btn_brand.setOnClickListener(onClick());
		btn_city=(Button) findViewById(R.id.activity_main_btn_city);
		linearlayout=(LinearLayout) findViewById(R.id.activity_main_linearlayout);
		linearlayout.setOnClickListener(onClick());
		text_message_msg=(TextView) findViewById(R.id.activity_main_text_message_msg);
		btn_city.setOnClickListener(onClick());
		btn_task=(Button) findViewById(R.id.activity_main_btn_task);
		btn_task.setOnClickListener(onClick());
		btn_mall=(Button) findViewById(R.id.activity_main_btn_mall);
		btn_mall.setOnClickListener(onClick());
		btn_coupon=(Button) findViewById(R.id.activity_main_btn_coupon);
		btn_coupon.setOnClickListener(onClick());
		btn_pk=(Button) findViewById(R.id.activity_main_btn_pk);
		btn_pk.setOnClickListener(onClick());
		text_pknum=(TextView) findViewById(R.id.activity_main_text_pknum);
		btn_more=(Button) findViewById(R.id.activity_main_btn_more);
		btn_more.setOnClickListener(onClick());
		btn_shanpai=(Button) findViewById(R.id.activity_main_btn_shanpai);
		btn_shanpai.setOnClickListener(onClick());
		text_nickname=(TextView) findViewById(R.id.activity_main_text_nickname);
		text_gender=(TextView) findViewById(R.id.activity_main_text_gender);
		text_beans=(TextView) findViewById(R.id.activity_main_text_beans);
		text_money=(TextView) findViewById(R.id.activity_main_text_money);
		//广告栏初始化
		if(themes_id.equals("1")&&Flag==true){
			layout_ad=(RelativeLayout) findViewById(R.id.activity_main_layout_ad);
			tvw_ad=(TextView) findViewById(R.id.activity_main_tvw_ad);
			layout_ad.setOnClickListener(onClick());
		}
		//获取用户信息
		userInfo();
	}

	/**
	 * loadUserInfo runs first, so a saved userid counts as logged in: cached values are shown at
	 * once, then refreshed from the server. Logged out, the profile fields and badges are hidden
	 * and the login icon is shown.
	 */
	private void userInfo() {
		loadUserInfo();
		if(Session.isLogin()){
			setUserInfo();
			getUserInfo();
		}else{
			text_nickname.setText("");
			text_beans.setVisibility(View.GONE);
			btn_city.setVisibility(View.GONE);
			text_gender.setVisibility(View.GONE);
			text_money.setVisibility(View.GONE);
			btn_login.setImageResource(R.drawable.user_login);
			text_pknum.setVisibility(View.GONE);
			text_message_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * A saved userid of "-1" (the default) means no profile was saved, and Session is then left as
	 * it is. An existing Session user object is updated in place rather than replaced. The keys,
	 * including "nikename", must match saveUserInfo.
	 */
	private void loadUserInfo() {
		SharedPreferences info=getSharedPreferences("userInfo", MODE_PRIVATE);
		String uid=info.getString("userid", "-1");
		if(!"-1".equals(uid)){
			UserInfo userInfo;
			if(Session.getUserInfo()!=null)
				userInfo= Session.getUserInfo();
			else
				userInfo=new UserInfo();
			userInfo.setUid(uid);
			userInfo.setAccount(info.getString("account", ""));
			userInfo.setAvatar(info.getString("avatar", ""));
			userInfo.setNickname(info.getString("nikename", ""));	
			userInfo.setTel(info.getString("tel", ""));	
			userInfo.setCity(info.getString("city", ""));	
			// The "-1" default falls into the hidden-gender branch of setUserInfo.
			userInfo.setGender(info.getString("gender", "-1"));					
			userInfo.setCredits(info.getString("credits", ""));					
			userInfo.setMoney(info.getString("money", ""));					
			userInfo.setUsn(info.getString("usn", ""));					
			userInfo.setFollow_count(info.getString("follow_count", "0"));  //关注数量					
			userInfo.setFans_count(info.getString("fans_count", "0"));  //粉丝数量					
			userInfo.setDynamic_count(info.getString("dynamic_count", "0"));
			Session.setUserInfo(userInfo);
			Session.setLogin(true);
		}
	}
	
	/**
	 * Writes the same keys that loadUserInfo reads, taken from the current Session user, which
	 * must not be null; commit writes synchronously on the calling main thread.
	 */
	private void saveUserInfo() {
		SharedPreferences info=getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor edit=info.edit();
		edit.putString("userid", Session.getUserInfo().getUid());
		edit.putString("account", Session.getUserInfo().getAccount());
		edit.putString("avatar", Session.getUserInfo().getAvatar());
		edit.putString("nikename", Session.getUserInfo().getNickname());	
		edit.putString("tel", Session.getUserInfo().getTel());	
		edit.putString("city", Session.getUserInfo().getCity());	
		edit.putString("gender", Session.getUserInfo().getGender());					
		edit.putString("money", Session.getUserInfo().getMoney());					
		edit.putString("credits", Session.getUserInfo().getCredits());					
		edit.putString("usn", Session.getUserInfo().getUsn());		
		edit.putString("follow_count", Session.getUserInfo().getFollow_count());  //关注数量					
		edit.putString("fans_count", Session.getUserInfo().getFans_count());  //粉丝数量					
		edit.putString("dynamic_count", Session.getUserInfo().getDynamic_count());
		edit.commit();
	}
	
	/**
	 * Fills the profile views from Session. The city button shows only in theme "1", because the
	 * default layout's click path has no city use here.
	 */
	private void setUserInfo() {
		text_beans.setVisibility(View.VISIBLE);
		if(themes_id.equals("1"))
			btn_city.setVisibility(View.VISIBLE);
		text_money.setVisibility(View.VISIBLE);
		text_nickname.setText(Session.getUserInfo().getNickname());
		text_beans.setText(Session.getUserInfo().getCredits());
		text_money.setText(Session.getUserInfo().getMoney());
		Log.i("ou", "========》》我的钱是："+Session.getUserInfo().getMoney());
		btn_city.setText(Session.getUserInfo().getCity());//城市
		// Gender is stored as a numeric string: "0" shows the female icon, "1" shows the male
		// icon, and any other number hides the icon.
		int gender=Integer.parseInt(Session.getUserInfo().getGender());
		if(gender==0){
			text_gender.setVisibility(View.VISIBLE);
			text_gender.setBackgroundResource(R.drawable.icon_female);
		}else if(gender==1){
			text_gender.setVisibility(View.VISIBLE);
			text_gender.setBackgroundResource(R.drawable.icon_male);
		}else{
			text_gender.setVisibility(View.GONE);
		}
		
		String url=Session.getUserInfo().getAvatar();
		// An empty avatar URL shows the default avatar drawable; otherwise ImageLoader loads the
		// image into the login button.
		if(!"".equals(url)){
			Log.d("nimei", "头像地址="+url);
			mImageLoader=new ImageLoader(this);
			mImageLoader.DisplayImage(url,btn_login, false);
		}
		else{
			btn_login.setImageResource(R.drawable.user_avatar);
		}
		
		String pk_num = Session.getUserInfo().getPk_msg();
		Log.d("nimei", "pk_num="+pk_num);
		// A null count leaves the badge's visibility unchanged; "0" or "" hides it, and any other
		// text is shown as the badge.
		if(pk_num != null){
			if ("0".equals(pk_num) || "".equals(pk_num)) {
				text_pknum.setVisibility(View.GONE);
			} else {
				text_pknum.setVisibility(View.VISIBLE);
				text_pknum.setText(pk_num);
			}
		}
		String message_msg = Session.getUserInfo().getMessage_msg();
		Log.d("nimei", "message_msg="+message_msg);
		if(message_msg != null){
			if ("0".equals(message_msg) || "".equals(message_msg)) {
				text_message_msg.setVisibility(View.GONE);
			} else {
				text_message_msg.setVisibility(View.VISIBLE);
				text_message_msg.setText(message_msg);
			}
		}
		
	}
	
	private Model getUserInfoModel;
	/**
	 * Sends a Member/profile request with the Session's location and uid, checking network state
	 * fresh each time; getUserInfoHandler handles the result on the main thread.
	 */
	private void getUserInfo() {
		getUserInfoModel=new Model(this,Common.netwrokChecking(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				getUserInfoModel.select(new PostData()
				.add("m", "Member")
				.add("a", "profile")
				.add("lat", Session.getLat()+"")
				.add("lng", Session.getLon()+"")
				.add("userid", Session.getUserInfo().getUid())
				);
				getUserInfoHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Each call returns a new listener; the views' ids decide the action. Targets marked as
	 * needing login are opened through MyLoginToolActivity, with the "class" extra naming the
	 * screen to open; the others start directly.
	 */
	private View.OnClickListener onClick(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.activity_main_btn_login:
					//前提是需要登陆
					Intent intent=new Intent(MainActivity.this,MyLoginToolActivity.class);
					intent.putExtra("class", PersonalActivity.class);
					startActivity(intent);
					break;
				case R.id.activity_main_btn_shanpai:
					Intent intent1=new Intent(MainActivity.this,MyLoginToolActivity.class);
					intent1.putExtra("class", ShanpaiIntroductionActivity.class);
					startActivity(intent1);
					break;
				case R.id.activity_main_btn_information:
					//不需要登录
					startActivity(new Intent(MainActivity.this,InformationActivity.class));
					break;
				case R.id.activity_main_linearlayout:
					//不需要登录
					startActivity(new Intent(MainActivity.this, CreditsRulesActivity.class));
					break;
				case R.id.activity_main_btn_task:
					//需要登陆
					Intent intent2=new Intent(MainActivity.this,MyLoginToolActivity.class);
					intent2.putExtra("class", TaskListActivity.class);
					startActivity(intent2);
					break;
				case R.id.activity_main_btn_coupon:
					//不需要登录
					startActivity(new Intent(MainActivity.this,CouponActivity.class));
					break;
				case R.id.activity_main_btn_mall:
					//需要登陆
					Intent intent5=new Intent(MainActivity.this,MyLoginToolActivity.class);
					intent5.putExtra("class", MallActivity.class);
					startActivity(intent5);
					break;
				case R.id.activity_main_btn_pk:
					//前提需要登录
					Intent intent3=new Intent(MainActivity.this,MyLoginToolActivity.class);
					intent3.putExtra("class", PkActivity.class);
					startActivity(intent3);
					break;
				case R.id.activity_main_btn_brand:
					//前提需要登录
					Intent intent4=new Intent(MainActivity.this,MyLoginToolActivity.class);
					intent4.putExtra("class", BrandActivity.class);
					startActivity(intent4);
					break;
				// The progress dialog stays up until `handler` receives locate's result, whatever
				// its status.
				case R.id.activity_main_btn_city:
					progressDialog=new ProgressDialog(MainActivity.this);
					progressDialog.setMessage("正在定位..");
					progressDialog.show();
					locate();
					break;
				case R.id.activity_main_btn_more:
					startActivity(new Intent(MainActivity.this, MoreActivity.class));
					break;
				// Opens the ad that adHandler last showed, in WebActivity with a fixed title.
				case R.id.activity_main_layout_ad:
					if(!"".equals(adUrl)){
					    Log.d("nimie", "adUrl="+adUrl);
					    Intent intent6=new Intent(MainActivity.this,WebActivity.class);
					    intent6.putExtra("url", adUrl);
					    intent6.putExtra("title", "详情");
					    startActivity(intent6);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private Model model;
	private ProgressDialog progressDialog;
	/**
	 * Asks the server for the city that matches the request's IP; `handler` receives the answer as
	 * message 0.
	 */
	private void locate() {
		model=new Model(this,Common.netwrokChecking(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				model.select(new PostData()
				.add("m", "City")
				.add("a", "getCityByIp")
				);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Only status 1 updates anything. The returned maps are turned into UserInfo beans before the
	 * first one is used.
	 */
	Handler getUserInfoHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			Log.d("ShanPai", "model status:"+getUserInfoModel.getStatus());
			if(getUserInfoModel.getStatus()==1){				
				List<Map<String, Object>> data=getUserInfoModel.getList();
				List<?> list=Common.ListToBean(data, UserInfo.class);				
				// Only the first returned record is used (none keeps the current user). It is
				// written to preferences before being shown, so the next start loads the fresh values.
				Session.setUserInfo(list.size()>0?(UserInfo) list.get(0):Session.getUserInfo());
				saveUserInfo();
				setUserInfo();
			}
		};
	};
	/**
	 * Dismisses the locate dialog first, so it closes even on failure; on success the city name
	 * goes to the button and to Session.
	 */
	Handler handler=new Handler(){
	public void handleMessage(android.os.Message msg) {
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		Log.d("ShanPai", "model status:"+model.getStatus());
		if(model.getStatus()==1){
			
			String city_name=model.get("city_name").toString();
			Log.d("nimei", "city_name="+city_name);
			btn_city.setText(city_name);
			Session.setCityName(city_name);
			
		}
	};
	};
	
	/**推送消息*/
	MessageManager manager = null;

	@Override
	public void onRestart() {
		if(manager==null){
			manager = MessageManager.getInstance();
			manager.initialize(this.getApplicationContext());
			Log.i("ou","在onRestart中初始化sdk");
		}
		
		//根据相应主题重置相应布局文件
		SharedPreferences preferences=getSharedPreferences("newThemes", MODE_PRIVATE);
		String newThemesID=preferences.getString("NewThemes_0", "121");
		if(newThemesID.equals("2")){
			setContentView(R.layout.activity_secondmain);
			themes_id="0";
			preferences.edit().clear().commit();
			Flag=false;
			initThemes();
			initView();
			// Switching to theme "0" ends the banner rotation timer, because that layout has no
			// banner.
			mTimer.cancel();
			Log.i("ou", "====>>在onRestart中重置默认布局文件"+newThemesID.toString());
		}else if(newThemesID.equals("3")){
			setContentView(R.layout.activity_main);
			themes_id="1";
			Log.i("ou", "在onRestart中重置海洋主题布局文件");
			Flag=true;
			// initAD needs a new Timer here, because onPause cancelled the old one.
			mTimer = new Timer();
			initAD();
			initView();
			preferences.edit().clear().commit();
			Log.i("ou", "===>>在onRestart中重置海洋主题布局文件"+newThemesID.toString());
		}else if(themes_id.equals("1")){
			// onPause cancelled the timer, so a new one carries the ad rotation on.
			mTimer = new Timer();
			initAD();
		}else if(themes_id.equals("0") && advertisement != null){
			// onStop removed the banner's auto-scroll, so it starts again.
			advertisement.handler.postDelayed(advertisement.adThread, 4000);
		}
		// Reloads the profile and badges each time the activity comes back, so changes made on
		// other screens appear.
		userInfo();
		super.onRestart();
	}
	@Override
	protected void onPause() {
		// Ad rotation stops here; onRestart starts a new timer in theme "1".
		mTimer.cancel();
		if(manager==null){
			manager = MessageManager.getInstance();
			manager.initialize(this.getApplicationContext());
			Log.i("ou","在onPausre中初始化sdk");
		}
		
		super.onPause();
	}
	@Override
	protected void onResume() {
		if(manager==null){
			manager = MessageManager.getInstance();
			manager.initialize(this.getApplicationContext());
			Log.i("ou","在onResume中初始化sdk");
		}
		
		super.onResume();
	}
	@Override
	protected void onStop() {
		if(manager==null){
			manager = MessageManager.getInstance();
			manager.initialize(this.getApplicationContext());
			Log.i("ou","在onStop中初始化sdk");
		}
		try {
			if(themes_id.equals("0")){
				advertisement.handler.removeCallbacks(advertisement.adThread);
				Log.i("ou", "===>>adThread被中断了，所以handler把他丢弃了");
			}
		} catch (NullPointerException e) {
			Log.i("ou", "程序启动出现空指针问题");
		}
		super.onStop();
	}
	/**
	 * 检查更新线程
	 */
	Runnable checkUpdateThread=new Runnable() {
		@Override
		public void run() {			
			
			try {
				  PackageManager pm=getPackageManager();
				  PackageInfo pi=pm.getPackageInfo(getPackageName(), 0);
				  versionCode=pi.versionCode;					  
				}catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}			
			checkUpdateModel=new Model(MainActivity.this, networkState);
			checkUpdateModel.select(new PostData()
					.add("m", "Public")
					.add("a", "checkUpdate")
					.add("versionCode", versionCode+"")
					.add("deviceType", "android")
					);
			checkUpdateHandler.sendEmptyMessage(0);
		}
	};
		
	private Model checkUpdateModel;
	/**
	 * 检查更新Handler
	 */
	private Handler checkUpdateHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(isFinishing()){
				return;
			}
			//创建AlertDialog
			builder=new AlertDialog.Builder(MainActivity.this);
			if(msg.what==0) {
				if(checkUpdateModel.getStatus()==1){
					builder.setTitle("版本有更新");
					builder.setMessage(checkUpdateModel.getInfo());
					builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://update.example/download/android/app.apk"));
							startActivity(intent);
						}
					});
					builder.setNegativeButton("暂不更新", null);
					builder.show();
				}
			}
		};
	};
	
		
	
}
