/*
 * Walks the activity-detail features through the real screens as a signed-in member. Each test
 * signs in one member to publish and another to act. It then checks both what the screens show and
 * what the backend now stores, using direct API calls. Every signIn replaces the app's current
 * user, so token() always gives the most recent member. started passes over queued screens it does
 * not want, and loading() treats any showing dialog as the app's busy indicator.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityDetailActivity;
import com.belriria.toplay.activity.ActivityJoinActivity;
import com.belriria.toplay.activity.ActivityJoinMembersActivity;
import com.belriria.toplay.activity.ActivityJoinResultActivity;
import com.belriria.toplay.activity.ActivityRewardMemberActivity;
import com.belriria.toplay.activity.InviteFriendsActivity;
import com.belriria.toplay.activity.MessageCommentDetailActivity;
import com.belriria.toplay.activity.MyActivity;
import com.belriria.toplay.activity.MyOrderDetailActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.image.ImagePagerActivity;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Activity detail, collecting, sharing, joining (free and paid) and tipping the organiser, each from a
 * phone sign-in against the server replacement, on activities another member published there.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    @Before
    public void setUp() {
        // Sets the backend address before any screen is built.
        AppHost.server();
    }

    @Test
    public void detailShowsTheServersActivityAndCommentPhotosOpenInThePager() {
        String orgNo = AppHost.signIn("13800004000").getMemberNo();
        // Published with two price tiers, 0 and 5000 fen. The page below shows the second tier as
        // 50.00.
        String no = Publish.publish(token(), "羽毛球友谊赛", 0, 5000);
        String joiner = AppHost.signIn("13800004002").getToken();
        // The joiner uploads a photo, joins to get an order number, and comments on that order
        // with the photo, which gives the comment list one image to open.
        String photo = Publish.upload(joiner, Publish.PNG);
        AppHost.data("comment/commentActivity", "token", joiner, "activityNo", no, "orderNo", Publish.join(joiner, no),
                "content", "场地很好", "discriptScore", "1", "imgPath", photo);
        // A third member views the detail, so the URL must carry this viewer's member number.
        AppHost.signIn("13800004001");
        ActivityDetailActivity detail = detail(no);

        String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("?activityNo=" + no + "&memberNo=" + UserManager.getInstance().getUser().getMemberNo()));
        String page = AppHost.page(url);
        for (String shown : new String[]{"羽毛球友谊赛", "票种1</td><td>免费", "票种2</td><td>50.00元", "发起人：玩家4000"}) {
            assertTrue(shown, page.contains(shown));
        }
        // Offset 5 skips src=" so the extracted path starts at /upload/ and ends before the
        // closing quote.
        String img = page.substring(page.indexOf("src=\"/upload/") + 5, page.indexOf('"', page.indexOf("src=\"/upload/") + 5));
        // A PNG file starts with one non-ASCII byte followed by PNG, so the check starts at index
        // 1.
        assertTrue(AppHost.page(img).startsWith("PNG", 1));
        // split leaves one more piece than there are <img tags, hence the minus one.
        assertEquals(3, page.split("<img").length - 1);

        detail.findViewById(R.id.my_img).performClick();
        // The organiser's avatar opens their profile, identified by member number.
        assertEquals(orgNo, started(MyActivity.class).getStringExtra("memberNo"));

        detail.findViewById(R.id.tv_look_more).performClick();
        MessageCommentDetailActivity comments = AppHost.open(started(MessageCommentDetailActivity.class));
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listview)).getRefreshableView();
        shows(list, "场地很好");
        // The first GridView found under the comment list holds the comment's photos.
        GridView photos = find(list, GridView.class);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent pager = started(ImagePagerActivity.class);
        // The pager receives full URLs that end in the uploaded file's path.
        assertTrue(pager.getStringArrayExtra("image_urls")[0].endsWith("/upload/" + photo));
        ImagePagerActivity full = AppHost.open(pager);
        assertEquals(1, ((ViewPager) full.findViewById(R.id.image_pager)).getAdapter().getCount());
    }

    @Test
    public void collectingAndUncollectingFollowTheServersCollectionList() {
        AppHost.signIn("13800004010");
        String no = Publish.publish(token(), "读书会", 0);
        AppHost.signIn("13800004011");
        // A fresh detail screen is opened for each tap, so each tap reads the current collected
        // state: the first tap collects and the second uncollects. The server's collection list is
        // checked, not only the toast.
        detail(no).findViewById(R.id.iv_right).performClick();
        toast("添加收藏成功");
        assertTrue(AppHost.data("collect/collectActivitys", "token", token()).contains(no));

        detail(no).findViewById(R.id.iv_right).performClick();
        toast("取消收藏成功");
        assertFalse(AppHost.data("collect/collectActivitys", "token", token()).contains(no));
    }

    @Test
    public void sharingOffersTheChoicesAndTheShareStandInSharesNothing() {
        AppHost.signIn("13800004020");
        String no = Publish.publish(token(), "城市夜跑", 0);
        AppHost.signIn("13800004021");
        ActivityDetailActivity detail = detail(no);
        // Drains the intents queued so far, so the later null check sees only what the share taps
        // start.
        started(null);

        detail.findViewById(R.id.ll_weixin).performClick();
        AppHost.idle(100);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.getPlatform());
        assertTrue(ShareAction.lastShared.getTargetUrl().endsWith("pubActivityDetail.do?activityNo=" + no));
        // This share way starts no screen and leaves the detail open.
        assertNull(AppHost.nextStarted());
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.ll_duanxin).performClick();
        Intent sms = AppHost.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the title followed directly by the link.
        assertTrue(sms.getStringExtra("sms_body").startsWith("城市夜跑http://"));

        detail.findViewById(R.id.tv_share_more).performClick();
        Intent invite = started(InviteFriendsActivity.class);
        assertEquals("城市夜跑", invite.getStringExtra("shareTitle"));
        String target = invite.getStringExtra("shareTargetUrl");
        assertTrue(target.endsWith("pubActivityDetail.do?activityNo=" + no));
        // The shared link's page is fetched from the local server and must name the activity.
        assertTrue(AppHost.page(target).contains("城市夜跑"));
    }

    @Test
    public void joiningAFreeActivityPaysAtOnceAndListsTheMember() {
        AppHost.signIn("13800004030");
        String no = Publish.publish(token(), "公园野餐", 0, 0);
        AppHost.signIn("13800004031");
        ActivityJoinActivity join = joinScreen(no);
        ListView tiers = join.findViewById(R.id.no_scroll_listview);
        // One ticket on the first tier and two on the second, so the total shows 3.
        tiers.getChildAt(0).findViewById(R.id.iv_jia).performClick();
        tiers.getChildAt(1).findViewById(R.id.iv_jia).performClick();
        tiers.getChildAt(1).findViewById(R.id.iv_jia).performClick();
        assertTrue(AppHost.text(join.findViewById(R.id.tv_total_num)).contains("3"));
        join.findViewById(R.id.btn_pay).performClick();

        // Paying for a free activity succeeds without a payment step, so this polls until the
        // result screen is queued.
        Intent done = until(ActivityJoinResultActivity.class);
        String orderNo = done.getStringExtra("orderNo");
        ActivityJoinResultActivity result = AppHost.open(done);
        assertTrue(AppHost.text(result.getWindow().getDecorView()).contains("付款成功"));
        JsonObject order = JsonParser.parseString(AppHost.data("order/getOrderDetail", "token", token(),
                "orderNo", orderNo)).getAsJsonObject();
        assertEquals("pay", order.get("orderStatus").getAsString());
        // The order records all three tickets and is already paid.
        assertEquals("3", order.get("num").getAsString());
        result.findViewById(R.id.tv_back_activity).performClick();
        assertEquals(orderNo, started(MyOrderDetailActivity.class).getStringExtra("orderNo"));

        // A new detail screen reloads after the join, and its member list shows the joiner with
        // three tickets.
        detail(no).findViewById(R.id.ll_join).performClick();
        ActivityJoinMembersActivity members = AppHost.open(started(ActivityJoinMembersActivity.class));
        AppHost.idle(100);
        String shown = AppHost.text(members.getWindow().getDecorView());
        assertTrue(shown, shown.contains("玩家4031") && shown.contains("X3票"));
    }

    @Test
    public void joiningAPaidActivityLeavesTheOrderUnpaidAndRefusesBadInput() {
        AppHost.signIn("13800004040");
        String no = Publish.publish(token(), "陶艺体验课", 8800);
        AppHost.signIn("13800004041");
        ActivityJoinActivity join = joinScreen(no);
        View pay = join.findViewById(R.id.btn_pay);
        // The checks run in order and stop at the first failure: no tickets, then a 7-digit phone,
        // then a name that is a single space.
        pay.performClick();
        assertEquals("请添加报名人数", ShadowToast.getTextOfLatestToast());
        ((ListView) join.findViewById(R.id.no_scroll_listview)).getChildAt(0).findViewById(R.id.iv_jia).performClick();
        ((EditText) join.findViewById(R.id.et_phone)).setText("1380000");
        pay.performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) join.findViewById(R.id.et_phone)).setText("13800004041");
        ((EditText) join.findViewById(R.id.et_name)).setText(" ");
        pay.performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) join.findViewById(R.id.et_name)).setText("李雷");
        // Picks the second pay way (rl_2) before paying.
        join.findViewById(R.id.rl_2).performClick();
        pay.performClick();
        // A paid activity leaves the order unpaid and opens no result screen. realAmt 8800 is one
        // ticket at 8800 fen.
        AppHost.until(() -> unpaid(token()).contains(no) && !loading());
        assertNull(started(ActivityJoinResultActivity.class));
        assertTrue(unpaid(token()).contains("\"orderStatus\":\"nopay\""));
        assertTrue(unpaid(token()).contains("\"realAmt\":\"8800\""));
    }

    @Test
    public void plusCountsOnFromATypedNumberOfTicketsAndTotalsThemAll() {
        AppHost.signIn("13800004042");
        String no = Publish.publish(token(), "木工体验课", 8800);
        AppHost.signIn("13800004043");
        ActivityJoinActivity join = joinScreen(no);
        View tier = ((ListView) join.findViewById(R.id.no_scroll_listview)).getChildAt(0);
        ((EditText) tier.findViewById(R.id.et_num)).setText("3");
        tier.findViewById(R.id.iv_jia).performClick();
        // The plus continues from the typed 3, giving 4 tickets. 4 × 8800 fen = 35200 fen, shown
        // as ￥352.00.
        assertEquals("×4", ((TextView) join.findViewById(R.id.tv_total_num)).getText().toString());
        assertEquals("￥352.00", ((TextView) join.findViewById(R.id.tv_total_price)).getText().toString());
    }

    @Test
    public void tippingFromTheWalletPaysTheOrganiserAndIsListed() {
        String org = AppHost.signIn("13800004050").getToken();
        String no = Publish.publish(org, "摄影分享会", 0);
        String tipper = AppHost.signIn("13800004051").getToken();
        // the tipper's income: a paid order on the tipper's own activity, confirmed by the payment provider
        String own = Publish.publish(tipper, "吉他弹唱", 2000);
        String buyer = AppHost.signIn("13800004052").getToken();
        // Confirming the buyer's 2000 fen order credits the tipper's wallet, as the later balances
        // show: 2000 − 500 = 1500.
        AppHost.server().confirmPayment(Publish.join(buyer, own), "weixin");
        AppHost.signIn("13800004051");
        ActivityDetailActivity detail = detail(no);
        tip(detail, "5", R.id.ll_1);
        toast("请先设置支付密码");
        // Sets a payment password directly through the API, after which wallet tips can pass that
        // check.
        AppHost.data("account/updateApplyPwd", "token", tipper, "newPwd", "135790");

        // 30 yuan is 3000 fen, more than the 2000 in the wallet, so the tip is refused.
        tip(detail, "30", R.id.ll_1);
        toast("余额不足");
        tip(detail, "5", R.id.ll_1);
        toast("打赏成功");
        // Balances are in fen, so the 5-yuan tip moved 500.
        assertEquals(1500, wallet(tipper));
        assertEquals(500, wallet(org));
        tip(detail, "2", R.id.ll_2);
        // The second pay way only answers with an install prompt here.
        toast("请安装或升级微信版本！");
        tip(detail, "2", R.id.ll_3);
        AppHost.until(() -> !loading());
        // The third way ends without changing the organiser's wallet.
        assertEquals(500, wallet(org));

        detail.findViewById(R.id.ll_reward).performClick();
        ActivityRewardMemberActivity rewards = AppHost.open(started(ActivityRewardMemberActivity.class));
        ListView rows = ((PullToRefreshListView) rewards.findViewById(R.id.listview)).getRefreshableView();
        shows(rows, "玩家4051");
        String shown = AppHost.text(rewards.getWindow().getDecorView());
        // Only the wallet tip is listed: one tipper, 5.00, and no 2.00.
        assertTrue(shown, shown.contains("打赏(1人)") && shown.contains("5.00元") && !shown.contains("2.00元"));
    }

    // ---- helpers ----

    private static String token() {
        // Read from the app on each call, so it follows the last signIn.
        return UserManager.getInstance().getUser().getToken();
    }

    private static ActivityDetailActivity detail(String activityNo) {
        // Opens the detail screen directly and waits until its web view has loaded a URL and no
        // loading dialog is showing.
        ActivityDetailActivity detail = AppHost.open(new Intent(RuntimeEnvironment.getApplication(),
                ActivityDetailActivity.class).putExtra("activityNo", activityNo));
        WebView web = detail.findViewById(R.id.web_view);
        AppHost.until(() -> shadowOf(web).getLastLoadedUrl() != null && !loading());
        return detail;
    }

    /** The join screen as the detail's sign-up button opens it. */
    private static ActivityJoinActivity joinScreen(String activityNo) {
        // Opens a new detail screen and taps sign-up. The join screen is built from the queued
        // intent, then given 100 ms for its lists to settle.
        detail(activityNo).findViewById(R.id.sign_up).performClick();
        ActivityJoinActivity join = AppHost.open(started(ActivityJoinActivity.class));
        AppHost.idle(100);
        return join;
    }

    /** Types the amount into the tip popup, then picks the pay way in the next popup and pays. */
    private static void tip(ActivityDetailActivity detail, String yuan, int payWay) {
        // Waits for any earlier request to finish and clears toasts, so toast() cannot match a
        // message from a previous tip.
        AppHost.until(() -> !loading());
        ShadowToast.reset();
        detail.findViewById(R.id.iv_reward).performClick();
        // Right after the tap, the latest popup is the amount popup. After btn_reward it is the
        // pay-way popup, so each is read right after the tap that opens it.
        View amount = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) amount.findViewById(R.id.et_money)).setText(yuan);
        amount.findViewById(R.id.btn_reward).performClick();
        PopupWindow payPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        payPopup.getContentView().findViewById(payWay).performClick();
        payPopup.getContentView().findViewById(R.id.btn_pay).performClick();
    }

    private static long wallet(String token) {
        // balance comes in fen.
        return JsonParser.parseString(AppHost.data("account/wallet", "token", token)).getAsJsonObject()
                .get("balance").getAsLong();
    }

    private static String unpaid(String token) {
        // The raw data string of the unpaid orders, checked with contains.
        return AppHost.data("order/queryOrder2NoPay", "token", token);
    }

    private static boolean loading() {
        // Any showing dialog counts as loading. If no dialog was ever created, nothing is loading.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Lets the main looper run, with its timers (layout), until the text shows below root. */
    private static void shows(View root, String text) {
        AppHost.until(() -> {
            // until itself never advances the looper clock, so delayed layout work runs only
            // through this idle.
            AppHost.idle(50);
            return AppHost.text(root).contains(text);
        });
    }

    private static void toast(String text) {
        // Waits until the latest toast matches the text exactly.
        AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next started screen of this type (earlier started screens are passed over), or null; null type: drains. */
    private static Intent started(Class<?> type) {
        // Does not wait. It drains the queue until a match and returns null if none is queued.
        // With a null type nothing matches, so the whole queue is emptied.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            if (type != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    private static Intent until(Class<?> type) {
        Intent[] found = new Intent[1];
        // Polls started until the screen appears, consuming any other queued intents along the
        // way.
        AppHost.until(() -> (found[0] = started(type)) != null);
        return found[0];
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, root first, and returns the first view of the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
