/*
 * Builds the settings screen under a banner with no refresh button, and sends taps on its four
 * rows through one shared click listener. Three rows open another activity; the disclaimer row
 * also passes a title and a local asset page as extras. The phone row shows a custom dialog whose
 * call button opens the dialer. The version label is filled once the activity exists, with text
 * taken from the application object.
 */
package com.mirito.qhqx.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.ui.base.BannerFragment;

/**
 * 设置
 */
public class SettingsFragment extends BannerFragment {
	
    public static final String TAG = SettingsFragment.class.getSimpleName();
    
	private TextView mTvVersion;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setBannerTitle("设置");
        hideRefreshButton();
        
        // Every row registers the same listener, so onClick tells the rows apart by view id.
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        View tel = view.findViewById(R.id.setting_tel);
        tel.setOnClickListener(onclick);
        View aboutUs = view.findViewById(R.id.settings1);
        aboutUs.setOnClickListener(onclick);
        View disclaimer = view.findViewById(R.id.settings2);
        disclaimer.setOnClickListener(onclick);
        View feedBack = view.findViewById(R.id.settings3);
        feedBack.setOnClickListener(onclick);
        
        mTvVersion = (TextView) view.findViewById(R.id.settings_version);
        return view;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Relies on onCreateContentView having already stored mTvVersion, and takes the version
		// text from MyApplication rather than from the layout.
		mTvVersion.setText(MyApplication.getInstance().getAppVersion());
	}
    
    /**
     * One instance is shared by all rows. intent stays null for the phone row, which shows its
     * dialog instead of starting an activity, and for any id not listed.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch(v.getId()) {
                case R.id.setting_tel: 
                	final AlertDialog telDialog = new AlertDialog.Builder(getActivity()).create();
                	telDialog.setCancelable(true);
                	// show() comes before setContentView so that the dialog_tel layout replaces
                	// the dialog's own content. The button lookups on the window below only find
                	// their views once that layout is in place.
                	telDialog.show();
                	telDialog.getWindow().setContentView(R.layout.dialog_tel);
                	Window window = telDialog.getWindow();
                	window.findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The close button only dismisses a dialog that is still showing, so a
							// second tap does nothing.
							if (telDialog!=null && telDialog.isShowing()) {
								telDialog.dismiss();
							}
						}
					});
                	window.findViewById(R.id.ll_make_call).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							telDialog.dismiss();
							// ACTION_DIAL only puts the number into the dialer, and the user still
							// has to place the call.
							Uri uri = Uri.parse("tel:" + "12121");
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						}
					});
                    break;
                case R.id.settings1:
                    intent = new Intent(getActivity(), AboutActivity.class);
                    break;
                case R.id.settings2:
                	intent = new Intent(getActivity(), DescActivity.class);
                	intent.putExtra("TITLE", getString(R.string.settings_disclaimer));
                    intent.putExtra("URL", "file:///android_asset/service.html");
                	break;
                case R.id.settings3:
                    intent = new Intent(getActivity(), FeedbackActivity.class);
                    break;
            }
            // Only the three activity rows reach startActivity here.
            if(intent != null) {
                startActivity(intent);
            }
        }
    };
}
