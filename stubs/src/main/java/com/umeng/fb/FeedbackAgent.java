// Local stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback server, so sync() has
// nothing to fetch and startFeedbackActivity() opens the stand-in FeedbackActivity, which shows no replies.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		this.mContext = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
	}
}
