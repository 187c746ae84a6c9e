/*
 * Gives TaskListener empty callbacks so a listener overrides only the steps it needs, while each
 * subclass must still supply a name.
 */
package com.jalvilio.mobile.task;

/**
 * TaskListener 的空实现，按需覆盖。
 */
public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onProgressUpdate(GenericTask task, Object param) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	public void onCancelled(GenericTask task) {
	}
}
