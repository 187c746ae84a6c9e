// Local stand-in for the Umeng update SDK's UpdateResponse: the details of an available update. The
// stand-in UmengUpdateAgent never finds one, so it passes null.
package com.umeng.update;

public class UpdateResponse {
}
