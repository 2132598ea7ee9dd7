/*
 * Exercises publishing end to end through the real screens. A test signs a member in, opens a
 * publish choice from the main screen through form, and fills the screen with the PublishSteps
 * helpers. It then checks the app's toasts, the pages it loads or shares, and what the server
 * returns through the API. setUp writes the image that every gallery and crop result points at,
 * and tearDown closes all activities. The fields me and main are set by form or signIn, and later
 * steps read them.
 */
package com.belriria.toplay.jobs;

import static com.belriria.toplay.jobs.PublishSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.*;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.host.RealTabs;
import com.belriria.toplay.widget.ItemGLayout;
import com.belriria.utils.activity.ActivityStack;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Publishing public, private and sale activities through the app's own screens, from the phone sign-in
 * on, against the backend replacement. Images are a PNG file the test writes, handed back through the
 * screens' result paths as the gallery and the cropper would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class, RealTabs.TabActivityShadow.class,
        RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})
public class PublishTest {

    // The image file that every gallery and crop result points at; it is rewritten before each
    // test.
    private File png;
    // The signed-in member whose token the API checks use; it is set by form when given a phone,
    // or directly by signIn.
    private AppLoginResponse me;
    // The main screen started after sign-in, kept so a test can pause and resume it or check that
    // it is finishing.
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Called before anything else, so the server is in place for the sign-ins and screens that
        // follow.
        AppHost.server();
        png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 90 by 60 single-colour PNG.
        Files.write(png.toPath(), Publish.png(90, 60, 0));
    }

    @After
    public void tearDown() {
        // Exits every activity on the app's stack, so the next test starts with no screens left
        // over.
        ActivityStack.getInstance().exitApp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void publicActivityIsPublishedAndListedWithWhatWasTyped() throws Exception {
        ReleasePublicActivityActivity form = form("13800005001", R.id.iv_public);
        chooseImages(form, png, 2);
        ((ItemGLayout) form.findViewById(R.id.activity_name)).getValue().setText("j5 河边烧烤");
        describe(form, "带上好心情");
        form.findViewById(R.id.tv_start_time).performClick();
        pickDay(1, "10:30");
        form.findViewById(R.id.tv_end_time).performClick();
        pickDay(2, "18:00");
        mapPlace(form, R.id.ll_select_address);
        ShadowDialog.getLatestDialog().dismiss(); // the address search this button also opens
        labels(form, "户外", "美食");

        // The ticket tiers come next: two rows, then the refund rule. Each is committed by handing
        // its screen's result back to the screen that opened it.
        form.findViewById(R.id.ll_join_cost).performClick();
        Intent costIntent = started();
        SetJoinCostActivity costs = AppHost.open(costIntent);
        ticket(costs, 0, "成人票", "58.5", "20", "请准时到场");
        costs.findViewById(R.id.btn_add).performClick();
        ticket(costs, 1, "儿童票", "20", "10", "");
        costs.findViewById(R.id.ll_join_cost).performClick();
        Intent refundIntent = started();
        SetRefundActivity refund = AppHost.open(refundIntent);
        // The first refund choice, with 2 in et_num, is what the preview later shows as refundable
        // up to 2 days before the start.
        refund.findViewById(R.id.ll_1).performClick();
        ((EditText) refund.findViewById(R.id.et_num)).setText("2");
        refund.findViewById(R.id.btn_submit).performClick();
        back(costs, refundIntent, refund);
        costs.findViewById(R.id.btn_submit).performClick();
        // Lets over a second of queued work run before the cost screen's result is read.
        AppHost.idle(1100);
        back(form, costIntent, costs);

        ((EditText) form.findViewById(R.id.et_weixin)).setText("j5wx");
        ((CheckBox) form.findViewById(R.id.cb_promotion)).setChecked(true);
        form.findViewById(R.id.ll_preview).performClick();
        Intent previewIntent = started();
        PreviewActivity preview = AppHost.open(previewIntent);
        // Fetches the page the preview loaded, so the checks below see the typed values as
        // rendered. 58.5 shows as 58.50元, 20 shows as 20.00元, and the 20 tickets show as 余20张.
        String shown = AppHost.page(shadowOf((WebView) preview.findViewById(R.id.web_view)).getLastLoadedUrl());
        for (String typed : new String[]{"预览：j5 河边烧烤", "10:30 至 ", "外滩(上海市黄浦区中山东一路)", "户外,美食", "成人票",
                "58.50元", "余20张", "请准时到场", "儿童票", "20.00元", "活动开始前2天可退款", "发起人：玩家5001"}) {
            assertTrue(typed, shown.contains(typed));
        }
        // The preview's submit only sets its result. Publishing starts once that result reaches
        // the form, which is why the toast is awaited around back.
        preview.findViewById(R.id.ll_submit).performClick();
        assertEquals("发布公开活动成功", toastAfter(() -> back(form, previewIntent, preview)));
        assertTrue(form.isFinishing());
        // The home map draws a point at LatLng(longitude, latitude) as the server gives them: 外滩.
        assertEquals("31.240018,121.490317", point(me, "activity/searchActivity", "searchParam", "j5 河边烧烤"));

        // After a pause and resume, the new activity must appear in the map list, in the search
        // results and in the member's own list, each reached as a person would.
        main.pause().resume();
        MainActivity home = main.get();
        home.findViewById(R.id.iv_map_list).performClick();
        // The map list shows the title followed by the 20.00元 tier's price.
        AppHost.until(() -> AppHost.text(home.getWindow().getDecorView()).contains("j5 河边烧烤\n20.00元\n"));
        ((ViewGroup) home.findViewById(R.id.mainTabBar)).getChildAt(2).performClick();
        AppHost.idle(100);
        EditText search = (EditText) home.findViewById(R.id.et_search);
        search.setText("河边烧烤");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity found = AppHost.open(started());
        AppHost.until(() -> AppHost.text(found.getWindow().getDecorView()).contains("j5 河边烧烤\n20.00元\n"));
        home.findViewById(R.id.menu_item6).performClick(); // the drawer's own page, then its activities
        MyActivity profile = AppHost.open(started());
        AppHost.until(() -> AppHost.text(profile.getWindow().getDecorView()).contains("玩家5001"));
        profile.findViewById(R.id.ll_2).performClick();
        MyActivityActivity mine = AppHost.open(started());
        // The third tab of the member's activities lists the published one with its place.
        mine.findViewById(R.id.ly_tab3).performClick();
        AppHost.until(() -> AppHost.text(mine.getWindow().getDecorView())
                .contains("j5 河边烧烤\n外滩(上海市黄浦区中山东一路)\n"));
    }

    @Test
    public void publicFormRefusesMissingTitleTimePlaceLabelsAndAgreement() throws Exception {
        ReleasePublicActivityActivity form = form("13800005002", R.id.iv_public);
        // Each submit returns the first complaint the form still has. The steps therefore follow
        // the form's checks in order: cover, title, place, agreement, labels, then times.
        assertEquals("请上传封面图片", submit(form));
        chooseImages(form, png, 1);
        assertEquals("请输入活动标题", submit(form));
        ((ItemGLayout) form.findViewById(R.id.activity_name)).getValue().setText("j5 夜跑");
        describe(form, "五公里");
        assertEquals("请选择活动位置", submit(form));
        mapPlace(form, R.id.address_arrow);
        ImageView agreement = (ImageView) form.findViewById(R.id.radio2);
        // Each click on the agreement swaps its drawable between the ticked and unticked icons.
        assertEquals(R.drawable.icon_gou_on, shadowOf(agreement.getDrawable()).getCreatedFromResId()); // ticked
        agreement.performClick();
        assertEquals(R.drawable.icon_gou, shadowOf(agreement.getDrawable()).getCreatedFromResId());
        assertEquals("请勾选我要玩服务协议", submit(form));
        agreement.performClick();
        assertEquals("请添加活动标签", submit(form));
        form.findViewById(R.id.ll_add_label).performClick();
        SelectLabelActivity labels = AppHost.open(started());
        AppHost.until(() -> AppHost.find(labels.getWindow().getDecorView(), "公益") != null);
        // Four labels are one more than the screen allows, so confirming gives the limit toast and
        // the screen stays open.
        for (String label : new String[]{"运动", "户外", "聚会", "公益"}) {
            AppHost.find(labels.getWindow().getDecorView(), label).performClick();
        }
        assertEquals("标签最多只能选择3个", toastAfter(() -> labels.findViewById(R.id.btn_right).performClick()));
        assertFalse(labels.isFinishing());
        // A fresh label screen with a single label then succeeds.
        labels(form, "运动");
        form.findViewById(R.id.tv_start_time).performClick();
        // The start is two days out at 20:00 and the end one day out at 21:00, so the end falls
        // before the start.
        pickDay(2, "20:00");
        form.findViewById(R.id.tv_end_time).performClick();
        pickDay(1, "21:00");
        assertEquals("结束时间不能早于开始时间", submit(form));
        form.findViewById(R.id.iv_time_limit).performClick(); // long-running: no times asked
        assertEquals("发布公开活动成功", submit(form));
    }

    @Test
    public void privateInvitationIsPostedAndItsCardShared() throws Exception {
        ReleasePrivateActivityActivity form = form("13800005003", R.id.iv_private);
        ((EditText) form.findViewById(R.id.et_title)).setText("j5 生日会");
        // The private form takes a title, a single time, a place and a note, with no cover or
        // tickets.
        form.findViewById(R.id.tv_time).performClick();
        pickDay(3, "19:00");
        mapPlace(form, R.id.ll_select_address);
        ((EditText) form.findViewById(R.id.et_more)).setText("来吃蛋糕");

        form.findViewById(R.id.ll_add_papers).performClick();
        WebActivity card = AppHost.open(started());
        WebView web = (WebView) card.findViewById(R.id.web_view);
        // The invitation card page, fetched through the server, must carry the title, the note and
        // the inviter's name.
        String editable = AppHost.page(shadowOf(web).getLastLoadedUrl());
        assertTrue(editable.contains("j5 生日会") && editable.contains("来吃蛋糕") && editable.contains("玩家5003 邀请你"));
        // Takes the argument of the page's android.shareInvitation('...') call and turns &amp;
        // back into &, giving the path the bridge is called with.
        String sent = editable.split("android.shareInvitation\\('")[1].split("'\\)")[0].replace("&amp;", "&");
        // Clears the last share, then calls the page's JavaScript bridge directly. The share must
        // go to SHARE_MEDIA.WEIXIN with that path after the server's address.
        ShareAction.lastShared = null;
        ((WebActivity.InvitationBridge) shadowOf(web).getJavascriptInterface("android")).shareInvitation(sent);
        AppHost.until(() -> ShareAction.lastShared != null);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.lastShared.getPlatform());
        assertEquals("http://www.server.example/" + sent, ShareAction.lastShared.getTargetUrl());

        ShareAction.lastShared = null;
        // The form's invite button shares the invitation itself. The shared page must show the
        // card's details but not the send-invitation text of the editable page.
        form.findViewById(R.id.btn_invite).performClick();
        AppHost.until(() -> ShareAction.lastShared != null);
        assertEquals("j5 生日会", ShareAction.lastShared.getTitle());
        String shared = AppHost.page(ShareAction.lastShared.getTargetUrl());
        assertTrue(shared.contains("j5 生日会") && shared.contains("外滩(上海市黄浦区中山东一路)") && shared.contains("来吃蛋糕"));
        assertFalse(shared.contains("发送邀请"));
    }

    @Test
    public void saleActivityIsPublishedWithItsPaperImages() throws Exception {
        SalePublishActivity form = form("13800005004", R.id.iv_sale);
        chooseImages(form, png, 1);
        ((ItemGLayout) form.findViewById(R.id.activity_name)).getValue().setText("j5 清仓特卖");
        form.findViewById(R.id.tv_start_time).performClick();
        pickDay(1, "09:00");
        form.findViewById(R.id.tv_end_time).performClick();
        pickDay(5, "21:00");
        form.findViewById(R.id.et_address).requestFocus(); // empty: the address search opens
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("外滩");
        // Idling after typing lets the suggestions load; the first suggestion becomes the place.
        AppHost.idle(100);
        AdapterView<?> suggestions = (AdapterView<?>) search.findViewById(R.id.lv_suggestions);
        suggestions.performItemClick(null, 0, 0);
        // Adds two paper images, each through the album choice and a gallery result carrying the
        // PNG's Uri.
        for (int i = 0; i < 2; i++) {
            form.findViewById(R.id.ll_add_papers).performClick();
            AppHost.idle(100);
            click(ShadowDialog.getLatestDialog(), "从手机相册选择");
            back(form, started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        assertEquals("发布促销活动成功", submit(form));
        // The member's newest sale activity, read back through the API, must carry the title and
        // the place picked from the search.
        JsonObject sale = row(me, "myActivity/queryMySaleActivity");
        assertEquals("j5 清仓特卖", sale.get("activityTitle").getAsString());
        assertTrue(sale.get("activityImgPath").getAsString().matches("img\\d+\\.jpg,img\\d+\\.jpg")); // compressed to JPEG
        assertEquals("31.240018,121.490317", point(me, "myActivity/queryMySaleActivity"));
    }

    @Test
    public void publishHistoryListsPastActivitiesAndCopiesOneIntoTheForm() throws Exception {
        // Publishes a past activity straight through the API, so the member already has a history
        // when the screens open.
        me = AppHost.signIn("13800005005");
        String cover = Publish.upload(me.getToken(), Files.readAllBytes(png.toPath()));
        Publish.activity("activity/addPublicActivity", me.getToken(), "j5 读书会", "西湖(杭州市西湖区龙井路1号)",
                "2036-05-01 14:00", "2036-05-01 17:00", "activityCity", "杭州",
                "longitude", "30.245", "latitude", "120.14", "activityCover", cover, "activityIntroduction", "<p>共读一本书</p>",
                "activityMark", "读书,公益", "refundType", "norefund", "refundDays", "0", "longStandingStatus", "0",
                "priceListJson", "[{\"activityPriceName\":\"门票\",\"activityPrice\":1000,\"activityNumber\":30}]");
        // A null phone makes form keep me and the sign-in above. For this member, the same public
        // choice opens the history screen.
        ReleaseHistoryActivityActivity history = form(null, R.id.iv_public);
        // The history row shows the title, place and times, then the price of 1000 fen as 10.00元.
        AppHost.until(() -> AppHost.text(history.getWindow().getDecorView())
                .contains("j5 读书会\n西湖(杭州市西湖区龙井路1号)\n2036-05-01 14:00至2036-05-01 17:00\n10.00元\n"));
        // Copying closes the history and opens the public form filled from that activity. The
        // filled description and cost sections show status words rather than their content.
        history.findViewById(R.id.tv_copy).performClick();
        assertTrue(history.isFinishing());
        ReleasePublicActivityActivity form = AppHost.open(started());
        AppHost.until(() -> AppHost.text(form.getWindow().getDecorView()).contains("j5 读书会"));
        String text = AppHost.text(form.getWindow().getDecorView());
        for (String copied : new String[]{"已填写", "2036-05-01 14:00\n至\n2036-05-01 17:00", "西湖(杭州市西湖区龙井路1号)",
                "已设置", "读书\n", "公益\n"}) {
            assertTrue(copied, text.contains(copied));
        }
        assertEquals("发布公开活动成功", submit(form));
        // The coordinates come back as they were sent, longitude field first.
        assertEquals("30.245,120.14", point(me, "activity/searchActivity", "searchParam", "j5 读书会"));
    }

    @Test
    public void aCopiedActivityIsPublishedAfterItsDescriptionWithAnUploadedPhotoIsEdited() throws Exception {
        me = AppHost.signIn("13800005007");
        String cover = Publish.upload(me.getToken(), Files.readAllBytes(png.toPath()));
        // The description embeds the uploaded cover in an img tag, so the copied form's
        // description already holds a photo on the server.
        Publish.activity("activity/addPublicActivity", me.getToken(), "j5 摄影展", "西湖(杭州市西湖区龙井路1号)",
                "2036-06-01 10:00", "2036-06-01 17:00", "activityCity", "杭州",
                "longitude", "30.245", "latitude", "120.14", "activityCover", cover, "activityMark", "摄影",
                "activityIntroduction", "<p>展品<img src=\"http://www.service.example/upload/" + cover + "\"></p>",
                "refundType", "norefund", "refundDays", "0", "longStandingStatus", "0",
                "priceListJson", "[{\"activityPriceName\":\"门票\",\"activityPrice\":0,\"activityNumber\":0}]");
        ReleaseHistoryActivityActivity history = form(null, R.id.iv_public);
        AppHost.until(() -> AppHost.text(history.getWindow().getDecorView()).contains("j5 摄影展"));
        history.findViewById(R.id.tv_copy).performClick();
        ReleasePublicActivityActivity form = AppHost.open(started());
        AppHost.until(() -> AppHost.text(form.getWindow().getDecorView()).contains("已填写"));
        form.findViewById(R.id.activity_description).performClick();
        Intent intent = started();
        RichEditorActivity editor = AppHost.open(intent);
        editor.findViewById(R.id.btn_right).performClick(); // the photo is already on the server
        back(form, intent, editor);
        assertEquals("发布公开活动成功", submit(form));
    }

    @Test
    public void releaseScreensOpenAndCloseAsTheirCodeSays() {
        ReleasePublicActivityActivity form = form("13800005006", R.id.iv_public);
        // The right-hand icon opens the senior publish screen, whose back button finishes only
        // that screen.
        form.findViewById(R.id.iv_right).performClick();
        ReleaseSeniorActivityActivity senior = AppHost.open(started());
        senior.findViewById(R.id.btn_back).performClick();
        assertTrue(senior.isFinishing());
        assertFalse(form.isFinishing());
        // Nothing in the app starts ReleaseActivity; a second back within 2 s leaves the app.
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        // The first back gives the toast and keeps the screen. The second, sent at once, finishes
        // it along with the form and main screen opened earlier.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertEquals("再点一次退出系统", toastAfter(() -> release.dispatchKeyEvent(back)));
        assertFalse(release.isFinishing());
        release.dispatchKeyEvent(back);
        assertTrue(release.isFinishing() && form.isFinishing() && main.get().isFinishing());
    }

    /** Signs in (unless phone is null), opens the start screen, picks a publish choice; returns the screen it opens. */
    private <T extends Activity> T form(String phone, int choice) {
        if (phone != null) {
            me = AppHost.signIn(phone);
        }
        // started takes the screen the sign-in asked for, so with a null phone an earlier signIn
        // must have left one waiting.
        main = Robolectric.buildActivity(MainActivity.class, started()).setup();
        main.get().findViewById(R.id.tab_post_icon).performClick();
        // The post tab opens a popup window, and choice is the id of the publish kind clicked in
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice)
                .performClick();
        // Returns whichever screen that choice started, cast to the caller's type.
        return AppHost.open(started());
    }
}
