/*
 * Shows one weather station's page: the current conditions, a three-day forecast, a
 * sideways-scrolling fine-forecast strip, a date box and, on the location page, alert images.
 * onCreateView binds the views and hides the data blocks. refreshWeather then starts three
 * background tasks keyed by station id, for real state, week forecast and fine forecast. Each of
 * these tasks fills its block in onPostExecute only if shows(stationId) still holds. On the
 * location page, GetStationInfoTask finds the nearest station from the application's stored
 * coordinates, replaces mStation and starts the three tasks again. Pull-to-refresh reruns the same
 * three tasks, and the real-state task reports completion through OnRefreshCompleteListener.
 */
package com.mirito.qhqx.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixnelio.framework.kit.DateKit;
import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Alert;
import com.mirito.qhqx.bean.FineForecast;
import com.mirito.qhqx.bean.RealState;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.bean.WeekForecast;
import com.mirito.qhqx.bean.WeekForecastInfo;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.MainActivity;
import com.mirito.qhqx.ui.OnChildCallbackListener;
import com.mirito.qhqx.ui.WebFragment;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.view.MyHorizontalScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class NewHomeItemFragment extends Fragment {

    public static final String TAG = NewHomeItemFragment.class.getSimpleName();

    /**
     * Argument key that newInstance stores the Station under; onCreate reads the station back with
     * the same key.
     */
    private static final String STATION = "station";
    /**
     * Margin, in the same pixel units as the strip's scroll x, within which checkArrows treats the
     * strip as already at an end, so each arrow hides slightly before the exact edge.
     */
    private static final int SCROLL_OFFSET = 10;

    /**
     * True for the page that follows the device location; it decides the placeholder name, the
     * nearest-station lookup and whether alerts are loaded.
     */
    private boolean mLocal;
    /**
     * Station whose data the page shows. GetStationInfoTask can replace it, and shows() compares
     * each task's station id against its current id.
     */
    private Station mStation;
    /**
     * Last real-state entry applied by GetRealStateTask; it stays null until the first usable
     * result arrives.
     */
    private RealState mRealState;

    private ImageView mIvBg, mIvWeather, mIvWindPointer, mIvLocal;
    private TextView mTvName, mTvDate, mTvTemperature, mTvWind, mTvWeatherDesc;
    private TextView mTvWeek, mTvYearMonth, mTvDay;
    private ViewFlipper mVfAlert, mVfInfo;
    private View mCalendarView;
    private PullToRefreshScrollView mPtrScrollView;
    private ImageView mHomeProgressBar;

    private MyHorizontalScrollView mHsvBottom;
    private LinearLayout mForecastLayout;
    private LinearLayout mThreeDayLayout;
    private View mLeftArrow;
    private View mRightArrow;

    private OnChildCallbackListener mListener;
    private OnRefreshCompleteListener mOnRefreshCompleteListener;
    private Animation mShowBlockAnim; //区块显示时的淡入动画
    /**
     * Total pixel width of the fine-forecast items, summed in showFineForecast; checkArrows
     * subtracts the visible width from it to get the furthest scroll position.
     */
    private int mWidth;

    /**
     * 是否允许下拉刷新，默认 true
     */
    private boolean mAllowPullToRefresh = true;

    /**
     * Puts the station and the local flag into the fragment arguments, which the framework keeps
     * when it recreates the fragment; the Station goes in through putSerializable.
     */
    public static NewHomeItemFragment newInstance(Station station, boolean isLocal) {
        NewHomeItemFragment f = new NewHomeItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(STATION, station);
        args.putBoolean("is_local", isLocal);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (OnChildCallbackListener) activity;
        } catch (ClassCastException e) {
            Logger.i(TAG, "No OnChildCallbackListener for this HomeItemFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the station and the local flag from the arguments and marks the station with
        // setLocCity. The fade-in animation is loaded once here and reused by every block that
        // appears.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mLocal = args.getBoolean("is_local", false);

            mStation = (Station) args.getSerializable(STATION);
            mStation.setLocCity(mLocal);
        }

        mShowBlockAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every view must be bound before refreshWeather and setupCalendar run further down,
        // because both write into these views straight away.
        View view = inflater.inflate(R.layout.home_item, container, false);

        mIvBg = (ImageView) view.findViewById(R.id.home_iv_bg);
        
        mPtrScrollView = (PullToRefreshScrollView) view.findViewById(R.id.home_pulltorefresh);
        // Fill-viewport stretches the scroll content to the full height even when the content is
        // shorter than the screen.
        mPtrScrollView.getRefreshableView().setFillViewport(true);

        // The flag is read only while the view is being built, so it affects views created after
        // it is set.
        if (mAllowPullToRefresh) {
            mPtrScrollView.setOnRefreshListener(mOnRefresh);
        } else {
            mPtrScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        mHomeProgressBar = (ImageView) view.findViewById(R.id.home_refresh_proress);

        mIvLocal = (ImageView) view.findViewById(R.id.home_item_local);
        mTvName = (TextView) view.findViewById(R.id.home_item_name);
        mTvDate = (TextView) view.findViewById(R.id.home_item_date);

        mIvWeather = (ImageView) view.findViewById(R.id.iv_home_weather);
        mTvWeatherDesc = (TextView) view.findViewById(R.id.tv_home_weather_desc);
        mTvTemperature = (TextView) view.findViewById(R.id.home_item_temp);
        mTvWind = (TextView) view.findViewById(R.id.home_item_wind);
        mIvWindPointer = (ImageView) view.findViewById(R.id.home_item_wind_pointer);
        // The pointer stays invisible until setupRealState has a wind angle to rotate it to.
        mIvWindPointer.setVisibility(View.INVISIBLE);

        mCalendarView = view.findViewById(R.id.home_item_calendar);
        mTvYearMonth = (TextView) view.findViewById(R.id.home_item_year_month);
        mTvDay = (TextView) view.findViewById(R.id.home_item_day);
        mTvWeek = (TextView) view.findViewById(R.id.home_item_week);

        mVfAlert = (ViewFlipper) view.findViewById(R.id.home_item_alert_viewflipper);
        mVfInfo = (ViewFlipper) view.findViewById(R.id.home_item_info_viewflipper);

        mThreeDayLayout = (LinearLayout) view.findViewById(R.id.home_item_weather_layout);
        // Hidden blocks keep their layout space while invisible; showWeekForecast and
        // showFineForecast check isShown so that each block fades in only when it first becomes
        // visible.
        mThreeDayLayout.setVisibility(View.INVISIBLE);
        mThreeDayLayout.setOnClickListener(onWeatherDayClick);

        mHsvBottom = (MyHorizontalScrollView) view.findViewById(R.id.home_item_hsv);
        mHsvBottom.setVisibility(View.INVISIBLE);
        mHsvBottom.setOnScrollChangedListener(mOnScrollChanged);

        mForecastLayout = (LinearLayout) view.findViewById(R.id.home_item_forecast);

        mLeftArrow = view.findViewById(R.id.home_item_arrow_left);
        // Both arrows start hidden, and checkArrows shows them once the strip has content wider
        // than its visible width.
        mLeftArrow.setVisibility(View.INVISIBLE);
        mRightArrow = view.findViewById(R.id.home_item_arrow_right);
        mRightArrow.setVisibility(View.INVISIBLE);

        refreshWeather();
        setupCalendar();

        if (mLocal) {
            // Alerts are fetched only for the location page, and only page 1 of the results.
            new GetAlertTaskNew(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return view;
    }

    /**
     * Sets the name and starts the three data tasks for the current station id. An empty id starts
     * none of them, so a page that is not the location page stays blank apart from the calendar.
     */
    public void refreshWeather() {
        if (mStation != null) {
            if (!TextUtils.isEmpty(mStation.getStationName())) {
                mTvName.setText(mStation.getStationName());
            }

            String stationId = mStation.getStationId();
            if (!TextUtils.isEmpty(stationId)) {
                new GetRealStateTask(stationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new GetWeekForecastTask(stationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new GetFineForecastTask(stationId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // On the location page the name shows a placeholder at first. GetStationInfoTask then
            // replaces mStation with the station nearest the device and starts the three data
            // tasks again. Results for a station the page no longer shows are dropped.
            if (mLocal) {
                mIvLocal.setVisibility(View.VISIBLE);
                mTvName.setText("定位站点");

                new GetStationInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mIvLocal.setVisibility(View.INVISIBLE);
            }
        }
    }


    public OnRefreshCompleteListener getOnRefreshListener() {
        return mOnRefreshCompleteListener;
    }

    /**
     * 设置刷新监听
     *
     */
    public void setOnRefreshListener(OnRefreshCompleteListener onRefreshCompleteListener) {
        mOnRefreshCompleteListener = onRefreshCompleteListener;
    }

    /**
     * Whether a result for the station still belongs here: false once the page has left its
     * activity, or when the page has moved on to another station since the request.
     */
    private boolean shows(String stationId) {
        return isAdded() && TextUtils.equals(stationId, mStation.getStationId());
    }

    /**
     * 设置日历框，显示当前年月日与星期
     *
     */
    private void setupCalendar() {
        Calendar now = Calendar.getInstance();
        String ym = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        String day = now.get(Calendar.DAY_OF_MONTH) + "";
        String week = "星期" + DateKit.getDay(now.get(Calendar.DAY_OF_WEEK));

        mTvYearMonth.setText(ym);
        mTvDay.setText(day);
        mTvWeek.setText(week);

        mCalendarView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置警报
     *
     */
    private void setupAlert(List<Alert> alertList) {
        mVfAlert.removeAllViews();
        for (int i = 0; i < alertList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setTag(alertList.get(i));
            imageView.setOnClickListener(onAlarmClick);

            ImageLoader.getInstance().displayImage(
                    ServiceCenter.getResource(alertList.get(i).getImageurl()), imageView);
            mVfAlert.addView(imageView);
        }

        // One empty frame is appended after the alerts, so the flipper also shows a blank frame in
        // each cycle; with an empty list the blank frame is the only one.
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(0);
        mVfAlert.addView(imageView);

        mVfAlert.startFlipping();
        mVfAlert.setVisibility(View.VISIBLE);
    }

    /**
     * 精细化预报
     *
     */
    private void showFineForecast(List<FineForecast> fineForecastList) {
        if (fineForecastList == null || fineForecastList.size() == 0) {
            mHsvBottom.setVisibility(View.INVISIBLE);
            return;
        }

        mForecastLayout.removeAllViews();

        // The width is 0 before the first layout pass, so a fixed dimension resource is used then.
        // After layout, six items fill the visible width exactly; for example, a 720 px strip
        // gives 120 px items.
        int width = mHsvBottom.getWidth();
        int itemWidth;
        if (width == 0) {
            itemWidth = getResources().getDimensionPixelSize(R.dimen.home_bottom_item_width);
        } else {
            itemWidth = width / 6;
        }

        // The width is recomputed from zero for each list: 24 items of 120 px give mWidth = 2880.
        mWidth = 0;
        for (int i = 0; i < fineForecastList.size(); i++) {
            View view = getFineForecastView(getActivity(), fineForecastList.get(i),
                    i == fineForecastList.size() - 1);
            view.setOnClickListener(onForecastClick);
            if (view != null) {
                ViewGroup.LayoutParams lp =
                        new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                mForecastLayout.addView(view, lp);
            }
            mWidth += itemWidth;
        }

        // Each new list starts at the left edge, and the arrows are worked out for x = 0, which
        // hides the left arrow.
        mHsvBottom.scrollTo(0, 0);
        checkArrows(0);

        // The fade-in plays only when the strip goes from hidden to shown; later refreshes swap
        // the content without animating.
        if (!mHsvBottom.isShown()) {
            mHsvBottom.setVisibility(View.VISIBLE);
            mHsvBottom.startAnimation(mShowBlockAnim);
        }
    }

    /**
     * Inflates one strip item, or returns null for a null entry. The icon name is "d" or "n",
     * chosen by isDay, followed by the weather code and resolved through Utils.getDrawableId; a
     * code of "01" during the day looks up "d01".
     */
    private View getFineForecastView(Context context, FineForecast fineForecast, boolean isLast) {
        View view = null;
        if (fineForecast != null) {
            view = View.inflate(context, R.layout.home_bottom_item, null);
            TextView time = (TextView) view.findViewById(R.id.home_bottom_time);
            time.setText(fineForecast.getFormattedTime());
            ImageView icon = (ImageView) view.findViewById(R.id.home_bottom_icon);
            if (fineForecast.isDay()) {
                icon.setImageResource(Utils.getDrawableId("d" + fineForecast.getTempCode()));
            } else {
                icon.setImageResource(Utils.getDrawableId("n" + fineForecast.getTempCode()));
            }
            TextView weather = (TextView) view.findViewById(R.id.home_bottom_weather);
            weather.setText(fineForecast.getTempDescDay());
            TextView temp = (TextView) view.findViewById(R.id.home_bottom_temp);
            temp.setText(fineForecast.getTemperature() + "℃");
        }
        return view;
    }

    /**
     * Builds arguments for a WebFragment with a fixed page and show_bottom set, then asks the host
     * listener to switch to the "com.mirito.qhqx.alert" entry. The tapped view's tag is not read,
     * so every alert opens the same page.
     */
    View.OnClickListener onAlarmClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                Bundle args = new Bundle();
                args.putString("url", "http://alerts.example/Index/yj.html?winzoom=1");
                args.putBoolean("show_bottom", true);

                Intent intent = new Intent(getActivity(), WebFragment.class);
                intent.putExtras(args);

                mListener.switchTo("com.mirito.qhqx.alert", intent);
            }
        }
    };

    /**
     * The host must be a MainActivity; any other host is only logged. The last argument is 0 here
     * and 1 in onWeatherDayClick, so goToForecast can tell which block was tapped.
     */
    View.OnClickListener onForecastClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                MainActivity activity = (MainActivity) (getActivity());
                activity.goToForecast(mStation, mLocal, 0);
            } catch (ClassCastException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    };

    View.OnClickListener onWeatherDayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                MainActivity activity = (MainActivity) (getActivity());
                activity.goToForecast(mStation, mLocal, 1);
            } catch (ClassCastException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
    };

    /**
     * Every scroll of the strip re-evaluates which arrows to show, using the new x offset.
     */
    MyHorizontalScrollView.OnScrollChangedListener mOnScrollChanged =
            new MyHorizontalScrollView.OnScrollChangedListener() {

                @Override
                public void onScrollChanged(HorizontalScrollView scrollView, int x, int y,
                        int oldx, int oldy) {
                    checkArrows(x);
                }
            };

    /**
     * Uses maxX = content width minus visible width. For example, mWidth 2880 and a 720 px strip
     * give maxX 2160: the left arrow shows once x ≥ 10, and the right arrow hides once x > 2150.
     * If the content fits, maxX ≤ 0 and neither arrow changes.
     */
    private void checkArrows(int x) {
        int maxX = mWidth - mHsvBottom.getWidth();// 最大距离
        if (maxX > 0) {
            if (x < SCROLL_OFFSET) {
                // 左箭头不显示
                mLeftArrow.setVisibility(View.INVISIBLE);
            } else {
                mLeftArrow.setVisibility(View.VISIBLE);
            }

            if (x > (maxX - SCROLL_OFFSET)) {
                // 右箭头不显示
                mRightArrow.setVisibility(View.INVISIBLE);
            } else {
                mRightArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示未来三天预报
     *
     */
    private void showWeekForecast(List<WeekForecast> forecastList) {

        if (forecastList == null || forecastList.size() == 0) {
            mThreeDayLayout.setVisibility(View.INVISIBLE);
            return;
        }

        mThreeDayLayout.removeAllViews();

        for (int i = 0; i < 3 && i < forecastList.size(); i++) {
            final WeekForecast weatherForecast = forecastList.get(i);
            View view = getWeekForecastView(getActivity(), weatherForecast);
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            mThreeDayLayout.addView(view, lp);
        }

        if (!mThreeDayLayout.isShown()) {
            mThreeDayLayout.setVisibility(View.VISIBLE);
            mThreeDayLayout.startAnimation(mShowBlockAnim);
        }
    }


    /**
     * 单日预报视图
     *
     */
    private View getWeekForecastView(Context context, WeekForecast weekForecast) {
        View view = null;
        if (weekForecast != null) {
            view = LayoutInflater.from(context).inflate(R.layout.weather_day_item, null);
            TextView tvDate = (TextView) view.findViewById(R.id.weather_day_date);

            ImageView ivIconDay = (ImageView) view.findViewById(R.id.weather_day_item_icon);
            TextView tvWeatherDay = (TextView) view.findViewById(R.id.weather_day_item_weather);
            TextView tvTempDay = (TextView) view.findViewById(R.id.weather_day_item_temp);

            ImageView ivIconNight = (ImageView) view.findViewById(R.id.weather_night_item_icon);
            TextView tvWeatherNight = (TextView) view
                    .findViewById(R.id.weather_night_item_weather);
            TextView tvTempNight = (TextView) view.findViewById(R.id.weather_night_item_temp);

            tvDate.setText(weekForecast.getWeatherDay() + " " + weekForecast.getWeatherDayCHN());

            ivIconDay.setImageResource(Utils.getDrawableId("d"
                    + weekForecast.getTempCodeDay()));
            tvWeatherDay.setText(weekForecast.getTempDescDay());
            tvTempDay.setText(weekForecast.getTemperaturemax() + "℃");

            ivIconNight.setImageResource(Utils.getDrawableId("n"
                    + weekForecast.getTempCodeNight()));
            tvWeatherNight.setText(weekForecast.getTempDescNight());
            tvTempNight.setText(weekForecast.getTemperaturemin() + "℃");
        }
        return view;
    }

    private void setupRealState(RealState realState) {
        // ImageLoader loads the background image in the background; the weather icon always uses
        // the daytime "d" prefix, whatever the time.
        ImageLoader.getInstance().displayImage(
                ServiceCenter.getResource(realState.getLargeImage()), mIvBg);
        mIvWeather.setImageResource(Utils.getDrawableId("d" + realState.getTempCode()));
        mTvWeatherDesc.setText(realState.getTempDescDay());

        String updateTime = realState.getFormattedUpdatetime();
        // The distance comes from the station set by GetStationInfoTask; when it is present it
        // goes on its own line above the update time, replacing the text set in that task.
        String distance = mStation.getDistance();
        if (!TextUtils.isEmpty(distance)) {
            distance = "最近自动站：" + distance;
            updateTime = distance + "\n" + updateTime;
        }
        if (!TextUtils.isEmpty(updateTime)) {
            mTvDate.setText(updateTime + " 实况数据");
        }
        // The ternary checks only for an empty value: an empty temperature gives "N/A", and any
        // other value gets "℃" appended.
        mTvTemperature.setText(TextUtils.isEmpty(realState.getTemperature()) ? "N/A" : realState.getTemperature()
                + "℃");
        // wind
        String windAngle = realState.getWindAngle();
        if (!TextUtils.isEmpty(windAngle)) {
            // The pointer is turned to the opposite side of the reported angle: 30 gives 210 and
            // 200 gives 20. It rotates from 0 over 3 s, and setFillAfter keeps it at the end
            // angle.
            int srcAngle = Integer.valueOf(realState.getWindAngle());
            int pointerAngle = srcAngle >= 180 ? srcAngle - 180 : srcAngle + 180;
            Animation rotation = new RotateAnimation(0, pointerAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                   Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(3000);
            rotation.setFillAfter(true);
            mIvWindPointer.setVisibility(View.VISIBLE);
            mIvWindPointer.startAnimation(rotation);
        }
        // Wind direction and speed go on separate lines, and each is left out when empty.
        mTvWind.setText((TextUtils.isEmpty(realState.getWindDirection()) ? "" : realState
                .getWindDirection()
                + "\n")
                + (TextUtils.isEmpty(realState.getWindSpreed()) ? "" : realState.getWindSpreed()));

        // Weather Info
        mVfInfo.removeAllViews();
        // Up to three info pages are built, each from a pair of fields. A page is added when at
        // least one of its two fields is non-empty, and a missing side keeps the layout's default
        // text.
        if (!TextUtils.isEmpty(realState.getHumidity())
                || !TextUtils.isEmpty(realState.getVisibility())) {
            View item = View.inflate(getActivity(), R.layout.weather_info_item, null);
            TextView text1 = (TextView) item.findViewById(R.id.weather_info_item_text1);
            if (!TextUtils.isEmpty(realState.getHumidity())) {
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_humidity, 0, 0, 0);
                Utils.setText(
                        text1,
                        "湿度 "
                                + (TextUtils.isEmpty(realState.getHumidity()) ? "" : realState
                                        .getHumidity() + "%"));
            }
            TextView text2 = (TextView) item.findViewById(R.id.weather_info_item_text2);
            if (!TextUtils.isEmpty(realState.getVisibility())) {
                text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_visibility, 0, 0, 0);
                Utils.setText(text2,
                        "能见度 "
                                + (TextUtils.isEmpty(realState.getVisibility()) ? "" : realState
                                        .getVisibility()));
            }

            mVfInfo.addView(item);
        }
        if (!TextUtils.isEmpty(realState.getPm25()) || !TextUtils.isEmpty(realState.getAqi())) {
            View item = View.inflate(getActivity(), R.layout.weather_info_item, null);
            TextView text1 = (TextView) item.findViewById(R.id.weather_info_item_text1);
            if (!TextUtils.isEmpty(realState.getPm25())) {
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pm25, 0, 0, 0);
                // The PM2.5 line goes through Html.fromHtml, so any markup in the cubic-meter unit
                // resource is rendered instead of shown as text.
                String pm25Str = "PM2.5 "
                        + (TextUtils.isEmpty(realState.getPm25()) ? "" : realState.getPm25() + "μg/"
                                + getString(R.string.unit_cubic_meter));
                text1.setText(Html.fromHtml(pm25Str));
            }
            TextView text2 = (TextView) item.findViewById(R.id.weather_info_item_text2);
            if (!TextUtils.isEmpty(realState.getAqi())) {
                text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_aqi, 0, 0, 0);
                text2.setText("空气质量 "
                        + (TextUtils.isEmpty(realState.getAqi()) ? "" : realState.getAqi()) + " "
                        + (TextUtils.isEmpty(realState.getAqidescription()) ? "" : realState
                                .getAqidescription()));
            }

            mVfInfo.addView(item);
        }
        if (!TextUtils.isEmpty(realState.getRay()) || !TextUtils.isEmpty(realState.getPa())) {
            View item = View.inflate(getActivity(), R.layout.weather_info_item, null);
            TextView text1 = (TextView) item.findViewById(R.id.weather_info_item_text1);
            if (!TextUtils.isEmpty(realState.getRay())) {
                text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ultraviolet_ray, 0, 0,
                        0);
                text1.setText("紫外线 "
                        + (TextUtils.isEmpty(realState.getRay()) ? "" : realState.getRay()));
            }
            TextView text2 = (TextView) item.findViewById(R.id.weather_info_item_text2);
            if (!TextUtils.isEmpty(realState.getPa())) {
                text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_air_pressure, 0, 0, 0);
                text2.setText("气压 "
                        + (TextUtils.isEmpty(realState.getPa()) ? "" : realState.getPa() + "hpa"));
            }

            mVfInfo.addView(item);
        }

        // Flipping starts only with two or more pages; a single page stays still.
        if (mVfInfo.getChildCount() > 1) {
            mVfInfo.startFlipping();
        }
    }

    /**
     * Returns the description from the most recently applied real state.
     */
    public String getTodayWeather() {
        return mRealState.getTempDescDay();
    }



    /**
     * Runs the nearest-station lookup again; its onPostExecute replaces the station and restarts
     * the three data tasks.
     */
    public void refreshLocationStation() {
        new GetStationInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetStationInfoTask extends
            AsyncTask<Void, Void, Result<Station>> {

        @Override
        protected Result<Station> doInBackground(
                Void... params) {
            // Reads the coordinates stored in the application. A value of exactly 0 for either one
            // counts as no fix, so null is returned and onPostExecute shows an error.
            float lat = (float) MyApplication.getLat();// 定位的经纬度
            float lon = (float) MyApplication.getLon();
            if (lat != 0 && lon != 0) {
                return ServiceCenter.getStation(lat, lon);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Result<Station> result) {
            super.onPostExecute(result);
            // Once the page has left its activity there is no context to show results with.
            if (!isAdded()) {
                return;
            }
            if (result != null) {
                Station locStation = result.getInfo();
                if (locStation != null) {
                    mStation = locStation;
                    mTvName.setText(locStation.getStationName());
                    // The date line shows the distance until the real-state result arrives and
                    // setupRealState rewrites it.
                    mTvDate.setText("最近自动站：" + locStation.getDistance());

                    new GetRealStateTask(locStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetWeekForecastTask(locStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new GetFineForecastTask(locStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // 显示错误
                Utils.showError();
            }
        }
    }

    private class GetRealStateTask extends
            AsyncTask<Void, Void, Result<List<RealState>>> {

        /**
         * Station id captured when the task is created; onPostExecute checks it with shows() to
         * decide whether the result still applies.
         */
        private String stationId;

        public GetRealStateTask(String stationId) {
            this.stationId = stationId;
        }

        @Override
        protected Result<List<RealState>> doInBackground(Void... params) {
            // The service takes a list of ids, so the single id is wrapped in one; an empty id
            // sends an empty list.
            List<String> stationIdList = new ArrayList<String>();
            if (!TextUtils.isEmpty(stationId)) {
                stationIdList.add(stationId);
            }

            return ServiceCenter.getRealState(stationIdList);
        }

        @Override
        protected void onPostExecute(Result<List<RealState>> result) {
            super.onPostExecute(result);
            if (!shows(stationId)) {
                return;
            }
            // The refresh listener fires as soon as the real-state task of the page's station
            // finishes, whether or not the result was usable.
            if (mOnRefreshCompleteListener != null) {
                mOnRefreshCompleteListener.onRefreshComplete();
            }

            if (result != null) {
                if (result.isResultOk()) {
                    List<RealState> info = result.getInfo();
                    if (info != null && !info.isEmpty()) {
                        // Only the first entry of the list is used for the page.
                        mRealState = info.get(0);
                        setupRealState(mRealState);
                    }
                }
            } else {
                // 显示错误
                Utils.showError();
            }
        }
    }

    private class GetWeekForecastTask extends
            AsyncTask<Void, Void, Result<WeekForecastInfo>> {
        /**
         * Id of the station requested; a result is applied only while the page still shows this
         * station.
         */
        private String stationId;

        public GetWeekForecastTask(String stationId) {
            this.stationId = stationId;
        }

        @Override
        protected Result<WeekForecastInfo> doInBackground(
                Void... params) {
            return ServiceCenter.getOneWeekForecast(stationId);
        }

        @Override
        protected void onPostExecute(Result<WeekForecastInfo> result) {
            super.onPostExecute(result);
            if (!shows(stationId)) {
                return;
            }

            if (result != null) {
                if (result.isResultOk()) {
                    WeekForecastInfo info = result.getInfo();
                    if (info != null) {
                        List<WeekForecast> list = info.getForecastList();
                        if (list != null) {
                            // A null list is skipped here, so the block keeps its earlier content;
                            // an empty list reaches showWeekForecast and hides the block.
                            showWeekForecast(list);
                        }
                    }
                }
            } else {
                // 显示错误
                Utils.showError();
            }
        }
    }

    private class GetFineForecastTask extends
            AsyncTask<Void, Void, Result<List<List<FineForecast>>>> {
        /**
         * Id of the station requested; it is checked against the page's current station before the
         * result is applied.
         */
        private String stationId;

        public GetFineForecastTask(String stationId) {
            this.stationId = stationId;
        }

        @Override
        protected Result<List<List<FineForecast>>> doInBackground(Void... params) {
            return ServiceCenter.getFineForecast(stationId);
        }

        @Override
        protected void onPostExecute(Result<List<List<FineForecast>>> result) {
            super.onPostExecute(result);
            if (!shows(stationId)) {
                return;
            }
            
            // The progress image is hidden when the fine-forecast result arrives for the shown
            // station, whether or not the result is usable.
            mHomeProgressBar.setVisibility(View.GONE);

            if (result != null) {
                if (result.isResultOk()) {
                    List<List<FineForecast>> info = result.getInfo();
                    if (info != null) {
                        // The service returns the forecast in nested groups; they are joined in
                        // order into one list for the strip.
                        List<FineForecast> forecastList = new LinkedList<FineForecast>();
                        for (List<FineForecast> item : info) {
                            forecastList.addAll(item);
                        }
                        showFineForecast(forecastList);
                    }
                }
            } else {
                // 显示错误
                Utils.showError();
            }
        }
    }

    /**
     * Returns the current station, which on the location page may have been replaced by the
     * nearest-station lookup.
     */
    public Station getStation() {
        return mStation;
    }

    public RealState getRealState() {
        return mRealState;
    }

    /**
     * 获取警报的异步网络访问类
     *
     */
    class GetAlertTaskNew extends
            AsyncTask<Void, Void, Result<List<Alert>>> {

        /**
         * Page index passed to the alert service; onCreateView asks for page 1.
         */
        int page;

        public GetAlertTaskNew(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<List<Alert>> doInBackground(
                Void... params) {
            return ServiceCenter.getWeatherAlert(page);
        }

        @Override
        protected void onPostExecute(Result<List<Alert>> result) {
            super.onPostExecute(result);
            // Alerts are not tied to a station, so only the attach state is checked instead of
            // shows().
            if (!isAdded()) {
                return;
            }
            if (result != null) {
                if (result.isResultOk()) {
                    List<Alert> info = result.getInfo();
                    if (info != null) {
                        setupAlert(info);
                    }
                }
            } else {
                // 显示错误
                Utils.showError();
            }
        }
    }

    /**
     * 下拉刷新监听
     *
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> mOnRefresh =
            new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // The pull indicator is closed at once, not when the data arrives. The three
                    // tasks reload the current station, and the location lookup is not repeated,
                    // so the location page keeps its current nearest station.
                    mPtrScrollView.onRefreshComplete();
                    if (mStation != null) {
                        new GetRealStateTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new GetWeekForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new GetFineForecastTask(mStation.getStationId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            };

    /**
     * Callback registered through setOnRefreshListener; GetRealStateTask calls it when its result
     * for the shown station arrives.
     */
    public interface OnRefreshCompleteListener {
        public void onRefreshComplete();
    }
}
