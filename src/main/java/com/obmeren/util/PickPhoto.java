/*
 * Static helpers for photos and video: open a video URL in an external player, decode an image
 * file at a reduced size, and compress a bitmap to JPEG under 100 KB.
 */
package com.obmeren.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

public class PickPhoto {

	/* 播放视频 */
	public static void launcherVideo(Activity activity, int requestCode, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/mp4");
		activity.startActivityForResult(intent, requestCode);
	}

	/* 读取图片, subsampled so that its longer side is about maxSide */
	public static Bitmap getBitmapFromPath(String path, float maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The first pass reads only the dimensions. The sample size is the integer ratio of the
		// longer side to maxSide, and at least 1: 4000×3000 with maxSide 1000 gives 4, which
		// decodes to 1000×750. The decoder may round this down to a power of two.
		opts.inSampleSize = Math.max(1, (int) (Math.max(opts.outWidth, opts.outHeight) / maxSide));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/* JPEG, lowering the quality until it is below 100 KB */
	public static byte[] compressBitmap2Below100b(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > 100 * 1024 && quality > 0);
		return out.toByteArray();
	}
}
