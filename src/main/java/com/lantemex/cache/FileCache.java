package com.lantemex.cache;

import android.content.Context;

import com.lantemex.util.CommonUtil;
import com.lantemex.util.FileManager;

import java.io.File;

/**
 * 图片文件缓存: on the SD card (FileManager.getSaveFilePath()), else in the app's cache directory.
 */
public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(CommonUtil.hasSDCard() ? new File(FileManager.getSaveFilePath())
				: new File(context.getCacheDir(), "images"));
	}
}
