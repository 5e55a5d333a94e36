package com.lantemex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载图片: memory cache, then file cache, then the network, on a background pool; the bitmap
 * is set on the UI thread if the view still shows that URL. Call DisplayImage on the UI thread.
 */
public class ImageLoader {
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	static {
		executor.allowCoreThreadTimeOut(true);
	}
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
	private final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private final AbstractFileCache fileCache;
	private volatile boolean busy;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/* While busy (a list flinging) pictures come only from the caches. */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void DisplayImage(String url, final ImageView imageView, boolean onlyFromCache) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			return;
		}
		final String u = url.startsWith("http") ? url : Common.getImagePath() + url;
		imageViews.put(imageView, u);
		Bitmap bitmap = memoryCache.get(u);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final boolean cacheOnly = onlyFromCache || busy;
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap b = load(u, cacheOnly);
				if (b == null)
					return;
				memoryCache.put(u, b);
				handler.post(new Runnable() {
					public void run() {
						if (u.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(b);
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean cacheOnly) {
		File file = fileCache.getFile(url);
		if (!file.exists()) {
			if (cacheOnly)
				return null;
			File tmp = null;
			try {
				// Downloaded to a file of its own, so a concurrent load of the same URL never
				// reads a half-written picture.
				tmp = File.createTempFile("img", null, file.getParentFile());
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				out.close();
				in.close();
				tmp.renameTo(file);
			} catch (IOException e) {
				if (tmp != null)
					tmp.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void clearCache() {
		memoryCache.evictAll();
		fileCache.clear();
	}
}
