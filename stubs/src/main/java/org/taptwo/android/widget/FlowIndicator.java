// Local stand-in for the ViewFlow library's FlowIndicator: told by its ViewFlow which page is showing.
package org.taptwo.android.widget;

public interface FlowIndicator {
	void setViewFlow(ViewFlow view);

	void onSwitched(int position);
}
