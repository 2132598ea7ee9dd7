/*
 * Drives the app's sign-in flows end to end under Robolectric against the StubServer that AppHost
 * provides. Each test starts LoginActivity through start or firstRun and picks an option from the
 * latest popup window with choose. It then follows each screen the app launches: started takes the
 * Intent from AppHost.nextStarted, and open builds it. open records every controller in the opened
 * list, which closeApp drains after ScreensOpenTest.settle. AppHost.idle is used for timed delays
 * such as the splash and the guide, and AppHost.until for conditions that depend on HTTP answers.
 * Sign-in state is read back from the Preferences held by ActivityNavigator.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.LoginActivity;
import com.belriria.toplay.activity.LoginPhoneActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MySetActivity;
import com.belriria.toplay.activity.MyWalletActivity;
import com.belriria.toplay.activity.ThirdLoginPhoneActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.server.StubServer;
import com.belriria.utils.activity.ActivityStack;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.navigation.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Signing in, from the app's start against the server replacement: the first run, a visitor, by phone, by a
 * third-party account, automatically (and the frozen account), and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Holds every controller built by open, plus the wallet in the code-2 test, so that closeApp
     * can tear each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The shared stub from AppHost.server(), fetched again before each test; it is used to read
     * back texted codes and to freeze members.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppHost.server();
        ActivityStack.getInstance().exitApp(null); // screens left open by earlier tests in this JVM
    }

    /** Closes every screen the test opened (as leaving the app does), once their answers have landed. */
    @After
    public void closeApp() {
        ScreensOpenTest.settle();
        for (ActivityController<?> c : opened) {
            // Pause, stop, then destroy follows the lifecycle order after setup() has left each
            // screen resumed.
            c.pause().stop().destroy();
        }
        // Clearing matters because some tests call closeApp mid-test to mimic leaving the app, and
        // the @After call must not destroy those controllers a second time.
        opened.clear();
    }

    @Test
    public void firstRunShowsTheGuideThenTheChoicesWhoseAgreementLinkOpensItsPage() throws Exception {
        LoginActivity login = start();
        assertEquals(View.VISIBLE, login.findViewById(R.id.welcome_layout).getVisibility());
        // On the first run the guide pager has three pages; guide_enter dismisses it, and after
        // the 1000 ms idle the sign-in choices are the latest popup.
        assertEquals(3, ((ViewPager) login.findViewById(R.id.pager)).getAdapter().getCount());
        login.findViewById(R.id.guide_enter).performClick();
        AppHost.idle(1000);
        assertTrue(choices().isShowing());

        choose(R.id.tv_agreement);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The terms dialog puts its address into a WebView, and the assertion is made on what
        // AppHost.page returns for that address rather than on the address itself.
        String url = shadowOf((WebView) dialog.findViewById(R.id.webview_terms)).getLastLoadedUrl();
        assertTrue(AppHost.page(url).contains("我要玩用户服务协议"));
    }

    @Test
    public void aVisitorLooksAroundSignedOutAndIsAskedToSignInForTheDrawer() {
        firstRun();
        choose(R.id.look_around);
        MainActivity main = open(started(MainActivity.class));
        // Signed out, the drawer is hidden, and tapping the left icon gives the toast below
        // instead of opening it.
        assertEquals(View.GONE, main.findViewById(R.id.left_drawer).getVisibility());

        main.findViewById(R.id.iv_left).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The same tap also queues a LoginActivity start, which started waits for and checks.
        started(LoginActivity.class);
    }

    @Test
    public void signingInByPhoneWithTheTextedCodeOpensTheMainScreenWithTheNickname() {
        // phone.substring(7) keeps the last four digits, "1001", so the expected nickname is
        // "玩家1001".
        String phone = "13800001001";
        LoginActivity login = firstRun();
        choose(R.id.iv_phone);
        LoginPhoneActivity screen = open(started(LoginPhoneActivity.class));
        type(screen, R.id.et_phone, phone);
        TextView getCode = screen.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // The label ends in 秒 only once the code request has gone through and the countdown runs;
        // during it the button is disabled.
        AppHost.until(() -> getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isEnabled());
        // smsCode reads back the code the stub texted to this number.
        type(screen, R.id.et_code, server.smsCode(phone));
        screen.findViewById(R.id.login).performClick();
        // The isLogin flag is polled rather than idled for, since it becomes true only after the
        // server answers the login.
        AppHost.until(() -> prefs().getBoolean("isLogin", false));

        MainActivity main = open(started(MainActivity.class));
        assertEquals("玩家" + phone.substring(7), ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // Both the launcher and the phone screen must finish once the main screen is up.
        assertTrue(login.isFinishing() && screen.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefused() {
        String phone = "13800001002";
        // Opening the phone screen directly skips the splash and the choices, which this test does
        // not need.
        LoginPhoneActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity.class));
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.tv_get_code).performClick();
        AppHost.until(() -> server.smsCode(phone) != null);
        // Picks whichever of two fixed codes differs from the real one, so the entry is wrong
        // whatever was texted: if the stub sent 000000, 111111 is typed.
        type(screen, R.id.et_code, server.smsCode(phone).equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.login).performClick();
        AppHost.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("isLogin", false));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyOrMalformedPhoneNumberIsRefusedBeforeAnyCodeIsSent() {
        LoginPhoneActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity.class));
        screen.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of the eleven-digit numbers used elsewhere, so both the code
        // request and the login give the format toast.
        type(screen, R.id.et_phone, "1380000100");
        screen.findViewById(R.id.tv_get_code).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_code, "123456");
        screen.findViewById(R.id.login).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // A null code proves the malformed number never reached the server.
        assertNull(server.smsCode("1380000100"));
    }

    @Test
    public void aNewWeChatAccountBindsAPhoneByCodeThenOpensTheMainScreen() {
        String phone = "13800001003";
        firstRun();
        choose(R.id.iv_weixin);
        Intent bind = started(ThirdLoginPhoneActivity.class);
        // The bind screen receives the third-party openid as an extra; the phone typed there is
        // what ends up stored as login_mobileNo.
        assertEquals("weixin-user", bind.getStringExtra("openid"));
        Activity screen = open(bind);
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.tv_get_code).performClick();
        AppHost.until(() -> server.smsCode(phone) != null);
        type(screen, R.id.et_code, server.smsCode(phone));
        screen.findViewById(R.id.login).performClick();
        AppHost.until(() -> prefs().getBoolean("isLogin", false));

        MainActivity main = open(started(MainActivity.class));
        assertEquals(phone, prefs().getString("login_mobileNo", null));
        // The nickname comes from the WeChat account, not the "玩家" plus last-digits form used for
        // phone sign-in.
        assertEquals("weixin user", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aNewWeiboAccountFromTheChoicesOrThePhoneScreenGoesOnToBindAPhone() {
        firstRun();
        choose(R.id.iv_blog);
        Intent bind = started(ThirdLoginPhoneActivity.class);
        assertEquals("sina-user", bind.getStringExtra("openid"));
        // thirdType tells the bind screen which provider the openid belongs to.
        assertEquals("WEIBO", bind.getStringExtra("thirdType"));

        // The phone screen has its own Weibo button, which must lead to the same bind screen with
        // the same openid.
        LoginPhoneActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), LoginPhoneActivity.class));
        screen.findViewById(R.id.iv_blog).performClick();
        assertEquals("sina-user", started(ThirdLoginPhoneActivity.class).getStringExtra("openid"));
    }

    @Test
    public void aSecondStartSignsTheRememberedPhoneInAndALaterCode2SignsInAgain() {
        String phone = "13800001004";
        firstRun();
        AppHost.signIn(phone);
        // Closing every screen mimics leaving the app, while the remembered phone stays in the
        // preferences for the next start.
        closeApp();
        AppHost.nextStarted(); // the MainActivity of the first sign-in

        start();
        open(started(MainActivity.class));
        // choices() is null when no popup was ever shown, hence the null check before isShowing.
        assertFalse(choices() != null && choices().isShowing());
        assertEquals(phone, UserManager.getInstance().getUser().getMobileNo());

        // The backend forgets its sessions (a fresh one): the wallet's call answers code 2, autoLogin signs
        // the remembered phone in again, and the wallet loads with the new token when shown again.
        String oldToken = UserManager.getInstance().getUser().getToken();
        StubServer fresh = StubServer.start(0);
        System.setProperty("toplay.server", "http://127.0.0.1:" + fresh.getPort());
        try {
            ActivityController<MyWalletActivity> wallet = Robolectric.buildActivity(MyWalletActivity.class).setup();
            opened.add(wallet);
            // A changed token shows the automatic sign-in has completed against the fresh server.
            AppHost.until(() -> !UserManager.getInstance().getUser().getToken().equals(oldToken));
            assertEquals(phone, UserManager.getInstance().getUser().getMobileNo());
            // Pausing and resuming shows the wallet again, so it loads once more, now with the new
            // token.
            wallet.pause().resume();
            TextView balance = wallet.get().findViewById(R.id.tv_wallet);
            // A balance starting with ￥ means the reload was answered.
            AppHost.until(() -> balance.getText().toString().startsWith("￥"));
        } finally {
            // fresh is stopped and AppHost.server() called again, as setUp does, even when an
            // assertion above fails.
            fresh.stop();
            AppHost.server();
        }
    }

    @Test
    public void aFrozenMemberSeesTheFrozenAccountDialogOnTheNextStart() {
        String phone = "13800001005";
        firstRun();
        AppHost.signIn(phone);
        closeApp();
        AppHost.nextStarted();
        // Freezing happens after the sign-in, so only the next start's automatic sign-in meets the
        // frozen account.
        server.freezeMember(phone);

        start();
        // String.valueOf turns a missing message into "null", so contains can be polled before the
        // dialog appears.
        AppHost.until(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("账户被冻结"));
        AppHost.idle(1000);
        assertTrue(choices().isShowing());
        assertFalse(prefs().getBoolean("isLogin", false));
        assertNull(prefs().getString("login_mobileNo", null));
        // After the frozen-account dialog the choices show, the phone is forgotten, and no screen
        // is started.
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void signingOutInSettingsForgetsThePhoneAndTheNextStartShowsTheChoices() {
        firstRun();
        AppHost.signIn("13800001006");
        MainActivity main = open(started(MainActivity.class));
        // menu_item7 opens settings, ll_4 asks to sign out, and ly_ok confirms it.
        main.findViewById(R.id.menu_item7).performClick();
        Activity settings = open(started(MySetActivity.class));
        settings.findViewById(R.id.ll_4).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ly_ok).performClick();

        assertFalse(prefs().getBoolean("isLogin", false));
        assertNull(prefs().getString("login_mobileNo", null));
        assertEquals("", UserManager.getInstance().getUser().getToken2());
        started(LoginActivity.class);
        // Signing out finishes both the main screen and the settings screen and starts
        // LoginActivity.
        assertTrue(main.isFinishing() && settings.isFinishing());

        closeApp();
        start();
        // After sign-out a fresh start signs nobody in: the choices appear and nothing further is
        // launched.
        AppHost.idle(1000);
        assertTrue(choices().isShowing());
        assertNull(AppHost.nextStarted());
    }

    /** Starts the launcher and runs its splash countdown. */
    private LoginActivity start() {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The 1500 ms idle lets the splash countdown run out before the caller inspects the
        // screen.
        AppHost.idle(1500);
        return login;
    }

    /** The first run: splash, the guide, "enter"; the sign-in choices are showing. */
    private LoginActivity firstRun() {
        LoginActivity login = start();
        login.findViewById(R.id.guide_enter).performClick();
        AppHost.idle(1000);
        return login;
    }

    private static PopupWindow choices() {
        // The latest popup window recorded for the application; it is null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void choose(int id) {
        choices().getContentView().findViewById(id).performClick();
    }

    /** The next screen the app started (waiting for HTTP answers), which must be of the given class. */
    private static Intent started(Class<? extends Activity> type) {
        // A one-element array lets the lambda store the Intent it polls for, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        AppHost.until(() -> (next[0] = AppHost.nextStarted()) != null);
        // Fails the test if the first screen started is of another class, even when the expected
        // one would follow.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the Intent's component, so the unchecked cast holds only when
            // the caller's T matches that screen.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the screen through create, start and resume, so it is ready for clicks
            // on return.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static Preferences prefs() {
        // The same Preferences the app uses, so isLogin and login_mobileNo reflect what the
        // sign-in code wrote.
        return ActivityNavigator.getInstance().getPreferences();
    }
}
