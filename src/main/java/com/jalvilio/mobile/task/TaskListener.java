/*
 * Callbacks a GenericTask calls around its background work: before it, on progress, after it with
 * a TaskResult, or on cancel.
 */
package com.jalvilio.mobile.task;

public interface TaskListener {
	public String getName();

    public void onPreExecute(GenericTask task);

    public void onProgressUpdate(GenericTask task, Object param);

    public void onPostExecute(GenericTask task, TaskResult result);

    public void onCancelled(GenericTask task);

}
