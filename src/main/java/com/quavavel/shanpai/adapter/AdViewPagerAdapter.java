/*
 * Pager adapter for a row of ad images. The constructor makes one clickable ImageView per map in
 * the list, tagged with its index, shows a default photo and has ImageLoader fetch the map's
 * "image" address into it; the pager then adds and removes these same views as pages.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.quavavel.shanpai.R;
import com.lantemex.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<ImageView> adList = new ArrayList<ImageView>();// 轮换的广告列表
	private List<Map<String, Object>> myList;
	
	private ImageView[] imageView = new ImageView[3];
	private int count = 0;
	private int i;
	private ImageLoader imageLoader;  

	public AdViewPagerAdapter(Context context,List<Map<String, Object>> list) {
		this.context = context;
		imageLoader = new ImageLoader(this.context);  
		myList = list;
		if (myList != null && myList.size() > 0) {
			// The page count is fixed here: a null or empty list gives zero pages, and later
			// changes to the list are not picked up.
			count = myList.size();
			for (i= 0; i < myList.size(); i++) {
				ImageView mImageView = new ImageView(context);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageView.setClickable(true);
				mImageView.setTag(i);
				mImageView.setImageResource(R.drawable.default_photo);  
				adList.add(mImageView);
				Log.d("nimei",(String) myList.get(i).get("image"));
				imageLoader.DisplayImage(myList.get(i).get("image").toString(), adList.get(i), false); 
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		((ViewPager) collection).addView(adList.get(position), 0);
		return adList.get(position);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ImageView) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((ImageView) object);
	}
}
