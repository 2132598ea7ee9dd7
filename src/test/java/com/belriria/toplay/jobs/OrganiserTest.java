/*
 * End-to-end Robolectric tests of the organiser's side, each on a fresh pair of members from
 * OrganiserFixture. Each test first sets up activities, orders, ticket checks and comments through
 * the server API. It then drives the screens with clicks and follows the screens the app starts
 * through openNext. The local helpers share one pattern: wait with AppHost.until until a list or
 * label shows the expected text, then read one row or view by id and compare several labels joined
 * by spaces in a single assertEquals. Tab screens are switched through their tab buttons. The
 * current child activity is then read from the tab screen's LocalActivityManager.
 */
package com.belriria.toplay.jobs;

import static com.belriria.toplay.jobs.OrganiserFixture.openManage;
import static com.belriria.toplay.jobs.OrganiserFixture.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityDetailActivity;
import com.belriria.toplay.activity.ActivityManageActivityActivity;
import com.belriria.toplay.activity.ActivityManageCommentActivity;
import com.belriria.toplay.activity.ActivityManageOrderActivity;
import com.belriria.toplay.activity.AuthenticationBusinessActivity;
import com.belriria.toplay.activity.EntryListActivity;
import com.belriria.toplay.activity.IncomeDetailActivity;
import com.belriria.toplay.activity.IncomeOrderDetailActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MessageCommentDetailActivity;
import com.belriria.toplay.activity.MyActivity;
import com.belriria.toplay.activity.MyActivityActivity;
import com.belriria.toplay.activity.MyOrderActivity;
import com.belriria.toplay.activity.ReleasePublicActivityActivity;
import com.belriria.toplay.activity.VerificationRecordActivity;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.host.RealTabs;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A member's page with follows and fans, and the organiser's management of activities,
 * orders, entrants, comments and income; two members, an activity published by one and joined by the other.
 * A phone-sized screen: the member's page has a tall header above its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class,
        RealTabs.TabActivityShadow.class, RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})
public class OrganiserTest {
    // One day in milliseconds; activity start and end times are offsets from now.
    private static final long DAY = 86400000L;
    // A new value per test, because JUnit makes a new instance of the test class for each test
    // method.
    private final long now = System.currentTimeMillis();

    private static String phone(int n) {
        // Gives a distinct 11-digit number per n, e.g. n = 7 gives "1380000" followed by "6007".
        // Each test uses its own pair of n, so its members are never the ones another test
        // created.
        return "1380000" + (6000 + n);
    }

    /** The list of a list screen (or tab), once it shows the text. */
    private static ListView list(Activity screen, String text) {
        // The view under R.id.listview is a PullToRefreshListView; rows and adapters live in its
        // inner ListView.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        // Waits for the HTTP answer to fill the list, so callers can read rows straight away.
        AppHost.until(() -> AppHost.text(list).contains(text));
        return list;
    }

    /** The row of the list that shows the text. */
    private static View row(ListView list, String text) {
        // Only the child views currently attached are searched, so a row scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.text(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }


    // Reads a label by id under a row or any other view; the Activity overload below searches the
    // whole window.
    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }

