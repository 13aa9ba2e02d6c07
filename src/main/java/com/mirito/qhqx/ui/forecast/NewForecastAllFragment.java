/*
 * Shows two child forecast cards stacked in one container, with a city button and a station list
 * behind them. onCreateView inflates the views and registers a one-shot layout listener.
 * onActivityCreated fills the list and adds or reattaches the cards. On the first layout the
 * listener measures the container, works out each card's top margin from the first card's header
 * height, and applies the state in mStatus. open, close, hide and show move the cards between
 * states with translate animations, and each batches its visibility changes into one child
 * transaction.
 */
package com.mirito.qhqx.ui.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.ui.base.ForecastBaseFragment;
import com.mirito.qhqx.ui.home.NewHomeFragment;

import java.util.List;

public class NewForecastAllFragment extends Fragment implements ForecastBaseFragment.OnHeaderClickListener {
    public static final String TAG = NewForecastAllFragment.class.getSimpleName();
    
    /**
     * Status values are negative, so they never collide with a card slot index, which is 0 or
     * more.
     */
    public static final int CLOSED = -1;
    public static final int HIDED = -2;
    /**
     * Holds CLOSED, HIDED, or the slot index (order in mFragments) of the single open card;
     * checkPosition replays it after layout or unhiding.
     */
    private int mStatus = CLOSED;
    
    /**
     * Keyed by each card's getPosition() value; SparseArray keeps keys ascending, so slot 0 is the
     * smallest key and all loops walk the cards in that order.
     */
    private SparseArray<ForecastBaseFragment> mFragments;

    private RelativeLayout mBtnCity;
    private TextView mTvCity;
    private ListView mLvCity;
    private StationAdapter mAdapter;
    
    private List<Station> mStationList;
    private Station mCurrStation;
    /**
     * Chooses the location icon (true) or the city icon (false) for the city label, and is reused
     * when the view is rebuilt.
     */
    private boolean mCurrLocal = true;
    
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Each card is laid out this much taller than the container, and open cards are pulled up by
     * it, so it is subtracted from the computed offsets.
     */
    private int mShadowHeight;
    
