/*
 * Shows the session user's profile screen and lets the user refresh it, run the card request, log
 * out, open related screens and replace the avatar. Each network call (profile, card, logout,
 * upload) runs on a new thread and reports back through one of three Handlers created with the
 * activity; these update views and session state on the main thread. Avatar replacement runs in a
 * fixed order: showPhotoUploadDialog picks camera or gallery, onActivityResult decodes a
 * downsampled bitmap with compressPictures, saveBitmap writes it to uploadFile, and uploadThread
 * posts that file while uploadHandler shows the outcome. The fields file, uploadFile, tmpBitMap
 * and errorTip carry state between these steps.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beans.FormFile;
import com.beans.PostData;
import com.beans.UserInfo;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.common.SimplePost;
import com.lantemex.cache.AbstractFileCache;
import com.lantemex.cache.FileCache;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.view.TopMenuHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PersonalActivity extends MyActivity implements View.OnClickListener 
{
	private ImageView img_avatar;
	private TextView text_beans;
	private TextView text_money;
	private TextView text_nickname;
	private TextView text_gender;
	private TextView text_username;
	private TextView text_account;
	private TextView text_care;
	private TextView text_fans;
	private TextView text_moving;
	private TextView text_open;
	private LinearLayout layout_2;
	private TextView text_modify;

	private RelativeLayout text_exchangelist;
	private TextView btn_logout;
	private RelativeLayout btn_changePassword;
	private RelativeLayout text_address;
	private RelativeLayout changecity;
	private RelativeLayout winninglist;
	private RelativeLayout text_prizepool;
	
	/**
	 * Model of the latest profile request; getData replaces it on each call, and handler reads
	 * this field when message 0 arrives.
	 */
	private Model model;
	private AlertDialog.Builder builder;
	/**
	 * Set when logout is confirmed and read by handler for message 1, so it must be assigned
	 * before the logout thread starts.
	 */
	Model logoutModel;
	private Model cardModel;
	private ProgressDialog progressDialog;
	/**
	 * The full-size camera picture at uploadFilePath; it is deleted once the compressed copy has
	 * been made.
	 */
	private File file = null;
	private ProgressDialog uploadProgressDialog;
	private ImageLoader mImageLoader;
	/**
	 * Failure text written by uploadThread just before it sends message 2 or -1; uploadHandler
	 * shows it as a toast.
	 */
	String errorTip;
	private AlertDialog photoUploadDialog;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int TAKE_PHOTO_ID = 1;
	private static final int RESULT_LOAD_IMAGE = 2;
	/**
	 * Built once, when the class is initialised, from whatever Common.getAccessUrl() returns at
	 * that moment.
	 */
	private static final String FILE_UPLOADER_URL=Common.getAccessUrl() + "Member/uploadAvatar/";
	
	/**
	 * Target path given to the camera through EXTRA_OUTPUT; onActivityResult reopens the picture
	 * from this path.
	 */
	private String uploadFilePath;
	/**
	 * Compressed JPEG that is uploaded. It is created once and then reused, so later saves
	 * overwrite the same file until a successful upload sets it back to null.
	 */
	private File uploadFile;
	/**
	 * After a pick, a non-null value means a bitmap was decoded and saved, and that is the only
	 * case in which an upload starts.
	 */
	private Bitmap tmpBitMap = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The screen is filled from the cached session user alone; fresh server data only arrives
		// later through getData.
		initView();
	}
	
	public void initView()
	{
		setContentView(R.layout.activity_personal);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("个人中心");
		topMenu.topMenuRight.setText("打卡");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_literal_selector);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				card();
				
			}
		});
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		// back() comes from MyActivity and supplies the listener for the left header button.
		topMenu.topMenuLeft.setOnClickListener(back());
	
		img_avatar                  =(ImageView)findViewById(R.id.activity_personal_img_avatar);
		text_nickname               =(TextView)findViewById(R.id.activity_personal_text_nickname);
		text_beans                  =(TextView)findViewById(R.id.activity_personal_text_beans);
		text_money                  =(TextView)findViewById(R.id.activity_personal_text_money);
		text_gender                 =(TextView)findViewById(R.id.activity_personal_text_gender);
		text_username               =(TextView)findViewById(R.id.activity_personal_text_username);
		text_account                =(TextView)findViewById(R.id.activity_personal_text_account);
		text_care                   =(TextView)findViewById(R.id.activity_personal_text_care);
		text_fans                   =(TextView)findViewById(R.id.activity_personal_text_fans);
		text_moving                 =(TextView)findViewById(R.id.activity_personal_text_moving);
		layout_2                    =(LinearLayout)findViewById(R.id.activity_personal_layout_2);
		text_open                   =(TextView)findViewById(R.id.activity_personal_text_open);
		text_modify                 =(TextView)findViewById(R.id.activity_personal_text_modify);
		btn_logout                  =(TextView)findViewById(R.id.activity_personal_btn_logout);
		btn_changePassword          =(RelativeLayout)findViewById(R.id.activity_personal_btn_changePassword);
		text_exchangelist           =(RelativeLayout)findViewById(R.id.activity_personal_text_exchangelist);
		winninglist                 =(RelativeLayout)findViewById(R.id.activity_personal_text_winninglist);
		changecity                  =(RelativeLayout)findViewById(R.id.activity_personal_text_changecity);
		text_prizepool              =(RelativeLayout) findViewById(R.id.activity_personal_text_prizepool);
		text_address                =(RelativeLayout)findViewById(R.id.activity_personal_text_address);
		
		btn_logout.setOnClickListener(this);
		text_open.setOnClickListener(this);
		text_modify.setOnClickListener(this);
		btn_changePassword.setOnClickListener(this);
		text_money.setOnClickListener(this);
		text_beans.setOnClickListener(this);
		text_exchangelist.setOnClickListener(this);
		winninglist.setOnClickListener(this);
		changecity.setOnClickListener(this);
		text_prizepool.setOnClickListener(this);
		text_address.setOnClickListener(this);
		text_care.setOnClickListener(this);
		text_fans.setOnClickListener(this);
		text_moving.setOnClickListener(this);
		img_avatar.setOnClickListener(this);
		
		// Views are populated only after every findViewById above has run, because initData writes
		// to these fields.
		initData();
	}
	
	/**
	 * Copies the session user into the views. It does no network work, so handler can call it
	 * again after a refresh.
	 */
	private void initData()
	{
		String url=Session.getUserInfo().getAvatar();
		Log.d("nimei", "加载图片路径=" + url);
		// An empty avatar URL falls back to the bundled default image instead of going through
		// ImageLoader.
		if("".equals(url))
		{
			img_avatar.setImageResource(R.drawable.user_avatar);
		}
		else
		{
			mImageLoader = new ImageLoader(this);
			mImageLoader.DisplayImage(url, img_avatar, false);
		}
		text_nickname.setText(Session.getUserInfo().getNickname());
		text_beans.setText(Session.getUserInfo().getCredits());
		text_money.setText(Session.getUserInfo().getMoney());
		
		// Only "1" and "0" set the gender text; any other value leaves the view showing whatever
		// text it already had.
		if("1".equals(Session.getUserInfo().getGender()))
		{
			text_gender.setText("男");
		}
		else if("0".equals(Session.getUserInfo().getGender()))
		{
			text_gender.setText("女");
		}
		
		text_username.setText(Session.getUserInfo().getAccount());
		text_account.setText(Session.getUserInfo().getUsn());
		
		// Counts are wrapped in full-width parentheses, e.g. a follow count of 5 shows the label
		// followed by "（5）".
		text_care.setText("关注（"+Session.getUserInfo().getFollow_count()+"）");
		text_fans.setText("粉丝（"+Session.getUserInfo().getFans_count()+"）");
		text_moving.setText("动态（"+Session.getUserInfo().getDynamic_count()+"）");
	}
	
	/**
	 * @title 获取个人资料
	 */
	private void getData()
	{
		model = new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable()
		{
			public void run()
			{
				model.select(new PostData().add("m", "Member").add("a", "profile").add("userid", Session.getUserInfo().getUid()));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * @title 打卡
	 */
	private void card()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后..");
		progressDialog.show();
		cardModel = new Model(this, Common.netwrokChecking(this));
		new Thread(new Runnable()
		{
			public void run()
			{
				// The field is copied into a local, and that Model object travels inside the
				// message, so a second tap that replaces the field cannot change which result this
				// message reports.
				Model cardModel = PersonalActivity.this.cardModel;
				cardModel.select(new PostData().add("m", "Member").add("a", "card").add("userid", Session.getUserInfo().getUid()));
				cardHandler.sendMessage(cardHandler.obtainMessage(0, cardModel));
			}
		}).start();
	}
	
	/**
	 * Message 0 carries a finished profile refresh and message 1 a finished logout; both results
	 * are read from fields set before their threads began.
	 */
	Handler handler = new Handler(){
	
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.what == 0) 
			{
				Log.d("ShanPai", "model status:"+model.getStatus());
				// A status other than 1 leaves the session user and the views unchanged.
				if (model.getStatus() == 1) 
				{
					List<Map<String, Object>> data = model.getList();
					List<?> list = Common.ListToBean(data, UserInfo.class);
					// An empty result keeps the current session user.
					Session.setUserInfo(list.size()>0 ? (UserInfo) list.get(0) : Session.getUserInfo());
					initData();
				}
			}
			else if(msg.what == 1)
			{
				if(progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				
				// On success the session is emptied, the stored "userInfo" preferences are cleared
				// and the activity closes; on any other status only the progress dialog is
				// dismissed.
				if(logoutModel.getStatus()==1)
				{
					Log.d("nimei", "注销成功");
					Session.setUserInfo(null);
					Session.setLogin(false);
					
					SharedPreferences preference = getSharedPreferences("userInfo", MODE_PRIVATE);
					editor = preference.edit();
					editor.clear();
					editor.commit();
					finish();
				}
			}
		}
	};
	
	Handler cardHandler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			// Stops here when the activity is closing, so no dialog is built for a window that is
			// going away.
			if (isFinishing())
			{
				return;
			}
			Model cardModel = (Model) msg.obj;
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			builder=new AlertDialog.Builder(PersonalActivity.this);
			Log.d("ShanPai", "model status:"+cardModel.getStatus());
			// Both branches show the server's info text. Only a status of 1 also calls getData,
			// which reloads the profile so the views show the updated values.
			if (cardModel.getStatus()==1) 
			{
				getData();
				builder.setTitle("温馨提示");
				builder.setMessage(cardModel.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
				builder.create().show();
				
			}
			else {
				builder.setTitle("温馨提示");
				builder.setMessage(cardModel.getInfo());
				builder.setPositiveButton(R.string.Confirm, null);
				builder.create().show();
			}
		};
	};
	@Override
	public void onClick(View v) 
	{
		// Dispatches on view id. Every branch only opens a dialog or screen, except text_open,
		// which toggles the collapsible layout_2.
		switch (v.getId())
		{
			case R.id.activity_personal_img_avatar:
				showPhotoUploadDialog();

				break;

			case R.id.activity_personal_text_beans:
				startActivity(new Intent(this, CreditsRulesActivity.class));
				break;
				
			case R.id.activity_personal_text_money:
				startActivity(new Intent(this, CreditsRulesActivity.class));
				break;
			
			case R.id.activity_personal_text_open:
				// The clicked view's background follows the state of layout_2: the "_s" drawable
				// while the layout is expanded, the plain one while it is collapsed.
				if(layout_2.getVisibility()==View.GONE)
				{
					layout_2.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.btn_personal_open_s);
				}
				else
				{
					layout_2.setVisibility(View.GONE);
					v.setBackgroundResource(R.drawable.btn_personal_open);
				}
				break;
				
			case R.id.activity_personal_text_modify:
				startActivityForResult(new Intent(this, ModifyInfoActivity.class), 1);
				break;
			case R.id.activity_personal_text_care:
			{
				Intent intent = new Intent(this, BuddysActivity.class);
				intent.putExtra("a", "getMyFollow");
				startActivity(intent);
			}
			break;
			case R.id.activity_personal_text_fans:
			{
				Intent intent = new Intent(this, FansActivity.class);
				intent.putExtra("a", "getMyFans");
				startActivity(intent);
			}
			break;
			case R.id.activity_personal_text_moving:
			{
				Intent intent = new Intent(this, MovingActivity.class);
				startActivity(intent);
			}
			break;
			/**
			 * 奖品池
			 */
			case R.id.activity_personal_text_prizepool:
				startActivity(new Intent(this, PrizePoolActivity.class));
				break;
			
			/**
			 * 兑换列表
			 */
			case R.id.activity_personal_text_exchangelist:
				startActivity(new Intent(this, ExchangeListActivity.class));
				break;

			case R.id.activity_personal_text_winninglist:
				startActivity(new Intent(this, WinningListActivity.class));
				break;

			//修改密码  
			case R.id.activity_personal_btn_changePassword:
				startActivity(new Intent(this, ModifyPasswordActivity.class));
				break;
				
			case R.id.activity_personal_text_address:
				startActivity(new Intent(this, AddressActivity.class));
				break;
				
			case R.id.activity_personal_text_changecity:
				startActivity(new Intent(this, ChangeCityActivity.class));
				break;

			
			case R.id.activity_personal_btn_logout:
				logout();
				break;
				
			default:
				break;
		}
	}
	
	
	/**
	 * Asks for confirmation first. Only the positive button starts the logout request, and handler
	 * finishes the screen when that request succeeds.
	 */
	private void logout()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确认注销登录?");
		builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				progressDialog = new ProgressDialog(PersonalActivity.this);
				progressDialog.setMessage("请稍后..");
				progressDialog.show();
				
				logoutModel = new Model(PersonalActivity.this, Common.netwrokChecking(PersonalActivity.this));
				new Thread(new Runnable()
				{
					public void run()
					{
						PostData logoutPostData = new PostData();
						// The uid is read on the worker thread, while Session still holds the
						// user; handler nulls it only after this request returns.
						logoutPostData.add("m", "Member").add("a", "logout").add("userid", Session.getUserInfo().getUid());
						
						logoutModel.select(logoutPostData);
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("nimei", "requestCode="+requestCode);
		Log.d("nimei", "resultCode="+resultCode);
		//修改资料返回
		if(resultCode==101)
		{
			getData();
		}
		else
		{
			// Cleared before either branch, so an old bitmap from an earlier pick cannot trigger
			// an upload.
			tmpBitMap = null;
			if (TAKE_PHOTO_ID == requestCode) 
				{
					if (RESULT_OK != resultCode)
						return;
					file = new File(uploadFilePath);
					
					Log.d("nimei", " file != null " + file.toString());
	
					// 检测是否可以压缩，若可以，获取压缩后的图片，不可以则为NULL
					try 
					{
						tmpBitMap = compressPictures(file.getPath());
						saveBitmap(tmpBitMap);
						Log.d("nimei", "图片保存成功");
					}
					catch (OutOfMemoryError e) 
					{
						Toast.makeText(this, "内存不足，请释放后再重试!!", Toast.LENGTH_LONG).show();
					}
					
					// The full-size original is removed even when decoding ran out of memory;
					// after a successful save, only the compressed copy in uploadFile remains.
					file.delete();
					file = null;
				} 
			else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) 
			{
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 获取游标
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// 移动到开始位置
				cursor.moveToFirst();
				// 获取图片列索引
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// 获取图片路径
				String picturePath = cursor.getString(columnIndex);
	
				if (null == picturePath || picturePath.equals("")) 
				{
					Toast.makeText(this, "您选择的图片不存在，请换个相册试试!!", Toast.LENGTH_LONG).show();
					cursor.close();
					return;
				}
	
				Log.d("nimei", "图片路径： " + picturePath);
				// 关闭游标
				cursor.close();
				
				// 检测是否可以压缩，若可以，获取压缩后的图片，不可以则为NULL
				tmpBitMap = compressPictures(picturePath);
				saveBitmap(tmpBitMap);
			}
			
			// 若压缩后的图片不为空，表示压缩成功！
			if (null != tmpBitMap)
			{
				// The bitmap itself is no longer needed once it is recycled: uploadThread reads
				// the saved JPEG from uploadFile, not from memory.
				System.gc();
				if (!tmpBitMap.isRecycled())
				{
					tmpBitMap.recycle();
				}
	
				// 上传压缩后的图片
				uploadProgressDialog = new ProgressDialog(this);
				uploadProgressDialog.setMessage("图片上传中..");
				uploadProgressDialog.show();
	
				Thread t = new Thread(uploadThread);
	
				t.start();
			}
		}
	}
	
	/**
	 * Decodes the image twice: first only its bounds, then at a sample size chosen so that the
	 * longer side lands near 200 pixels. Example: a 3264x2448 picture gives 3264/200 = 16.32, so
	 * scale 16 and roughly 204x153. For 1000x800, scale is 5, which the decoder rounds down to the
	 * power of two 4, giving 250x200.
	 */
	private Bitmap compressPictures(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 不去真实的解析图片，只是获取图片的头部信息，包含宽高等；
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, options);

		// 得到图片的宽度和高度
		float realWidth = options.outWidth;
		float realHight = options.outHeight;
		Log.d("nimei", "真实高度=" + realHight + "宽度=" + realWidth);

		// 获取图片最大边
		realWidth = realHight > realWidth ? realHight : realWidth;

		// 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int scale = (int) (realWidth / 200);
		// Pictures whose longer side is under 200 pixels give 0 and are decoded at full size. So
		// does a file the bounds pass could not read, which reports a width of -1; that file then
		// decodes to null.
		if (scale <= 0) {
			scale = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		float w = options.outWidth;
		float h = options.outHeight;
		Log.d("nimei", "压缩后高度=" + h + "宽度=" + w + "  scale=" + scale);

		return bmp;
	}
	
	/**
	 * Builds a two-item list dialog: position 0 starts the camera and position 1 the gallery
	 * picker. The dialog is kept in photoUploadDialog so both paths can close it.
	 */
	void showPhotoUploadDialog() {
		AlertDialog.Builder photoUploadBuilder = new AlertDialog.Builder(this);
		photoUploadBuilder.setTitle("修改头像");
		String[] photoUploadItems = new String[] { "拍照上传", "选择手机中的相片" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, photoUploadItems);

		ListView listView = new ListView(this);
		listView.setBackgroundColor(getResources().getColor(R.color.white));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				// 启动照相机
				case 0:
					startCamera();
					break;

				// 启动相册
				case 1:
					Log.d("ShanPai", "选择相册");
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					try {
						startActivityForResult(i, RESULT_LOAD_IMAGE);
						// The dialog closes and the avatar-change flag is set only after the
						// picker started; if no activity can handle the picker, a toast is shown
						// and the dialog stays open.
						closePhotoUploadDialog();
						Session.setChangeAvatar(true);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(PersonalActivity.this, "相册不可用!!", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			}

		});

		photoUploadBuilder.setView(listView);
		photoUploadBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		photoUploadDialog = photoUploadBuilder.show();
	}
	
	/**
	 * 功能函数: 启动照相机.
	 */
	void startCamera() {
		// 判断SD卡是否正常
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Log.d("nimei", " File.separator " + File.separator);
			SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
			String dateSfx = df.format(new Date());

			uploadFilePath = Common.getsdCardPath("/shanpai/tmp/").toString()
					+ File.separator + dateSfx + ".jpg";

			file = new File(uploadFilePath);
			
			Log.d("nimei", "file is : " + file.toString());
			// With EXTRA_OUTPUT the camera writes the full picture to this file, and
			// onActivityResult later reads it from uploadFilePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			startActivityForResult(intent, TAKE_PHOTO_ID);
			closePhotoUploadDialog();
		} else {
			Toast.makeText(this, "请插入SD卡", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 功能函数: 保存
	 * 
	 * @param bitmap
	 */
	void saveBitmap(Bitmap bitmap) {
		// A picture that could not be decoded leaves nothing to save or upload.
		if (bitmap == null) {
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photo = baos.toByteArray();

			// Reuses the existing path while uploadFile is set; uploadHandler resets it to null
			// only after a successful upload.
			if (uploadFile == null) {
				SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
				String dateSfx = df.format(new Date());
				uploadFile = new File(Common.getsdCardPath("/shanpai/tmp/")
						.toString()
						+ File.separator + dateSfx + ".jpg");
			}
			Log.d("nimei", "保存图片=" + uploadFile.getPath());
			Log.d("ShanPai", "uploadFile to String:"+uploadFile.toString());
			FileOutputStream fos = new FileOutputStream(uploadFile);
			try {
				fos.write(photo);
			} finally {
				fos.close();
			}
			Log.d("info", "onPictureTaken - wrote bytes: " + photo.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Nothing was saved, so nothing is uploaded.
			tmpBitMap = null;
		} catch (IOException e) {
			e.printStackTrace();
			tmpBitMap = null;
		}
	}
	
	/**
	 * Relies on photoUploadDialog having been set by showPhotoUploadDialog, which is the only
	 * place its item clicks that call this method come from.
	 */
	void closePhotoUploadDialog() {
		if (photoUploadDialog.isShowing()) {
			photoUploadDialog.dismiss();
		}
	}

	/**
	 * Thread: 上传头像.
	 */
	Runnable uploadThread = new Runnable() {
		// Sends uploadFile as a multipart part named "photo", together with the user id, token and
		// ukey fields. It parses the reply into a map and reports the result to uploadHandler as
		// message 1, 2 or -1.
		public void run() {
			try {
				List<FormFile> fileList = new ArrayList<FormFile>();

				Log.d("nimei", "上传图片路径=" + uploadFile.getPath());
				FormFile photo = new FormFile(uploadFile.getPath(), "photo");
				fileList.add(photo);

				PostData postData = new PostData();
				postData.add("userid", Session.getUserInfo().getUid());
				postData.add("token", Session.getUserInfo().getToken());
				postData.add("ukey", "YOUR_UKEY");
				
				String result = SimplePost.post(FILE_UPLOADER_URL, postData.getMap(), fileList);

				Log.d("ShanPai", "结果: " + result);

				// JSON格式取得
				Map<String, Object> map = Common.stringToMap(result);

				if (map != null) {
					if (map.get("status") != null
							&& map.get("status").toString().equals("1"))
					{
						// The avatar is stored in the session before the message is sent, so the
						// handler, which blanks it, always runs after that assignment.
						Session.getUserInfo().setAvatar(map.get("avatar").toString());
						
						uploadHandler.sendEmptyMessage(1);
						return;
					} 
					else {
						errorTip = map.get("info") != null ? map.get("info")
								.toString() : "图片上传失败!";
						uploadHandler.sendEmptyMessage(2);
						return;
					}
				}
			} catch (IOException e) {
				Log.d("nimei", "噢，出错了!!");
				e.printStackTrace();
			}

			// The success branch and a status other than 1 (message 2) return. A null map and an
			// IOException reach this -1 message, with the plain failure text.
			errorTip = "图片上传失败!";
			uploadHandler.sendEmptyMessage(-1);
		}
	};

	/**
	 * Runs on the main thread. It always dismisses the upload progress dialog first; message 1
	 * shows the new picture, while 2 and -1 only show errorTip.
	 */
	private Handler uploadHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if (uploadProgressDialog.isShowing()) 
			{
				uploadProgressDialog.dismiss();
			}

			if (msg.what == 1)
			{
				Log.d("ShanPai", "change imgUserAvatar");
				// The image is decoded from uploadFile here, before the field is set to null a few
				// lines below.
				img_avatar.setImageBitmap(BitmapFactory
						.decodeFile(uploadFile.toString()));
				Toast.makeText(PersonalActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();

				if (file != null) {
					file.delete();
					file = null;
				}
				uploadFile = null;
				// The image file cache is emptied and the stored avatar URL is removed from both
				// the session and the preferences, so the old cached picture is not loaded again.
				AbstractFileCache fileCache = new FileCache(PersonalActivity.this);
				fileCache.clear();
				Session.getUserInfo().setAvatar("");

				SharedPreferences sharedPreferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				sharedPreferences.edit().remove("avatar").commit();
			} 
			else if (msg.what == 2)
			{
				Toast.makeText(PersonalActivity.this, errorTip, Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				Toast.makeText(PersonalActivity.this, errorTip, Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	@Override
	public void onRestart() 
	{
		// Each return to this screen reloads the profile from the server, so edits made on other
		// screens show up here.
		getData();
		super.onRestart();
	}
}
