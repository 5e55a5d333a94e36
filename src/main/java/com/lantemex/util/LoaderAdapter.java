package com.lantemex.util;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lantemex.cache.ImageLoader;

/**
 * An adapter whose rows show pictures through mImageLoader. While the list flings it is busy, and
 * pictures come only from the caches.
 */
public abstract class LoaderAdapter extends BaseAdapter {
	protected ImageLoader mImageLoader;

	public LoaderAdapter(Context context) {
		mImageLoader = new ImageLoader(context);
	}

	public void setFlagBusy(boolean busy) {
		mImageLoader.setBusy(busy);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
