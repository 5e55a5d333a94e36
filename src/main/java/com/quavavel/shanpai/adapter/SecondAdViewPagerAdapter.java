package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.quavavel.shanpai.R;
import com.quavavel.shanpai.WebActivity;
import com.lantemex.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 第二屏 广告 ViewPager 适配类
 */
public class SecondAdViewPagerAdapter extends PagerAdapter {
	
	private List<ImageView> adList;
	private Context context;
	private ImageView[] imageView;
	private int i;
	private int count;// 活动数量
	
	private ImageLoader imageLoader;// 图片加载器

	private List<Map<String,Object>> myList;
	
	/**
	 * 构造函数
	 * @param context
	 * @param myList
	 */
	public SecondAdViewPagerAdapter(Context context,List<Map<String,Object>> myList) {
		adList= new ArrayList<ImageView>();
		imageView= new ImageView[10];
		count= 0;
		this.context= context;
		imageLoader= new ImageLoader(this.context);
		this.myList= myList;
		
		// Every page view is built here, and each image starts loading right away. A null or empty
		// list leaves count at 0, so the pager has no pages.
		if(null!=this.myList && this.myList.size()>0){
			this.count= this.myList.size();
			for (i = 0; i < this.myList.size(); i++) {
				ImageView iv= new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setClickable(true);
				// The tag holds the page index as an Integer. onClick unboxes it to pick the "url"
				// and "title" from myList when clicked, so those entries must be non-null.
				iv.setTag(i);
				// The default photo is shown until the loader replaces it.
				iv.setImageResource(R.drawable.default_photo);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.d("nimei", "点击事件"+v.getTag());
						int position= (Integer) v.getTag();
						Intent intent= new Intent(context, WebActivity.class);
						intent.putExtra("url", myList.get(position).get("url").toString());
						intent.putExtra("title", myList.get(position).get("title").toString());
						context.startActivity(intent);
					}
				});
				adList.add(iv);
				
				// This cast requires the "image" value to be a String.
				Log.d("nimei", (String)this.myList.get(i).get("image"));
				imageLoader.DisplayImage(this.myList.get(i).get("image").toString(),adList.get(i),false);	
			}
		}
	}

	/**
	 * The number of views in the pager.
	 */
	public int getCount() {
		// The count is fixed in the constructor. Later changes to myList do not change the number
		// of pages.
		return count;
	}

	/**
	 * Called when a change in the shown pages is going to start being made.
	 * Container containing the pager that will be changed.
	 */
	public void startUpdate(View arg0) {

	}

	/**
	 * Create the page for the given position. The adapter is responsible for
	 * adding the view to the container given here, although it only must ensure
	 * this is done by the time it returns from finishUpdate(ViewGroup). Container
	 * (the containing View in which the page will be shown) Position (the page
	 * position to be instantiated) Returns an Object representing the new page.
	 * This does not need to be a View, but can be some other container of the
	 * page.
	 */
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(adList.get(position), 0);
		
		// The view added to the pager is also returned as the page key, and isViewFromObject
		// compares against it. adList keeps every view, so a destroyed page is added again as the
		// same view.
		return adList.get(position);
	}

	/**
	 * Remove a page for the given position. The adapter is responsible for
	 * removing the view from its container, although it only must ensure this is
	 * done by the time it returns from finishUpdate(ViewGroup).
	 */
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView((ImageView) object);
	}

	/**
	 * Called to inform the adapter that the add and remove operations are
	 * complete, and processing is finished.
	 */
	public void finishUpdate(View arg0) {

	}

	/**
	 * Determines whether a page View is associated with a specific key object as
	 * returned by instantiateItem(ViewGroup, int). This method is required for a
	 * PagerAdapter to function properly. Whether the page to be evaluated is
	 * associated with the given object key.
	 */
	public boolean isViewFromObject(View view, Object object) {

		// This is an identity check. It holds only because instantiateItem returns the page view
		// itself.
		return view == ((ImageView) object);
	}

	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to restore.
		return null;
	}
}
