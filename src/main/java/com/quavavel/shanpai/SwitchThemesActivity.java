/*
 * Lets the user pick one of two themes by tapping one of two preview images, saves the choice in
 * SharedPreferences, and then opens MainActivity. The key themes_0 in the "themes" file holds "0"
 * or "1" and decides which pair of drawables the previews show. A tap also writes "2" or "3" under
 * NewThemes_0 in the "newThemes" file. The two preview bitmaps come from getImage; each is
 * recycled before it is replaced and again in onDestroy.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.MyActivity;
import com.view.TopMenuHeader;

import java.io.IOException;
import java.io.InputStream;

public class SwitchThemesActivity extends MyActivity {
	private AlertDialog.Builder show;
	private ImageView btn_themes_0,btn_themes_1;
	/**
	 * The current preview bitmaps. Each is recycled before replacement and in onDestroy, so a
	 * bitmap must not be shown again after it has been recycled.
	 */
	Bitmap defaultBmp,seaBmp;
	SharedPreferences info,newInfo;
	SharedPreferences.Editor edit,newEdit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switchthemes);
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("切换主题");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		btn_themes_0 = (ImageView)findViewById(R.id.btn_themes_0);
		btn_themes_0.setOnClickListener(onClick());
		btn_themes_1 = (ImageView)findViewById(R.id.btn_themes_1);
		btn_themes_1.setOnClickListener(onClick());
		SharedPreferences sharedPreferences = getSharedPreferences("themes", MODE_PRIVATE);
		// A missing key reads as "0", so the first visit shows the default-theme pair. Any value
		// other than "0" or "1" leaves both image views with their layout content and both bitmaps
		// null.
		String themes_id = sharedPreferences.getString("themes_0", "0");
		if (themes_id.equals("0")) {//默认的时候，第一张图片原图，第二张图是第一张的另一种颜色
			defaultBmp = getImage(R.drawable.theme_default_02);//第一次进入，默认的图片
			btn_themes_0.setImageBitmap(defaultBmp);
			seaBmp = getImage(R.drawable.theme_sea_01);//第一张图和第二张图拼接好的图片
			btn_themes_1.setImageBitmap(seaBmp);
		} else if(themes_id.equals("1")){//选了第二张的时候，第二张图是原图，第一张图是第二张的另一种颜色
			defaultBmp = getImage(R.drawable.theme_default_01);//第二张图和第一张图拼接好的图片
			btn_themes_0.setImageBitmap(defaultBmp);
			seaBmp = getImage(R.drawable.theme_sea_02);//第二张图片原图
			btn_themes_1.setImageBitmap(seaBmp);
		}
	}
	/**
	 * 更换主题的点击事件
	 */
	private View.OnClickListener onClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_themes_0:
					// commit() writes synchronously, so the choice is stored before MainActivity
					// is started below.
					info = getSharedPreferences("themes",MODE_PRIVATE);
					edit = info.edit();
					edit.putString("themes_0", "0");//0代表第一张图片
					edit.commit();
					/**
					 * 新规则
					 * 2代表是默认的样式关闭后还是默认的样式，即第一张和第二张颜色。
					 */
					newInfo = getSharedPreferences("newThemes", MODE_PRIVATE);
					newEdit = newInfo.edit();
					newEdit.putString("NewThemes_0", "2");
					newEdit.commit();
					if(defaultBmp!=null){
						defaultBmp.recycle();
					}
					defaultBmp = getImage(R.drawable.theme_default_02);
					btn_themes_0.setImageBitmap(defaultBmp);
					if(seaBmp!=null){
						seaBmp.recycle();
					}
					seaBmp = getImage(R.drawable.theme_sea_01);
					btn_themes_1.setImageBitmap(seaBmp);
					// The previews are refreshed before MainActivity starts. This activity is not
					// finished, so returning to it shows the updated pair.
					Intent intent = new Intent(SwitchThemesActivity.this,
							MainActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_themes_1:
					info = getSharedPreferences("themes",MODE_PRIVATE);
					edit = info.edit();
					edit.putString("themes_0", "1");//1代表第二张图片
					edit.commit();
					/**
					 * 新规则
					 * 3代表是点击第二张图片关闭之后还是第二张的颜色。即第一张和第二张颜色。
					 */
					newInfo = getSharedPreferences("newThemes", MODE_PRIVATE);
					newEdit = newInfo.edit();
					newEdit.putString("NewThemes_0", "3");
					newEdit.commit();
					// The order is reversed from the first case, but both bitmaps are still
					// recycled and replaced before the intent is sent.
					if(seaBmp!=null){
						seaBmp.recycle();
					}
					seaBmp = getImage(R.drawable.theme_sea_02);//第二张图片
					btn_themes_1.setImageBitmap(seaBmp);
					if(defaultBmp!=null){
						defaultBmp.recycle();
					}
					defaultBmp = getImage(R.drawable.theme_default_01);
					btn_themes_0.setImageBitmap(defaultBmp);
					Intent startIntent = new Intent(SwitchThemesActivity.this,
							MainActivity.class);
					startActivity(startIntent);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// The null checks cover a stored theme value that loaded neither bitmap.
		if(defaultBmp!=null){
			defaultBmp.recycle();
		}
		if(seaBmp!=null){
			seaBmp.recycle();
		}
		super.onDestroy();
	}
	/**
	 * 根据图片的ID获得BITMAP
	 */
	private Bitmap getImage(int imageID) {
		// Decodes the resource as RGB_565, which uses two bytes per pixel where ARGB_8888 uses
		// four, with purgeable input. The stream is closed in finally even if decoding throws, and
		// the method returns null when the data cannot be decoded.
		InputStream inputStream = this.getResources().openRawResource(imageID);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
