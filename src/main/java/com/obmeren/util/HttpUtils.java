/*
 * Uploads JPEG bytes for recognition. It writes them to a temporary .jpg file and posts that file
 * as the "photo" part through SimplePost, with no text fields.
 */
package com.obmeren.util;

import com.beans.FormFile;
import com.common.Common;
import com.common.SimplePost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpUtils {

	/* 上传图片去识别 (Advert/match/, part "photo"); the reply text, or null on failure */
	public static String uploads(String name, byte[] data) {
		try {
			// name becomes the temp file's prefix, and File.createTempFile requires it to be at
			// least three characters long.
			File file = File.createTempFile(name, ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			List<FormFile> files = new ArrayList<FormFile>();
			files.add(new FormFile(file.getPath(), "photo"));
			String result = SimplePost.post(Common.getAccessUrl() + "Advert/match/", new HashMap<String, String>(), files);
			file.delete();
			return result;
		} catch (IOException e) {
			return null;
		}
	}
}
