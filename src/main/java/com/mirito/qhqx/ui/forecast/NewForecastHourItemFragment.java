/*
 * Shows one station's forecast as a horizontally scrolling row of cells, each with time, weather
 * icon, description and temperature in Celsius. newInstance packs the type, station and
 * FineForecast list into the arguments, and onCreate reads them back and picks the heading text.
 * onCreateView builds the layout once, keeps it in mSavedView and fills the row from the
 * FineForecast list. Each fill clears the row, sizes the cells from the screen width, adds their
 * widths into mWidth, scrolls back to the start and calls checkArrows. The scroll listener also
 * calls checkArrows, so the left and right arrows follow the scroll position.
 */
package com.mirito.qhqx.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.FineForecast;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.WeatherHour;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.MyHorizontalScrollView;

import java.io.Serializable;
import java.util.List;

public class NewForecastHourItemFragment extends Fragment {
    
    public static final String TAG = "ForecastHourItemFragment";
    public static final String FINE_FORECAST = "fine_forecast";
    private static final String STATION = "station";
    /**
     * Margin in pixels at each end of the scroll range inside which that end's arrow is hidden.
     */
    private static final int SCROLL_OFFSET = 10;
    
    /**
     * Chooses the heading in getTitleString: values 0 to 5 each have a string, and any other value
     * falls back to the case-0 string.
     */
    private int mType;
    private Station mStation;
    private String mTitle;
    private TextView mTvTitle;
    private TextView mTvType;
    private MyHorizontalScrollView mHsv;
    private LinearLayout mLayout;
    private ProgressBar mProgress;
    private View mEmptyView;
    private View mLeftArrow;
    private View mRightArrow;
    private List<WeatherHour> mWeatherHourList;
    private List<FineForecast> mFineForecastList;
    /**
     * Total pixel width of the cells now in mLayout; checkArrows compares it with the screen
     * width.
     */
    private int mWidth;
    /**
     * Root view kept across view re-creation, so a fragment coming back from the back stack reuses
     * its filled row instead of inflating and filling it again.
     */
    private View mSavedView;
    
