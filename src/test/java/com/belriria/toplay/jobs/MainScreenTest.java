/*
 * Drives the signed-in main screen in Robolectric against StubServer. Each test signs a member in,
 * seeds activities, follows or versions on the server, then builds MainActivity from the intent
 * that sign-in started. It checks the list mode, map markers and popups, the drawer, the unread
 * dot, the version popup, the publish choices and back handling. The helpers imported from
 * HomeActivityTest read started intents, so every openMain needs its own sign-in before it. Server
 * answers are awaited through AppHost.until, and the single controller field lets tearDown take
 * the last opened screen through pause, stop and destroy.
 */
package com.belriria.toplay.jobs;

import static com.belriria.toplay.jobs.HomeActivityTest.DRAWER;
import static com.belriria.toplay.jobs.HomeActivityTest.DRAWER_SCREENS;
import static com.belriria.toplay.jobs.HomeActivityTest.frames;
import static com.belriria.toplay.jobs.HomeActivityTest.marker;
import static com.belriria.toplay.jobs.HomeActivityTest.popup;
import static com.belriria.toplay.jobs.HomeActivityTest.publish;
import static com.belriria.toplay.jobs.HomeActivityTest.rows;
import static com.belriria.toplay.jobs.HomeActivityTest.started;
import static com.belriria.toplay.jobs.HomeActivityTest.tap;
import static com.belriria.toplay.jobs.HomeActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityDetailActivity;
import com.belriria.toplay.activity.LoginActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MyActivity;
import com.belriria.toplay.activity.ReleaseHistoryActivityActivity;
import com.belriria.toplay.activity.ReleasePrivateActivityActivity;
import com.belriria.toplay.activity.ReleasePublicActivityActivity;
import com.belriria.toplay.activity.SalePublishActivity;
import com.belriria.toplay.activity.SearchCityActivity;
import com.belriria.toplay.activity.SweepActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.fragment.HomeHotDataFragment;
import com.belriria.toplay.fragment.HomeRecommendFragment;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.server.StubServer;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs, from the phone sign-in, with activities published on the server beforehand as the
 * publish screens send them (the parameter named longitude carries the latitude, as the app's screens do).
 * The location stand-in reports no fix, so the city is the one picked before (pref myCity).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Obtained from AppHost. The version test changes its version and always resets it to 1
     * afterwards.
     */
    private final StubServer server = AppHost.server();
    /**
     * Set by openMain and overwritten by each later call, so it holds only the most recently
     * opened main screen.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The null check keeps a test that fails before openMain from throwing a second time here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Publishes eleven activities in one city, only the eleventh with a price: 2550 is shown as
     * 25.50元, so prices go in as hundredths. Activity 11 heads the list, so the newest comes
     * first. A page holds ten rows: pulling up at the end brings activity 1 in as row eleven, and
     * pulling down refreshes back to one page.
     */
    @Test
    public void listModeShowsTheCitysActivitiesPagesOpensAndCollects() {
        String token = AppHost.signIn("13800002001").getToken();
        for (int i = 1; i <= 11; i++) {
            publish(token, "j2西安徒步" + i, "西安市雁塔区" + i + "号", "34.2", "108.9" + i, i == 11 ? 2550 : 0, false);
        }
        MainActivity main = openMain("西安");
        // The map/list toggle shows the list-mode view.
        tap(main, R.id.iv_map_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_model_view).getVisibility());

        PullToRefreshListView recommend = list(main, HomeRecommendFragment.class);
        // The recommend list fills asynchronously; ten rows is one full page out of the eleven
        // activities.
        AppHost.until(() -> rows(recommend).getCount() == 10);
        String first = AppHost.text(rows(recommend).getView(0, null, recommend));
        assertTrue(first.contains("j2西安徒步11\n25.50元\n2030-05-01 09:00至2030-05-01 18:00\n西安市雁塔区11号"));
        PullToRefreshListView hot = list(main, HomeHotDataFragment.class);
        AppHost.until(() -> titles(hot).contains("j2西安徒步11\n"));

        // Pulling up from the end asks for the next page.
        pull(recommend, false);
        AppHost.until(() -> rows(recommend).getCount() > 10);
        assertTrue(titles(recommend).contains("j2西安徒步1\n"));
        // Pulling down from the top refreshes and keeps only the first page again.
        pull(recommend, true);
        AppHost.until(() -> rows(recommend).getCount() == 10);

        // Position 1 is clicked, yet the opened detail matches adapter item 0, because the list's
        // position 0 is a header.
        recommend.getRefreshableView().performItemClick(null, 1, 1);
        Intent detail = started(ActivityDetailActivity.class);
        String activityNo = detail.getStringExtra("activityNo");
        assertEquals(((ActivityListModeDetailDTO) rows(recommend).getItem(0)).getActivityNo(), activityNo);

        // A newly built row for item 0. The collect button's handler updates this row's own count
        // text, which the waits below poll.
        View row = rows(recommend).getView(0, null, recommend);
        TextView collectors = (TextView) row.findViewById(R.id.tv_collect_num);
        row.findViewById(R.id.iv_image2).performClick();
        AppHost.until(() -> "1".contentEquals(collectors.getText()));
        // The server's collect list is checked as well, so each toggle is proven to reach the
        // server and not only the row.
        assertTrue(AppHost.data("collect/collectActivitys", "token", token).contains(activityNo));
        // A second click on the same row undoes the collect: the count returns to 0 and the server
        // drops the activity.
        row.findViewById(R.id.iv_image2).performClick();
        AppHost.until(() -> "0".contentEquals(collectors.getText()));
        assertFalse(AppHost.data("collect/collectActivitys", "token", token).contains(activityNo));
    }

    /**
     * Two activities share one point, one stands alone and one is in another city. The shared
     * point gets one marker titled with its count "2" and an info window; the lone point gets
     * none. A popup opens on load listing the shared point's activities, the later-published one
     * first, and 990 shows as 9.90元.
     */
    @Test
    public void mapModeShowsThePointsTheirActivitiesZoomsAndChangesCity() {
        String token = AppHost.signIn("13800002002").getToken();
        publish(token, "j2锦里夜游", "成都市武侯区锦里", "30.6", "104.05", 0, false);
        publish(token, "j2锦里美食", "成都市武侯区锦里", "30.6", "104.05", 990, false);
        publish(token, "j2宽窄巷子", "成都市青羊区宽窄巷子", "30.67", "104.06", 0, false);
        publish(token, "j2夫子庙", "南京市秦淮区夫子庙", "32.02", "118.79", 0, false);
        MainActivity main = openMain("成都");
        TencentMap map = ((MapView) main.findViewById(R.id.map)).getMap();

        // Markers appear only after the server's answer, so both points are awaited before any
        // marker is read.
        AppHost.until(() -> marker(map, 30.6, 104.05) != null && marker(map, 30.67, 104.06) != null);
        Marker jinli = marker(map, 30.6, 104.05);
        assertEquals("2", jinli.getTitle());
        assertEquals("2\n", AppHost.text(map.infoWindowOf(jinli)));
        // An info window appears only where more than one activity shares a point.
        assertNull(map.infoWindowOf(marker(map, 30.67, 104.06)));
        AppHost.until(() -> popupTitles().equals("j2锦里美食\nj2锦里夜游\n"));
        PullToRefreshListView spot = (PullToRefreshListView) popup().getContentView().findViewById(R.id.listview);
        String row = AppHost.text(rows(spot).getView(0, null, spot));
        assertTrue(row.contains("j2锦里美食\n2030-05-01 09:00至2030-05-01 18:00\n成都市武侯区锦里\n9.90元"));

        // Clicking the other marker replaces the popup's list with that point's single activity.
        map.clickMarker(marker(map, 30.67, 104.06));
        AppHost.until(() -> popupTitles().equals("j2宽窄巷子\n"));
        ((PullToRefreshListView) popup().getContentView().findViewById(R.id.listview)).getRefreshableView()
                .performItemClick(null, 1, 1);
        // Picking a row dismisses the popup before the detail screen starts.
        assertFalse(popup().isShowing());
        // The activityNo passed to the detail must be one the server's title search returns for
        // that activity.
        assertTrue(AppHost.data("activity/searchActivity", "searchParam", "j2宽窄巷子")
                .contains(started(ActivityDetailActivity.class).getStringExtra("activityNo")));

        // One plus tap gives 16 and two minus taps give 14, so each minus tap moves the zoom by
        // one level.
        tap(main, R.id.iv_plus);
        assertEquals(16, map.getZoomLevel());
        tap(main, R.id.iv_reduce);
        tap(main, R.id.iv_reduce);
        assertEquals(14, map.getZoomLevel());

        // Main is paused while the picker is in front. Resuming it after the picker finishes is
        // what brings the new city's points onto the map.
        tap(main, R.id.iv_map_city_change);
        controller.pause();
        SearchCityActivity picker = AppHost.open(started(SearchCityActivity.class));
        ((EditText) picker.findViewById(R.id.et_search)).setText("南京");
        ((ListView) picker.findViewById(R.id.search_result)).performItemClick(null, 0, 0);
        // Choosing the first search result ends the picker.
        assertTrue(picker.isFinishing());
        controller.resume();
        AppHost.until(() -> marker(map, 32.02, 118.79) != null);
        // The old city's markers are removed, not kept beside the new ones.
        assertNull(marker(map, 30.6, 104.05));
        assertTrue(((TextView) main.findViewById(R.id.tv_city)).getText().toString().startsWith("南京"));
    }

    /**
     * Signed out, the drawer button only toasts, starts the login screen and closes main. Signed
     * in, each drawer item must start its matching screen, and the first item closes the drawer.
     */
    @Test
    public void drawerItemsOpenTheirScreensAndSignedOutTheAppAsksToSignIn() {
        // Built without a start intent and without a sign-in in this test.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(guest, R.id.iv_left);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        started(LoginActivity.class);
        assertTrue(guest.isFinishing());

        AppLoginResponse me = AppHost.signIn("13800002003");
        MainActivity main = openMain("西安");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        tap(main, R.id.iv_left);
        // Runs the decor view's frames so the drawer animation completes before its open state is
        // read.
        frames(main.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(AppHost.text(main.findViewById(R.id.left_drawer)).contains(me.getNickname()));
        // DRAWER and DRAWER_SCREENS are parallel arrays: tapping item i must start screen i.
        for (int i = 0; i < DRAWER.length; i++) {
            tap(main, DRAWER[i]);
            Intent screen = started(DRAWER_SCREENS[i]);
            if (DRAWER_SCREENS[i] == MyActivity.class) {
                // Only the profile screen gets the signed-in member's number, as a serializable
                // extra.
                assertEquals(me.getMemberNo(), screen.getSerializableExtra("memberNo"));
            }
            // Each screen is opened and must not finish itself at once. It is then closed so the
            // next tap starts from main again.
            Activity opened = AppHost.open(screen);
            assertFalse(DRAWER_SCREENS[i].getSimpleName(), opened.isFinishing());
            opened.finish();
        }
        tap(main, R.id.menu_item1);
        frames(main.getWindow().getDecorView());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * This member follows another as a user through the collect API. After the followed member
     * publishes, the poll shows the red dot and posts a notification with the new-message text.
     */
    @Test
    public void anUnreadMessageOnTheServerShowsTheRedPoint() {
        AppLoginResponse friend = AppHost.signIn("13800002041");
        String token = AppHost.signIn("13800002040").getToken();
        AppHost.data("collect/addCollect", "token", token, "collectTypeNo", friend.getMemberNo(), "type", "user2user");
        long second = System.currentTimeMillis() / 1000;
        // The welcome message must fall in an earlier whole second than the poll, because the wait
        // compares time at one-second resolution.
        AppHost.until(() -> System.currentTimeMillis() / 1000 > second); // the welcome message is older than the poll
        MainActivity main = openMain("西安");
        View redPoint = main.findViewById(R.id.iv_red_point);
        // Right after opening, nothing counts as unread yet.
        assertEquals(View.GONE, redPoint.getVisibility());

        publish(friend.getToken(), "j2好友新活动", "西安市碑林区", "34.25", "108.95", 0, false);
        main.showLoginDialog(main); // what the 10-second poll runs
        AppHost.until(() -> redPoint.getVisibility() == View.VISIBLE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the text in its android.text extra.
        assertEquals("您有新的消息", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    /**
     * The server's version is compared with the app's own. An equal version shows nothing. A
     * higher one shows the version popup with its HTML text reduced to plain text, and confirm
     * starts a view intent on the download address.
     */
    @Test
    public void aNewerVersionOnTheServerShowsTheUpdatePopupTheSameVersionDoesNot() {
        AppHost.signIn("13800002005");
        server.setVersion(1, "", ""); // the app's own versionCode
        MainActivity same = openMain("武汉"); // a city without activities: no point popup
        TencentMap map = ((MapView) same.findViewById(R.id.map)).getMap();
        AppHost.until(() -> !map.getMarkers().isEmpty()); // the points come two answers after the version's
        // Exactly one marker, although nothing was published in this city.
        assertEquals(1, map.getMarkers().size());
        // No popup of any kind, so no version popup either.
        assertNull(popup());
        // The first screen is closed here because openMain below replaces controller, and tearDown
        // reaches only the second.
        controller.pause().stop().destroy();

        server.setVersion(2, "<p>新版本：地图更清楚</p>", "http://127.0.0.1/toplay-2.apk");
        try {
            // A fresh sign-in is needed because openMain reads the MainActivity intent that a
            // sign-in starts.
            AppHost.signIn("13800002005");
            openMain("武汉");
            AppHost.until(() -> popup() instanceof MainActivity.VersionPopup && popup().isShowing());
            assertEquals("新版本：地图更清楚", ((TextView) popup().getContentView().findViewById(R.id.tv_content))
                    .getText().toString().trim());
            popup().getContentView().findViewById(R.id.bt_confirm).performClick();
            // nextStarted returns the very next intent, so confirm must start nothing before the
            // download view.
            Intent download = AppHost.nextStarted();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://127.0.0.1/toplay-2.apk", download.getDataString());
        } finally {
            // Runs even when an assertion above fails, so later tests see the equal version and no
            // update popup.
            server.setVersion(1, "", "");
        }
    }

    /**
     * With nothing published yet, the public and sale choices open empty publish screens
     * (activityNo ""). After the member has published one activity with each value of publish's
     * last argument, the same choices open the release history: the public one without a type, the
     * sale one with type 1.
     */
    @Test
    public void publishChoicesOpenTheirScreensAndScanOpensSweep() {
        String token = AppHost.signIn("13800002006").getToken();
        MainActivity main = openMain("武汉"); // no point popup over the choices
        publishChoice(main, R.id.iv_private, ReleasePrivateActivityActivity.class);
        assertEquals("", publishChoice(main, R.id.iv_public, ReleasePublicActivityActivity.class).getStringExtra("activityNo"));
        assertEquals("", publishChoice(main, R.id.iv_sale, SalePublishActivity.class).getStringExtra("activityNo"));

        publish(token, "j2单位活动", "西安市未央区", "34.3", "108.94", 0, false);
        publish(token, "j2售卖活动", "西安市未央区", "34.3", "108.94", 1500, true);
        assertFalse(publishChoice(main, R.id.iv_public, ReleaseHistoryActivityActivity.class).hasExtra("type"));
        assertEquals(1, publishChoice(main, R.id.iv_sale, ReleaseHistoryActivityActivity.class).getIntExtra("type", 0));

        // The scan button opens the scanner with type "member".
        tap(main, R.id.iv_right);
        assertEquals("member", started(SweepActivity.class).getStringExtra("type"));
    }

    /**
     * The first back press only toasts the hint; the second press finishes main.
     */
    @Test
    public void backTwiceLeavesTheAppOnceShowsTheHint() {
        AppHost.signIn("13800002007");
        MainActivity main = openMain("西安");
        // Both key events go straight through dispatchKeyEvent, with no idle between them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Opens the main screen the sign-in started, with the city picked before. */
    private MainActivity openMain(String city) {
        // Stored before the activity is built, so the screen starts on that city.
        ActivityNavigator.getInstance().getPreferences().putString("myCity", city);
        // Uses the MainActivity intent the latest sign-in started, so each call needs its own
        // sign-in first.
        controller = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        // Lets the first server answers arrive before the test looks at the screen.
        AppHost.idle(100);
        return controller.get();
    }

    /**
     * Taps the post tab, checks that the publish popup is showing, picks one choice and returns
     * the intent it started. The pick must also dismiss the popup.
     */
    private static Intent publishChoice(MainActivity main, int choice, Class<?> screen) {
        tap(main, R.id.tab_post_icon);
        PopupWindow choices = popup();
        assertTrue(choices instanceof MainActivity.PublishPopup && choices.isShowing());
        choices.getContentView().findViewById(choice).performClick();
        assertFalse(choices.isShowing());
        return started(screen);
    }

    /**
     * Returns "" when there is no popup or it is hidden, so until-loops can poll before the popup
     * exists without a null dereference.
     */
    private static String popupTitles() {
        PopupWindow popup = popup();
        return popup == null || !popup.isShowing() ? ""
                : titles((PullToRefreshListView) popup.getContentView().findViewById(R.id.listview));
    }

    /**
     * The home tab's fragment is tagged "tab_0" and holds the recommend and hot lists as child
     * fragments. Both use the id listview, so the fragment's type decides which list is returned.
     */
    private static PullToRefreshListView list(MainActivity main, Class<?> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab_0");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (PullToRefreshListView) f.getView().findViewById(R.id.listview);
            }
        }
        // No child fragment of that type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Pulls the list down from its top (refresh) or up from its end (more), as a finger would. */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView view = list.getRefreshableView();
        // Fifty scrolls of one full height each move the list to its top or end, where the pull
        // gesture takes effect.
        for (int i = 0; i < 50; i++) {
            view.scrollListBy(down ? -view.getHeight() : view.getHeight());
        }
        // Lets the scrolling settle before the gesture.
        AppHost.idle(100);
        // Worked numbers: a pull down drags y from 100 to 300, a pull up from 300 to 100, both 200
        // pixels.
        float from = down ? 100 : 300;
        float to = down ? from + 200 : from - 200;
        long t = SystemClock.uptimeMillis();
        int[] moves = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < moves.length; i++) {
            // Down, move, move, up, 10 ms apart at x 10. The down is at from; the moves and the up
            // are at to.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, moves[i], 10, i == 0 ? from : to, 0));
        }
    }
}
