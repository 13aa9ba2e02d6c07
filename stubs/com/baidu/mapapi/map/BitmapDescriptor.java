/*
 * Stand-in for the Baidu map SDK: a marker's icon, kept as the view it is made from; nothing is
 * drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	final View mView;

	BitmapDescriptor(View view) {
		mView = view;
	}
}
