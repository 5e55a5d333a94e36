/*
 * Maps each URL to a file named by the hex form of the URL's hashCode inside one directory, which
 * the constructor creates; clear deletes the files in that directory.
 */
package com.lantemex.cache;

import java.io.File;

/**
 * Image files kept on disk, one per URL.
 */
public abstract class AbstractFileCache {
	private File dir;

	protected AbstractFileCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public File getFile(String url) {
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
