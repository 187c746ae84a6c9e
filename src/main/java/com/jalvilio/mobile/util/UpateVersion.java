/*
 * Checks for an app update through the Umeng update agent and records whether one was found.
 * updateVersion sets the agent to check on any network without auto popup, installs a listener,
 * then starts the check. On status 0 the listener shows the update dialog and sets isNewVersion;
 * on 1 it clears the flag and toasts only when isShowTips is true; on 3 it always toasts a
 * timeout.
 */
package com.jalvilio.mobile.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpateVersion {
	
	private Context context= null;
	private boolean isNewVersion = false;
	public UpateVersion(Context _context){
		context = _context;
	}
	
	public void setNewVersion(boolean isNewVersion){
		this.isNewVersion = isNewVersion;
	}
	
	public boolean isNewVersion(){
		return this.isNewVersion;
	}

	
	public void updateVersion(final boolean isShowTips){
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// With auto popup off, the dialog appears only through the listener's own showUpdateDialog
		// call.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Any other status is ignored and leaves isNewVersion unchanged; the flag is set
				// in this callback, so reading it right after updateVersion returns can still give
				// the old value.
				switch (updateStatus) {
				case 0: 
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					setNewVersion(true);
					break;
				case 1:
					setNewVersion(false);
					if(isShowTips){
						Toast.makeText(context, "没有更新", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					Toast.makeText(context, "超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(context);
	}
}
