/*
 * The main screen of the app. It hosts a tab bar with home and search fragments, plus a middle
 * publish slot whose icon opens a bottom popup. It also holds a side drawer that only works after
 * login, and a title bar that switches between two headers in response to EventBus events. On
 * create it checks the app version with the server, and for visitors it checks a lock status. For
 * logged-in users a Timer sends a message every 10 seconds to a main-thread Handler, which asks
 * the server for new message counts and may show a notification and a red dot. Login state is read
 * from the "isLogin" preference at each use rather than cached, and onDestroy cancels the timer,
 * clears queued messages and unregisters from EventBus.
 */
package com.belriria.toplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belriria.toplay.R;
import com.belriria.toplay.base.BaseActivity;
import com.belriria.toplay.bean.app_resp.AppCountMsgResp;
import com.belriria.toplay.bean.domain.Member;
import com.belriria.toplay.bean.domain.Menu;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.config.NotificationHelper;
import com.belriria.toplay.event.EmptyEventOne;
import com.belriria.toplay.event.EmptyEventTwo;
import com.belriria.toplay.event.FlagEvent;
import com.belriria.toplay.event.IndexEvent;
import com.belriria.toplay.event.TextEvent;
import com.belriria.toplay.fragment.HomeFragment;
import com.belriria.toplay.fragment.SearchFragment;
import com.belriria.toplay.widget.tabbar.MainNavigateTabBar;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.http.GsonHelper;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.image.ImageLoader;
import com.belriria.utils.toast.AppContext;
import com.belriria.utils.widgets.imageview.CircleImageView;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * These views are injected by ButterKnife.bind in onCreate and stay null until then, so no
     * code that touches them may run before binding.
     */
    @BindView(R.id.header_panel)
    RelativeLayout headerPanel;
    @BindView(R.id.tab_post_icon)
    ImageView tabPostIcon;
    @BindView(R.id.mainTabBar)
    MainNavigateTabBar mainTabBar;
    @BindView(R.id.main_container)
    FrameLayout mainContainer;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.ll_title1)
    LinearLayout llTitle1;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_to_map)
    ImageView ivToMap;
    @BindView(R.id.tv_title_result)
    TextView tvTitleResult;
    @BindView(R.id.ll_title2)
    LinearLayout llTitle2;
    @BindView(R.id.title_shadow)
    ImageView titleShadow;
    /**
     * Avatar and name in the drawer header, refreshed in onResume only while logged in.
     */
    @BindView(R.id.my_img)
    CircleImageView myImg;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    /**
     * The drawer panel passed to every open and close call; when not logged in it is hidden and
     * the drawer is locked closed.
     */
    @BindView(R.id.left_drawer)
    ScrollView left_drawer;
    @BindView(R.id.ll_left_drawer)
    LinearLayout ll_left_drawer;
    /**
     * Unread-message dot: hidden on create and on every resume, and shown again only by the
     * polling callback when a count is positive.
     */
    @BindView(R.id.iv_red_point)
    ImageView ivRedPoint;
    /**
     * Created once in onCreate and reused for every tap on the publish icon; dismissed in
     * onDestroy.
     */
    private PublishPopup publishPopup;
    private long backPressIntervalMs = 2000;// 按两次推出的时间间隔(毫秒)
    /**
     * Zero makes the first back press always count as a first press, because the current time
     * minus zero is far above the interval.
     */
    private long lastBackPressTime = 0;// 上次按退出的时间
    /**
     * Assigned from checkVersion's response and read by VersionPopup, so it must be set before
     * that popup is constructed.
     */
    private Menu versionInfo;

    /**
     * Shows the publish popup at the bottom of the given view's window; a null view just skips
     * showing, and update() reapplies the popup's settings after it appears.
     */
    private void showPopupAt(View view) {
        // 发布弹框
        if (view != null) {
            publishPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            publishPopup.update();
        }
    }

    /**
     * Brings back the default header (llTitle1) with its shadow and hides the map button, which
     * reverses what the EmptyEventOne handler sets. It then posts EmptyEventTwo so subscribers
     * learn of the change.
     */
    private void showMapMode() {
        titleShadow.setVisibility(View.VISIBLE);
        ivToMap.setVisibility(View.GONE);
        llTitle1.setVisibility(View.VISIBLE);
        llTitle2.setVisibility(View.GONE);
        setDefaultTitle();
        EventBus.getDefault().post(new EmptyEventTwo());
    }

    /**
     * Restores the title text and the left and right icons that the search tab hides.
     */
    private void setDefaultTitle() {
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        tvTitle.setText("我要玩");
        tvTitleResult.setText("活动地图");
        tvTitleResult.setVisibility(View.VISIBLE);
    }

    /**
     * One ButterKnife click handler for the header icons, the drawer menu entries and the publish
     * icon, dispatched by view id.
     */
    @OnClick({R.id.iv_left, R.id.ll_title2, R.id.iv_to_map, R.id.menu_top, R.id.menu_item1, R.id.menu_item2, R.id.menu_item3,
            R.id.menu_item4, R.id.menu_item5, R.id.menu_item6, R.id.menu_item7, R.id.menu_item8, R.id.menu_item9,
            R.id.menu_item10, R.id.menu_item11, R.id.menu_item12,R.id.iv_right,
            R.id.tab_post_icon
    })
    public void onClick(View view) {
        // A fresh Bundle is made for each click; only the cases that pass extras fill it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_left:
                // FlagEvent(true) is posted before the login check, so subscribers receive it even
                // when the user is sent to log in.
                EventBus.getDefault().post(new FlagEvent(true));
                // When not logged in, the drawer is locked closed, so instead of toggling it the
                // user is sent to LoginActivity and the activity stack is cleared except for
                // LoginActivity.
                if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                    if (drawerLayout.isDrawerOpen(left_drawer)) {
                        drawerLayout.closeDrawer(left_drawer);
                    } else {
                        drawerLayout.openDrawer(left_drawer);
                    }
                } else {
                    AppContext.getInstance().showToast("请先登录");
                    ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                    ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                }

                break;
            case R.id.ll_title2:
                ActivityNavigator.getInstance().startActivity(SearchCityActivity.class);
                break;
            case R.id.iv_right:
                // Requires login and passes type "member" to SweepActivity.
                if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                    bundle.putString("type","member");
                    ActivityNavigator.getInstance().startActivity(SweepActivity.class,bundle);
                } else {
                    AppContext.getInstance().showToast("请先登录");
                    ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                    ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                }
                break;
            case R.id.iv_to_map:
                showMapMode();
                break;
            case R.id.menu_top:
                // Reads the stored user's member number; these drawer entries can only be reached
                // while logged in, because the drawer is locked closed otherwise.
                bundle.putSerializable("memberNo", UserManager.getInstance().getUser().getMemberNo());
                ActivityNavigator.getInstance().startActivity(MyActivity.class, bundle);
                break;
            case R.id.menu_item1:
                // This entry only closes the drawer and leaves the current screen as it is.
                drawerLayout.closeDrawer(left_drawer);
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
                // Opens a web page, passing the title and url as string extras.
                bundle.putString("title", "帮助");
                bundle.putString("url", "http://www.app.example/static/agreement.html");
                ActivityNavigator.getInstance().startActivity(WebViewActivity.class, bundle);
                break;
            case R.id.menu_item9:
                // The share content is passed as four string extras.
                bundle.putString("shareText", "欢迎下载使用我要玩app");
                bundle.putString("shareTitle", "我要玩");
                bundle.putString("shareImagUrl", "http://www.app.example/images/ic_launcher-web.png");
                bundle.putString("shareTargetUrl", "http://www.app.example/appWap/about");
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
            case R.id.tab_post_icon:
                // The tab bar is the anchor view; with Gravity.BOTTOM and zero offsets the popup
                // sits at the bottom of its window.
                showPopupAt(mainTabBar);// 发布弹框
                break;

        }
    }

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * The layout must be set and bound before any view is touched. EventBus registers early so the
     * subscriber methods below receive events from this point on, and onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Logged-in users get the drawer listener. Visitors get the drawer hidden and locked
        // closed, so it cannot be swiped open either.
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            initDrawer();
        } else {
            left_drawer.setVisibility(View.GONE);
            ll_left_drawer.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Built before any click can happen, so the publish icon always finds it non-null.
        publishPopup = new PublishPopup(this);
        // Restores the selected tab from the bundle written by onSaveInstanceState; a null bundle
        // on first launch is passed through as is.
        mainTabBar.restoreState(savedInstanceState);
        mainTabBar.addTab(HomeFragment.class, new MainNavigateTabBar.TabItemInfo(R.drawable.btn_home_3x, R.drawable.btn_home_selected_3x, "首页"));
        // The middle tab has no fragment and no icons; publishing is handled by the tab_post_icon
        // click instead.
        mainTabBar.addTab(null, new MainNavigateTabBar.TabItemInfo(0, 0, "发布"));
        mainTabBar.addTab(SearchFragment.class, new MainNavigateTabBar.TabItemInfo(R.drawable.btn_search_3x, R.drawable.btn_search_selected_3x, "搜索"));
        // Every selection posts IndexEvent with the tab index, then adjusts the title bar. Index 0
        // rebuilds the home header and index 1 the search header; any other index only posts the
        // event.
        mainTabBar.setTabSelectListener(new MainNavigateTabBar.TabSelectListener() {
            @Override
            public void onTabSelected(MainNavigateTabBar.TabItem tabItem) {
                EventBus.getDefault().post(new IndexEvent(tabItem.index));
                switch (tabItem.index) {
                    case 0:
                        ivLeft.setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                        tvTitle.setText("我要玩");
                        tvTitleResult.setText("活动地图");
                        tvTitleResult.setVisibility(View.VISIBLE);
                        // Resets the title color that the index 1 branch changes to black.
                        tvTitle.setTextColor(getResources().getColor(R.color.text_color));
                        // Calls showMapMode after setting the texts; showMapMode calls
                        // setDefaultTitle, which writes the same values again, and posts
                        // EmptyEventTwo.
                        showMapMode();
                        break;
                    case 1:
                        ivLeft.setVisibility(View.GONE);
                        ivRight.setVisibility(View.GONE);
                        ivToMap.setVisibility(View.GONE);
                        llTitle1.setVisibility(View.VISIBLE);
                        llTitle2.setVisibility(View.GONE);
                        tvTitle.setText("搜索");
                        tvTitleResult.setVisibility(View.GONE);
                        tvTitle.setTextColor(getResources().getColor(R.color.black));
                        // Posts the same EmptyEventTwo as showMapMode, because this branch builds
                        // its header without calling that method.
                        EventBus.getDefault().post(new EmptyEventTwo());
                        break;
                }
            }
        });
        // The visitor lock check runs only when not logged in.
        if (!ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            checkVisitor();
        }

        checkVersion();
        // 判断消息
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            // The first run is 10 seconds after creation, then every 10 seconds. The task runs on
            // the Timer's own thread and only sends a message, so the network call and view
            // changes happen in uiHandler on the main thread.
            pollTimer.schedule(pollTask, 10000, 10000);// 计时器适合用用于需要定时执行的重复性任务
        }
        ivRedPoint.setVisibility(View.GONE);

    }

    /**
     * Sends the platform name and the current version code. A popup opens only when the response
     * code is 1 and the message is "11". Any parse error is caught and printed, and then nothing
     * is shown.
     */
    private void checkVersion() {// 版本更新
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("name", "Android");
        // Appending an empty string turns the numeric version code into the string the request
        // parameter needs.
        requestParams.addQueryStringParameter("sort", getVersionCode(this) + "");
        HttpHelper.getInstance().post("https://www.app.example/api/mysetting/getVersion", requestParams, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                try {
                    if (httpResponse.getCode() == 1 && httpResponse.getMessage().equals("11")) {// 更新
                        dismissLoading();
                        // Must be assigned before the next line, because VersionPopup reads
                        // versionInfo inside its constructor.
                        versionInfo = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), Menu.class);
                        // The popup shows itself from its constructor, so the instance is not
                        // kept.
                        new VersionPopup(MainActivity.this, mainContainer);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts with no parameters. On code 1 it parses a Member, and a lock status of "MANUALLOCK"
     * sends the user to login with the stack cleared. Any other code shows the server's message as
     * a toast.
     */
    private void checkVisitor() {// 游客状态检查，被锁定时跳转登录
        HttpHelper.getInstance().post("https://www.app.example/api/member/visitor", null, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                if (httpResponse.getCode() == 1) {
                    Member member = GsonHelper.getGson().fromJson(httpResponse.getData().toString(), Member.class);
                    dismissLoading();
                    // The null check comes first, so a missing lock status counts as not locked.
                    if (member.getLockStatus() != null && member.getLockStatus().equals("MANUALLOCK")) {
                        // 跳转登陆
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishPopup != null) publishPopup.dismiss();
        // Cancelling the Timer stops future runs of pollTask. Removing all handler callbacks and
        // messages drops any poll message already queued, so showLoginDialog is not called after
        // destruction.
        pollTimer.cancel();
        uiHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Press back twice to exit. For example, with lastBackPressTime at 0, a press at 10000 ms
     * gives 10000 > 2000, so a toast shows and 10000 is stored. A second press at 11500 ms gives
     * 1500, which is not over 2000, so the app exits. Returning true consumes the back key, so the
     * default handling never finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) > backPressIntervalMs) {
                AppContext.getInstance().showToast("再点一次退出系统");
                lastBackPressTime = currentTime;
            } else {
                ActivityStack.getInstance().exitApp(getApplicationContext());
            }
            return true;
        } else {
            // All other keys keep their default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on the main thread. It shows llTitle2 with the map button and hides the default header
     * and shadow; showMapMode reverses this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyEventOne event) {
        titleShadow.setVisibility(View.GONE);
        ivToMap.setVisibility(View.VISIBLE);
        llTitle1.setVisibility(View.GONE);
        llTitle2.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the city label from the event text; the next onResume overwrites it with the "myCity"
     * preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextEvent event) {
        tvCity.setText(event.getText());
    }

    /**
     * Runs on every resume, so profile and city changes made on other screens appear when the user
     * comes back here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ivRedPoint.setVisibility(View.GONE);
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
            ImageLoader.getInstance().display(myImg, UserManager.getInstance().getUser().getHeadPath(), R.drawable.default_member_photo);
            // Shows the nickname when it is non-empty, otherwise the mobile number.
            if (!UserManager.getInstance().getUser().getNickname().isEmpty()) {
                tvName.setText(UserManager.getInstance().getUser().getNickname());
            } else {
                tvName.setText(UserManager.getInstance().getUser().getMobileNo());
            }
        }
        String myCity = ActivityNavigator.getInstance().getPreferences().getString("myCity", "");
        // A missing or empty stored city is replaced by a fixed fallback label before it is
        // displayed.
        if (myCity == null || myCity.isEmpty()) {
            myCity = "定位失败";
        }
        tvCity.setText(myCity);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the tab bar state that restoreState reads back in onCreate.
        mainTabBar.saveState(outState);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. what 1024, sent
     * by pollTask, starts a message-count request, and returning true marks every message as
     * handled.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
            if (msg.what==1024) {
                showLoginDialog(MainActivity.this);
            }
            return true;
        }
    });

    /**
     * No codes are handled here; polling messages go to uiHandler instead.
     */
    @Override
    protected void handleMessage(int code) {
    }

    /**
     * Scheduled only for logged-in users and cancelled in onDestroy. A cancelled java.util.Timer
     * cannot be scheduled again, so polling only resumes in a new activity instance.
     */
    Timer pollTimer = new Timer();
    TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            // 1024 must match the value uiHandler checks; any other value is ignored there.
            msg.what = 1024;
            uiHandler.sendMessage(msg);

        }
    };

    /**
     * Shows no dialog. When logged in it sends the token and the stored last_get_message_mess_time
     * to the message-count endpoint. On a positive count it notifies, shows the red dot and moves
     * the stored time forward, so the next poll sends a later time.
     */
    @SuppressLint("SimpleDateFormat")
    public void showLoginDialog(final Context context) {
        if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
        // On first use both time preferences are seeded with the current time in yyyy-MM-dd
        // HH:mm:ss form, so the request always carries a formatted time.
        if (ActivityNavigator.getInstance().getPreferences().getString("last_get_message_mess_time", "").equals("")) {
            ActivityNavigator.getInstance().getPreferences().putString("last_get_message_mess_time",
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
        }
        // last_get_message_time is seeded the same way but is not read anywhere in this class.
        if (ActivityNavigator.getInstance().getPreferences().getString("last_get_message_time", "").equals("")) {
            ActivityNavigator.getInstance().getPreferences().putString("last_get_message_time", (new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss")).format(new Date()));
        }

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
        requestParams.addQueryStringParameter("messageTime",
                ActivityNavigator.getInstance().getPreferences().getString("last_get_message_mess_time", ""));
        HttpHelper.getInstance().post("https://www.app.example/api/sysMessage/getMessageCount", requestParams, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse httpResponse) {
                try {
                    if (httpResponse.getCode() == 1) {
                        AppCountMsgResp appResponse = GsonHelper.getGson()
                                .fromJson(httpResponse.getData().toString(), AppCountMsgResp.class);
                        // The counts are checked in order: activity, then TuiJian, then comment.
                        // Only the first positive one triggers a notification, so at most one
                        // fires per poll; for example, counts 0, 2 and 5 notify once from the
                        // second branch. When all three are zero the stored time stays unchanged,
                        // and the next poll sends the same time.
                        if (appResponse.getActivityNum() > 0) {
                            NotificationHelper.showNotification(context);
                            ivRedPoint.setVisibility(View.VISIBLE);
                            ActivityNavigator.getInstance().getPreferences().putString("last_get_message_mess_time",
                                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
                        } else if (appResponse.getTuiJianNum() > 0) {
                            NotificationHelper.showNotification(context);
                            ivRedPoint.setVisibility(View.VISIBLE);
                            ActivityNavigator.getInstance().getPreferences().putString("last_get_message_mess_time",
                                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
                        } else {
                            if (appResponse.getCommentNum() > 0) {
                                NotificationHelper.showNotification(context);
                                ivRedPoint.setVisibility(View.VISIBLE);
                                ActivityNavigator.getInstance().getPreferences().putString("last_get_message_mess_time",
                                        (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
                            }
                        }
                    } else {
                        // A code other than 1 is only logged; polling continues on the next tick.
                        Log.i("==appResponse==", httpResponse.getMessage());
                    }
                } catch (Exception e) {
                    // Parse failures are printed and swallowed, so one bad response does not stop
                    // later polls.
                    e.printStackTrace();
                }

            }
        });
        }
    }

    /**
     * An inner class, so it can read versionInfo and call the activity's startActivity. It is a
     * full-screen popup that fades in and shows itself as soon as it is constructed.
     */
    public class VersionPopup extends PopupWindow {

        public VersionPopup(final Context context, View parent) {
            View view = View.inflate(context, R.layout.view_check_version, null);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.startAnimation(animation);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // With a background drawable set and focusable and outside touch enabled, a tap
            // outside the content or the back key can dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown before its buttons are wired; the listeners set below still apply, because
            // they attach to the same content view.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            Button btCancel = (Button) view.findViewById(R.id.bt_cancel);
            Button btComfirm = (Button) view.findViewById(R.id.bt_confirm);

            // The version text in versionInfo's other field is rendered as HTML.
            tvContent.setText(Html.fromHtml(versionInfo.getOther()));
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            btComfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // shopNo is parsed as a URI and opened with ACTION_VIEW, so the system picks
                    // the app that handles it.
                    intent.setData(Uri.parse(versionInfo.getShopNo()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Installed only for logged-in users. It posts FlagEvent(true) when the drawer opens and
     * FlagEvent(false) when it closes, matching the FlagEvent(true) that the left icon posts.
     */
    private void initDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {// slideOffset为从0到1
            }

            @Override
            public void onDrawerOpened(View drawerView) {// drawer 打开状态
                EventBus.getDefault().post(new FlagEvent(true));
            }

            @Override
            public void onDrawerClosed(View drawerView) {// drawer 关闭状态
                EventBus.getDefault().post(new FlagEvent(false));
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

   /**
    * Built once in onCreate. It offers four image buttons: sale, private, public and a close
    * button. Each button first dismisses the popup, then checks the login flag, sending visitors
    * to login with the stack cleared.
    */
   public class PublishPopup extends PopupWindow {

        public PublishPopup(Context context) {
            View view = View.inflate(context, R.layout.view_home_bottom, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            // 动画效果
            setAnimationStyle(R.style.take_from_bottom_anim);
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            ImageView ivPrivate = (ImageView) view.findViewById(R.id.iv_private);
            ImageView ivPublic = (ImageView) view.findViewById(R.id.iv_public);
            ImageView ivDown = (ImageView) view.findViewById(R.id.iv_down);
            ImageView ivSale = (ImageView) view.findViewById(R.id.iv_sale);
            ivSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                        RequestParams requestParams = new RequestParams();
                        requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                        // Asks for the user's sale activities. A total of zero or less opens
                        // SalePublishActivity with an empty activityNo; otherwise it opens the
                        // history screen with type 1.
                        HttpHelper.getInstance().post("https://www.app.example/api/myActivity/queryMySaleActivity", requestParams, new HttpCallback() {
                            @Override
                            public void onResponse(HttpResponse httpResponse) {
                                try {
                                    // Loading is dismissed before the code check, so it is hidden
                                    // on the success, error and exception paths alike.
                                    dismissLoading();
                                    if (httpResponse.getCode() == 1) {
                                        // The data is parsed as a JSON object; a missing or
                                        // non-numeric "total" throws, and the catch below shows
                                        // the exception message as a toast.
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
                        // Loading is shown after the request is issued, and every path in the
                        // callback dismisses it.
                        showLoading();
                    } else {
                        AppContext.getInstance().showToast("请先登录");
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }
            });

            ivDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Personal publishing needs no server check; only login is required.
            ivPrivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 个人发布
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

            ivPublic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//单位发布
                    dismiss();
                    if (ActivityNavigator.getInstance().getPreferences().getBoolean("isLogin", false)) {
                        RequestParams requestParams = new RequestParams();
                        requestParams.addQueryStringParameter("token", UserManager.getInstance().getUser().getToken());
                        // Same flow as the sale button but for public activities. A total of zero
                        // or less opens ReleasePublicActivityActivity with an empty activityNo;
                        // otherwise the history screen opens with no type extra.
                        HttpHelper.getInstance().post("https://www.app.example/api/myActivity/queryMyPublicActivity", requestParams, new HttpCallback() {
                            @Override
                            public void onResponse(HttpResponse httpResponse) {
                                try {
                                    dismissLoading();
                                    if (httpResponse.getCode() == 1) {
                                        JSONObject jsonObject = new JSONObject(httpResponse.getData());
                                        if (jsonObject.getInt("total") <= 0) {
                                            // 发布
                                            Bundle bundle = new Bundle();
                                            bundle.putString("activityNo", "");
                                            ActivityNavigator.getInstance().startActivity(ReleasePublicActivityActivity.class, bundle);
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
                        // As with the sale button, the callback dismisses this loading indicator
                        // on every path.
                        showLoading();
                    } else {
                        AppContext.getInstance().showToast("请先登录");
                        ActivityNavigator.getInstance().startActivity(LoginActivity.class);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }
            });
        }
    }
}
