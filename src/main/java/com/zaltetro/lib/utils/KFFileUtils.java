/*
 * Builds the path of a voice file under zaltetro/voice in external storage, such as that directory
 * plus /a.amr; only the path is built.
 */
package com.zaltetro.lib.utils;

import android.os.Environment;

import java.io.File;

public class KFFileUtils {

	/** 语音消息在本地的保存路径 */
	public static String getVoiceWritePath(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "zaltetro/voice");
		return new File(dir, fileName).getPath();
	}
}
