/*
 * Walks the wallet screens under Robolectric against the server replacement, for members who have
 * earned money through earn or, in one test, nothing at all. earn sets the token field to the
 * seller's token, and server puts that token in front of every direct API call. This lets tests
 * arrange or check server state, such as a set pay password or the balance, without going through
 * the screens. Screens are reached the way a user would reach them: wallet signs in once and opens
 * the wallet from the main menu, open waits for the app to start a given screen, and type presses
 * keypad keys. Amounts live on the server in hundredths, so the 8800 earned shows as 88.00.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MyIncomeDetailActivity;
import com.belriria.toplay.activity.MyPayManageActivity;
import com.belriria.toplay.activity.MyWalletActivity;
import com.belriria.toplay.activity.RetrievePayPasswordActivity;
import com.belriria.toplay.activity.SetAgainPayPasswordActivity;
import com.belriria.toplay.activity.SetPayPasswordActivity;
import com.belriria.toplay.activity.UpdatePasswordSuccessActivity;
import com.belriria.toplay.activity.UpdatePayPasswordActivity;
import com.belriria.toplay.activity.WithdrawalsActivity;
import com.belriria.toplay.activity.WithdrawalsSuccessActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.host.AppHost;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Wallet: the member earns 88.00 on the server from a paid order on an activity of theirs
 * (the payment provider's notice), then works with the wallet from the app's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The token of the member whose wallet is under test, set by earn and used by server.
     */
    private String token;
    /**
     * The main screen, kept so that wallet signs in and opens it only once per test. JUnit makes a
     * new instance for each test, so it starts as null.
     */
    private Activity main;

    /** The member publishes a paid (88.00) activity, the buyer joins it and pays; the buyer's token. */
    private String earn(String member, String buyer, String title) {
        token = OrderFixture.token(member);
        String activity = OrderFixture.publish(token, title, 8800);
        String buyerToken = OrderFixture.token(buyer);
        // The server is told the buyer's order was paid through the named channel, which credits
        // the publishing member with the 88.00.
        AppHost.server().confirmPayment(OrderFixture.join(buyerToken, buyer, activity), "weixin");
        return buyerToken;
    }

    /** Signs in by phone (once) and opens the wallet from the main screen's menu, once it has loaded. */
    private MyWalletActivity wallet(String member) {
        if (main == null) {
            AppHost.signIn(member);
            main = open(MainActivity.class);
        }
        // menu_item4 is the main screen's wallet entry, as the following open call shows.
        main.findViewById(R.id.menu_item4).performClick();
        MyWalletActivity wallet = open(MyWalletActivity.class);
        // The bank-card line is waited on as the sign that the wallet's data has arrived.
        AppHost.until(() -> shown(wallet).contains("张银行卡"));
        return wallet;
    }

    /** Pay management, opened from the wallet, once it knows whether a pay password is set. */
    private static MyPayManageActivity payManage(MyWalletActivity wallet) {
        wallet.findViewById(R.id.ll_3).performClick();
        MyPayManageActivity manage = open(MyPayManageActivity.class);
        AppHost.until(() -> shown(manage).contains("支付密码"));
        return manage;
    }

    /** Waits until the app starts the screen, and opens it. */
    private static <T extends Activity> T open(Class<T> type) {
        // A one-slot array lets the lambda record the matching intent, and started intents for
        // other screens are skipped while waiting.
        Intent[] found = new Intent[1];
        AppHost.until(() -> {
            Intent intent = AppHost.nextStarted();
            if (intent != null && intent.getComponent().getClassName().equals(type.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return AppHost.open(found[0]);
    }

    /** The screen's texts, after a frame's time has passed so that lists lay out their rows. */
    private static String shown(Activity screen) {
        AppHost.idle(20);
        return AppHost.text(screen.getWindow().getDecorView());
    }

    /** Types digits on a pay-password keypad (keys 1-9 at 0-8, 0 at 10). */
    private static void type(GridView keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Maps a digit to its grid position: '1' to '9' give 0 to 8 and '0' gives 10, so index
            // 9 is never pressed. For example, "135790" presses 0, 2, 4, 6, 8 and 10.
            int key = c == '0' ? 10 : c - '1';
            keypad.performItemClick(null, key, key);
        }
    }

    private static void type(Activity screen, String digits) {
        type((GridView) screen.findViewById(R.id.gv_keybord), digits);
    }

    private static void waitToast(String text) {
        AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String server(String api, String... more) {
        // Builds the pair token and the stored token, then appends the caller's name/value pairs,
        // so server("account/wallet") sends only the token.
        String[] params = new String[more.length + 2];
        params[0] = "token";
        params[1] = token;
        System.arraycopy(more, 0, params, 2, more.length);
        return AppHost.data(api, params);
    }

    @Test
    public void theWalletShowsBalanceWithdrawableSumTodaysRecordsAndBankCardsFromTheServer() {
        earn("13800007010", "13800007060", "钱包一");
        String text = shown(wallet("13800007010"));
        // 88.00 is the whole 8800 earned, and all of it is withdrawable.
        assertTrue(text, text.contains("账户余额\n￥88.00\n可提现金额 88.00 元"));
        assertTrue(text, text.contains("今日有1条收支记录"));
        assertTrue(text, text.contains("目前捆绑0张银行卡"));
    }

    @Test
    public void withdrawingBeforeTheWalletIsKnownLeavesTheWalletOpen() {
        AppHost.signIn("13800007015");
        main = open(MainActivity.class);
        UserManager.getInstance().getUser().setToken("expired"); // the wallet's request is refused
        main.findViewById(R.id.menu_item4).performClick();
        MyWalletActivity wallet = open(MyWalletActivity.class);
        waitToast("网络发生异常，请稍后重试。。"); // signed in again, the wallet still unknown
        wallet.findViewById(R.id.btn_withdrawals).performClick();
        // No withdrawal screen is started while the wallet data is missing.
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void theRecordsShowTheMonthsIncomeAndExpenseRowsWithTheirTotals() {
        String buyer = earn("13800007011", "13800007061", "钱包二");
        // A second activity at 12.00, joined by the buyer, paid and then cancelled, adds one
        // income row and one refund row.
        String activity = OrderFixture.publish(token, "钱包二退款", 1200);
        String refunded = OrderFixture.join(buyer, "13800007061", activity);
        AppHost.server().confirmPayment(refunded, "zhifubao");
        AppHost.data("myActivity/cancelMyJoinActivity", "token", buyer, "orderNo", refunded);

        wallet("13800007011").findViewById(R.id.ll_1).performClick();
        MyIncomeDetailActivity records = open(MyIncomeDetailActivity.class);
        AppHost.until(() -> shown(records).contains("活动报名-钱包二"));
        String text = shown(records);
        // The month's sums are 12.00 out for the refund and 88.00+12.00=100.00 in.
        assertTrue(text, text.contains("月总支出12.00元，总收人100.00元"));
        assertTrue(text, text.contains("-12.00\n退款-钱包二退款"));
        assertTrue(text, text.contains("+12.00\n活动报名-钱包二退款"));
        assertTrue(text, text.contains("+88.00\n活动报名-钱包二"));
    }

    @Test
    public void aPayPasswordTypedTwiceIsSetAndThenPayManagementOffersChangeAndRecover() {
        earn("13800007012", "13800007062", "钱包三");
        MyWalletActivity wallet = wallet("13800007012");
        payManage(wallet).findViewById(R.id.ll_set_password).performClick();
        SetPayPasswordActivity set = open(SetPayPasswordActivity.class);
        // The password is typed twice on the same screen, once as the first entry and once as the
        // confirmation, and that sets it.
        type(set, "135790");
        type(set, "135790");
        waitToast("设置支付密码成功");
        Activity success = open(UpdatePasswordSuccessActivity.class);
        assertTrue(shown(success).contains("已经成功设置支付密码，请好好保管！"));

        // Once a password exists, pay management offers change and recover and no longer offers
        // set.
        String text = shown(payManage(wallet));
        assertTrue(text, text.contains("修改支付密码") && text.contains("找回支付密码"));
        assertTrue(text, !text.contains("设置支付密码"));
    }

    @Test
    public void twoDifferentEntriesOfANewPayPasswordAreRefused() {
        earn("13800007013", "13800007063", "钱包四");
        payManage(wallet("13800007013")).findViewById(R.id.ll_set_password).performClick();
        SetPayPasswordActivity set = open(SetPayPasswordActivity.class);
        type(set, "135790");
        // A different second entry is refused: the screen returns to its first prompt and the
        // server still reports no password set.
        type(set, "135791");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(set).contains("请设置支付密码"));
        assertEquals("false", server("account/isSettingPwd"));
    }

    @Test
    public void changingThePayPasswordChecksTheOldOneThenTakesTheNewOneTwice() {
        earn("13800007014", "13800007064", "钱包五");
        // The old password is set straight through the API, so only the change flow goes through
        // the screens.
        server("account/updateApplyPwd", "newPwd", "135790");
        payManage(wallet("13800007014")).findViewById(R.id.ll_update_password).performClick();
        // Entering the correct old password leads to the set-password screen, shown with its
        // change wording.
        type(open(UpdatePayPasswordActivity.class), "135790");
        SetPayPasswordActivity set = open(SetPayPasswordActivity.class);
        assertTrue(shown(set).contains("修改支付密码"));
        type(set, "246802");
        type(set, "246802");
        waitToast("修改支付密码成功");
        open(UpdatePasswordSuccessActivity.class);
        // The server now accepts the new password as the old one, which proves the change was
        // saved.
        assertEquals("true", server("account/checkOldPwd", "oldPwd", "246802"));
    }

    @Test
    public void aWrongOldPayPasswordIsRefused() {
        earn("13800007015", "13800007065", "钱包六");
        server("account/updateApplyPwd", "newPwd", "135790");
        payManage(wallet("13800007015")).findViewById(R.id.ll_update_password).performClick();
        // A wrong old password only shows a toast, and no further screen is started.
        type(open(UpdatePayPasswordActivity.class), "111111");
        waitToast("支付密码错误");
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aForgottenPayPasswordIsRecoveredWithAnSmsCodeAndTheSuccessScreenClosesTheChain() {
        earn("13800007016", "13800007066", "钱包七");
        server("account/updateApplyPwd", "newPwd", "135790");
        MyWalletActivity wallet = wallet("13800007016");
        MyPayManageActivity manage = payManage(wallet);
        manage.findViewById(R.id.ll_retrieve_password).performClick();
        RetrievePayPasswordActivity retrieve = open(RetrievePayPasswordActivity.class);
        ((EditText) retrieve.findViewById(R.id.et_phone)).setText("13800007016");
        retrieve.findViewById(R.id.tv_get_code).performClick();
        // The SMS code is read from the server replacement once it holds one for the phone, as a
        // real phone would receive it.
        AppHost.until(() -> AppHost.server().smsCode("13800007016") != null);
        ((EditText) retrieve.findViewById(R.id.et_code)).setText(AppHost.server().smsCode("13800007016"));
        retrieve.findViewById(R.id.btn_check).performClick();
        SetAgainPayPasswordActivity again = open(SetAgainPayPasswordActivity.class);
        type(again, "975310");
        type(again, "975310");
        waitToast("重设支付密码成功");
        Activity success = open(UpdatePasswordSuccessActivity.class);
        assertTrue(shown(success).contains("已经成功重设支付密码"));

        // The success screen's button closes the whole chain, from itself back to the wallet, and
        // the loop checks this screen by screen.
        success.findViewById(R.id.tv_activity).performClick();
        for (Activity screen : new Activity[]{success, again, retrieve, manage, wallet}) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
        assertEquals("true", server("account/checkOldPwd", "oldPwd", "975310"));
    }

    /** Fills the withdrawal form and submits it; with a password, types it on the popup keypad. */
    private static void withdraw(WithdrawalsActivity form, String money, String password) {
        ((EditText) form.findViewById(R.id.et_money)).setText(money);
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_account)).setText("zhangsan@example.com");
        form.findViewById(R.id.btn_withdrawals).performClick();
        // With a null password the submit is expected to stop before the keypad popup, so only the
        // form fields are filled.
        if (password != null) {
            // The keypad is a popup, found as the application's latest popup window. It must show
            // the amount, "￥50" for 50, before the password is typed.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(AppHost.text(popup.getContentView()).contains("￥" + money));
            type((GridView) popup.getContentView().findViewById(R.id.gv_keybord), password);
        }
    }

    @Test
    public void withdrawingAsksForAPayPasswordFirstThenSubmitsAndTheBalanceDrops() {
        earn("13800007017", "13800007067", "钱包八");
        MyWalletActivity wallet = wallet("13800007017");
        // With no pay password, the first attempt shows a toast and opens pay management instead
        // of the form. The password is then set through the API.
        wallet.findViewById(R.id.btn_withdrawals).performClick();
        waitToast("请先设置支付密码");
        open(MyPayManageActivity.class);
        server("account/updateApplyPwd", "newPwd", "135790");

        wallet.findViewById(R.id.btn_withdrawals).performClick();
        WithdrawalsActivity form = open(WithdrawalsActivity.class);
        // The form shows the 88.00 available.
        assertTrue(shown(form).contains("88.00"));
        withdraw(form, "50", "135790");
        open(WithdrawalsSuccessActivity.class);
        // Reopening the wallet shows 88.00-50=38.00 left.
        assertTrue(shown(wallet("13800007017")).contains("￥38.00\n可提现金额 38.00 元"));
    }

    @Test
    public void anAmountOverTheBalanceAndAWrongPayPasswordAreRefused() {
        earn("13800007018", "13800007068", "钱包九");
        server("account/updateApplyPwd", "newPwd", "135790");
        MyWalletActivity wallet = wallet("13800007018");
        wallet.findViewById(R.id.btn_withdrawals).performClick();
        WithdrawalsActivity form = open(WithdrawalsActivity.class);

        // 88.01 is one hundredth over the 88.00 balance, so the form refuses it with a toast
        // before any password popup.
        withdraw(form, "88.01", null);
        assertEquals("输入数额不能大于可提现金额", ShadowToast.getTextOfLatestToast());
        withdraw(form, "10", "135791");
        waitToast("支付密码错误");
        // After both refusals the server balance is still 8800, that is 88.00.
        assertEquals(8800, JsonParser.parseString(server("account/wallet")).getAsJsonObject().get("balance").getAsInt());
    }

    @Test
    public void aZeroBalanceIsRefused() {
        // This member has earned nothing, so the wallet opens with a zero balance and withdrawing
        // starts no screen.
        MyWalletActivity wallet = wallet("13800007019");
        wallet.findViewById(R.id.btn_withdrawals).performClick();
        assertEquals("可提现余额为0", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
    }
}
