/*
 * Loads images from URLs on a thread pool and keeps each downloaded image as a file, so later
 * loads read from disk. loadDrawable queues a task that calls loadImageFromUrl. The task stores
 * the result as a soft reference in the shared map and posts it to a Handler, which passes
 * non-null images to the ImageCallback. loadImageFromUrl derives a folder and file name from the
 * URL, reads that file if it is non-empty, and otherwise downloads into it first.
 */
package com.lantemex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步加载图像并缓存图像 通过加载远程图像的URL
 */
public class AsyncImageLoader {
	// 图像缓存
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private BlockingQueue queue;
	private ThreadPoolExecutor executor;
	private final static String TAG = "business";

	/*
	 * 调用线程池类
	 */
	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		queue = new LinkedBlockingQueue();
		// With the unbounded LinkedBlockingQueue the pool does not grow past its core size, so
		// extra tasks wait in the queue instead of starting threads up to the maximum.
		executor = new ThreadPoolExecutor(30, 50, 1, TimeUnit.SECONDS, queue);
	}

	/*
	 * 带3个参数的线程池类
	 */
	public AsyncImageLoader(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		queue = new LinkedBlockingQueue();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
	}

	/*
	 * 带4个参数的线程池类
	 */
	public AsyncImageLoader(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		queue = new LinkedBlockingQueue();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue);
	}

	/**
	 * 开始线程异步加载图像
	 * 
	 * @param imageUrl
	 *            图象URL形式
	 * @param imageCallback
	 *            回调显示图象
	 * @return 始终为空,图像通过回调返回
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {

		imageCache.containsKey(imageUrl);

		// The Handler is created on the calling thread, so loadDrawable must run on a thread with
		// a Looper. Callbacks then arrive on that thread, and a null result gives no callback.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Log.d("ShanPai", "msg:" + message.obj + ",imageUrl:"
						+ imageUrl);
				if (message.obj != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};

		Log.d("ShanPai", "runnable");
		executor.execute(new Runnable() {
			public void run() {
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// The cache entry is stored even when the drawable is null. Pool threads store
				// at once, so the map is locked.
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}

				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});

		return null;
	}

	/**
	 * 从网络加载图象数据,然后先写缓存的内容,最终返回drawable
	 * 
	 * @param context
	 *            context地址检索应用程序的缓存文件
	 * @param url
	 *            从网络图片的源
	 * @return 检索位图
	 */
	public static Drawable loadImageFromUrl(Context context, String url) {
		Drawable drawable = null;

		if (url == null) {
			return null;
		}

		File parentFile;
		String fileName = "";
		String identifier = "";
		String imagePath;
		Log.d("ShanPai", "imageUrl:" + url);

		if (url != null && url.length() != 0) {
			// Example: for .../b.jpg!s the name after the last slash is b.jpg!s. The part from the
			// last '!' becomes identifier !s, and the name becomes b.jpg. A '!' at index 0 stays
			// in the name.
			fileName = url.substring(url.lastIndexOf("/") + 1);
			int idx = fileName.lastIndexOf("!"); // 先取标识符
			if (idx > 0) {
				identifier = fileName.substring(idx);
				fileName = fileName.substring(0, idx);
			}
		}

		/** 创建文件路径以sd卡根路径和当前文件路径的方法就行命名 **/
		parentFile = Common.getsdCardPath("/ShanPai/image/" + identifier + "/");

		// 取不到就用系统缓存目录
		if (parentFile == null) {
			// The fallback folder is image/<identifier> inside the parent of the app's cache dir.
			parentFile = new File(context.getCacheDir().getParentFile()
					.toString()
					+ "/image/" + identifier);
			try {
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
			} catch (Exception e) { // 要捕捉
				Log.d("ShanPai", parentFile.toString() + "目录创建失败");
				parentFile = context.getCacheDir(); // 要是还无法创建则就用系统缓存
				// The identifier is appended back to the name, so images with different
				// identifiers in the shared cache dir keep distinct files.
				fileName = fileName + identifier;
			}
		}

		/** 添加斜杠和命名路径 **/
		imagePath = parentFile + "/" + fileName;
		Log.d("ShanPai", "imagePath = " + imagePath);

		File file = new File(parentFile, fileName);

		// A URL without http is treated as a relative path and prefixed with
		// Common.getImagePath(). The file name was already taken from the unprefixed value.
		if (url.indexOf("http") < 0) {
			url = Common.getImagePath() + url;
		}

		// Only a non-empty regular file counts as cached, so an empty file left from an earlier
		// run is downloaded again.
		if (file.exists() && (!file.isDirectory()) && (file.length() > 0)) {
			// 已经存在
			Log.d("ShanPai", "图片存在,本地读取,URL: " + file.toString());
			// An OutOfMemoryError while decoding is caught, and the method then returns null.
			try {
				drawable = Drawable.createFromPath(file.toString());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Log.d("nimei", "文件太大啦~");
			}

		} else {
			// 不存在
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				Log.d("ShanPai", "图片不存在,远程读取,URL: " + url);
				URL url_ = new URL(url);
				is = url_.openStream();
				fos = new FileOutputStream(file);

				// Copies one byte at a time until read returns -1, then decodes the saved file,
				// not the stream.
				int data = is.read();
				while (data != -1) {
					fos.write(data);
					data = is.read();
				}
				fos.close();
				is.close();
				// 从已下载的图片文件读取
				try {
					drawable = Drawable.createFromPath(file.toString());

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					Log.d("nimei", "文件太大..");
				}

			} catch (IOException e) {
				Log.d("ShanPai", e.toString() + "图片下载及保存时出现异常~~~!!!");
				url.indexOf(Common.getHostName());
				try {
					if (is != null)
						is.close();
				} catch (IOException e1) {
				}
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e1) {
				}
				// A partial file is deleted, so the next call downloads the image again.
				if (fos != null)
					file.delete();
			}
		}

		return drawable;
	}

	/**
	 * 回调接口
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
