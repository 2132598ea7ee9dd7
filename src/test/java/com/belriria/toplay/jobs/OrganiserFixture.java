/*
 * Builds the two-member setup the organiser tests run on, using the server's HTTP API rather than
 * the app's screens. The factories sign both members in. The member signed in last is the one the
 * app stays signed in as, so their order decides the role the app plays. publish and join then
 * create server-side activities and orders with the organiser's and joiner's tokens. openNext and
 * openManage turn the intents the app starts into open screens, so a test can follow the app from
 * one screen to the next.
 */
package com.belriria.toplay.jobs;

import android.app.Activity;
import android.content.Intent;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityManageActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.host.AppHost;
import com.belriria.utils.navigation.ActivityNavigator;
import com.google.gson.JsonObject;

/**
 * Test support: two members signed in by phone (the organiser and the joiner), an activity the
 * organiser publishes and the joiner joins, through the server's HTTP API the app uses
 * (activity/addPublicActivity, order/addOrder); a priced order is paid by the payment provider's
 * notice (StubServer.confirmPayment). The publishing and joining screens are tested elsewhere.
 */
final class OrganiserFixture {
    /**
     * Sign-in result whose token, phone, nickname and member number the tests reuse for server
     * calls and for the texts they expect.
     */
    final AppLoginResponse organiser;
    final AppLoginResponse joiner;

    private OrganiserFixture(AppLoginResponse organiser, AppLoginResponse joiner) {
        this.organiser = organiser;
        this.joiner = joiner;
    }

    /** Both members signed in; the app is left signed in as the organiser. */
    static OrganiserFixture organiserSignedIn(String organiserPhone, String joinerPhone) {
        // The joiner is signed in first so that the organiser's sign-in is the last one and the
        // app ends up as the organiser.
        AppLoginResponse joiner = signIn(joinerPhone);
        return new OrganiserFixture(signIn(organiserPhone), joiner);
    }

    /** Both members signed in; the app is left signed in as the joiner. */
    static OrganiserFixture joinerSignedIn(String organiserPhone, String joinerPhone) {
        // Reverse order of organiserSignedIn: the joiner's sign-in comes last, so the app shows
        // the joiner's session.
        AppLoginResponse organiser = signIn(organiserPhone);
        return new OrganiserFixture(organiser, signIn(joinerPhone));
    }

    /** The same two members with the roles swapped (no sign-in): the joiner publishes, the organiser joins. */
    OrganiserFixture swapped() {
        return new OrganiserFixture(joiner, organiser);
    }

    /** AppHost.signIn waits for the isLogin flag; it is cleared first so that a second member's sign-in is awaited too. */
    private static AppLoginResponse signIn(String phone) {
        ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
        return AppHost.signIn(phone);
    }

    /** The organiser publishes a public activity with one price row (fen; 0 = free) from start to end (ms); returns its number. */
    String publish(String title, long priceFen, long start, long end) {
        // Start and end are sent as decimal strings of epoch milliseconds. The single price row is
        // named by whether the price is zero. For example, priceFen 2000 sends
        // "activityPrice":2000, which the screens later show as ￥20.00.
        return Publish.activity("activity/addPublicActivity", organiser.getToken(), title, "广州市天河区体育西路1号",
                String.valueOf(start), String.valueOf(end), "activityType", "public_activity", "activityCity", "广州",
                "longitude", "23.1367", "latitude", "113.3245", "activityIntroduction", title + "，欢迎参加",
                "priceListJson", "[{\"activityPriceName\":\"" + (priceFen == 0 ? "免费" : "成人票")
                        + "\",\"activityPrice\":" + priceFen + ",\"activityNumber\":0}]",
                "activityMark", "户外", "longStandingStatus", "0");
    }

    /** The joiner joins the activity with num tickets of its first price row; a priced order is then paid. Returns the order number. */
    String join(String activityNo, int num) {
        // The entrant's name is "报名人" plus the phone from index 7 on. For an 11-digit number
        // ending in 6007 that gives "报名人6007", which EntryListActivity later shows.
        JsonObject order = Publish.order(joiner.getToken(), activityNo, joiner.getMobileNo(),
                "报名人" + joiner.getMobileNo().substring(7), num);
        // Free orders have a totalFee of 0 and skip the payment notice. A priced order only moves
        // past unpaid once the server receives confirmPayment.
        if (order.get("totalFee").getAsLong() > 0) {
            AppHost.server().confirmPayment(order.get("orderNo").getAsString(), "weixin");
        }
        return order.get("orderNo").getAsString();
    }

    /** Opens the next screen the app starts of this type (waiting for HTTP answers; others started are passed over). */
    static <T extends Activity> T openNext(Class<T> type) {
        // One-element array, because the lambda cannot assign a local variable; it carries the
        // match out of the wait.
        Intent[] found = new Intent[1];
        AppHost.until(() -> {
            // Drains every intent started so far on each poll. Intents for other screens are read
            // and then dropped, so they cannot be opened later.
            for (Intent i = AppHost.nextStarted(); i != null && found[0] == null; i = AppHost.nextStarted()) {
                found[0] = i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return AppHost.open(found[0]);
    }

    /** The main screen that sign-in started, then its drawer's "活动管理". */
    static ActivityManageActivity openManage() {
        // Two hops: sign-in started MainActivity, and clicking the drawer item then starts the
        // management screen.
        openNext(MainActivity.class).findViewById(R.id.menu_item11).performClick();
        return openNext(ActivityManageActivity.class);
    }
}
