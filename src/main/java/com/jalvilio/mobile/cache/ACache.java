/*
 * Stores strings as UTF-8 files named by their key, in an ACache folder under the app cache
 * directory, and reads them back whole. Each get call makes a new instance over the same folder,
 * so instances share data only through the files. I/O errors are printed and swallowed: put may
 * then leave no data or partial data, and getAsString returns null.
 */
package com.jalvilio.mobile.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

/**
 * 文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 子目录里。
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		try {
			// Overwrites any earlier value for the key; the key is used directly as the file name.
			FileOutputStream out = new FileOutputStream(new File(cacheDir, key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回 null */
	public String getAsString(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length. The loop reads until the buffer is full or
			// the stream ends early, and off then limits decoding to the bytes actually read.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			in.close();
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
