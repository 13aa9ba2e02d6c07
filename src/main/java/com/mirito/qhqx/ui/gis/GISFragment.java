/*
 * Shows a Baidu map centred on the app's stored location, places markers for the GIS points near a
 * centre at a given scale, and then fills each marker with live weather. onCreateContentView reads
 * the location, sets up the map and starts a GetGISTask. Later, every map movement that finishes
 * and every scale radio choice starts another GetGISTask. That task's result removes the markers
 * of the previous mGISList, adds one marker per new point, stores the marker on its GIS item and
 * starts a GetRealStateTask for the same list. That task redraws each marker's icon with weather
 * and temperature. The MapView's resume, pause and destroy calls are forwarded from the fragment's
 * lifecycle.
 */
package com.mirito.qhqx.ui.gis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.GIS;
import com.mirito.qhqx.bean.RealState;
import com.mirito.qhqx.bean.Result;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.base.BannerFragment;
import com.mirito.qhqx.util.Utils;
import com.mirito.qhqx.util.WeatherUtils;

import java.util.LinkedList;
import java.util.List;

public class GISFragment extends BannerFragment {
    
    /**
     * Stored user location; the radio buttons always recentre the map here, not on the map's
     * current centre.
     */
    private float mLat;
    private float mLon;
    private float mZoom;
    /**
     * Scale last requested through the radio buttons or at start; map gestures request other
     * scales without updating it.
     */
    private String mScale;
    
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Points from the latest GIS result; each item holds its Marker, so the next result can remove
     * it.
     */
    private List<GIS> mGISList;
    
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        setBannerTitle("GIS");
        View view = inflater.inflate(R.layout.activity_gis, container, false);
        
        initData();
        
        // Refresh is hidden because reloads come from map movement and the scale buttons.
        getRefreshButton().setVisibility(View.INVISIBLE);
        
        initView(view);
        
