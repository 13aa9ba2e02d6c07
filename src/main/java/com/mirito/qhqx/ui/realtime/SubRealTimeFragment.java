/*
 * Displays a single LiveImage as one pager page. newInstance stores the item as a Serializable in
 * the fragment's arguments, and onCreate reads it back into mRealTime. initView then fills the
 * image and the text fields from it. Tapping the image opens ImageShowActivity with the same image
 * address. Because the item lives in the arguments, it is restored when the framework rebuilds the
 * fragment.
 */
package com.mirito.qhqx.ui.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.LiveImage;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.ImageShowActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubRealTimeFragment extends Fragment {

    /**
     * This is the argument key that both newInstance and onCreate use.
     */
    private static final String REAL_TIME = "real_time";

    private LiveImage mRealTime;

    /**
     * Arguments are used instead of constructor parameters because the framework recreates
     * fragments through the no-argument constructor and reattaches the saved arguments.
     */
    public static final SubRealTimeFragment newInstance(LiveImage liveImage) {
        SubRealTimeFragment fragment = new SubRealTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(REAL_TIME, liveImage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, mRealTime stays null and the views keep their layout defaults.
            mRealTime = (LiveImage) bundle.get(REAL_TIME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_real_time, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        final ProgressBar pb = (ProgressBar) view.findViewById(R.id.realtime_item_progress);
        ImageView image = (ImageView) view.findViewById(R.id.realtime_item_image);
        TextView tvUpdateTime = (TextView) view.findViewById(R.id.realtime_item_text0);
        TextView tvAreaHigh = (TextView) view.findViewById(R.id.realtime_item_text1);
        TextView tvAreaLow = (TextView) view.findViewById(R.id.realtime_item_text2);
        TextView tvXiningBase = (TextView) view.findViewById(R.id.realtime_item_text3);
        TextView tvSnow = (TextView) view.findViewById(R.id.realtime_item_snow);

        if (mRealTime != null) {
            // ServiceCenter.getResource turns the item's image value into the address that
            // ImageLoader loads from, asynchronously.
            ImageLoader.getInstance().displayImage(ServiceCenter.getResource(mRealTime.getImage()), image);
            // The spinner is hidden as soon as the load is requested, not when the image arrives.
            pb.setVisibility(View.GONE);
            tvUpdateTime.setText(mRealTime.getUpdateTimeString());
            // The value and the station name are joined with a single space, for example a value
            // of 12 and a station of A gives "12 A".
            tvAreaHigh.setText(mRealTime.getHigh() + " " + mRealTime.getHighStation());
            tvAreaLow.setText(mRealTime.getLow() + " " + mRealTime.getLowStation());
            tvXiningBase.setText(mRealTime.getXiningBase());
            // The snow line is set only when both the value and the station are non-empty;
            // otherwise the view keeps its layout text.
            if (!TextUtils.isEmpty(mRealTime.getSnowHigh()) && !TextUtils.isEmpty(mRealTime.getSnowHighStation()))
                tvSnow.setText(mRealTime.getSnowHigh() + " " + mRealTime.getSnowHighStation());
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ImageShowActivity.class);
                // The viewer receives the same resolved address under the extra key "URL".
                intent.putExtra("URL", ServiceCenter.getResource(mRealTime.getImage()));
                getContext().startActivity(intent);
            }
        });

    }
}
