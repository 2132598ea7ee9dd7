/*
 * Tests the my-orders screens against orders seeded on the server. joinBoth has one organiser
 * publish a free and a paid activity and the buyer join both, then myOrders signs the buyer in and
 * opens MyOrderActivity from MainActivity's menu. The fields organiser, free and paid are set by
 * joinBoth and read by later steps, so each test calls it first. Rows are found by walking the
 * view tree for an exact visible text and climbing to the ListView's child; detail, confirm and
 * qrText then work on that row, the latest dialog and the ticket image. Native graphics mode gives
 * real bitmap pixels, which ZXing decodes.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityManageCommentActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MyOrderActivity;
import com.belriria.toplay.activity.MyOrderDetailActivity;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.host.RealTabs;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders: a buyer joins a free and a paid activity of another member, then works with the
 * orders from the app's menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class, RealTabs.TabActivityShadow.class,
        RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})
public class OrdersTest {

    // Every test uses the same organiser phone and publishes new activities under it, while each
    // test's buyer phone differs.
    private static final String ORGANISER = "13800007099";

    // Set by joinBoth: the organiser's token and the buyer's free and paid orderNos, used by
    // assertions and server calls such as scanCheck.
    private String organiser;
    private String free;
    private String paid;

    /** The buyer joins a free and a paid (88.00) activity of the organiser; orderNos in free / paid. */
    private String joinBoth(String buyer, String title) {
        organiser = OrderFixture.token(ORGANISER);
        // 免费 or 收费 is appended to the title, and tests look those titles up as exact row texts;
        // 8800 fen shows as ￥88.00.
        String freeActivity = OrderFixture.publish(organiser, title + "免费", 0);
        String paidActivity = OrderFixture.publish(organiser, title + "收费", 8800);
        String token = OrderFixture.token(buyer);
        free = OrderFixture.join(token, buyer, freeActivity);
        paid = OrderFixture.join(token, buyer, paidActivity);
        return token;
    }

    /** Signs in by phone and opens "my orders" from the main screen's menu. */
    private MyOrderActivity myOrders(String buyer) {
        AppHost.signIn(buyer);
        // Skips screens started during sign-in until MainActivity; menu_item3 then starts
        // MyOrderActivity, picked out the same way.
        Activity main = AppHost.open(started(MainActivity.class));
        main.findViewById(R.id.menu_item3).performClick();
        return AppHost.open(started(MyOrderActivity.class));
    }

    private static Intent started(Class<?> type) {
        Intent intent;
        // Intents for other classes are consumed and dropped; a null from nextStarted means none
        // is left, and the wanted screen counts as never started.
        while ((intent = AppHost.nextStarted()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The screen's texts, after a frame's time has passed so that lists lay out their rows. */
    private static String shown(Activity screen) {
        // Because it idles on every call, using it inside AppHost.until also lets the app run
        // between polls.
        AppHost.idle(20);
        return AppHost.text(screen.getWindow().getDecorView());
    }

    /** The row (list item) of the shown list that has the text. */
    private static View row(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        // The climb stops at the view whose parent is a ListView; a text outside any list climbs
        // past the decor view and fails on the cast.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // The whole text must equal, and the view must be shown, meaning it and its ancestors are
        // visible; the search goes depth-first in child order, so the first match wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of the shown list that has the text and opens the order detail it starts. */
    private static MyOrderDetailActivity detail(Activity screen, String title) {
        View row = row(screen, title);
        // The row's parent is the ListView, so the click reaches the list's listener with the
        // row's adapter position.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        MyOrderDetailActivity detail = AppHost.open(started(MyOrderDetailActivity.class));
        // The detail counts as loaded once the 订单号 label appears.
        AppHost.until(() -> shown(detail).contains("订单号"));
        return detail;
    }

    /** Presses OK on the confirmation dialog just shown. */
    private static void confirm() {
        // Relies on the most recent dialog being the confirmation, and on its layout having ly_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_ok).performClick();
    }

    private static String qrText(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Pixels are copied row by row with stride equal to the width; decode throws ZXing's
        // NotFoundException if no code is found, failing the test.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theTabsListOrdersInProgressFinishedAndCancelled() {
        String token = joinBoth("13800007001", "订单一");
        // A third order is checked in by the organiser through scanCheck, and a fourth, at 500 fen
        // (￥5.00), is cancelled by the buyer, so each of the other tabs has one order.
        String finished = OrderFixture.join(token, "13800007001", OrderFixture.publish(organiser, "订单一已验", 0));
        AppHost.data("scancheck/scanCheck", "token", organiser, "orderNo", finished);
        String cancelled = OrderFixture.join(token, "13800007001", OrderFixture.publish(organiser, "订单一已取消", 500));
        AppHost.data("myActivity/cancelMyJoinActivity", "token", token, "orderNo", cancelled);

        MyOrderActivity orders = myOrders("13800007001");
        AppHost.until(() -> shown(orders).contains("订单一收费"));
        String inProgress = shown(orders);
        assertTrue(inProgress, inProgress.contains("订单一收费\n北京市朝阳区公园路1号"));
        assertTrue(inProgress, inProgress.contains("未支付\n订单一收费"));
        assertTrue(inProgress, inProgress.contains("￥88.00\n数量：×1 实付款: ￥88.00"));
        assertTrue(inProgress, inProgress.contains("已支付\n订单一免费"));
        assertTrue(inProgress, inProgress.contains("免费\n数量：×1 实付款: ￥0.00"));
        // No checked-in or cancelled order (titles starting 订单一已) may appear in the in-progress
        // tab.
        assertFalse(inProgress, inProgress.contains("订单一已"));

        orders.findViewById(R.id.ly_tab2).performClick();
        AppHost.until(() -> shown(orders).contains("订单一已验"));
        // The checked-in order shows in the second tab as not yet rated, and the unpaid order is
        // not listed there.
        assertTrue(shown(orders).contains("未评价\n订单一已验"));
        assertFalse(shown(orders).contains("订单一收费"));

        orders.findViewById(R.id.ly_tab3).performClick();
        AppHost.until(() -> shown(orders).contains("订单一已取消"));
        // The cancelled order keeps its unpaid status, shown as 未支付已取消 above its title and
        // address.
        assertTrue(shown(orders).contains("未支付已取消\n订单一已取消\n北京市朝阳区公园路1号"));
        assertTrue(shown(orders).contains("￥5.00\n数量：×1 实付款: ￥5.00"));
    }

    @Test
    public void theDetailOfAFreeOrderShowsItsTicketCodeAndQrAndAnUnpaidOneThePayControls() throws Exception {
        joinBoth("13800007002", "订单二");
        MyOrderActivity orders = myOrders("13800007002");
        AppHost.until(() -> shown(orders).contains("订单二收费"));

        MyOrderDetailActivity freeDetail = detail(orders, "订单二免费");
        // The shown ticket code and the QR's decoded text both equal the free orderNo.
        assertTrue(shown(freeDetail), shown(freeDetail).contains("验证码： " + free));
        assertEquals(free, qrText((ImageView) freeDetail.findViewById(R.id.iv_ticket)));
        // A free order has no pay button.
        assertEquals(View.GONE, freeDetail.findViewById(R.id.btn_pay).getVisibility());
        freeDetail.finish();

        MyOrderDetailActivity paidDetail = detail(orders, "订单二收费");
        String text = shown(paidDetail);
        assertTrue(text, text.contains("未支付") && text.contains("选择支付方式") && text.contains("立即支付"));
        // An unpaid order shows the pay controls and no electronic ticket.
        assertFalse(text, text.contains("电子票"));
    }

    @Test
    public void payingLaterWithTheBillingStandInsLeavesTheOrderUnpaid() {
        String token = joinBoth("13800007003", "订单三");
        MyOrderActivity orders = myOrders("13800007003");
        AppHost.until(() -> shown(orders).contains("订单三收费"));
        MyOrderDetailActivity detail = detail(orders, "订单三收费");

        // rl_2 picks one pay method; paying with it ends once the latest dialog is no longer
        // showing.
        detail.findViewById(R.id.rl_2).performClick();
        detail.findViewById(R.id.btn_pay).performClick();
        AppHost.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // rl_1 picks the other method, whose attempt ends with the install-or-upgrade toast and no
        // dialog left open.
        detail.findViewById(R.id.rl_1).performClick();
        detail.findViewById(R.id.btn_pay).performClick();
        AppHost.until(() -> "请安装或升级微信版本！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The server still reports the order unpaid for payType zhifubao, and the screen keeps its
        // 未支付 status.
        JsonObject payDetail = AppHost.call("order/payDetail", "token", token, "orderNo", paid, "payType", "zhifubao");
        assertEquals("订单未支付", payDetail.get("message").getAsString());
        assertTrue(shown(detail).contains("未支付"));
    }

    @Test
    public void aCancelledJoinMovesToTheCancelledTabAndADeletedOrderIsGoneFromTheServer() {
        String token = joinBoth("13800007004", "订单四");
        MyOrderActivity orders = myOrders("13800007004");
        AppHost.until(() -> shown(orders).contains("订单四收费"));

        // tv_cancel on the row asks for confirmation; after the success toast, the idle lets the
        // list reload before checking the order has left this tab.
        row(orders, "订单四收费").findViewById(R.id.tv_cancel).performClick();
        confirm();
        AppHost.until(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.idle(100);
        assertFalse(shown(orders).contains("订单四收费"));

        orders.findViewById(R.id.ly_tab3).performClick();
        // In the cancelled tab the order shows as 未支付已取消, since it was never paid.
        AppHost.until(() -> shown(orders).contains("未支付已取消\n订单四收费"));
        row(orders, "订单四收费").findViewById(R.id.tv_delete).performClick();
        confirm();
        AppHost.until(() -> "删除订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deletion is checked on the server: asking for the paid order's detail now answers 订单不存在.
        assertEquals("订单不存在", AppHost.call("order/getOrderDetail", "token", token, "orderNo", paid)
                .get("message").getAsString());
    }

    @Test
    public void commentingAFinishedOrderOpensTheRatingScreenOfItsActivity() {
        joinBoth("13800007005", "订单五");
        // The organiser's scanCheck checks in the free order, moving it to the second tab as 未评价.
        AppHost.data("scancheck/scanCheck", "token", organiser, "orderNo", free);
        MyOrderActivity orders = myOrders("13800007005");
        orders.findViewById(R.id.ly_tab2).performClick();
        AppHost.until(() -> shown(orders).contains("未评价\n订单五免费"));

        row(orders, "订单五免费").findViewById(R.id.tv_comment).performClick();
        // The comment link starts ActivityManageCommentActivity with the orderNo extra, and the
        // opened screen shows the activity's title.
        Intent rate = started(ActivityManageCommentActivity.class);
        assertEquals(free, rate.getStringExtra("orderNo"));
        Activity rating = AppHost.open(rate);
        AppHost.until(() -> shown(rating).contains("订单五免费"));
    }
}