        // The thread pool executor lets several loads run at once; their results are applied in
        // the order they finish.
        new GetGISTask(mLat, mLon, mScale).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        return view;
    }

    private void initData() {
        mLat = (float) MyApplication.getLat();
        mLon = (float) MyApplication.getLon();
        // Zoom 9 pairs with "scaleCity", the same pairing the map-status listener and the city
        // radio button use.
        mZoom = 9; // 默认为市级
        mScale = "scaleCity";
    }
    
    private void initView(View contentView) {
        
        mMapView = (MapView) contentView.findViewById(R.id.mapview);
        mMapView.showZoomControls(false); // 隐藏缩放控件
        
        mBaiduMap = mMapView.getMap();
        // Enables the location layer so that the location data set below is drawn.
        mBaiduMap.setMyLocationEnabled(true);
        
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder().accuracy(50).latitude(mLat).longitude(mLon).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
        
        LatLng ll = new LatLng(mLat, mLon);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(mZoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }
            
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Maps the final zoom to a scale: 14 and up is street, 11 to 14 is sub-city, 9 to
                // 11 is city, below 9 is province. For example zoom 12.5 gives "scaleSubCity" and
                // 8 gives "scaleProvince". Every finished movement requests points around the new
                // map centre.
                float zoom = status.zoom;
                String scale = "scaleProvince";
                if (zoom >= 14) {
                    scale = "scaleStreet";
                } else if (zoom >= 11) {
                    scale = "scaleSubCity";
                } else if (zoom >= 9) {
                    scale = "scaleCity";
                }
                LatLng ll = status.target;
                new GetGISTask((float)ll.latitude, (float)ll.longitude, scale).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            
            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });
        
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_gis);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button sets a fixed zoom and recentres the map on the stored location. Both
                // the street and location buttons use "scaleStreet", so switching between them
                // moves the map but starts no request. A new request starts only when the scale
                // changes.
                float zoom = mZoom;
                String scale = "";
                switch (checkedId) {
                case R.id.rb_gis_province:
                    scale = "scaleProvince";
                    zoom = 7.0f;
                    break;
                case R.id.rb_gis_city:
                    scale = "scaleCity";
                    zoom = 9;
                    break;
                case R.id.rb_gis_county:
                    scale = "scaleSubCity";
                    zoom = 11;
                    break;
                case R.id.rb_gis_street:
                    scale = "scaleStreet";
                    zoom = 14;
                    break;
                case R.id.rb_gis_loc:
                    scale = "scaleStreet";
                    zoom = 15;
                    break;
                default:
                    break;
                }
                LatLng ll = new LatLng(mLat, mLon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(zoom);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                if (!mScale.equals(scale)) {
                    mScale = scale;
                    new GetGISTask(mLat, mLon, mScale).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    
    /**
     * Fetches the GIS points around a fixed centre and scale, captured when the task is built.
     */
    private class GetGISTask extends AsyncTask<Void, Void, Result<List<GIS>>> {
        
        private float lat, lon;
        private String scaleType;
        
        public GetGISTask(float lat, float lon, String scaleType) {
            this.lat = lat;
            this.lon = lon;
            this.scaleType = scaleType;
        }
        
        @Override
        protected Result<List<GIS>> doInBackground(Void... params) {
            return ServiceCenter.getGISList(lat, lon, scaleType);
        }
        
        @Override
        protected void onPostExecute(Result<List<GIS>> result) {
            super.onPostExecute(result);
            // Once the page has left its activity there is no context to draw the markers with.
            if (!isAdded()) {
                return;
            }
            // A null result is treated as a failed request: an error is shown and the current
            // markers stay.
            if (result != null) {
                // Old markers are removed when the new list arrives, so markers from the previous
                // scale, or from a load that overlapped this one, do not stay on the map.
                if (mGISList != null && mGISList.size() > 0) {
                    for(GIS gis : mGISList) {
                        Marker marker = gis.getMarker();
                        if (marker != null) {
                            marker.remove();
                        }
                    }
                }
                
                // A null info list leaves the map without markers and starts no weather request.
                mGISList = result.getInfo();
                if (mGISList != null) {
                    for(GIS item : mGISList) {
                        
                        // The overlay layout is drawn into a bitmap by fromView; the view itself
                        // is not kept.
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.overlay_gis, null);
                        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address_overlay_gis);
                        tvAddress.setText(item.getAddress());
                        
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                        LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
                        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                        Marker marker = (Marker) mBaiduMap.addOverlay(option);
                        
                        // The marker is stored on its item so that the next result can remove it
                        // and GetRealStateTask can change its icon.
                        item.setMarker(marker);
                    }
                    
                    // The task gets this list instance, so its results update these markers even
                    // if mGISList is replaced by a newer load.
                    new GetRealStateTask(mGISList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                Utils.showError();
            }
        }
        
    }
    
    /**
     * Loads live conditions for the stations of one GIS list and replaces each marker's icon with
     * weather, temperature and address.
     */
    private class GetRealStateTask extends AsyncTask<Void, Void, Result<List<RealState>>> {
        
        private List<GIS> gisList;
        
        public GetRealStateTask(List<GIS> gisList) {
            this.gisList = gisList;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Result<List<RealState>> doInBackground(Void... params) {
            
            // Station ids are sent in list order, and the response is matched back to the points
            // by position.
            List<String> stationIdList = new LinkedList<String>();
            for(GIS gis : gisList) {
                stationIdList.add(gis.getStationId());
            }
            
            return ServiceCenter.getRealState(stationIdList);
        }
        
        @Override
        protected void onPostExecute(Result<List<RealState>> result) {
            super.onPostExecute(result);
            if (!isAdded()) {
                return;
            }
            if (result != null) {
                if (result.isResultOk()) {
                    List<RealState> list = result.getInfo();
                    if (list != null && list.size() > 0) {
                        
                        for(RealState item : list) {
                            // The RealState at position i is applied to the GIS at position i, so
                            // the response must not be longer than gisList.
                            GIS gis = gisList.get(list.indexOf(item));
                            gis.setRealState(item);
                            
                            View view = LayoutInflater.from(getContext()).inflate(R.layout.overlay_gis, null);
                            
                            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_overlay_gis);
                            // Data has arrived, so the loading spinner in the marker is hidden.
                            pb.setVisibility(View.INVISIBLE);
                            
                            TextView tvWeather = (TextView) view.findViewById(R.id.tv_weather_overlay_gis);
                            ImageView ivWeather = (ImageView) view.findViewById(R.id.iv_weather_overlay_gis);
                            TextView tvAddress = (TextView) view.findViewById(R.id.tv_address_overlay_gis);
                            tvAddress.setText(gis.getAddress());
                            
                            TextView tvTemp = (TextView) view.findViewById(R.id.tv_temp_overlay_gis);
                            
                            String weatherCode = item.getTempCode();
                            if (!TextUtils.isEmpty(weatherCode)) {
                                // Single-digit codes are zero-padded, so "3" becomes "03", before
                                // the day-or-night prefix is added to form the icon name.
                                if (weatherCode.length() < 2) {
                                    weatherCode = 0 + weatherCode;
                                }
                                ivWeather.setImageResource(Utils.getDrawableId(WeatherUtils.getDayOrNight() + weatherCode));
                            } else {
                                // Without a weather code the icon is left unset and the text reads
                                // "N/A".
                                tvWeather.setText("N/A");
                            }
                            
                            tvTemp.setText(TextUtils.isEmpty(item.getTemperature()) ? "N/A" : (item.getTemperature() + "℃"));
                            
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
                            // Replaces the icon of the marker added by GetGISTask; a marker must
                            // already be set on the item.
                            gis.getMarker().setIcon(bitmap);
                        }
                    }
                } else {
                    // A response that is not OK shows its message, and the markers keep their
                    // address-only icons.
                    MyToast.show(result.getMessage());
                }
            } else {
                Utils.showError();
            }
        }
        
    }
    
}
