// Local stand-in for the WeChat SDK's WXMediaMessage: title, description and the media object. The
// thumbnail is only for WeChat to show, and no WeChat is here.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		this.mediaObject = object;
	}

	public void setThumbImage(Bitmap bitmap) {
	}

	public interface IMediaObject {
	}
}