    /**
     * Maps card key to its top margin in pixels when closed; built once and then kept.
     */
    private SparseIntArray mFragmentPositions;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static reference is only ever assigned here, so it points at the most recently
        // created instance.
        mInstance = this;
        mShadowHeight = getResources().getDimensionPixelSize(R.dimen.forecast_shadow_height);
    }
    
    private static NewForecastAllFragment mInstance;
    public static NewForecastAllFragment getInstance() {
        return mInstance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.forecast_all_fragment, container, false);
        // Container size and header heights are 0 before layout, so measuring and positioning wait
        // for the first global layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View container = view.findViewById(R.id.forecast_container);
                mContainerWidth = container.getWidth();
                mContainerHeight = container.getHeight();
                initFragmentsLayout();
                checkPosition();
                // Removing the listener makes the measuring run once per created view; without it
                // every later layout would reset margins and state.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        
        mBtnCity = (RelativeLayout) view.findViewById(R.id.forecast_city_btn);
        mBtnCity.setOnClickListener(mOnCityBtnClick);
        
        mTvCity = (TextView) view.findViewById(R.id.forecast_city_text);
        
        mLvCity = (ListView) view.findViewById(R.id.forecast_city_list);
        mLvCity.setOnItemClickListener(mOnItemClickListener);
        
        mAdapter = new StationAdapter(getContext());
        mLvCity.setAdapter(mAdapter);
        
        Logger.e("dev", "onCreateView");
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Logger.e("dev", "onActivityCreated");
        
        // The adapter is created fresh in onCreateView, so the list must be refilled each time the
        // view is rebuilt.
        initStationList();
        showFragments();
    }
    
    /**
     * When the view is rebuilt on the same instance, mFragments is already set, so the existing
     * cards are reattached instead of created again.
     */
    private void showFragments() {
        if (mFragments == null) {
            initFragments();
        } else {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < mFragments.size(); i++) {
                ft.attach(mFragments.valueAt(i));
            }
            ft.commit();
        }
    }

    /**
     * Creates the two cards with mCurrStation, or adopts restored ones. The menu-on-close flag is
     * set to true only for the NewForecastFragment card, in both paths.
     */
    @SuppressWarnings("deprecation")
    private void initFragments() {
        mFragments = new SparseArray<ForecastBaseFragment>();
        // After a recreation the child manager has restored both cards, so they are tracked again
        // instead of being added a second time.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment restored : getChildFragmentManager().getFragments()) {
                if (restored instanceof ForecastBaseFragment) {
                    ((ForecastBaseFragment) restored).setShowMenuOnClose(restored instanceof NewForecastFragment);
                    mFragments.put(((ForecastBaseFragment) restored).getPosition(), (ForecastBaseFragment) restored);
                }
            }
            // Returning here skips the new-card path, so restored cards are never duplicated.
            if (mFragments.size() > 0) return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // 逐小时
        ForecastBaseFragment f = NewForecastHourFragment.newInstance(mCurrStation);
        ft.add(R.id.forecast_container, f);
        mFragments.put(f.getPosition(), f);
        // Each card is committed in a transaction of its own, so the views stand in the order added.
        ft.commit();
        ft = getChildFragmentManager().beginTransaction();
        // 预报
        f = NewForecastFragment.newInstance(mCurrStation);
        f.setShowMenuOnClose(true);
        ft.add(R.id.forecast_container, f);
        mFragments.put(f.getPosition(), f);
        ft.commit();
    }
    
    /**
     * Needs mFragments filled, since onActivityCreated runs before the first layout pass. Views
     * not yet created are skipped and keep their inflated params.
     */
    private void initFragmentsLayout() {
        if (mFragmentPositions == null) {
            initFragmentPositions();
        }
        for (int i = 0; i < mFragments.size(); i++) {
            int type = mFragments.keyAt(i);
            int position = mFragmentPositions.get(type);
            // Cards are full container width and container height plus shadow, so only topMargin
            // differs between them.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mContainerWidth, mContainerHeight + mShadowHeight, Gravity.CENTER_HORIZONTAL);
            lp.topMargin = position;
            View view = mFragments.get(type).getView();
            if (view != null) view.setLayoutParams(lp);
        }
    }
    
    /**
     * Example: button bottom 100px, 20dp at density 2 = 40px, shadow 10px gives offset 130. Header
     * 80px plus container offset 20px minus shadow gives 90, so slot 0 sits at 130 and slot 1 at
     * 220.
     */
    private void initFragmentPositions() {
        mFragmentPositions = new SparseIntArray();
        
        int headerHeight = 0;
        // The header height is read from the fragment in the first slot. Its view must already be
        // laid out, otherwise headerHeight stays 0.
        Fragment f = mFragments.valueAt(0);
        View view = null;
        if (f != null) view = f.getView();
        if (view != null) {
            View header = view.findViewById(R.id.banner_header);
            headerHeight = header.getHeight() + getResources().getDimensionPixelSize(R.dimen.forecast_container_offset) - mShadowHeight;
        }
        int offset = mBtnCity.getBottom() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, 
                getResources().getDisplayMetrics()) - mShadowHeight;
        // On early return the map stays empty but non-null, so it is not rebuilt, and every later
        // lookup yields margin 0.
        if (offset == 0 || headerHeight == 0) return;
        
        for (int i = 0; i < mFragments.size(); i++) {
            int type = mFragments.keyAt(i);
            int position = offset + headerHeight * i;
            mFragmentPositions.put(type, position);
        }
    }
    
    private void initStationList() {
        // NewHomeFragment.getInstance() must be non-null here. mCurrStation and its icon survive
        // view recreation, and the first list entry, the located one, is used only when none is set.
        mStationList = NewHomeFragment.getInstance().getStationList();
        if (mStationList != null) {
            mAdapter.addAll(mStationList);
            mAdapter.notifyDataSetChanged();
        }
        // An existing mCurrStation wins, so a station picked earlier survives a view rebuild.
        if (mCurrStation == null && mStationList != null && !mStationList.isEmpty()) {
            mCurrStation = mStationList.get(0);
        }
        // The current station keeps the icon it was set with.
        setStation(mCurrStation, mCurrLocal);
    }
    
    @Override
    public void onHeaderClick(int type) {
        // A tap opens the tapped fragment only from CLOSED, and closes it only if it is the open
        // one. Taps while hidden, or on another header, are ignored. The key is turned into its
        // slot, which open() and mStatus use.
        int index = mFragments.indexOfKey(type);
        if (mStatus == CLOSED)
            open(index, true);
        else if (mStatus == index)
            close(true);
    }
    
    /**
     * Accepts any value; callers should pass CLOSED, HIDED or a valid slot, since checkPosition
     * treats every other value as a slot to open.
     */
    public void setStatus(int status) {
        mStatus = status;
    }
    
    /**
     * 检查fragment位置
     */
    private void checkPosition() {
        if (mStatus == CLOSED)
            close(false);
        else if (mStatus == HIDED)
            hide(false);
        else
            open(mStatus, false);
    }
    
    /**
     * index is a slot in mFragments, not a key. Cards before it slide up by their margin, so their
     * top meets the container top. Cards after it slide down by mContainerHeight - position, so
     * their top ends at the container bottom.
     */
    public void open(int index, boolean animate) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            int id = mFragments.keyAt(i);
            ForecastBaseFragment fragment = mFragments.get(id);
            View view = fragment.getView();
            int position = mFragmentPositions.get(id);
            Animation anim = null;
            if (i < index) {
                if (animate) anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, -position);
                ft.hide(fragment);
            } else if (i == index) {
                // The open card is moved to topMargin -shadow, so it animates from +(position +
                // shadow) to 0. It starts where it stood closed: slot 1 at 220 with a 10px shadow
                // starts 230px lower.
                if (animate) anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, mShadowHeight + position, 
                    Animation.ABSOLUTE, 0f);
                // Only the open card gets new params; close restores them for the card in slot
                // mStatus.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mContainerWidth, mContainerHeight + mShadowHeight, Gravity.CENTER_HORIZONTAL);
                lp.topMargin = -mShadowHeight;
                if (view != null) view.setLayoutParams(lp);
                fragment.onShow();
                ft.show(fragment);
            } else if (i > index) {
                if (animate) anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, mContainerHeight - position);
                ft.hide(fragment);
            }
            if (anim != null) {
                anim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                if (view != null) view.startAnimation(anim);
            }
        }
        mStatus = index;
        ft.commit();
    }
    
    /**
     * Uses mStatus as the slot being closed. From CLOSED (-1) or HIDED (-2), every card takes the
     * last branch and slides up from the container bottom. No params are reset then.
     */
    public void close(boolean animate) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            int id = mFragments.keyAt(i);
            ForecastBaseFragment fragment = mFragments.get(id);
            View view = fragment.getView();
            int position = mFragmentPositions.get(id);
            Animation anim = null;
            if (i < mStatus) {
                if (animate) anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, -position, 
                    Animation.ABSOLUTE, 0f);
                ft.show(fragment);
            } else if (i == mStatus) {
                if (animate) anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, -position - mShadowHeight,
                    Animation.ABSOLUTE, 0f);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mContainerWidth, mContainerHeight + mShadowHeight, Gravity.CENTER_HORIZONTAL);
                lp.topMargin = position;
                if (view != null) view.setLayoutParams(lp);
                ft.show(fragment);
            } else if (i > mStatus) {
                if (animate) anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, 0f, 
                    Animation.ABSOLUTE, mContainerHeight - position, 
                    Animation.ABSOLUTE, 0f);
                ft.show(fragment);
            }
            if (anim != null) {
                anim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                if (view != null) view.startAnimation(anim);
            }
            // onClose is called on every card, not only the one that was open, and also when
            // nothing was open.
            fragment.onClose();
        }
        mStatus = CLOSED;
        ft.commit();
    }
    
    /**
     * Sends every card to the container bottom and hides it, revealing the city list; existing
     * layout params are left as they are.
     */
    public void hide(boolean animate) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            int id = mFragments.keyAt(i);
            ForecastBaseFragment fragment = mFragments.get(id);
            View view = fragment.getView();
            int position = mFragmentPositions.get(id);
            Animation anim = null;
            if (animate) anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0f, 
                Animation.ABSOLUTE, 0f, 
                Animation.ABSOLUTE, 0f, 
                Animation.ABSOLUTE, mContainerHeight - position);
            ft.hide(fragment);
            if (anim != null) {
                anim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                if (view != null) view.startAnimation(anim);
            }
        }
        mStatus = HIDED;
        ft.commit();
    }
    
    /**
     * Slides all cards up from the container bottom and shows them. Sets CLOSED without touching
     * layout params, so any open card keeps its open margin.
     */
    @SuppressWarnings("deprecation")
    public void show(boolean animate) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            int id = mFragments.keyAt(i);
            ForecastBaseFragment fragment = mFragments.get(id);
            int position = mFragmentPositions.get(id);
            ft.show(fragment);
            if (animate) {
                View view = fragment.getView();
                if (view != null) {
                    Animation anim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f, 
                        Animation.ABSOLUTE, 0f, 
                        Animation.ABSOLUTE, mContainerHeight - position, 
                        Animation.ABSOLUTE, 0f);
                    anim.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                    view.startAnimation(anim);
                }
            }
        }
        
        mStatus = CLOSED;
        ft.commit();
    }
    
    /**
     * A null station is ignored. Before the view exists only the fields change, and
     * initStationList applies them to the label later.
     */
    public void setStation(Station station, boolean isLocal) {
        if (station != null) {
            mCurrStation = station;
            mCurrLocal = isLocal;
            if (mTvCity != null) {
                // TextUtils.isEmpty also covers a null name, which becomes an empty label.
                mTvCity.setText(TextUtils.isEmpty(mCurrStation.getStationName()) ? "" : mCurrStation.getStationName());
                if (isLocal) {
                    mTvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location, 0, 0, 0);
                } else {
                    mTvCity.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_cities, 0, 0, 0);
                }
            }
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                ForecastBaseFragment f = mFragments.valueAt(i);
                f.setStation(mCurrStation);
            }
            checkPosition();
        }
    }
    
    /**
     * The button toggles between CLOSED and HIDED only; while a card is open, taps do nothing.
     */
    private View.OnClickListener mOnCityBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mStatus == CLOSED)
                hide(true);
            else if (mStatus == HIDED)
                show(true);
        }
    };
    
    /**
     * The cards are updated before show slides them back. Row 0 is the located entry, so picking
     * it sets the location icon.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Station s = (Station) parent.getItemAtPosition(position);
            if (s != null) {
                if (mFragments != null) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        ForecastBaseFragment f = mFragments.valueAt(i);
                        f.setStation(s);
                    }
                }
                show(true);
                setStation(s, position == 0);
            }
        }
    };
    
    @SuppressLint("InflateParams")
    private class StationAdapter extends ArrayAdapter<Station> {
        public StationAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.forecast_city_item, null);
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.city_item_name);
                vh.located = (ImageView) convertView.findViewById(R.id.city_item_located);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Station station = getItem(position);
            if (station != null) {
                vh.name.setText(station.getStationName());
            } else {
                vh.name.setText("定位失败");
            }
            // INVISIBLE rather than GONE keeps the marker's space, so names line up in every row.
            if (position == 0) {
                vh.located.setVisibility(View.VISIBLE);
            } else {
                vh.located.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
        
        class ViewHolder {
            TextView name;
            ImageView located;
        }
    }
    
    /**
     * Changes only the adapter's own list; mStationList and the cards are not updated.
     */
    public void addStation(Station station) {
        mAdapter.add(station);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * ArrayAdapter.remove drops the first entry equal to station; if there is none, the list is
     * unchanged.
     */
    public void removeStation(Station station) {
        mAdapter.remove(station);
        mAdapter.notifyDataSetChanged();
    }
}
