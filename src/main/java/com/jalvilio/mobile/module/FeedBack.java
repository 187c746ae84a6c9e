/*
 * Declares a progress-reporting contract: start, update and the ending calls success, failed or
 * cancel, each taking a message, plus availability and indeterminate-mode settings.
 */
package com.jalvilio.mobile.module;

public interface FeedBack {

	/* start and end */
	public abstract void start(CharSequence information);
	public abstract void update(Object data);
	public abstract void success(CharSequence information);
	public abstract void failed(CharSequence information);
	public abstract void cancel(CharSequence information);
	
	/* configuration */
	public abstract boolean isAvailable();
	public abstract void setIndeterminate(boolean enabled);
}