    /** Switches the tab screen to tab n (1-based) by its tab button and returns that tab's screen. */
    private static Activity tab(TabActivity tabs, int n) {
        // n picks the button id at index n - 1, so only 1 to 5 are valid. After the click, idle(0)
        // lets the tab switch finish before the current child activity is read.
        tabs.findViewById(new int[] {R.id.ly_tab1, R.id.ly_tab2, R.id.ly_tab3, R.id.ly_tab4, R.id.ly_tab5}[n - 1])
                .performClick();
        AppHost.idle(0);
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    private static String serverStatus(OrganiserFixture f, String activityNo) throws Exception {
        // Reads the activity's status straight from the server with the organiser's token,
        // independent of what the list shows.
        return new JSONObject(AppHost.data("activityDetails/getActivityDetails", "token", f.organiser.getToken(),
                "activityNo", activityNo)).getString("status");
    }

    // The joiner reaches the organiser's page from a joined activity, then follows and unfollows.
    // Each member's tabs are checked: the joiner appears in the organiser's tab 2, the organiser
    // in the joiner's tab 1. After unfollowing, the organiser's tab 2 is empty.
    @Test
    public void aMembersPageShowsThemAndFollowingPutsEachInTheOthersTabs() throws Exception {
        // App signed in as the joiner, so the own-page and follow buttons act for the joiner.
        OrganiserFixture f = OrganiserFixture.joinerSignedIn(phone(0), phone(1));
        f.join(f.publish("周末爬山", 0, now + DAY, now + 2 * DAY), 1);
        // R.id.menu_top opens the signed-in member's own page, which lists the activity just
        // joined.
        openNext(MainActivity.class).findViewById(R.id.menu_top).performClick();
        MyActivity mine = openNext(MyActivity.class);
        ListView joined = list(mine, "周末爬山");
        // The position passed is the header count, i.e. the first data row, because the joined
        // activity is the only one in the list.
        joined.performItemClick(row(joined, "周末爬山"), joined.getHeaderViewsCount(), 0);
        ActivityDetailActivity detail = openNext(ActivityDetailActivity.class);
        WebView web = detail.findViewById(R.id.web_view);
        // Waits for the detail page's web view to load before tapping the organiser's avatar on
        // that screen.
        AppHost.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        detail.findViewById(R.id.my_img).performClick();

        MyActivity page = openNext(MyActivity.class);
        AppHost.until(() -> shown(page, R.id.tv_name).length() > 0);
        // All four labels are joined into one string so a single failure shows every value at
        // once; the follow button starts as "+关注".
        assertEquals("他的主页 " + f.organiser.getNickname() + " 1 +关注", shown(page, R.id.tv_title) + " "
                + shown(page, R.id.tv_name) + " " + shown(page, R.id.tv3) + " " + shown(page, R.id.tv_collect));
        page.findViewById(R.id.tv_collect).performClick();
        // The button text only changes after the server answers the follow request.
        AppHost.until(() -> shown(page, R.id.tv_collect).equals("已关注"));

        page.findViewById(R.id.ll_2).performClick();
        MyActivityActivity hisTabs = openNext(MyActivityActivity.class);
        assertEquals(f.organiser.getNickname() + "的", shown(hisTabs, R.id.app_title_context));
        // After the follow, the joiner's nickname must show in the organiser's tab 2.
        list(tab(hisTabs, 2), f.joiner.getNickname());
        // Tab 3 lists what the organiser published; a price of 0 fen is shown as "免费".
        ListView published = list(tab(hisTabs, 3), "周末爬山");
        assertEquals("免费", shown(row(published, "周末爬山"), R.id.tv_price));

        mine.findViewById(R.id.ll_2).performClick();
        // The joiner's own tabs, opened from their own page, list the organiser under tab 1.
        list(tab(openNext(MyActivityActivity.class), 1), f.organiser.getNickname());

        page.findViewById(R.id.tv_collect).performClick();
        AppHost.until(() -> shown(page, R.id.tv_collect).equals("+关注"));
        page.findViewById(R.id.ll_2).performClick();
        // A new tab screen is opened after unfollowing, so the list is loaded again from the
        // server and not reused from before.
        View fans = tab(openNext(MyActivityActivity.class), 2).getWindow().getDecorView();
        AppHost.until(() -> AppHost.text(fans).contains("暂无数据"));
        assertFalse(AppHost.text(fans).contains(f.joiner.getNickname()));
    }

    @Test
    public void theOrganiserClosesOpensCancelsAndCopiesActivitiesAndSeesEndedOnes() throws Exception {
        // App signed in as the organiser, who owns all three activities.
        OrganiserFixture f = OrganiserFixture.organiserSignedIn(phone(2), phone(3));
        // Both start and end are in the past, so this activity must appear only under the ended
        // tab.
        f.publish("去年的年会", 0, now - 3 * DAY, now - 2 * DAY);
        String gone = f.publish("要取消的读书会", 0, now + DAY, now + 2 * DAY);
        // Priced at 2000 fen and joined once, so its row has one paid sign-up to show.
        f.join(f.publish("可复制的音乐会", 2000, now + DAY, now + 2 * DAY), 1);
        openManage().findViewById(R.id.ll_4).performClick();
        ActivityManageActivityActivity tabs = openNext(ActivityManageActivityActivity.class);
        // The tab screen opens on its first tab, the ongoing activities.
        Activity ongoing = tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = list(ongoing, "要取消的读书会");
        assertFalse(AppHost.text(list).contains("去年的年会"));

        // A fresh activity offers "关闭报名". Each toggle below is checked both on the button label
        // and in the server status: close, back to common, then cancel.
        View closeJoin = row(list, "要取消的读书会").findViewById(R.id.tv_close_join);
        assertEquals("关闭报名", ((TextView) closeJoin).getText().toString());
        closeJoin.performClick();
        // The row is looked up again inside the wait, so the label is read from the row as it is
        // after the list reloads.
        AppHost.until(() -> shown(row(list, "要取消的读书会"), R.id.tv_close_join).equals("开启报名"));
        assertEquals("close", serverStatus(f, gone));
        row(list, "要取消的读书会").findViewById(R.id.tv_close_join).performClick();
        AppHost.until(() -> shown(row(list, "要取消的读书会"), R.id.tv_close_join).equals("关闭报名"));
        assertEquals("common", serverStatus(f, gone));
        // A cancelled activity leaves the ongoing list and, as the end of the test checks, appears
        // in tab 3.
        row(list, "要取消的读书会").findViewById(R.id.tv_cancel).performClick();
        AppHost.until(() -> !AppHost.text(list).contains("要取消的读书会"));
        assertEquals("cancel", serverStatus(f, gone));

        View copied = row(list, "可复制的音乐会");
        // 2000 fen shows as ￥20.00. With one sign-up of one ticket, the total is 20.00.
        assertEquals("￥20.00 1人报名 20.00", shown(copied, R.id.tv_price) + " " + shown(copied, R.id.tv_join_num) + " "
                + shown(copied, R.id.tv_total));
        // Copying opens the publishing form filled in from this activity, so the title appears in
        // it.
        copied.findViewById(R.id.tv_copy).performClick();
        ReleasePublicActivityActivity form = openNext(ReleasePublicActivityActivity.class);
        AppHost.until(() -> AppHost.text(form.getWindow().getDecorView()).contains("可复制的音乐会"));

        list(tab(tabs, 3), "要取消的读书会");
        // The ended tab holds the past activity but not the upcoming priced one.
        ListView ended = list(tab(tabs, 2), "去年的年会");
        assertFalse(AppHost.text(ended).contains("可复制的音乐会"));
    }

    @Test
    public void ordersOnMyActivitiesAreInTheTabOfTheirStatus() {
        // Builds one order in each status. paid stays paid. checked has its ticket scanned.
        // commented is scanned and then rated. refunded is a priced order the joiner cancels after
        // paying. cancelled is a free order the joiner cancels.
        OrganiserFixture f = OrganiserFixture.organiserSignedIn(phone(4), phone(5));
        String a = f.publish("亲子手工课", 3000, now + DAY, now + 2 * DAY);
        // Two tickets at 3000 fen, so the row shows ￥30.00, ×2 and a total of 60.00.
        String paid = f.join(a, 2);
        String checked = f.join(a, 1);
        // scanCheck with the organiser's token marks the ticket as used, which is the precondition
        // for commenting below.
        AppHost.data("scancheck/scanCheck", "token", f.organiser.getToken(), "orderNo", checked);
        String commented = f.join(a, 1);
        AppHost.data("scancheck/scanCheck", "token", f.organiser.getToken(), "orderNo", commented);
        AppHost.data("comment/commentActivity", "token", f.joiner.getToken(), "activityNo", a,
                "orderNo", commented, "discriptScore", "1", "content", "很好");
        String refunded = f.join(a, 1);
        // Cancelling a priced order that has already been paid puts it in the refund tab rather
        // than the cancelled tab.
        AppHost.data("myActivity/cancelMyJoinActivity", "token", f.joiner.getToken(), "orderNo", refunded);
        String b = f.publish("免费讲座", 0, now + DAY, now + 2 * DAY);
        String cancelled = f.join(b, 1);
        AppHost.data("myActivity/cancelMyJoinActivity", "token", f.joiner.getToken(), "orderNo", cancelled);

        openManage().findViewById(R.id.ll_5).performClick();
        TabActivity tabs = openNext(ActivityManageOrderActivity.class);
        // The order tab screen opens on tab 1, which must hold the paid order.
        ListView paidTab = list(tabs.getLocalActivityManager().getCurrentActivity(), paid);
        View row = row(paidTab, paid);
        assertEquals("活动名称：亲子手工课 ￥30.00 ×2 60.00", shown(row, R.id.tv_title) + " " + shown(row, R.id.tv_price)
                + " " + shown(row, R.id.tv_num) + " " + shown(row, R.id.tv_total));
        // Adapter count minus the list's header and footer views leaves only real rows; exactly
        // one order is in paid status.
        assertEquals(1, paidTab.getAdapter().getCount() - paidTab.getHeaderViewsCount() - paidTab.getFooterViewsCount());

        // Index n - 1 holds the order expected in tab n. Index 0 is unused, because tab 1 was
        // checked above.
        String[] byTab = {null, cancelled, refunded, checked, commented};
        for (int n = 2; n <= 5; n++) {
            String text = AppHost.text(list(tab(tabs, n), byTab[n - 1]));
            for (String other : new String[] {paid, cancelled, refunded, checked, commented}) {
                // Each tab must contain its own order and none of the other four; the message
                // names the order and the tab.
                assertEquals(other + " in tab " + n, other.equals(byTab[n - 1]), text.contains(other));
            }
        }
    }

    @Test
    public void entrantsAreListedAsNotVerifiedUntilTheirTicketIsChecked() {
        // The joiner takes two tickets at 3000 fen, so the entrant row shows ×2 and ￥60.00.
        OrganiserFixture f = OrganiserFixture.organiserSignedIn(phone(6), phone(7));
        String a = f.publish("城市定向赛", 3000, now + DAY, now + 2 * DAY);
        String ticket = f.join(a, 2);
        openManage().findViewById(R.id.ll_3).performClick();
        // The verification records screen lists the organiser's activities; the entrants of one
        // open by clicking its row.
        ListView records = list(openNext(VerificationRecordActivity.class), "城市定向赛");
        View record = row(records, "城市定向赛");
        records.performItemClick(record, records.getPositionForView(record), 0);

        TabActivity tabs = openNext(EntryListActivity.class);
        // The same name OrganiserFixture.join gave the order: "姓名：" followed by "报名人" and the last
        // four digits of the joiner's phone.
        String name = "姓名：报名人" + phone(7).substring(7);
        View all = row(list(tabs.getLocalActivityManager().getCurrentActivity(), name), name);
        // Before the ticket is scanned, the status reads "未验证，暂无".
        assertEquals("订单号  " + ticket + " 手机号码：" + phone(7) + " ×2 ￥60.00 未验证，暂无", shown(all, R.id.tv_order_no)
                + " " + shown(all, R.id.tv_phone) + " " + shown(all, R.id.tv_num) + " " + shown(all, R.id.tv_price)
                + " " + shown(all, R.id.tv_status));
        // Tab 2, the not-verified list, holds the entrant too while the ticket is unchecked.
        list(tab(tabs, 2), name);

        // The ticket is checked on the server only after both tabs have been opened, and the lists
        // must then reload.
        AppHost.data("scancheck/scanCheck", "token", f.organiser.getToken(), "orderNo", ticket);
        View verified = row(list(tab(tabs, 3), name), name);
        // A verified entrant's status shows the check time as yyyy-MM-dd HH:mm instead of the
        // not-verified text.
        assertTrue(shown(verified, R.id.tv_status).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // Switching back reloads tab 2, which should now show only the empty-list text.
        View notVerified = tab(tabs, 2).getWindow().getDecorView();
        AppHost.until(() -> AppHost.text(notVerified).contains("暂无数据"));
        assertFalse(AppHost.text(notVerified).contains(name));
    }

    @Test
    public void aJoinerRatesTheActivityWithTextAScoreAndAPhoto() throws Exception {
        // App signed in as the joiner, who rates the activity from their own orders.
        OrganiserFixture f = OrganiserFixture.joinerSignedIn(phone(8), phone(9));
        String a = f.publish("湖边露营", 3000, now + DAY, now + 2 * DAY);
        String order = f.join(a, 1);
        // The organiser checks the ticket first; the order then sits in the joiner's tab 2 with a
        // comment button.
        AppHost.data("scancheck/scanCheck", "token", f.organiser.getToken(), "orderNo", order);
        openNext(MainActivity.class).findViewById(R.id.menu_item3).performClick();
        TabActivity orders = openNext(MyOrderActivity.class);
        View row = row(list(tab(orders, 2), "湖边露营"), "湖边露营");
        row.findViewById(R.id.tv_comment).performClick();

        ActivityManageCommentActivity rate = openNext(ActivityManageCommentActivity.class);
        AppHost.until(() -> shown(rate, R.id.tv_title).equals("湖边露营"));
        ((EditText) rate.findViewById(R.id.et_content)).setText("湖水很美，营地干净");
        // Bad then good is clicked. The comment the server stores afterwards has a score of 1.
        rate.findViewById(R.id.iv_bad).performClick();
        rate.findViewById(R.id.iv_good).performClick();
        rate.findViewById(R.id.iv_add).performClick();
        // Gives the picture source dialog time to show before the latest dialog is searched for
        // "相册".
        AppHost.idle(100);
        AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        Intent gallery = shadowOf(rate).getNextStartedActivityForResult().intent;
        // The gallery answers with a content URI. The app then starts a crop request, whose result
        // returns the cropped picture in the "data" extra.
        shadowOf(rate).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(rate).getNextStartedActivityForResult().intent;
        // A 250 × 250 solid green bitmap stands in for the cropped photo.
        Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(rate).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The first thumbnail becomes visible once the photo has been accepted; submitting before
        // that would send no image.
        AppHost.until(() -> rate.findViewById(R.id.activityImg1).getVisibility() == View.VISIBLE);
        rate.findViewById(R.id.btn_submit).performClick();
        // The screen finishes after the server accepts the comment, and the toast confirms it.
        AppHost.until(rate::isFinishing);
        assertEquals("评价活动成功", ShadowToast.getTextOfLatestToast());

        // The first row of the activity's comments is the only comment, since this activity has
        // one order.
        JSONObject comment = new JSONObject(AppHost.data("comment/comments", "businessNo", a))
                .getJSONArray("rows").getJSONObject(0);
        assertEquals("湖水很美，营地干净 1", comment.getString("content") + " " + comment.getInt("discriptScore"));
        // The image path must be a single .png name with no comma, i.e. exactly one uploaded
        // picture.
        assertTrue(comment.getString("imgPath").matches("[^,]+\\.png"));
        // The order row captured before rating is clicked again. The activity detail it opens
        // leads to the full comment list, which must show the new text.
        row.findViewById(R.id.iv_image).performClick();
        ActivityDetailActivity detail = openNext(ActivityDetailActivity.class);
        WebView web = detail.findViewById(R.id.web_view);
        AppHost.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        detail.findViewById(R.id.tv_look_more).performClick();
        list(openNext(MessageCommentDetailActivity.class), "湖水很美，营地干净");
    }

    @Test
    public void incomeListsEachPublishedActivityWithSignUpsAndIncomeAndOpensItsDetail() {
        // Income detail sits behind business authentication. The merchant form is filed and the
        // stub server approves it before the screens are opened.
        OrganiserFixture f = OrganiserFixture.organiserSignedIn(phone(10), phone(11));
        AppHost.data("merchant/uploadMerchant", "token", f.organiser.getToken(), "merchantName", "玩乐工作室",
                "name", "张三", "mobileNo", phone(10), "businessLicense", "license.png", "icardZheng", "front.png",
                "icardFan", "back.png");
        AppHost.server().approveMerchant(f.organiser.getMemberNo());
        String pottery = f.publish("陶艺体验", 3000, now + DAY, now + 2 * DAY);
        // Two paid tickets of 3000 fen stay on the activity.
        f.join(pottery, 2);
        // The nested join runs first: a third ticket is paid and then cancelled.
        AppHost.data("myActivity/cancelMyJoinActivity", "token", f.joiner.getToken(), "orderNo", f.join(pottery, 1));
        // A free activity with one sign-up, so its row shows "免费" and a total of 0.00.
        f.join(f.publish("公园夜跑", 0, now + DAY, now + 2 * DAY), 1);
        openNext(MainActivity.class).findViewById(R.id.menu_item12).performClick();
        Activity business = openNext(AuthenticationBusinessActivity.class);
        // The business screen shows a dialog while it loads; its rows are clicked only once that
        // dialog closes.
        AppHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        business.findViewById(R.id.ll_1).performClick();

        ListView income = list(openNext(IncomeDetailActivity.class), "陶艺体验");
        View free = row(income, "公园夜跑");
        assertEquals("免费 1人报名 0.00", shown(free, R.id.tv_price) + " " + shown(free, R.id.tv_join_num) + " "
                + shown(free, R.id.tv_total));
        View paid = row(income, "陶艺体验");
        // 60.00 is the two kept tickets × 30.00. 90.00 equals 3 × 30.00, counting the cancelled
        // ticket too.
        assertEquals("￥30.00 2人报名 60.00 90.00", shown(paid, R.id.tv_price) + " " + shown(paid, R.id.tv_join_num)
                + " " + shown(paid, R.id.tv_total) + " " + shown(paid, R.id.tv_total2));
        // The detail screen repeats the activity's title, its sign-up count and the 60.00 total.
        income.performItemClick(paid, income.getPositionForView(paid), 0);
        IncomeOrderDetailActivity detail = openNext(IncomeOrderDetailActivity.class);
        assertEquals("陶艺体验 2人报名 60.00", shown(detail, R.id.tv_title) + " " + shown(detail, R.id.tv_join_num) + " "
                + shown(detail, R.id.tv_total));
    }
}
