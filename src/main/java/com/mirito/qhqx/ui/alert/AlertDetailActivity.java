/*
 * Shows the detail of one weather alert passed in the launching intent under the extra "alert".
 * Its image is loaded through ImageLoader from the address built by ServiceCenter.getResource, and
 * its issue text fills the content view.
 */
package com.mirito.qhqx.ui.alert;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlertDetailActivity extends BackActivity {
	private Alert mAlert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_detail);
		setBannerTitle("气象预警");
		// initData must run first, because initView reads mAlert.
		initData();
		initView();
	}
	
	private void initData() {
		mAlert = (Alert) getIntent().getSerializableExtra("alert");
	}
	
	private void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.iv_alert);
		TextView tvContent = (TextView) findViewById(R.id.tv_alert_content);
		// Without an alert extra, the image and text views keep whatever the layout gives them.
		if (mAlert != null) {
			ImageLoader.getInstance().displayImage(ServiceCenter.getResource(mAlert.getImageurl()), imageView);
			// A null or empty issue text is shown as an empty string.
			tvContent.setText(TextUtils.isEmpty(mAlert.getIssue_content()) ? "" : mAlert.getIssue_content());
		}
	
	}
}
