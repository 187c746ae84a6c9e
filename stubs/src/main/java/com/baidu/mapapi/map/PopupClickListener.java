// Local stand-in for the Baidu map SDK: listener for clicks on a PopupOverlay's parts (index from 0).
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
