/*
 * Shows a swipeable run of guide images in a ViewPager and hands over to GuideActivity once the
 * user drags past the last image. The adapter builds one ImageView per entry of RESOURCES. The
 * page-change listener watches scroll offsets to trigger the switch. onStart records in
 * preferences that the welcome screen has been shown.
 */
package com.mirito.qhqx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnelio.framework.kit.PreferenceKit;
import com.mirito.qhqx.R;
import com.mirito.qhqx.common.Const;

public class WelcomeActivity extends Activity {
    public final static String TAG = WelcomeActivity.class.getSimpleName();
    // The trailing 0 is an empty page used to swipe past the last guide image
    private static final int[] RESOURCES = { 
    	R.drawable.guide1, 
    	R.drawable.guide2, 
    	R.drawable.guide3, 
    	0 };

    private ViewPager mViewPager;
	private WelcomeAdapter mAdapter;
	
	// Opens GuideActivity once the user starts swiping from the last image to the empty page
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){
    	    public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){
    	    // With four entries, getCount() - 2 is 2, which is the last guide image, so the jump
    	    // fires after more than 20 pixels of drag toward the empty page. isFinishing() stops
    	    // the repeated scroll callbacks from starting GuideActivity again after finish() has
    	    // already been called.
    	    if (!isFinishing() && position == mAdapter.getCount() - 2 && positionOffsetPixels > 20) {
    	    	Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
    	    	startActivity(intent);
    	    	finish();    	    	
    	    }    	    
    };
};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		initViews();
		
		
    }    
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The flag is written on every start, so it is set as soon as the screen becomes visible,
    	// even if the user leaves before swiping through.
    	PreferenceKit.putBoolean(this, Const.PREFERENCE_WELCOME_SHOWN, true);
    }
    
    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
        mViewPager.setOnPageChangeListener(onPageChangeListener);
        mAdapter = new WelcomeAdapter(WelcomeActivity.this, RESOURCES);
        mViewPager.setAdapter(mAdapter);
    }
 
    /**
     * Each page is a bare ImageView that also serves as its own key, so isViewFromObject compares
     * identity and destroyItem removes that same view from the container.
     */
    static class WelcomeAdapter extends PagerAdapter {
        private Context mContext;
		private int[] mResources = null;
 
        public WelcomeAdapter(Context context, int[] resources) {
            mContext = context;
			mResources = resources;
        }
 
        @Override
        public int getCount() {
            return (null != mResources) ? mResources.length : 0;
        }
 
        public int getItem(int position) {
            // Resource 0 is returned when no array was given, matching getCount() reporting no
            // pages.
            return (null != mResources) ? mResources[position] : 0;
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
 
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(mContext);
            int res = getItem(position);
            iv.setImageResource(res);
            container.addView(iv);            
            return iv;
        }
    }
}
