/*
 * Lets child fragments ask their host to toggle the menu or switch sections.
 */
package com.mirito.qhqx.ui;

import android.content.Intent;

public interface OnChildCallbackListener {
	void onMenuButtonClick();
	void switchTo(String tag, Intent intent);
}
