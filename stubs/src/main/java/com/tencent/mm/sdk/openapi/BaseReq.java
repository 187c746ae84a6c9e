// Local stand-in for the WeChat SDK's BaseReq: a request sent to WeChat, tagged by transaction.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
