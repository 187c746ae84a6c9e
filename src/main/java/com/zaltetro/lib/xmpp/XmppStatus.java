/*
 * Singleton tied to an "xmppStatus" file in the app's files directory, and the first getInstance
 * deletes any existing file there. getLastKnowState returns 1 in every case.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import java.io.File;

public class XmppStatus {

    private static XmppStatus instance = null;
	private File statusFile;

	private XmppStatus(Context context) {
		File parentDir = context.getFilesDir();
		statusFile = new File(parentDir, "xmppStatus");
		if (statusFile.isFile()) {
			// remove an existing status file
			statusFile.delete();
		}
	}

	public static XmppStatus getInstance(Context context) {
		if (instance == null) {
			instance = new XmppStatus(context);
		}

		return instance;
	}

	public int getLastKnowState() {

		return 1;
	}

	public void setState(int newState) {
		String stateValue = Integer.toString(newState);
	}

}
