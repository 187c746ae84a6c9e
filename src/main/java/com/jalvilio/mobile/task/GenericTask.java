/*
 * Runs a subclass's background work on an AsyncTask and passes each main-thread lifecycle step
 * (start, progress, result, cancellation) to one optional TaskListener. doInBackground only
 * delegates to _doInBackground, so subclasses supply the work and callers observe it through the
 * listener. A listener set after execute misses the onPreExecute call.
 */
package com.jalvilio.mobile.task;

import android.os.AsyncTask;

/**
 * 后台任务基类：子类实现 _doInBackground，各阶段转给 TaskListener。
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	/**
	 * Null means no one is notified; every callback checks it before forwarding.
	 */
	private TaskListener mListener = null;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mListener != null) {
			// Only the first published value is forwarded; any further values passed to
			// publishProgress are dropped.
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
