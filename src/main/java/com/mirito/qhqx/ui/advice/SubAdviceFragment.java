/*
 * Shows one advice item passed in through the fragment arguments.
 */
package com.mirito.qhqx.ui.advice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Advice;
import com.mirito.qhqx.http.ServiceCenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示一条生活提醒: 图片和内容
 */
public class SubAdviceFragment extends Fragment {

	private static final String ADVICE = "advice";

	public static SubAdviceFragment newInstance(Advice advice) {
		SubAdviceFragment fragment = new SubAdviceFragment();
		Bundle bundle = new Bundle();
		// Stored as a Serializable in the arguments, which the framework keeps when it recreates
		// the fragment; use newInstance rather than the empty constructor so the argument is
		// present.
		bundle.putSerializable(ADVICE, advice);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sub_advice_fragment, container, false);
		Advice advice = (Advice) getArguments().getSerializable(ADVICE);
		((TextView) view.findViewById(R.id.sub_advice_content)).setText(advice.getContent());
		// A null or empty image path leaves the ImageView as laid out; a non-empty path is passed
		// through ServiceCenter.getResource before loading.
		if (!TextUtils.isEmpty(advice.getImage())) {
			ImageLoader.getInstance().displayImage(ServiceCenter.getResource(advice.getImage()),
					(ImageView) view.findViewById(R.id.sub_advice_image));
		}
		return view;
	}
}
