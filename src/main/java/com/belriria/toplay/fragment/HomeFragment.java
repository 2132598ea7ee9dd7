/*
 * Shows activity points on a map around the user's position or a chosen city, with tabbed content
 * beside it and a popup that lists the activities at a tapped point. A successful location fix
 * places the own-position marker and reverse-geocodes a city. That city feeds a points request,
 * and the reply draws markers and may open the first one automatically; opening a marker requests
 * the activities at that point and fills ActivityPopup. Both network callbacks write the shared
 * inherited response field and post a message code (1010 for points, 1011 for activities), which
 * handleMessage4 switches on. City, coordinates and address persist in preferences, and onResume
 * compares the stored "myCity" with lastCity to decide whether to re-center or only reload points.
 * EventBus events switch between map and list views, set the mode and hide the popup.
 */
package com.belriria.toplay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityDetailActivity;
import com.belriria.toplay.activity.SearchCityActivity;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.adapter.TabPagerAdapter;
import com.belriria.toplay.base.BaseFragment;
import com.belriria.toplay.bean.app_resp.TencentResult;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.bean.dto.ActivityPointDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.event.FlagEvent;
import com.belriria.toplay.event.IndexEvent;
import com.belriria.toplay.event.ListModeEvent;
import com.belriria.toplay.event.MapModeEvent;
import com.belriria.toplay.event.TextEvent;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.util.DensityUtil;
import com.belriria.toplay.widget.MarkerInfoWindowAdapter;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshBase;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.belriria.utils.image.ImageLoader;
import com.tencent.b.a.c;
import com.tencent.b.a.d;
import com.tencent.b.a.f;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements c, so it receives the two callbacks named a (one with a result object, an error code
 * and a reason, one with a name, status and description), and listens for map marker taps.
 */