    /**
     * Each scroll change passes the new horizontal offset to checkArrows.
     */
    MyHorizontalScrollView.OnScrollChangedListener mOnScrollChanged = new MyHorizontalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(HorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
            checkArrows(l);
        }
    };
    
    /**
     * The list is cast to Serializable, so it must be a Serializable implementation such as
     * ArrayList or the cast throws ClassCastException.
     */
    public static NewForecastHourItemFragment newInstance(int type, Station station, List<FineForecast> fineForecastList) {
        NewForecastHourItemFragment f = new NewForecastHourItemFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable(STATION, station);
        args.putSerializable(FINE_FORECAST, (Serializable) fineForecastList);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        // Without arguments, mType stays 0 and mStation and mFineForecastList stay null.
        if (bundle != null) {
            mType = bundle.getInt("type");
            mStation = (Station) bundle.getSerializable(STATION);
            mFineForecastList = (List<FineForecast>) bundle.getSerializable(FINE_FORECAST);
        }
        
        // getString needs the host context, which is available because onCreate runs after the
        // fragment is attached.
        mTitle = getTitleString();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view;
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned, or adding it again would throw IllegalStateException.
        if (mSavedView != null) {
            ViewGroup parent = (ViewGroup) mSavedView.getParent();
            if (parent != null) {
                parent.removeView(mSavedView);
            }
            view = mSavedView;
        } else {
            view = inflater.inflate(R.layout.forecast_hour_item_fragment, container, false);
            
            mTvTitle = (TextView) view.findViewById(R.id.forecast_hour_title);
            mTvType = (TextView) view.findViewById(R.id.forecast_hour_type);
            mHsv = (MyHorizontalScrollView) view.findViewById(R.id.forecast_hour_hsv);
            mHsv.setOnScrollChangedListener(mOnScrollChanged);
            mLeftArrow = view.findViewById(R.id.forecast_arrow_left);
            // Both arrows start hidden; checkArrows makes them visible only when the row is wider
            // than the screen.
            mLeftArrow.setVisibility(View.INVISIBLE);
            mRightArrow = view.findViewById(R.id.forecast_arrow_right);
            mRightArrow.setVisibility(View.INVISIBLE);
            mLayout = (LinearLayout) view.findViewById(R.id.forecast_hour_item_layout);
            mProgress = (ProgressBar) view.findViewById(R.id.forecast_hour_progress);
            mEmptyView = view.findViewById(R.id.forecast_hour_empty);
            
            mSavedView = view;
            
            // A null list leaves the row empty and the arrows hidden.
            if (mFineForecastList != null) {
                showFineForecast(mFineForecastList);
            }
            
            // mStation is read without a null check, so the fragment needs a station argument.
            mTvTitle.setText(mStation.getStationName());
            mTvType.setText(mTitle);
        }
        
        return view;
    }
    
    /**
     * Puts the fragment back into its empty state: shows the empty view, drops the cells and width
     * total, and hides both arrows.
     */
    private void clearContent() {
        mWeatherHourList = null;
        mEmptyView.setVisibility(View.VISIBLE);
        mLayout.removeAllViews();
        mWidth = 0;
        mLeftArrow.setVisibility(View.INVISIBLE);
        mRightArrow.setVisibility(View.INVISIBLE);
    }
    
    private String getTitleString() {
        String text = null;
        switch (mType) {
        case 0:
            text = getString(R.string.title_forecast);
            break;
        case 1:
            text = getString(R.string.title_forecast_12h);
            break;
        case 2:
            text = getString(R.string.title_forecast_12h_24h);
            break;
        case 3:
            text = getString(R.string.title_forecast_24h_72h);
            break;
        case 4:
            text = getString(R.string.title_forecast_72h_168h);
            break;
        case 5:
            text = getString(R.string.title_forecast_24h);
            break;
        default:
            text = getString(R.string.title_forecast);
            break;
        }
        return text;
    }
    
    /**
     * Lays out mWeatherHourList like showFineForecast. With 6 or fewer items the screen width is
     * shared out: for 1000 px and 3 items the cells get 333, 667/2=333 and 334/1=334, so the
     * remainder goes to later cells and the total is exactly the screen width. With more items
     * each cell is a sixth of the screen, so 10 items on 1080 px give 180 px each and mWidth 1800.
     */
    private void showWeatherHourData() {
        if (mWeatherHourList != null) {
            mLayout.removeAllViews();
            mWidth = 0;
            boolean fillSpace = false;
            
            int size = mWeatherHourList.size();
            if (size <= 6) {
                fillSpace = true;
            }
            int widthSpace = getResources().getDisplayMetrics().widthPixels;
            
            for(int i=0; i<size; i++) {
                
                // The last cell is flagged so that its divider is hidden.
                final View itemView = getForecastView(getActivity(), mWeatherHourList.get(i), i == mWeatherHourList.size() - 1);
                int width = 0;
                if (fillSpace) {
                    width = widthSpace / (size - i);
                    widthSpace = widthSpace - width;
                } else {
                    width = widthSpace / 6;
                }
                final ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                mLayout.addView(itemView, lp);
                mWidth += width;
            }
            
            // Each refill starts at the left edge, and checkArrows(0) sets the arrows for that
            // position.
            mHsv.scrollTo(0, 0);
            checkArrows(0);
        }
    }
    
    /**
     * Same sizing as showWeatherHourData, but for FineForecast entries built by
     * getForecastItemView.
     */
    private void showFineForecast(List<FineForecast> fineForecastList) {
        if (fineForecastList != null) {
            mLayout.removeAllViews();
            mWidth = 0;
            boolean fillSpace = false;
            
            int size = fineForecastList.size();
            if (size <= 6) {
                fillSpace = true;
            }
            int widthSpace = getResources().getDisplayMetrics().widthPixels;
            
            for(int i=0; i<size; i++) {
                
                final View itemView = getForecastItemView(getActivity(), fineForecastList.get(i), i == fineForecastList.size() - 1);
                int width = 0;
                if (fillSpace) {
                    width = widthSpace / (size - i);
                    widthSpace = widthSpace - width;
                } else {
                    width = widthSpace / 6;
                }
                final ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                mLayout.addView(itemView, lp);
                mWidth += width;
            }
            
            mHsv.scrollTo(0, 0);
            checkArrows(0);
        }
    }
    
    /**
     * Fills a home_bottom_item cell from a WeatherHour and colours its bar with the temperature
     * colour; a null entry returns null.
     */
    private static View getForecastView(Context context, WeatherHour data, boolean isLast) {
        View view = null;
        if (data != null) {
            view = View.inflate(context, R.layout.home_bottom_item, null);
            TextView time = (TextView) view.findViewById(R.id.home_bottom_time);
            ImageView icon = (ImageView) view.findViewById(R.id.home_bottom_icon);
            TextView weather = (TextView) view.findViewById(R.id.home_bottom_weather);
            TextView temp = (TextView) view.findViewById(R.id.home_bottom_temp);
            ImageView bar = (ImageView) view.findViewById(R.id.home_bottom_bar);
            
            if (isLast) {
                view.findViewById(R.id.home_bottom_divider).setVisibility(View.GONE);
            }
            
            // Sets the time label to 10 sp.
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            
            time.setText(data.getWeatherHour());
            weather.setText(data.getWeatherDescription());
            icon.setImageResource(Utils.getDrawableId(data.getTempIcon()));
            // Appends the degree Celsius sign (U+2103) to the temperature.
            temp.setText(data.getTemp() + "\u2103");
            bar.setBackgroundColor(data.getTempColor());
        }
        
        return view;
    }
    
    /**
     * Fills the same cell layout from a FineForecast; the bar colour is left as the layout sets
     * it.
     */
    private static View getForecastItemView(Context context, FineForecast data, boolean isLast) {
        View view = null;
        if (data != null) {
            view = View.inflate(context, R.layout.home_bottom_item, null);
            TextView time = (TextView) view.findViewById(R.id.home_bottom_time);
            ImageView icon = (ImageView) view.findViewById(R.id.home_bottom_icon);
            TextView weather = (TextView) view.findViewById(R.id.home_bottom_weather);
            TextView temp = (TextView) view.findViewById(R.id.home_bottom_temp);
            ImageView bar = (ImageView) view.findViewById(R.id.home_bottom_bar);
            
            if (isLast) {
                view.findViewById(R.id.home_bottom_divider).setVisibility(View.GONE);
            }
            
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            
            time.setText(data.getTime());
            weather.setText(data.getTempDescDay());
            // The icon resource name is "d" followed by the temperature code.
            icon.setImageResource(Utils.getDrawableId("d" + data.getTempCode()));
            temp.setText(data.getTemperature() + "\u2103");
        }
        
        return view;
    }

    /**
     * maxX is the scroll range, the content width minus the screen width. For mWidth 1800 on a
     * 1080 px screen, maxX is 720: the left arrow shows once scrollX reaches 10, and the right
     * arrow shows while scrollX is at most 710. When the row fits (maxX <= 0) nothing changes, so
     * the arrows stay as they were.
     */
    private void checkArrows(int scrollX) {
        int maxX = mWidth - getResources().getDisplayMetrics().widthPixels;
        if (maxX > 0) {
            if (scrollX < SCROLL_OFFSET) {
                mLeftArrow.setVisibility(View.INVISIBLE);
            } else {
                mLeftArrow.setVisibility(View.VISIBLE);
            }
            
            if (scrollX > maxX - SCROLL_OFFSET) {
                mRightArrow.setVisibility(View.INVISIBLE);
            } else {
                mRightArrow.setVisibility(View.VISIBLE);
            }
        }
    }
    
}
