// Local stand-in for the Umeng update SDK's download listener type (the app only passes null).
package com.umeng.update;

public interface UmengDownloadListener {
}
