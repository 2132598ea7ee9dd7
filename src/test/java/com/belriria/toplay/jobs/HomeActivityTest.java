/*
 * Drives HomeActivity end to end against the backend replacement. It publishes two activities,
 * then checks the map markers and the marker popup, the two tab lists, and each drawer item's
 * target screen. The RealTabs shadows let the home tabs start their child activities, which
 * getCurrentActivity then returns. The package-visible helpers (tap, frames, started, marker,
 * titles, publish) are shared with other tests in this package.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityManageActivity;
import com.belriria.toplay.activity.AuthenticationBusinessActivity;
import com.belriria.toplay.activity.FeedbackActivity;
import com.belriria.toplay.activity.HomeActivity;
import com.belriria.toplay.activity.HomeTab1Activity;
import com.belriria.toplay.activity.HomeTab2Activity;
import com.belriria.toplay.activity.InviteFriendsActivity;
import com.belriria.toplay.activity.MessageActivity;
import com.belriria.toplay.activity.MyActivity;
import com.belriria.toplay.activity.MyCollectionActivity;
import com.belriria.toplay.activity.MyOrderActivity;
import com.belriria.toplay.activity.MySetActivity;
import com.belriria.toplay.activity.MyWalletActivity;
import com.belriria.toplay.activity.WebViewActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.bean.dto.ActivityListModeDetailDTO;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.host.RealTabs;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * HomeActivity (nothing in the app starts it; it runs when started by its class), signed in by phone; and the
 * steps the main screen's jobs share with it (MainScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class, RealTabs.TabActivityShadow.class,
        RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})
public class HomeActivityTest {

    /** The drawer's items (in both main screens' layouts) and the screens they open. */
    static final int[] DRAWER = {R.id.menu_top, R.id.menu_item2, R.id.menu_item3, R.id.menu_item4, R.id.menu_item5,
            R.id.menu_item6, R.id.menu_item7, R.id.menu_item8, R.id.menu_item9, R.id.menu_item10, R.id.menu_item11,
            R.id.menu_item12};
    // Parallel to DRAWER: entry i is the screen that drawer item DRAWER[i] must start, so both
    // arrays must keep the same length and order. MyActivity appears twice because two items open
    // it.
    static final Class<?>[] DRAWER_SCREENS = {MyActivity.class, MessageActivity.class, MyOrderActivity.class,
            MyWalletActivity.class, MyCollectionActivity.class, MyActivity.class, MySetActivity.class,
            WebViewActivity.class, InviteFriendsActivity.class, FeedbackActivity.class, ActivityManageActivity.class,
            AuthenticationBusinessActivity.class};

    @Test
    public void tabsListTheActivitiesTheMapShowsThePointsAndTheDrawerOpensTheScreens() {
        AppLoginResponse me = AppHost.signIn("13800002008");
        publish(me.getToken(), "j2洪崖洞", "重庆市渝中区洪崖洞", "29.56", "106.58", 0, false);
        publish(me.getToken(), "j2解放碑", "重庆市渝中区解放碑", "29.557", "106.577", 3000, false);
        // Put into preferences before the screen is built, so the value is already there when the
        // screen starts.
        ActivityNavigator.getInstance().getPreferences().putString("myCity", "重庆");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TencentMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        // Waits until both published points have markers. marker compares coordinates exactly, so
        // these values must equal the published decimals.
        AppHost.until(() -> marker(map, 29.56, 106.58) != null && marker(map, 29.557, 106.577) != null);
        AppHost.until(() -> popup() instanceof HomeActivity.ActivityListPopup && popup().isShowing());
        String spot = AppHost.text(popup().getContentView());
        // Either title is accepted, because the test does not fix which marker's popup is shown.
        assertTrue(spot, spot.contains("j2解放碑") || spot.contains("j2洪崖洞"));

        tap(home, R.id.iv_map_list);
        assertEquals(View.VISIBLE, home.findViewById(R.id.list_view).getVisibility());
        PullToRefreshListView recommend = (PullToRefreshListView) ((HomeTab1Activity) home.getCurrentActivity())
                .findViewById(R.id.listview);
        // The recommend tab must list exactly these two titles in this order. The hot tab below
        // only needs both, in any order.
        AppHost.until(() -> titles(recommend).equals("j2解放碑\nj2洪崖洞\n"));
        tap(home, R.id.ly_tab2);
        PullToRefreshListView hot = (PullToRefreshListView) ((HomeTab2Activity) home.getCurrentActivity())
                .findViewById(R.id.listview);
        AppHost.until(() -> titles(hot).contains("j2解放碑\n") && titles(hot).contains("j2洪崖洞\n"));

        tap(home, R.id.iv_left);
        // Lets the drawer's opening slide finish before checking that the drawer is open.
        frames(home.getWindow().getDecorView());
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Each tap queues the drawer item's screen, and started passes over anything queued before
        // it.
        for (int i = 0; i < DRAWER.length; i++) {
            tap(home, DRAWER[i]);
            started(DRAWER_SCREENS[i]);
        }
    }

    /** A tap on a view of the screen, then the next frame (Butter Knife takes one click per frame). */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.idle(20);
    }

    /** Draws the window for a second of frames, so its animations (the drawer's slide) run to their end. */
    static void frames(View view) {
        // Bitmap creation rejects a zero width or height, so a view that has not been laid out
        // still gets a 1×1 bitmap. Sixty frames of 17 ms advance the looper clock by about 1020
        // ms.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            view.draw(new Canvas(bitmap));
            AppHost.idle(17);
        }
    }

    /** The next screen the app started, which must be the given one (earlier ones are skipped). */
    static Intent started(Class<?> screen) {
        // A one-element array lets the lambda hand the match back.
        Intent[] found = new Intent[1];
        AppHost.until(() -> {
            // Drains the queue on each poll, so intents for other screens are consumed and lost.
            // If the screen never starts, the wait fails with an AssertionError after 10 s.
            for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Marker marker(TencentMap map, double latitude, double longitude) {
        for (Marker m : map.getMarkers()) {
            // Exact double comparison: a marker matches only when its stored position equals the
            // expected literal as a double, e.g. 29.56.
            if (m.getPosition().getLatitude() == latitude && m.getPosition().getLongitude() == longitude) {
                return m;
            }
        }
        return null;
    }

    static ListAdapter rows(PullToRefreshListView list) {
        // The refreshable ListView wraps the app's adapter in a HeaderViewListAdapter because it
        // has header views. The cast fails if the adapter is not wrapped.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static String titles(PullToRefreshListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Each row's item must be an ActivityListModeDetailDTO. Titles are joined one per
            // line, each ending with a newline.
            out.append(((ActivityListModeDetailDTO) rows(list).getItem(i)).getActivityTitle()).append('\n');
        }
        return out.toString();
    }

    /** Publishes an activity on the server as its member (activity/add...Activity), recommended, for 2030-05-01. */
    static String publish(String token, String title, String address, String latitude, String longitude, long fen,
            boolean sale) {
        // Builds one price tier in JSON. A fen of 0 makes it free, and anything else makes it a
        // charge of that many fen; e.g. 3000 gives priceType charge with activityPrice 3000.
        String price = "[{\"activityPriceName\":\"成人\",\"priceType\":\"" + (fen == 0 ? "free" : "charge")
                + "\",\"activityPrice\":" + fen + ",\"activityNumber\":0}]";
        // sale chooses the sale endpoint instead of the public one. The result is whatever
        // Publish.activity returns.
        return Publish.activity(sale ? "activity/addSaleActivity" : "activity/addPublicActivity", token, title,
                address, "2030-05-01 09:00", "2030-05-01 18:00", "longitude", latitude, "latitude", longitude,
                "activityMark", "户外", "recommendStatus", "1", "priceListJson", price);
    }
}
