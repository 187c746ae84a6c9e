// Local stand-in for the WeChat SDK's WXTextObject: a text share.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
