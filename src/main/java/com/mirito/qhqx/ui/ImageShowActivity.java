/*
 * Builds a black full-screen ImageView in code, with no layout file; a tap anywhere on it finishes
 * the activity, and ImageLoader fills it asynchronously.
 */
package com.mirito.qhqx.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示extra "URL"中的图片, 点击关闭
 */
public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("URL"), imageView);
	}
}
