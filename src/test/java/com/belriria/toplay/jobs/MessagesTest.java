/*
 * Drives the app's message centre, activity messages, comments, recommendations, received comments
 * and collections under Robolectric, against server data each test first seeds through
 * SocialFixture and AppHost. Every test signs a new phone in, creates members, follows,
 * activities, comments or collections, then walks from MainActivity by clicking menu views.
 * Started intents come from AppHost.nextStarted one at a time, so each helper consumes the intent
 * its own click produced. press opens that screen, tab switches a TabActivity and waits for its
 * child list, and row and click find list rows by their visible text. The shadows in @Config let
 * the tab hosts run their child activities, which tab reaches through the LocalActivityManager.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityDetailActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MessageActivity;
import com.belriria.toplay.activity.MessageCommentActivity;
import com.belriria.toplay.activity.MessageRecommendActivity;
import com.belriria.toplay.activity.MyCollectionTab2Activity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.host.RealTabs;
import com.belriria.toplay.jobs.SocialFixture.Who;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Messages, comments on activities, recommended activities, comments received, collections. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class, RealTabs.TabActivityShadow.class,
        RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})
public class MessagesTest {

    // One day in milliseconds (24 × 60 × 60 × 1000), used to place activity start and end times
    // relative to now.
    private static final long DAY = 86400000L;

    /** Signs in by phone and opens the screen the sign-in starts (MainActivity). */
    static MainActivity start(String phone) {
        AppHost.signIn(phone);
        Intent next;
        // Intents started before MainActivity's are taken and dropped, so screens the sign-in
        // opens first are skipped.
        do {
            next = AppHost.nextStarted();
        } while (!next.getComponent().getClassName().equals(MainActivity.class.getName()));
        return AppHost.open(next);
    }

    /** Clicks the view and opens the screen it starts. */
    static <T extends Activity> T press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The caller's variable type fixes T, so the opened screen is handed back as the exact
        // activity class the test expects.
        return AppHost.open(AppHost.nextStarted());
    }

    /** The class name of the screen the click started (without opening it). */
    static String started(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The intent is still consumed, so the next nextStarted call only sees later starts.
        return AppHost.nextStarted().getComponent().getClassName();
    }

    /** The tab's screen once its list has rows (or shows its empty text). */
    static Activity tab(TabActivity tabs, int tabId, String tag) {
        tabs.findViewById(tabId).performClick();
        // The child is looked up by tag in the host's LocalActivityManager, so the tag must match
        // the one the TabActivity gave that tab ("A_TAB", "B_TAB" or "C_TAB" in these tests).
        Activity child = tabs.getLocalActivityManager().getActivity(tag);
        // The wait ends when the list has more than two items or the screen shows a text
        // containing "暂无"; a tab with neither keeps AppHost.until polling.
        AppHost.until(() -> list(child).getCount() > 2 || AppHost.text(child.getWindow().getDecorView()).contains("暂无"));
        // The extra idle lets rows lay out, because row only searches child views already attached
        // to the ListView.
        AppHost.idle(100);
        return child;
    }

    static ListView list(Activity screen) {
        // The id names the PullToRefreshListView wrapper; its refreshable view is the ListView
        // that holds the rows and the adapter.
        return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The list row of the screen that shows the text. */
    static View row(Activity screen, String shown) {
        ListView rows = list(screen);
        // Only children that are currently laid out are searched, and the first row whose text
        // contains shown wins, so a text found in several rows picks the topmost one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.text(rows.getChildAt(i)).contains(shown)) {
                return rows.getChildAt(i);
            }
        }
        // The message carries the whole screen's text, showing what was on screen instead.
        throw new AssertionError("no row shows " + shown + " in\n" + text(screen));
    }

    /** Clicks the list row that shows the text. */
    static void click(Activity screen, String shown) {
        View row = row(screen, shown);
        // The click goes through the list's item click listener with the row's adapter position
        // from getPositionForView, as a tap would, and 0 as the item id.
        list(screen).performItemClick(row, list(screen).getPositionForView(row), 0);
    }

    static String shown(View row, int id) {
        // Throws NullPointerException if the row has no view with this id and ClassCastException
        // if that view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String text(Activity screen) {
        return AppHost.text(screen.getWindow().getDecorView());
    }

    /** Waits for the clock to pass into the next second (the app keeps read marks to the second). */
    static void nextSecond() {
        // Integer division cuts to whole seconds: 12345678999 ms gives 12345678, and the wait ends
        // at the first reading of 12345679000 ms or later.
        long second = System.currentTimeMillis() / 1000;
        AppHost.until(() -> System.currentTimeMillis() / 1000 > second);
    }

    static Who me() {
        // Wraps the user UserManager holds, so it only makes sense after start has signed a phone
        // in.
        return Who.of(UserManager.getInstance().getUser());
    }

    @Test
    public void messageCentreCountsUnreadPerKindOpensEachAndReadingClearsThem() {
        MainActivity main = start("13800008000");
        Who me = me();
        nextSecond(); // the welcome notice falls before the read mark
        press(press(main, R.id.menu_item2), R.id.ll_1); // read everything so far
        // A second boundary, so the data seeded below gets times after the read mark that opening
        // ll_1 just set.
        nextSecond();
        Who friend = SocialFixture.member("13800008001");
        SocialFixture.follow(me, friend.memberNo);
        SocialFixture.publish(friend, "周末骑行", "杭州", System.currentTimeMillis() + DAY, System.currentTimeMillis() + 2 * DAY, "运动");
        String mine = SocialFixture.publish(me, "读书会", "杭州", System.currentTimeMillis() + DAY, System.currentTimeMillis() + 2 * DAY, "读书");
        // join runs first because its result is an argument of comment; rating 1 is the value the
        // received-comments test shows as 好评, and 0 as 一般.
        SocialFixture.comment(friend, mine, SocialFixture.join(friend, mine), 1, "很好", null);
        nextSecond();

        MessageActivity centre = press(main, R.id.menu_item2);
        // The counts load asynchronously, so the screen text is taken only once the comment line
        // has appeared.
        AppHost.until(() -> text(centre).contains("条评论"));
        String counts = text(centre);
        assertTrue(counts, counts.contains("您有1条通知") && counts.contains("您关注的人有1个新活动哦"));
        // started only checks which screen ll_2 and ll_3 target; neither is opened.
        assertEquals(MessageRecommendActivity.class.getName(), started(centre, R.id.ll_2));
        assertEquals(MessageCommentActivity.class.getName(), started(centre, R.id.ll_3));
        // Opening the ll_1 screen reads everything again, which the second visit checks through
        // the empty-state texts.
        press(centre, R.id.ll_1);

        // A new MessageActivity is opened so the counts are fetched again instead of read from the
        // first instance.
        MessageActivity again = press(main, R.id.menu_item2);
        AppHost.until(() -> text(again).contains("您暂时没有任何评论"));
        assertTrue(text(again).contains("您暂时没有任何消息") && text(again).contains("您暂时没有任何新活动"));
    }

    @Test
    public void activityMessagesListTheirKindsInThreeTabsAndARowExpands() {
        MainActivity main = start("13800008002");
        Who friend = SocialFixture.member("13800008003");
        SocialFixture.follow(me(), friend.memberNo);
        SocialFixture.publish(friend, "夜跑团", "上海", System.currentTimeMillis() + DAY, System.currentTimeMillis() + 2 * DAY, "运动");
        // A push from the friend to their fans, me included after the follow; its content is a
        // URL, which the first tab must show as text.
        AppHost.data("sysMessage/pushMsg2Fans", "token", friend.token, "messageTitle", "一起来玩",
                "messageContent", "http://www.app.example/appWap/about");

        TabActivity messages = press(press(main, R.id.menu_item2), R.id.ll_1);
        Activity shares = tab(messages, R.id.ly_tab1, "A_TAB");
        assertTrue(text(shares), text(shares).contains("一起来玩") && text(shares).contains("appWap/about"));
        assertTrue(text(tab(messages, R.id.ly_tab2, "B_TAB")).contains("发布了“夜跑团”"));
        Activity notices = tab(messages, R.id.ly_tab3, "C_TAB");
        assertTrue(text(notices).contains("欢迎加入我要玩"));

        click(notices, "欢迎加入我要玩");
        // After the click the row is looked up again; its content TextView now allows 99 lines,
        // i.e. the notice has expanded.
        assertEquals(99, ((TextView) row(notices, "欢迎加入我要玩").findViewById(R.id.tv_content)).getMaxLines());
    }

    @Test
    public void commentsListJoinedAndPublishedActivitiesWithCountsAndOneOpensItsComments() {
        MainActivity main = start("13800008004");
        Who me = me();
        Who friend = SocialFixture.member("13800008005");
        long start = System.currentTimeMillis() + DAY;
        String hers = SocialFixture.publish(friend, "湖边野餐", "南京", start, start + DAY, "美食");
        SocialFixture.comment(me, hers, SocialFixture.join(me, hers), 1, "好玩", null);
        String mine = SocialFixture.publish(me, "桌游之夜", "南京", start, start + DAY, "聚会");
        // Two 8×8 images are uploaded as the friend, and the names the uploads return, joined by a
        // comma, form the photo list of the comment.
        String photos = Publish.upload(friend.token, Publish.png(8, 8, 0xff0000)) + ","
                + Publish.upload(friend.token, Publish.png(8, 8, 0x00ff00));
        SocialFixture.comment(friend, mine, SocialFixture.join(friend, mine), 0, "人有点多", photos);

        TabActivity comments = press(press(main, R.id.menu_item2), R.id.ll_3);
        View joined = row(tab(comments, R.id.ly_tab1, "A_TAB"), "湖边野餐");
        // The three counters joined by spaces: tv_price, then tv_good_num and tv_bad_num, so my
        // rating-1 comment on her activity reads "1评论 1 0".
        assertEquals("1评论 1 0", shown(joined, R.id.tv_price) + " " + shown(joined, R.id.tv_good_num) + " " + shown(joined, R.id.tv_bad_num));
        Activity published = tab(comments, R.id.ly_tab2, "B_TAB");
        View row = row(published, "桌游之夜");
        // Her rating-0 comment on my activity puts the single count in the bad column instead:
        // "1评论 0 1".
        assertEquals("1评论 0 1", shown(row, R.id.tv_price) + " " + shown(row, R.id.tv_good_num) + " " + shown(row, R.id.tv_bad_num));

        click(published, "桌游之夜");
        Activity detail = AppHost.open(AppHost.nextStarted());
        AppHost.until(() -> list(detail).getCount() > 2);
        AppHost.idle(100);
        View comment = row(detail, "人有点多");
        // The rating-0 comment is labelled 一般, and its author shows as 玩家 plus the phone's last
        // four digits (8005).
        assertTrue(AppHost.text(comment), AppHost.text(comment).contains("一般") && AppHost.text(comment).contains("玩家8005"));
        android.widget.GridView images = comment.findViewById(R.id.img_gridview);
        assertEquals(2, images.getAdapter().getCount());
        // Tapping the second thumbnail (position 1) starts the pager; its extras give the tapped
        // index and the URL list, whose second entry must end with the second uploaded name.
        images.performItemClick(images.getChildAt(1), 1, 0);
        Intent pager = AppHost.nextStarted();
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertTrue(pager.getStringArrayExtra("image_urls")[1].endsWith("/upload/" + photos.split(",")[1]));
    }

    @Test
    public void recommendedListsAFollowedMembersNewActivityAndMayYouLikeListsTheCityWithAHeartThatFollows() {
        MainActivity main = start("13800008006");
        Who me = me();
        Who friend = SocialFixture.member("13800008007");
        SocialFixture.follow(me, friend.memberNo);
        long start = System.currentTimeMillis() + DAY;
        String tour = SocialFixture.publish(friend, "城市夜游", "成都", start, start + DAY, "旅行");
        SocialFixture.publish(friend, "古城徒步", "西安", start, start + DAY, "户外");
        ActivityNavigator.getInstance().getPreferences().putString("myCity", "成都"); // the city picked (city picker: another job)

        TabActivity recommended = press(press(main, R.id.menu_item2), R.id.ll_2);
        View followed = row(tab(recommended, R.id.ly_tab1, "A_TAB"), "城市夜游");
        // Tab 1 lists the followed member's new activity, with the publisher's name in tv_name.
        assertEquals("玩家8007", shown(followed, R.id.tv_name));
        Activity mayLike = tab(recommended, R.id.ly_tab2, "B_TAB");
        // Only the 成都 activity may appear here, matching the myCity preference set above; the 西安
        // one is left out.
        assertFalse(text(mayLike).contains("古城徒步"));
        // iv_image2 on the row is the heart; the test waits for the success toast, then asks the
        // server for my collected activities, which must include the tour's activityNo.
        row(mayLike, "城市夜游").findViewById(R.id.iv_image2).performClick();
        AppHost.until(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.data("collect/collectActivitys", "token", me.token).contains(tour));
    }

    @Test
    public void commentsReceivedListAllAndGoodOnlyOnMyActivities() {
        MainActivity main = start("13800008008");
        Who me = me();
        Who friend = SocialFixture.member("13800008009");
        long start = System.currentTimeMillis() + DAY;
        String mine = SocialFixture.publish(me, "陶艺体验", "广州", start, start + DAY, "展览");
        SocialFixture.comment(friend, mine, SocialFixture.join(friend, mine), 1, "老师很耐心", null);
        SocialFixture.comment(friend, mine, SocialFixture.join(friend, mine), 0, "场地偏小", null);

        Activity myPage = press(main, R.id.menu_item6);
        // The page's summary must reach one good review, with the spacing as shown, before the
        // received comments are opened.
        AppHost.until(() -> text(myPage).contains("好评   1条"));
        TabActivity received = press(myPage, R.id.ll_comment);
        Activity all = tab(received, R.id.ly_tab1, "A_TAB");
        // The all tab shows both comments, each labelled by its rating, and a row names the
        // activity it came from.
        assertTrue(AppHost.text(row(all, "老师很耐心")).contains("好评") && AppHost.text(row(all, "场地偏小")).contains("一般"));
        assertTrue(AppHost.text(row(all, "场地偏小")).contains("来自陶艺体验"));
        Activity good = tab(received, R.id.ly_tab2, "B_TAB");
        // The second tab keeps only the rating-1 comment.
        assertTrue(text(good).contains("老师很耐心") && !text(good).contains("场地偏小"));
    }

    @Test
    public void collectionsListCollectedActivitiesGreyingEndedOnesAndCollectedMerchantsInTab2() {
        MainActivity main = start("13800008010");
        Who me = me();
        Who shop = SocialFixture.member("13800008011");
        long now = System.currentTimeMillis();
        String open = SocialFixture.publish(shop, "插花课", "深圳", now + DAY, now + 2 * DAY, "展览");
        // The ended activity ran from three days ago to two days ago, so its end time is already
        // past.
        String ended = SocialFixture.publish(shop, "上周市集", "深圳", now - 3 * DAY, now - 2 * DAY, "美食");
        SocialFixture.collect(me, open);
        SocialFixture.collect(me, ended);
        SocialFixture.merchant(shop, "花艺工作室");
        // The shop is both a merchant and followed, which gives it a row in the collected
        // merchants list.
        SocialFixture.follow(me, shop.memberNo);

        TabActivity collections = press(main, R.id.menu_item5);
        Activity activities = tab(collections, R.id.ly_tab1, "A_TAB");
        // iv_image2 stays hidden on an open activity and shows on the ended one, whose title also
        // takes the text_color_hui colour.
        assertEquals(View.GONE, row(activities, "插花课").findViewById(R.id.iv_image2).getVisibility());
        View over = row(activities, "上周市集");
        assertEquals(View.VISIBLE, over.findViewById(R.id.iv_image2).getVisibility());
        assertEquals(activities.getResources().getColor(R.color.text_color_hui),
                ((TextView) over.findViewById(R.id.tv_title)).getCurrentTextColor());
        click(activities, "插花课");
        Intent detail = AppHost.nextStarted();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the collected activity's activityNo as an extra.
        assertEquals(open, detail.getStringExtra("activityNo"));

        // The merchants screen is built straight through Robolectric, outside the tab host, and
        // waited on like a tab.
        Activity merchants = Robolectric.buildActivity(MyCollectionTab2Activity.class).setup().get();
        AppHost.until(() -> list(merchants).getCount() > 2);
        AppHost.idle(100);
        assertEquals("1", shown(row(merchants, "玩家8011"), R.id.tv_num));
        click(merchants, "玩家8011");
        // Clicking the merchant row starts a screen whose memberNo extra is the shop's.
        assertEquals(shop.memberNo, AppHost.nextStarted().getStringExtra("memberNo"));
    }
}