public class HomeFragment extends BaseFragment implements c, TencentMap.OnMarkerClickListener {

    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.map_view)
    RelativeLayout mapView;
    @BindView(R.id.list_model_view)
    LinearLayout listModelView;

    private BitmapDescriptor markerIcon;
    private BitmapDescriptor navigationIcon;
    private TencentMap tencentMap;
    private d locationManager;
    private f locationRequest;
    /**
     * Zoom level applied to every re-centering; changeZoom keeps it within 0 to 18.
     */
    private int zoomLevel = 15;
    /**
     * Last index received through IndexEvent; the activity popup and the automatic first-marker
     * opening happen only while it is 0.
     */
    private int mapMode;
    /**
     * City derived by the latest reverse geocode, without its final character; empty until the
     * first successful geocode.
     */
    private String city = "";
    /**
     * City last applied by restoreCity or by a requested locate; onResume compares it with the
     * stored "myCity" to detect a city change.
     */
    private String lastCity;
    /**
     * True only until the first points reply has opened its first marker automatically, or until
     * the first onPause, whichever comes first.
     */
    private boolean firstLoad = true;
    /**
     * Own-position marker, tagged "myLocation" so handleMarkerClick can tell it apart from
     * activity point markers, whose tag is an ActivityPointDTO.
     */
    private Marker locationMarker;
    private MarkerInfoWindowAdapter infoWindowAdapter;
    /**
     * Created lazily on the first non-empty activity reply, then reused for every later one.
     */
    private ActivityPopup activityPopup;
    // 当前位置
    private LatLng currentLatLng;

    // 是否手动请求定位
    private boolean locateRequested = false;

    // 为true时不显示活动popup
    private boolean popupHidden = false;

    /**
     * 根据经纬度获取城市名称
     */
    private void reverseGeocode(final double latitude, final double longitude) {
        // The Geocoder needs a Context, so nothing is done once the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> result = null;

        try {
            // Asks for at most one address; an IOException is only printed, which leaves result
            // null and leads to the failure toast below.
            result = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (result != null && !result.isEmpty()) {
            Address address = result.get(0);

            Log.i("Geocoder", "address =" + address);
            Log.i("Geocoder", "countryName = " + address.getCountryName());
            Log.i("Geocoder", "countryCode = " + address.getCountryCode());
            // 获取城市名称
            if (TextUtils.isEmpty(city)) {
                city = address.getLocality();
                if (city != null && !city.isEmpty()) {
                    // Drops the last character of the locality, e.g. a five-character locality
                    // becomes four characters; a one-character locality becomes empty but is still
                    // kept.
                    city = city.substring(0, city.length() - 1);
                    // 记录城市名
                    ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
                    loadPointsByCity(city);
                }
            } else {
                // Later geocodes overwrite the city but save it only when the user pressed the
                // locate button. Points are loaded only when no "myCity" is stored yet, so with
                // locateRequested true the save just above makes that check false and nothing is
                // loaded here.
                city = address.getLocality();
                if (city != null && !city.isEmpty()) {
                    city = city.substring(0, city.length() - 1);

                    // 更新城市
                    if (locateRequested) {
                        ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
                    }
                    // 防止第一次启动没有城市缓存

                    if (ActivityNavigator.getInstance().getPreferences().getString("myCity", "").equals("")) {
                        ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
                        loadPointsByCity(city);
                    }
                }
            }

            Log.i("Geocoder", "locality = " + city);

            // 记录经纬度
            ActivityNavigator.getInstance().getPreferences().putString("myLatitude", "" + latitude);
            // These keys hold the geocoded position, separate from "latitude"/"longitude", which
            // the fix callback and locateCity write.
            ActivityNavigator.getInstance().getPreferences().putString("myLongitude", "" + longitude);

            // 地址结果
            for (int i = 0; ; i++) {
                // Address.getAddressLine returns null past the last line, which ends this
                // otherwise unbounded loop; each line overwrites "myAddress", so the last line is
                // the one kept.
                String line = address.getAddressLine(i);
                if (line == null) {
                    break;
                }

                Log.i("Geocoder", "addressLine = " + line);
                // 记录地址
                ActivityNavigator.getInstance().getPreferences().putString("myAddress", line);
            }

            // A requested locate makes this city the applied one, so the next onResume sees no
            // change. Resetting the flag means later fixes no longer overwrite "myCity".
            if (locateRequested) {
                lastCity = city;
                // 通知城市更新
                EventBus.getDefault().post(new TextEvent(city));
                locateRequested = false;
            }
        } else {
            AppContext.getInstance().showToast("通过GPS获取城市失败，请检查GPS是否正常");
        }
    }


    /**
     * Requests the activities at one point. The reply is stored in the shared response field and
     * message 1011 is posted, which handleMessage4 handles by filling the popup. The loading
     * indicator is cleared at the start of handleMessage4.
     */
    private void loadActivitiesAt(ActivityPointDTO pointDTO) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("longitude", pointDTO.getLongitude());
        params.addQueryStringParameter("latitude", pointDTO.getLatitude());

        HttpHelper.getInstance().post("https://www.service.example/api/activity/activitysByPoint", params,
                new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        response = httpResponse;
                        handler.sendEmptyMessage(1011);
                    }
                });
        showLoading();
    }

    /**
     * The own-position marker only closes its info window. Any other marker is assumed to carry an
     * ActivityPointDTO tag, so the cast fails for a marker with any other tag.
     */
    private void handleMarkerClick(Marker marker) {
        if (marker.getTag() != null && marker.getTag().toString().equals("myLocation")) {
            marker.hideInfoWindow();
        } else {
            tencentMap.animateTo(marker.getPosition());
            loadActivitiesAt((ActivityPointDTO) marker.getTag());
        }
    }

    /**
     * Fetches the activity points for a city. The reply goes through the shared response field as
     * message 1010. currentLatLng must already be set, because it is read without a null check.
     */
    private void loadPointsByCity(String city) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("longitude", String.valueOf(currentLatLng.getLatitude()));
        params.addQueryStringParameter("latitude", String.valueOf(currentLatLng.getLongitude()));

        HttpHelper.getInstance().post("https://www.service.example/api/activity/activityPointsByOrder", params,
                new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        response = httpResponse;
                        handler.sendEmptyMessage(1010);
                    }
                });
    }

    /**
     * Clamps the accumulated level, so pressing plus at 18 computes 19 and stores 18, and pressing
     * minus at 0 stays 0.
     */
    private void changeZoom(final int amount) {
        zoomLevel += amount;
        if (zoomLevel < 0) {
            zoomLevel = 0;
        }

        if (zoomLevel > 18) {
            zoomLevel = 18;
        }
        tencentMap.setZoom(zoomLevel);
    }

    /**
     * Resolves a city name to coordinates on the server and then loads that city's points. The
     * parameter shadows the city field, which is reached through HomeFragment.this.
     */
    private void locateCity(final String city) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("address", city);
        HttpHelper.getInstance().post("https://www.service.example/api/location/getLocationByAddress", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                try {
                    // Code 1 is treated as success; any other code only shows the server's
                    // message.
                    if (httpResponse.getCode() == 1) {
                        TencentResult os = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), TencentResult.class);
                        LatLng ll;
                        // When the requested city equals the geocoded one, the map returns to the
                        // device position instead of the server's city coordinates.
                        if (HomeFragment.this.city.equals(city)) {
                            tencentMap.animateTo(currentLatLng);
                            tencentMap.setZoom(zoomLevel);
                            ActivityNavigator.getInstance().getPreferences().putString("latitude", "" + currentLatLng.getLatitude());
                            ActivityNavigator.getInstance().getPreferences().putString("longitude", "" + currentLatLng.getLongitude());
                        } else {
                            ll = new LatLng(Double.parseDouble(os.getLocation().getLat()),
                                    Double.parseDouble(os.getLocation().getLng()));
                            tencentMap.animateTo(ll);
                            tencentMap.setZoom(zoomLevel);
                            ActivityNavigator.getInstance().getPreferences().putString("latitude", os.getLocation().getLat());
                            ActivityNavigator.getInstance().getPreferences().putString("longitude", os.getLocation().getLng());
                        }

                        // With no fix yet, the coordinates just saved under "latitude"/"longitude"
                        // stand in for currentLatLng, so loadPointsByCity below has a position to
                        // send.
                        if (currentLatLng == null) {
                            String latitude = ActivityNavigator.getInstance().getPreferences().getString("latitude", "");
                            String longitude = ActivityNavigator.getInstance().getPreferences().getString("longitude", "");
                            currentLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                        }

                        loadPointsByCity(city);
                        
                    } else {
                        AppContext.getInstance().showToast(httpResponse.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppContext.getInstance().showToast(e.getMessage());
                }
            }
        });

    }

    /**
     * Index 0 shows the map; any other value shows the list and posts ListModeEvent so subscribers
     * switch to list form.
     */
    private void switchMapMode(int index) {
        if (index == 0) {
            mapView.setVisibility(View.VISIBLE);
            listModelView.setVisibility(View.GONE);
        } else {
            mapView.setVisibility(View.GONE);
            listModelView.setVisibility(View.VISIBLE);

            // 切换到列表形式
            EventBus.getDefault().post(new ListModeEvent());
        }
    }

    /**
     * Assumes the titles array has two entries, one for each of the two fragments created here.
     */
    private void initTabs() {
        // 初始化tab和fragment
        String[] mTitles;
        BaseFragment[] mFragments;
        mTitles = getResources().getStringArray(R.array.main_tab_titles);
        mFragments = new BaseFragment[mTitles.length];
        mFragments[0] = HomeRecommendFragment.newInstance();
        mFragments[1] = HomeHotDataFragment.newInstance();
        final TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mTitles, mFragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of count minus one keeps every page alive, e.g. 1 for two tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.ff_padding_large));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads the stored city into lastCity before locating it, so the following onResume finds no
     * change and does not restore again.
     */
    private void restoreCity() {
        String city = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
        lastCity = city;

        if (!TextUtils.isEmpty(city)) {
            locateCity(city);
            // 通知城市更新
            EventBus.getDefault().post(new TextEvent(city));
        }
    }

    /**
     * Runs for each location result; only error 0 is acted on, other codes are ignored without
     * logging.
     */
    @Override
    public void a(com.tencent.b.a.b location, int error, String reason) {
        Log.d("HomeFragment", "onLocationChanged: ");
        // error为0表示定位成功
        if (error == 0) {

            // The values b() and c() serve as the first and second LatLng coordinates and are
            // passed to reverseGeocode as latitude and longitude.
            currentLatLng = new LatLng(location.b(), location.c());

            // The marker is created once and then moved; the tag is set again each time because a
            // points reply replaces locationMarker with a new marker.
            if (locationMarker == null) {
                locationMarker = tencentMap.addMarker(new MarkerOptions().position(currentLatLng)
                        .icon(navigationIcon)
                        .anchor(0.5f, 0.5f));
            }
            locationMarker.setTag("myLocation");
            locationMarker.setPosition(currentLatLng);
            tencentMap.animateTo(currentLatLng);
            tencentMap.setZoom(zoomLevel);

            // 保存经纬度
            ActivityNavigator.getInstance().getPreferences().putString("latitude", "" + location.b());
            ActivityNavigator.getInstance().getPreferences().putString("longitude", "" + location.c());
            // 地理编码获取城市
            reverseGeocode(location.b(), location.c());
            // 停止定位
            locationManager.a();
        }
    }

    /**
     * Status updates are only logged.
     */
    @Override
    public void a(String name, int status, String desc) {
        Log.d("HomeFragment", "onStatusUpdate: ");
    }

    /**
     * Delivered on the main thread, like the other subscribers, because it changes view
     * visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MapModeEvent event) {
        switchMapMode(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IndexEvent event) {
        mapMode = event.getIndex();
    }

    /**
     * A true flag closes an open popup at once and keeps later activity replies from showing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FlagEvent event) {
        popupHidden = event.getFlag();
        if (popupHidden && activityPopup != null) {
            activityPopup.dismiss();
        }
    }

    /**
     * Clears the loading indicator for both message codes, even for 1010, which never showed it.
     * Any exception, such as malformed JSON or a missing field, is printed and swallowed.
     */
    @Override
    protected void handleMessage4(int what) {
        try {
            dismissLoading();

            switch (what) {
                case 1011:
                    if (response.getCode() == 1) {
                        // The data is a JSON object whose "rows" array is parsed as
                        // ActivityListModeDetailDTO items but stored as List<Object>, which the
                        // popup adapter takes.
                        JSONObject object = new JSONObject(response.getData());
                        List<Object> activityList = GsonHelper.getGson().fromJson(object.getJSONArray("rows").toString(),
                                new TypeToken<List<ActivityListModeDetailDTO>>() {
                                }.getType());
                        if (activityList == null || activityList.size() == 0) {
                            AppContext.getInstance().showToast("该坐标暂无活动");
                        } else {
                            // Anchored to the bottom of the map; update() refreshes the popup
                            // after its list height changes.
                            if (!popupHidden && mapMode == 0) {
                                if (activityPopup == null) {
                                    activityPopup = new ActivityPopup(getActivity());
                                }
                                activityPopup.updateActivities(activityList);
                                activityPopup.showAtLocation(map, Gravity.BOTTOM, 0, 0);
                                activityPopup.update();
                            }
                        }
                    } else if (response.getCode() == 2) {
                        // Code 2 triggers autoLogin; other non-success codes show the server
                        // message.
                        autoLogin(getActivity());
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
                case 1010:
                    Log.i("====ACTIVITYPOINTS====", "ACTIVITYPOINTS");
                    if (response.getCode() == 1) {
                        List<ActivityPointDTO> pointList = JSON.parseArray(response.getData(), ActivityPointDTO.class);
                        // Clearing the overlays also removes the own-position marker, so it is
                        // redrawn here from currentLatLng.
                        tencentMap.clearAllOverlays();

                        // 绘制当前位置标记
                        locationMarker = tencentMap.addMarker(new MarkerOptions().position(currentLatLng)
                                .icon(navigationIcon)
                                .anchor(0.5f, 0.5f));
                        locationMarker.setTag("myLocation");
                        locationMarker.setPosition(currentLatLng);
                        Marker firstMarker = null;
                        Log.i("========", "" + pointList.size());
                        for (int i = 0; i < pointList.size(); i++) {
                            ActivityPointDTO pointDTO = pointList.get(i);
                            // Each point marker carries its DTO as tag for handleMarkerClick, and
                            // its count string as title for the info window adapter.
                            Marker marker = tencentMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(pointDTO.getLongitude()),
                                    Double.valueOf(pointDTO.getLatitude())))
                                    .icon(markerIcon)
                                    .title(pointDTO.getCount()));

                            marker.setTag(pointDTO);
                            infoWindowAdapter.addMarker(marker);

                            // Info windows open only for points with more than one activity. A
                            // count that is not an integer throws here, which leaves the remaining
                            // points undrawn.
                            if (Integer.parseInt(pointDTO.getCount()) > 1) {
                                marker.showInfoWindow();
                            }

                            if (i == 0) {
                                firstMarker = marker;
                            }
                        }

                        // Opens the first point automatically only on the first load while the map
                        // is visible, the popup is allowed and the mode is 0. firstLoad then
                        // becomes false, so later reloads leave the view alone.
                        if (firstMarker != null && mapView.getVisibility() == View.VISIBLE && firstLoad && !popupHidden && mapMode == 0) {
                            // Falls back to the geocoded city when nothing is stored under
                            // "myCity".
                            String myCity = ActivityNavigator.getInstance().getPreferences().getString("myCity", city);
                            if (!TextUtils.isEmpty(myCity)) {
                                // 通知城市更新
                                EventBus.getDefault().post(new TextEvent(myCity));
                            }
                            handleMarkerClick(firstMarker);
                            firstLoad = false;
                        }

                    } else if (response.getCode() == 2) {
                        autoLogin(getActivity());
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        handleMarkerClick(marker);
        // Returns true once the click has been handled here.
        return true;
    }

    /**
     * Full-screen popup listing the activities at one point; items is shared with the adapter, so
     * updateActivities only needs to refill it and notify.
     */
    public class ActivityPopup extends PopupWindow {

        private ActivityListAdapter adapter;
        private LinearLayout listLayout;
        private List<Object> items = new ArrayList<>();

        public ActivityPopup(Context context) {
            View contentView = View.inflate(context, R.layout.view_home_activity, null);
            listLayout = (LinearLayout) contentView
                    .findViewById(R.id.list_layout);
            ImageView ivMarker = (ImageView) contentView.findViewById(R.id.iv_marker);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_marker, ivMarker);
            contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));

            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            // A background drawable is set so that, together with setOutsideTouchable, touches
            // outside dismiss the popup on older platform versions.
            this.setBackgroundDrawable(new BitmapDrawable());
            // 设置弹出窗体可点击
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            setContentView(contentView);

            final LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);
            // 活动列表
            PullToRefreshListView listView = (PullToRefreshListView) contentView
                    .findViewById(R.id.listview);
            // The row provider reuses convertView and its ViewHolder tag, so findViewById runs
            // only for newly inflated rows.
            adapter = new ActivityListAdapter(items, new ItemViewProvider() {

                @SuppressLint("UseValueOf")
                @Override
                public View getView(View convertView, Object item, int position) {
                    ViewHolder holder;
                    final ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter.getItem(position);

                    if (convertView == null) {
                        holder = new ViewHolder();

                        convertView = LayoutInflater.from(HomeFragment.this.getActivity()).inflate(
                                R.layout.map_activity_list_item, null);
                        holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                        holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.address = (TextView) convertView.findViewById(R.id.tv_address);
                        holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                        holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                        convertView.findViewById(R.id.line).setVisibility(View.GONE);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ImageLoader.getInstance().display(holder.image, activity.getActivityCover(), R.drawable.default_img);
                    holder.title.setText(activity.getActivityTitle());
                    holder.address.setText(activity.getActivityAddress());
                    holder.time.setText("" + activity.getActivityTime());
                    // A pre-minimum price equal to Long zero shows the free label; otherwise the
                    // minimum price is shown with the currency suffix.
                    if (activity.getPreMinPrice().equals(new Long(0))) {
                        holder.price.setText("免费");
                    } else {
                        holder.price.setText(activity.getMinPrice() + "元");
                    }

                    return convertView;
                }
            });
            listView.setAdapter(adapter);
            // Pulling is disabled, so the control serves as a plain list.
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    // Positions passed to this listener are one higher than adapter indices, so
                    // position - 1 picks the tapped item.
                    ActivityListModeDetailDTO activity = (ActivityListModeDetailDTO) adapter
                            .getItem(position - 1);

                    // The popup is dismissed before the detail screen opens, so it is gone when
                    // the user comes back; onResume also dismisses it.
                    dismiss();

                    Bundle bundle = new Bundle();
                    bundle.putString("activityNo", activity.getActivityNo());
                    ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
                }
            });

            // 点击空白处关闭
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * Replaces the contents rather than appending, and sizes the list area by count: 0 or 1
         * item gives 83dp, and 2 or more give 165dp, e.g. three items share 165dp and scroll.
         */
        public void updateActivities(List<Object> activities) {
            items.clear();
            items.addAll(activities);

            final ViewGroup.LayoutParams params = listLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (items.size() <= 1) {
                params.height = DensityUtil.dp2px(HomeFragment.this.getActivity(), 83);
            } else {
                params.height = DensityUtil.dp2px(HomeFragment.this.getActivity(), 165);
            }
            listLayout.setLayoutParams(params);

            adapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.iv_map_location, R.id.iv_map_city_change, R.id.iv_map_list, R.id.iv_plus, R.id.iv_reduce})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_map_city_change:
                ActivityNavigator.getInstance().startActivity(SearchCityActivity.class);
                break;
            case R.id.iv_map_list:
                switchMapMode(1);
                break;
            case R.id.iv_plus:
                changeZoom(1);
                break;
            case R.id.iv_reduce:
                changeZoom(-1);
                break;
            case R.id.iv_map_location:
                // Set before locating, so the fix's reverseGeocode saves the new city, makes it
                // lastCity and posts TextEvent.
                locateRequested = true;
                startLocating();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // lifetime, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The popup is closed here, along with the other teardown, while the fragment is
        // destroyed.
        if (activityPopup != null) {
            activityPopup.dismiss();
        }
        if (locationManager != null) {
            // 停止定位
            locationManager.a();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // After any pause the first marker is no longer opened automatically, so coming back does
        // not pop the list up again.
        firstLoad = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activityPopup != null) {
            activityPopup.dismiss();
        }

        // 首页恢复流程
        // 城市变更了
        String newCity = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
        // A changed stored city re-centers and reloads through restoreCity. An unchanged one only
        // reloads points, and only once a position is known, because loadPointsByCity needs
        // currentLatLng.
        if (!TextUtils.isEmpty(newCity) && !newCity.equals(lastCity)) {
            restoreCity();
        } else if (!TextUtils.isEmpty(newCity) && currentLatLng != null) {
            loadPointsByCity(newCity);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The icons and the info window adapter are prepared before locating and restoring, since
        // location and points replies use them.
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker);
        navigationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_navigation);

        locationManager = d.a(this.getActivity());


        locationRequest = f.a();
        tencentMap = map.getMap();
        tencentMap.setOnMarkerClickListener(this);

        initTabs();

        infoWindowAdapter = new MarkerInfoWindowAdapter(this.getActivity());
        tencentMap.setInfoWindowAdapter(infoWindowAdapter);

        // Locating starts before the stored city is restored. Whichever reply arrives later
        // decides where the map ends up.
        startLocating();

        restoreCity();
    }

    /**
     * The registration result is only logged: codes 0 to 3 have messages, other codes are ignored,
     * and an exception is printed without rethrowing.
     */
    private void startLocating() {
        try {
            int error = locationManager.a(locationRequest, this);
            switch (error) {
                case 0:
                    Log.e("location", "成功注册监听器");
                    break;

                case 1:
                    Log.e("location", "设备缺少使用腾讯定位服务需要的基本条件");
                    break;
                case 2:
                    Log.e("location", "manifest 中配置的 key 不正确");
                    break;
                case 3:
                    Log.e("location", "自动加载libtencentloc.so失败");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
