package com.obmeren.util;

import android.content.Context;

import java.io.File;

/**
 * Sets up the app's disk cache directory.
 */
public class DiskCache {

	public DiskCache(Context context) {
		new File(context.getCacheDir(), "disk").mkdirs();
	}
}
