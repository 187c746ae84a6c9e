// Local stand-in for the WeChat SDK's WXWebpageObject: a web link share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
