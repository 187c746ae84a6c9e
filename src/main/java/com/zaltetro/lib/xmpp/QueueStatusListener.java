/*
 * Receives workgroup queue events and only logs them: joining, leaving, position changes and
 * remaining wait time. Nothing is stored or broadcast.
 */
package com.zaltetro.lib.xmpp;

import android.util.Log;

import org.jivesoftware.smackx.workgroup.user.QueueListener;

public class QueueStatusListener implements QueueListener {

	@Override
	public void departedQueue() {
        Log.d("QueueStatusListener", "departedQueue");
	}

	@Override
	public void joinedQueue() {
        Log.d("QueueStatusListener", "joinedQueue");
	}

	@Override
	public void queuePositionUpdated(int currentPosition) {
        Log.d("QueueStatusListener", "currentPosition:"+currentPosition);
	}

	@Override
	public void queueWaitTimeUpdated(int remainingTime) {
        // The log labels this value as seconds.
        Log.d("QueueStatusListener", "secondsRemaining:"+remainingTime);
	}

}
