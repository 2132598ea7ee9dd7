package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.adapter.ActivityListAdapter;
import com.belriria.toplay.base.BaseActivity3;
import com.belriria.toplay.bean.app_resp.AppCountMsgResp;
import com.belriria.toplay.bean.app_resp.TencentResult;
import com.belriria.toplay.bean.domain.Member;
import com.belriria.toplay.bean.domain.Menu;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.bean.dto.ActivityPointDTO;
import com.belriria.toplay.callback.ItemViewProvider;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.config.NotificationHelper;
import com.belriria.toplay.holder.ViewHolder;
import com.belriria.toplay.widget.MarkerInfoWindowAdapter;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.pulltorefresh.PullToRefreshBase.Mode;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.belriria.utils.widgets.tabhost.AnimationTabHost;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.b.a.d;
import com.tencent.b.a.f;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@ContentView(R.layout.activity_home)
@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity3 implements com.tencent.b.a.c, TencentMap.OnMarkerClickListener, SensorEventListener {
    @ViewInject(android.R.id.tabhost)
    public AnimationTabHost tabHost;
    @ViewInject(R.id.ly_tab1)
    private LinearLayout ly_tab1;
    @ViewInject(R.id.ly_tab2)
    private LinearLayout ly_tab2;
    @ViewInject(R.id.container)
    private FrameLayout tabContainer;
    private Intent intent1;
    private Intent intent2;
    @ViewInject(R.id.iv_red_point)
    public static ImageView redPoint;
    // region title view
    @ViewInject(R.id.tv_title_result)
    private TextView titleResultTextView;
    @ViewInject(R.id.iv_left)
    private ImageView leftImageView;
    @ViewInject(R.id.iv_right)
    private ImageView rightImageView;
    @ViewInject(R.id.iv_tab1)
    private ImageView tab1ImageView;
    @ViewInject(R.id.iv_tab3)
    private ImageView tab3ImageView;
    // endregion

    // 活动地图相关
    @ViewInject(R.id.map_view)
    private RelativeLayout mapRelativeLayout;
    private ActivityListPopup activityListPopup;
    @ViewInject(R.id.list_view)
    private RelativeLayout listRelativeLayout;
    @ViewInject(R.id.map)
    private MapView mapView;
    private TencentMap tencentMap;
    @ViewInject(R.id.iv_to_map)
    private ImageView toMapImageView;
    private d locationClient;
    private f locationRequest;
    private LatLng currentLatLng;
    private Marker myLocationMarker;
    private int zoomLevel = 14;
    private String city = "";
    private MarkerInfoWindowAdapter infoWindowAdapter;

    // 版本更新
    private Menu versionMenu;

    // 抽头菜单
    @ViewInject(R.id.my_img)
    private CircleImageView headImageView;
    @ViewInject(R.id.ll_title1)
    private LinearLayout titleLayout1;
    @ViewInject(R.id.ll_title2)
    private LinearLayout titleLayout2;
    @ViewInject(R.id.tv_city)
    private TextView localityTextView;
    @ViewInject(R.id.tv_title)
    private TextView titleTextView;
    @ViewInject(R.id.tv_name)
    private TextView nameTextView;
    // 侧边菜单
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.left_drawer)
    private ScrollView leftDrawerScrollView;
    @ViewInject(R.id.ll_left_drawer)
    private LinearLayout leftDrawerLinearLayout;

    private Context activityContext = this;

    /**
     * 底部菜单
     */
    public class BottomMenuPopup extends PopupWindow {
        public BottomMenuPopup(final Context context, View parent) {
            View view = View.inflate(context, R.layout.view_home_bottom, null);

            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setAnimationStyle(R.style.take_from_bottom_anim);
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            ImageView privateImageView = (ImageView) view.findViewById(R.id.iv_private);
            ImageView publicImageView = (ImageView) view.findViewById(R.id.iv_public);
            ImageView downImageView = (ImageView) view.findViewById(R.id.iv_down);
            ImageView saleImageView = (ImageView) view.findViewById(R.id.iv_sale);
            LinearLayout dismissLinearLayout = (LinearLayout) view.findViewById(R.id.ll);

            saleImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/myActivity/queryMySaleActivity", params,
                                new HttpCallback() {

                                    @Override
                                    public void onResponse(HttpResponse httpResponse) {
                                        try {
                                            dismissLoading();
                                            if (httpResponse.getCode() == 1) {
                                                JSONObject jsonObject = new JSONObject(httpResponse.getData());
                                                if (jsonObject.getInt("total") <= 0) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("activityNo", "");
                                                    ActivityNavigator.getInstance().startActivity(SalePublishActivity.class, bundle);
                                                } else {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("type", 1);
                                                    ActivityNavigator.getInstance().startActivity(ReleaseHistoryActivityActivity.class, bundle);
                                                }
                                            } else {
                                                AppContext.getInstance().showToast(httpResponse.getMessage());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AppContext.getInstance().showToast(e.getMessage());
                                        }
                                    }
                                });
                        hideLoading();
                    } else {
                        AppContext.getInstance().showToast("请先登录");
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }
            });
            dismissLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            downImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            privateImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                        ActivityNavigator.getInstance().startActivity(ReleasePrivateActivityActivity.class);
                    } else {
                        AppContext.getInstance().showToast("请先登录");
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }
            });
            publicImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                        RequestParams params = new RequestParams();
                        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/myActivity/queryMyPublicActivity", params,
                                new HttpCallback() {

                                    @Override
                                    public void onResponse(HttpResponse httpResponse) {
                                        try {
                                            dismissLoading();
                                            if (httpResponse.getCode() == 1) {
                                                JSONObject jsonObject = new JSONObject(httpResponse.getData());
                                                if (jsonObject.getInt("total") <= 0) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("activityNo", "");
                                                    ActivityNavigator.getInstance().startActivity(ReleasePublicActivityActivity.class,
                                                            bundle);
                                                } else {
                                                    ActivityNavigator.getInstance().startActivity(ReleaseHistoryActivityActivity.class);
                                                }
                                            } else {
                                                AppContext.getInstance().showToast(httpResponse.getMessage());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AppContext.getInstance().showToast(e.getMessage());
                                        }
                                    }
                                });
                        hideLoading();
                    } else {
                        AppContext.getInstance().showToast("请先登录");
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }
            });
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) { // 已经登录，可以使用抽屉菜单
            openDrawer();
        } else { // 没有登录，禁用抽屉菜单
            leftDrawerScrollView.setVisibility(View.GONE);
            leftDrawerLinearLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        locationClient = d.a(this);
        locationRequest = f.a();
        // 获取到地图对象
        tencentMap = mapView.getMap();
        tencentMap.setOnMarkerClickListener(this);
        infoWindowAdapter = new MarkerInfoWindowAdapter(activityContext);
        tencentMap.setInfoWindowAdapter(infoWindowAdapter);
        startLocating();
        if (!ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            checkVisitorLock();
        }
        checkVersion();
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            timer.schedule(messagePollTask, 10000, 10000);
        }

        initTabs();
        redPoint.setVisibility(View.GONE);
    }

    /**
     * 检查游客锁定
     */
    private void checkVisitorLock() {
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/member/visitor", null, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (httpResponse.getCode() == 1) {
                    Member member = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), Member.class);
                    dismissLoading();
                    if (member.getLockStatus() != null && member.getLockStatus().equals("MANUALLOCK")) {
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                        AppContext.getInstance().showToast("您的ip已被锁定");
                    }
                } else {
                    AppContext.getInstance().showToast(httpResponse.getMessage());
                }
            }
        });
    }

    /**
     * 检查是否有新的版本
     */
    private void checkVersion() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("name", "Android");
        params.addQueryStringParameter("sort", getVersionCode(this) + "");
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/mysetting/getVersion", params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                try {
                    if (httpResponse.getCode() == 1 && httpResponse.getMessage().equals("11")) {
                        dismissLoading();
                        versionMenu = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), Menu.class);
                        new VersionCheckPopup(activityContext, mapRelativeLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 弹出检查版本的View
     */
    public class VersionCheckPopup extends PopupWindow {
        public VersionCheckPopup(final Context context, View parent) {
            View view = View.inflate(context, R.layout.view_check_version, null);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.startAnimation(animation);

            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            Button btn_cancel = (Button) view.findViewById(R.id.bt_cancel);
            Button btn_confirm = (Button) view.findViewById(R.id.bt_confirm);
            content.setText(Html.fromHtml(versionMenu.getOther()));
            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btn_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(versionMenu.getShopNo()));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void a(com.tencent.b.a.b location, int error, String reason) {
        if (error == 0) {
            currentLatLng = new LatLng(location.b(), location.c());
            // 添加绘制一个定位圆点到地图上
            if (myLocationMarker == null) {
                myLocationMarker = tencentMap.addMarker(new MarkerOptions().position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_navigation)).anchor(0.5f, 0.5f));
            }
            myLocationMarker.setTag("myLocation");
            myLocationMarker.setPosition(currentLatLng);
            tencentMap.animateTo(currentLatLng);
            tencentMap.setZoom(zoomLevel);
            ActivityNavigator.getInstance().getPreferences().putString("latitude", "" + location.b());
            ActivityNavigator.getInstance().getPreferences().putString("longitude", "" + location.c());

            geocodeLocation(location.b(), location.c());
            locationClient.a();
        }
    }

    @Override
    public void a(String arg0, int arg1, String arg2) {
    }

    /**
     * 动态将经纬度转成文字地址
     * 
     * @param latitude
     * @param longitude
     */
    private void geocodeLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // 通过纬度获取当前地址
        List<Address> results = null;
        try {
            results = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (results != null && !results.isEmpty()) {
            Address address = results.get(0);

            Log.i("Geocoder", "address =" + address);
            Log.i("Geocoder", "countryName = " + address.getCountryName());
            Log.i("Geocoder", "countryCode = " + address.getCountryCode());
            if (city.isEmpty()) {
                city = address.getLocality();
                if ((city != null) && !city.isEmpty()) {
                    city = city.substring(0, city.length() - 1);
                    ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
                    loadPointsByCity(city);
                }
            } else {
                city = address.getLocality();
                if ((city != null) && !city.isEmpty()) {
                    city = city.substring(0, city.length() - 1);
                    if (ActivityNavigator.getInstance().getPreferences().getString("myCity", "").equals("")) {
                        ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
                        loadPointsByCity(city);
                    }
                }
            }

            Log.i("Geocoder", "locality = " + city);
            ActivityNavigator.getInstance().getPreferences().putString("myLatitude", "" + latitude);
            ActivityNavigator.getInstance().getPreferences().putString("myLongitude", "" + longitude);

            for (int i = 0;; i++) {
                String addressLine = address.getAddressLine(i);
                if (addressLine != null) {
                    Log.i("Geocoder", "addressLine = " + addressLine);
                    ActivityNavigator.getInstance().getPreferences().putString("myAddress", addressLine);
                } else {
                    break;
                }
            }
        } else {
            AppContext.getInstance().showToast("通过GPS获取城市失败，请检查GPS是否正常");
        }
    }

    /**
     * 开启定位
     */
    private void startLocating() {
        try {
            int error = locationClient.a(locationRequest, this);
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
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START); // 为DrawerLayout布局设置阴影
    }

    private void initTabs() {
        // 以下为tabHost相关的处理
        intent1 = new Intent(this, HomeTab1Activity.class);
        intent1.putExtra("layou_flag", "");
        intent2 = new Intent(this, HomeTab2Activity.class);
        intent2.putExtra("layou_flag", "");
        addTabs();
        updateTabIndicator(0);
    }

    private void addTabs() {
        tabHost.addTab(createTabSpec(tabHost, "A_TAB", R.string.home_tab1, R.drawable.ic_launcher, intent1));
        tabHost.addTab(createTabSpec(tabHost, "B_TAB", R.string.home_tab2, R.drawable.ic_launcher, intent2));
        tabHost.setOpenAnimation(true);
    }

    /**
     * 更新Tab标签的选中指示，只显示选中标签的指示条
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    private void updateTabIndicator(int position) {
        ly_tab1.getChildAt(1).setVisibility(View.GONE);
        ly_tab2.getChildAt(1).setVisibility(View.GONE);
        switch (position) {
            case 0:
                ly_tab1.getChildAt(1).setVisibility(View.VISIBLE);
                break;
            case 1:
                ly_tab2.getChildAt(1).setVisibility(View.VISIBLE);
                break;
        }
    }

    public void selectTab(int position) {
        switch (position) {
            case 0:
                tabHost.setCurrentTabByTag("A_TAB");
                break;
            case 1:
                tabHost.setCurrentTabByTag("B_TAB");
                break;
            case 2:
                tabHost.setCurrentTabByTag("C_TAB");
                break;
        }
        updateTabIndicator(position);
    }

    private long backPressInterval = 2000; // 两次按返回键的间隔为2秒
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime > backPressInterval) {
                AppContext.getInstance().showToast("再点一次退出系统");
                lastBackPressTime = currentTime;
            } else {
                ActivityStack.getInstance().exitApp(getApplicationContext());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        selectMarker(marker);
        return true;
    }

    private void selectMarker(Marker marker) {
        if (null != marker.getTag() && marker.getTag().toString().equals("myLocation")) {
            marker.hideInfoWindow();
        } else {
            tencentMap.animateTo(marker.getPosition());
            loadActivitiesByPoint((ActivityPointDTO) marker.getTag());
        }
    }

    /**
     * 弹出坐标的活动列表Popup
     */
    public class ActivityListPopup extends PopupWindow {
        @SuppressWarnings("unchecked")
        public ActivityListPopup(Context context, View parent, List<Object> list) {
            View view = View.inflate(context, list.size() <= 1 ? R.layout.view_home_activity : R.layout.view_home_activity2, null);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.startAnimation(animation);
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
            PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.listview);
            listAdapter = new ActivityListAdapter(list, new ItemViewProvider() {
                @Override
                @SuppressLint("UseValueOf")
                public View getView(View convertView, Object item, int position) {
                    ViewHolder holdView;
                    ActivityListModeDetailDTO detailDTO = (ActivityListModeDetailDTO) listAdapter.getItem(position);
                    if (null == convertView) {
                        holdView = new ViewHolder();
                        convertView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.map_activity_list_item, null);
                        holdView.image = (ImageView) convertView.findViewById(R.id.iv_image);
                        holdView.title = (TextView) convertView.findViewById(R.id.tv_title);
                        holdView.address = (TextView) convertView.findViewById(R.id.tv_address);
                        holdView.time = (TextView) convertView.findViewById(R.id.tv_time);
                        holdView.price = (TextView) convertView.findViewById(R.id.tv_price);
                        convertView.setTag(holdView);
                    } else {
                        holdView = (ViewHolder) convertView.getTag();
                    }
                    ImageLoader.getInstance().display(holdView.image, detailDTO.getActivityCover(), R.drawable.default_img);
                    holdView.title.setText(detailDTO.getActivityTitle());
                    holdView.address.setText(detailDTO.getActivityAddress());
                    holdView.time.setText(detailDTO.getActivityTime() + "");
                    if (detailDTO.getPreMinPrice().equals(new Long(0))) {
                        holdView.price.setText("免费");
                    } else {
                        holdView.price.setText(detailDTO.getMinPrice() + "元");
                    }
                    return convertView;
                }
            });
            listView.setAdapter(listAdapter);
            listView.setMode(Mode.DISABLED);
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityListModeDetailDTO activityListModeDetailDTO = (ActivityListModeDetailDTO) listAdapter.getItem(position - 1);
                    dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityNo", activityListModeDetailDTO.getActivityNo());
                    ActivityNavigator.getInstance().startActivity(ActivityDetailActivity.class, bundle);
                }
            });
            ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        private ActivityListAdapter listAdapter;

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityListPopup != null) {
            activityListPopup.dismiss();
        }
        redPoint.setVisibility(View.GONE);

        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            ImageLoader.getInstance().display(headImageView, UserManager.getInstance().getUser().getHeadPath(),
                    R.drawable.default_member_photo);
            if (!UserManager.getInstance().getUser().getNickname().isEmpty()) {
                nameTextView.setText(UserManager.getInstance().getUser().getNickname());
            } else {
                nameTextView.setText(UserManager.getInstance().getUser().getMobileNo());
            }
        }
        String city = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
        if ((city == null) || city.isEmpty()) {
            city = "定位失败";
        } else {
            if (!city.isEmpty()) {
                geocodeAddress(city);
            }
        }
        localityTextView.setText(city);
    }

    Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x400) {
                showLoginPrompt(HomeActivity.this);
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("SimpleDateFormat")
    public static void showLoginPrompt(final Context context) {
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            if (ActivityNavigator.getInstance().getPreferences().getString("last_get_message_mess_time", "").equals("")) {
                ActivityNavigator.getInstance().getPreferences()
                        .putString("last_get_message_mess_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            if (ActivityNavigator.getInstance().getPreferences().getString("last_get_message_time", "").equals("")) {
                ActivityNavigator.getInstance().getPreferences()
                        .putString("last_get_message_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
            params.addQueryStringParameter("messageTime", ActivityNavigator.getInstance().getPreferences()
                    .getString("last_get_message_mess_time", ""));
            HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/sysMessage/getMessageCount", params,
                    new HttpCallback() {
                        @Override
                        public void onResponse(HttpResponse httpResponse) {
                            try {
                                if (httpResponse.getCode() == 1) {
                                    AppCountMsgResp appResponse;
                                    appResponse = GsonHelper.getGson().fromJson(httpResponse.getData().toString(),
                                            AppCountMsgResp.class);
                                    if ((appResponse.getActivityNum() > 0) || (appResponse.getTuiJianNum() > 0)
                                            || (appResponse.getCommentNum() > 0)) {
                                        NotificationHelper.showNotification(context);
                                        redPoint.setVisibility(View.VISIBLE);
                                        ActivityNavigator.getInstance().getPreferences().putString("last_get_message_mess_time",
                                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                    }
                                } else {
                                    Log.i("==appResponse==", httpResponse.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 加载一个坐标的活动
     * 
     * @param activityPointDTO
     */
    private void loadActivitiesByPoint(ActivityPointDTO activityPointDTO) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("longitude", activityPointDTO.getLongitude());
        params.addQueryStringParameter("latitude", activityPointDTO.getLatitude());
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/activity/activitysByPoint", params,
                new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        response = httpResponse;
                        handler.sendEmptyMessage(1011);
                    }

                });
        hideLoading();
    }

    /**
     * 加载城市的坐标
     * 
     * @param city
     */
    private void loadPointsByCity(String city) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("longitude", currentLatLng.getLatitude() + "");
        params.addQueryStringParameter("latitude", currentLatLng.getLongitude() + "");
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/activity/activityPointsByOrder", params,
                new HttpCallback() {

                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        response = httpResponse;
                        handler.sendEmptyMessage(1010);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleMessage2(int msgWhat) {
        try {
            dismissLoading();
            switch (msgWhat) {
                case 1011: // 活动列表
                    if (response.getCode() == 1) {
                        JSONObject jsonObject = new JSONObject(response.getData());
                        List<ActivityListModeDetailDTO> list = GsonHelper.getGson().fromJson(
                                jsonObject.getJSONArray("rows").toString(), new TypeToken<List<ActivityListModeDetailDTO>>() {
                                }.getType());
                        if (list == null || list.size() == 0) {
                            AppContext.getInstance().showToast("该坐标暂无活动");
                        } else {
                            activityListPopup = new ActivityListPopup(activityContext, mapView, (List) list);
                        }
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
                case 1010: // 坐标
                    Log.i("====ACTIVITYPOINTS====", "ACTIVITYPOINTS");
                    if (response.getCode() == 1) {
                        List<ActivityPointDTO> list = GsonHelper.getGson().fromJson(response.getData(),
                                new TypeToken<List<ActivityPointDTO>>() {
                                }.getType());
                        tencentMap.clearAllOverlays();
                        myLocationMarker = tencentMap.addMarker(new MarkerOptions().position(currentLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_navigation)).anchor(0.5f, 0.5f));
                        myLocationMarker.setTag("myLocation");
                        myLocationMarker.setPosition(currentLatLng);
                        Marker marker = null;
                        Log.i("========", list.size() + "");
                        for (int i = 0; i < list.size(); i++) {
                            ActivityPointDTO activityPointDTO = list.get(i);
                            LatLng latLng = new LatLng(Double.valueOf(activityPointDTO.getLongitude()), Double.valueOf(activityPointDTO
                                    .getLatitude()));
                            Marker marker1 = tencentMap.addMarker(new MarkerOptions().position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker)).title(activityPointDTO.getCount()));
                            marker1.setTag(activityPointDTO);
                            infoWindowAdapter.addMarker(marker1);
                            if (Integer.parseInt(activityPointDTO.getCount()) > 1) {
                                marker1.showInfoWindow();
                            }
                            if (i == 0)
                                marker = marker1;
                        }
                        if (null != marker && mapRelativeLayout.getVisibility() == View.VISIBLE) {
                            selectMarker(marker);
                        }
                    } else if (response.getCode() == 2) {
                        autoLogin(this);
                    } else {
                        AppContext.getInstance().showToast(response.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.getInstance().showToast(e.getMessage());
        }
    }

    /**
     * 调整地图缩放大小
     * 
     * @param index
     */
    private void changeZoom(int index) {
        zoomLevel += index;
        if (zoomLevel < 0) {
            zoomLevel = 0;
        }
        if (zoomLevel > 18) {
            zoomLevel = 18;
        }
        tencentMap.setZoom(zoomLevel);
    }

    /**
     * 地址解析成坐标
     * 
     * @param address
     */
    private void geocodeAddress(final String address) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        params.addQueryStringParameter("address", address);
        HttpHelper.getInstance().post("https://www.server.example/woyaowan/api/location/getLocationByAddress", params,
                new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse httpResponse) {
                        try {
                            if (httpResponse.getCode() == 1) {
                                TencentResult tencentResult = GsonHelper.getGson().fromJson(httpResponse.getData().toString(),
                                        TencentResult.class);
                                if (city.equals(address)) {
                                    tencentMap.animateTo(currentLatLng);
                                    tencentMap.setZoom(zoomLevel);
                                    ActivityNavigator.getInstance().getPreferences().putString("latitude", currentLatLng.getLatitude() + "");
                                    ActivityNavigator.getInstance().getPreferences()
                                            .putString("longitude", currentLatLng.getLongitude() + "");
                                } else {
                                    LatLng latLng = new LatLng(Double.parseDouble(tencentResult.getLocation().getLat()), Double
                                            .parseDouble(tencentResult.getLocation().getLng()));
                                    tencentMap.animateTo(latLng);
                                    tencentMap.setZoom(zoomLevel);
                                    ActivityNavigator.getInstance().getPreferences().putString("latitude", tencentResult.getLocation().getLat());
                                    ActivityNavigator.getInstance().getPreferences().putString("longitude", tencentResult.getLocation().getLng());
                                }
                                if (currentLatLng == null) {
                                    String latitude = ActivityNavigator.getInstance().getPreferences().getString("latitude", "");
                                    String longitude = ActivityNavigator.getInstance().getPreferences().getString("longitude", "");
                                    currentLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                                }
                                loadPointsByCity(address);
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

    @OnClick({ R.id.ly_tab1, R.id.ly_tab2, R.id.iv_tab3, R.id.iv_left, R.id.iv_right, R.id.menu_top, R.id.menu_item1, R.id.menu_item2,
            R.id.menu_item3, R.id.menu_item4, R.id.menu_item5, R.id.menu_item6, R.id.menu_item7, R.id.menu_item8, R.id.menu_item9,
            R.id.menu_item10, R.id.iv_reduce, R.id.iv_plus, R.id.iv_map_city_change, R.id.iv_map_list, R.id.iv_map_location, R.id.iv_tab1,
            R.id.iv_tab2, R.id.ll_title2, R.id.iv_to_map, R.id.menu_item11, R.id.menu_item12 })
    public void selectOnClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ly_tab1:
                selectTab(0);
                break;
            case R.id.ly_tab2:
                selectTab(1);
                break;
            case R.id.iv_left:
                if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                    if (drawerLayout.isDrawerOpen(leftDrawerScrollView))
                        drawerLayout.closeDrawer(leftDrawerScrollView);
                    else
                        drawerLayout.openDrawer(leftDrawerScrollView);
                } else {
                    AppContext.getInstance().showToast("请先登录");
                    ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                    ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                }
                break;
            case R.id.iv_right:
                if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                    bundle.putString("type", "member");
                    ActivityNavigator.getInstance().startActivity(SweepActivity.class, bundle);
                } else {
                    AppContext.getInstance().showToast("请先登录");
                    ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                    ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                }
                break;
            case R.id.ll_title2:
                ActivityNavigator.getInstance().startActivity(SearchCityActivity.class);
                break;
            case R.id.iv_to_map:
                switchView(0);
                break;
            case R.id.iv_map_location:
                startLocating();
                break;
            case R.id.iv_map_city_change:
                ActivityNavigator.getInstance().startActivity(SearchCityActivity.class);
                break;
            case R.id.iv_map_list:
                switchView(1);
                break;
            case R.id.iv_plus:
                changeZoom(1);
                break;
            case R.id.iv_reduce:
                changeZoom(-1);
                break;
            case R.id.iv_tab1:
                switchView(0);
                break;
            case R.id.iv_tab2:
                new BottomMenuPopup(activityContext, mapView);
                break;
            case R.id.iv_tab3:
                mapRelativeLayout.setVisibility(View.GONE);
                listRelativeLayout.setVisibility(View.GONE);
                leftImageView.setVisibility(View.GONE);
                rightImageView.setVisibility(View.GONE);
                toMapImageView.setVisibility(View.GONE);
                titleTextView.setText("搜索");
                titleResultTextView.setVisibility(View.GONE);
                tab1ImageView.setImageResource(R.drawable.icon_nav01_index);
                tab3ImageView.setImageResource(R.drawable.icon_nav03_index_on);
                titleTextView.setTextColor(getResources().getColor(R.color.black));
                tabContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.menu_top:
                bundle.putSerializable("memberNo", UserManager.getInstance().getUser().getMemberNo());
                ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
                break;
            case R.id.menu_item1:
                drawerLayout.closeDrawer(leftDrawerScrollView);
                break;
            case R.id.menu_item2:
                ActivityNavigator.getInstance().startActivity(MessageActivity.class);
                break;
            case R.id.menu_item3:
                ActivityNavigator.getInstance().startActivity(MyOrderActivity.class);
                break;
            case R.id.menu_item4:
                ActivityNavigator.getInstance().startActivity(MyWalletActivity.class);
                break;
            case R.id.menu_item5:
                ActivityNavigator.getInstance().startActivity(MyCollectionActivity.class);
                break;
            case R.id.menu_item6:
                bundle.putSerializable("memberNo", UserManager.getInstance().getUser().getMemberNo());
                ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
                break;
            case R.id.menu_item7:
                ActivityNavigator.getInstance().startActivity(MySetActivity.class);
                break;
            case R.id.menu_item8:
                bundle.putString("title", "帮助");
                bundle.putString("url", "http://www.server.example/woyaowan/static/agreement.html");
                ActivityNavigator.getInstance().startActivity(WebViewActivity.class, bundle);
                break;
            case R.id.menu_item9:
                bundle.putString("shareText", "欢迎下载使用我要玩app");
                bundle.putString("shareTitle", "我要玩");
                bundle.putString("shareImagUrl", "http://www.server.example/woyaowan/images/ic_launcher-web.png");
                bundle.putString("shareTargetUrl", "http://www.server.example/woyaowan/appWap/aboutWoYaoWan");
                ActivityNavigator.getInstance().startActivity(InviteFriendsActivity.class, bundle);
                break;
            case R.id.menu_item10:
                ActivityNavigator.getInstance().startActivity(FeedbackActivity.class);
                break;
            case R.id.menu_item11:
                ActivityNavigator.getInstance().startActivity(ActivityManageActivity.class);
                break;
            case R.id.menu_item12:
                ActivityNavigator.getInstance().startActivity(AuthenticationBusinessActivity.class);
                break;
        }
    }

    /**
     * 区分地图和列表
     * 
     * @param what
     */
    private void switchView(int what) {
        tabContainer.setVisibility(View.GONE);
        leftImageView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.VISIBLE);
        titleTextView.setText("我要玩");
        titleResultTextView.setText("活动地图");
        titleResultTextView.setVisibility(View.VISIBLE);
        tab1ImageView.setImageResource(R.drawable.icon_nav01_index_on);
        tab3ImageView.setImageResource(R.drawable.icon_nav03_index);
        titleTextView.setTextColor(getResources().getColor(R.color.text_color));

        if (what == 0) {
            mapRelativeLayout.setVisibility(View.VISIBLE);
            listRelativeLayout.setVisibility(View.GONE);
            toMapImageView.setVisibility(View.GONE);
            titleLayout1.setVisibility(View.VISIBLE);
            titleLayout2.setVisibility(View.GONE);
        } else {
            mapRelativeLayout.setVisibility(View.GONE);
            listRelativeLayout.setVisibility(View.VISIBLE);
            toMapImageView.setVisibility(View.VISIBLE);
            titleLayout1.setVisibility(View.GONE);
            titleLayout2.setVisibility(View.VISIBLE);
        }
    }

    Timer timer = new Timer();
    TimerTask messagePollTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 0x400;
            handler2.sendMessage(message);
        }
    };

    @Override
    protected void onDestroy() {
        timer.cancel();
        handler2.removeMessages(0x400);
        super.onDestroy();
    }
}
