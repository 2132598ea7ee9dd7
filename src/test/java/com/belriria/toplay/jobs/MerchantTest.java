/*
 * Exercises becoming and being a merchant with Robolectric and StubServer. It covers the validated
 * application form with four chosen images, the merchant centre's entries in the waiting, approved
 * and refused states, profile edits to the introduction and logo, and staff added with an SMS code
 * and then deleted. Setup can skip the screens: applied() files an application through the API,
 * and the server's approve or refuse call decides it. Screens are built from intents read through
 * the local started(), answers are awaited with answered() and toast(), and merchant() reads back
 * what the server kept. Images take the app's own gallery-then-crop result path, with bitmaps
 * encoded and decoded under native graphics.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.AuthenticationBusinessActivity;
import com.belriria.toplay.activity.AuthenticationBusinessInfoActivity;
import com.belriria.toplay.activity.AuthenticationBusinessInfoEditActivity;
import com.belriria.toplay.activity.BusinessAddStaffActivity;
import com.belriria.toplay.activity.BusinessAuthenticationActivity;
import com.belriria.toplay.activity.BusinessAuthenticationAuditingActivity;
import com.belriria.toplay.activity.BusinessAuthenticationSuccessActivity;
import com.belriria.toplay.activity.BusinessStaffManageActivity;
import com.belriria.toplay.activity.IncomeDetailActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MyActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.host.AppHost;
import com.belriria.utils.actionsheet.ActionSheet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/**
 * Becoming a merchant (application, review states), the merchant profile, staff. The review is
 * decided by the test through StubServer.approveMerchant/refuseMerchant, as the backend's staff would.
 * Images are real PNGs (native graphics) the test writes and hands back as the gallery and crop screens would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantTest {

    /** A 1x1 PNG, as the app sends images. */
    private static final byte[] PNG = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** The merchant the server holds for the member (merchant/getMerchant). */
    private static JsonObject merchant(String token) {
        // The answer's data field is itself a JSON string, so it is parsed a second time.
        return JsonParser.parseString(AppHost.call("merchant/getMerchant", "token", token).get("data").getAsString())
                .getAsJsonObject();
    }

    /** An application sent through the server's API (the application screen has its own test). */
    private static void applied(String token, String phone) {
        // One upload is reused for the logo, the licence and both card sides.
        String img = Publish.upload(token, PNG);
        JsonObject answer = AppHost.call("merchant/uploadMerchant", "token", token, "merchantName", "J3乐玩工作室",
                "introduction", "周末户外活动", "companyLogo", img, "name", "王小明", "mobileNo", phone,
                "businessLicense", img, "icardZheng", img, "icardFan", img);
        // Code 1 means accepted; the whole answer becomes the failure message.
        assertEquals(answer.toString(), 1, answer.get("code").getAsInt());
    }

    /** The next started intent for the screen, skipping others the app started meanwhile. */
    private static Intent started(Class<?> screen) {
        // Drains started intents in order. Intents for other screens are dropped and cannot be
        // found by a later call.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        // The queue ran out (null) without a match.
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** Waits until the screen's loading dialog is gone (its answer was handled). */
    private static void answered() {
        // Either no dialog was ever shown or the latest one is dismissed; both count as handled.
        AppHost.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void toast(String text) {
        // Polls, because the toast follows a server answer.
        AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** After sign-in, from the drawer's merchant entry: the merchant centre with the server's state loaded. */
    private static ActivityController<AuthenticationBusinessActivity> centre() {
        // Main is built from the sign-in's intent, and its drawer entry menu_item12 starts the
        // merchant centre.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        main.findViewById(R.id.menu_item12).performClick();
        ActivityController<AuthenticationBusinessActivity> centre = Robolectric.buildActivity(
                AuthenticationBusinessActivity.class, started(AuthenticationBusinessActivity.class)).setup();
        // The centre loads the merchant state behind a loading dialog.
        answered();
        return centre;
    }

    /** Chooses an image for a row as a person would: the sheet's gallery entry, the picked file, the crop. */
    private static Bitmap choose(FragmentActivity screen, int row, String file) throws Exception {
        // A 40x40 bitmap coloured from the row id, so separate rows write separately coloured
        // files.
        Bitmap written = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        written.eraseColor(Color.rgb(row % 256, 120, 60));
        File png = new File(screen.getFilesDir(), file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            written.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row click shows the ActionSheet fragment tagged "actionSheet", whose buttons are
        // found by label.
        screen.findViewById(row).performClick();
        AppHost.idle(100);
        Dialog sheet = ((ActionSheet) screen.getSupportFragmentManager().findFragmentByTag("actionSheet")).getDialog();
        button(sheet.getWindow().getDecorView(), "照片库").performClick();
        AppHost.idle(100);
        // The gallery pick is started for a result and answered with the written file's URI.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The app then starts a crop for a result. The file its data points at is decoded and
        // returned as the data extra, as a crop result.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        Bitmap cropped = BitmapFactory.decodeFile(crop.getData().getPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The exact instance is returned because shows() compares by identity.
        return cropped;
    }

    private static Button button(View root, String text) {
        // Depth-first search; returns the first Button with that text, or null when none matches.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void shows(ImageView view, Bitmap bitmap) {
        // Identity, not equality: the view must show the very bitmap the crop returned.
        AppHost.until(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Before any application, the centre's first entry only toasts. Submit checks fields in order:
     * name, logo, phone format (a seven-digit number is refused), licence. Once the licence and
     * both card sides are chosen, the form goes through and the server holds the application as
     * apply_wait.
     */
    @Test
    public void anApplicationWithItsImagesWaitsForReviewAndIncompleteFormsAreRefused() throws Exception {
        AppHost.signIn("13800003010");
        ActivityController<AuthenticationBusinessActivity> centre = centre();
        centre.get().findViewById(R.id.ll_1).performClick();
        assertEquals("请先申请商家认证", ShadowToast.getTextOfLatestToast());
        // The centre is paused while the form is in front and resumed later so it reloads its
        // state.
        centre.pause();
        BusinessAuthenticationActivity form = AppHost.open(started(BusinessAuthenticationActivity.class));

        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_bussiness_name, "J3乐玩工作室");
        type(form, R.id.et_introduction, "周末户外活动");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传商家LOGO", ShadowToast.getTextOfLatestToast());
        shows((ImageView) form.findViewById(R.id.iv1), choose(form, R.id.rl1, "logo.png"));
        type(form, R.id.et_name, "王小明");
        type(form, R.id.et_phone, "1380000");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("联系人手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone, "13800003011");
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        shows((ImageView) form.findViewById(R.id.iv2), choose(form, R.id.rl2, "licence.png"));
        shows((ImageView) form.findViewById(R.id.iv3), choose(form, R.id.rl3, "front.png"));
        shows((ImageView) form.findViewById(R.id.iv4), choose(form, R.id.rl4, "back.png"));
        form.findViewById(R.id.btn_submit).performClick();
        // Submit uploads the images and the application asynchronously; the form finishes only
        // after the server accepts.
        AppHost.until(form::isFinishing);
        AppHost.open(started(BusinessAuthenticationAuditingActivity.class));

        centre.resume();
        answered();
        // With an application waiting, ll_4 leads to the auditing screen.
        centre.get().findViewById(R.id.ll_4).performClick();
        started(BusinessAuthenticationAuditingActivity.class);
        // The token comes from UserManager's current user, the member this test signed in.
        JsonObject held = merchant(UserManager.getInstance().getUser().getToken());
        assertEquals("apply_wait", held.get("status").getAsString());
        assertEquals("J3乐玩工作室", held.get("merchantName").getAsString());
        assertEquals("13800003011", held.get("mobileNo").getAsString());
        // Logo and card back differ because each chosen image is uploaded separately, unlike in
        // applied().
        assertNotEquals(held.get("companyLogo"), held.get("icardFan"));
    }
    /**
     * Approved: ll_1 opens income, ll_3 staff, ll_4 the profile, and ll_2 the result "认证成功" with
     * the retry hidden. Refused: ll_3 opens the failure result instead, whose "重新认证" leads back to
     * the application form.
     */
    @Test
    public void anApprovedMerchantGetsItsFunctionsAndARefusedOneMayApplyAgain() throws Exception {
        AppLoginResponse approved = AppHost.signIn("13800003020");
        applied(approved.getToken(), "13800003020");
        AppHost.server().approveMerchant(approved.getMemberNo());
        AuthenticationBusinessActivity centre = centre().get();
        centre.findViewById(R.id.ll_1).performClick();
        started(IncomeDetailActivity.class);
        centre.findViewById(R.id.ll_3).performClick();
        started(BusinessStaffManageActivity.class);
        centre.findViewById(R.id.ll_4).performClick();
        started(AuthenticationBusinessInfoActivity.class);
        centre.findViewById(R.id.ll_2).performClick();
        BusinessAuthenticationSuccessActivity success = AppHost.open(started(BusinessAuthenticationSuccessActivity.class));
        assertEquals("认证成功", AppHost.text(success.findViewById(R.id.tv_result)).trim());
        assertEquals(View.GONE, success.findViewById(R.id.tv_again_auth).getVisibility());

        // A second member signs in, and centre() builds a fresh main from that sign-in's intent.
        AppLoginResponse refused = AppHost.signIn("13800003021");
        applied(refused.getToken(), "13800003021");
        AppHost.server().refuseMerchant(refused.getMemberNo());
        centre = centre().get();
        centre.findViewById(R.id.ll_3).performClick();
        BusinessAuthenticationSuccessActivity failed = AppHost.open(started(BusinessAuthenticationSuccessActivity.class));
        assertEquals("认证失败", AppHost.text(failed.findViewById(R.id.tv_result)).trim());
        assertEquals("重新认证", AppHost.text(failed.findViewById(R.id.tv_again_auth)).trim());
        failed.findViewById(R.id.tv_again_auth).performClick();
        started(BusinessAuthenticationActivity.class);
    }

    /**
     * The contact phone differs from the member's own, so the profile is shown to display the
     * application's number. The introduction is then edited on its own screen, and the logo is
     * replaced straight from the profile row.
     */
    @Test
    public void theProfileShowsTheApplicationAndTheServerKeepsANewIntroductionAndLogo() throws Exception {
        AppLoginResponse me = AppHost.signIn("13800003030");
        applied(me.getToken(), "13800003031");
        AppHost.server().approveMerchant(me.getMemberNo());
        String oldLogo = merchant(me.getToken()).get("companyLogo").getAsString();
        centre().get().findViewById(R.id.ll_4).performClick();
        ActivityController<AuthenticationBusinessInfoActivity> info = Robolectric.buildActivity(
                AuthenticationBusinessInfoActivity.class, started(AuthenticationBusinessInfoActivity.class)).setup();
        answered();
        String shown = AppHost.text(info.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("J3乐玩工作室") && shown.contains("周末户外活动") && shown.contains("王小明")
                && shown.contains("13800003031"));

        // The info screen is paused while the prefilled edit screen is in front.
        info.get().findViewById(R.id.ll2).performClick();
        info.pause();
        AuthenticationBusinessInfoEditActivity edit = AppHost.open(started(AuthenticationBusinessInfoEditActivity.class));
        assertEquals("周末户外活动", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        type(edit, R.id.et_name, "亲子徒步与露营");
        edit.findViewById(R.id.btn_submit).performClick();
        // The toast follows the server's save; the edit screen then finishes itself.
        toast("描述修改成功");
        assertTrue(edit.isFinishing());
        // Resuming the info screen reloads it, which shows the new introduction.
        info.resume();
        answered();
        assertEquals("亲子徒步与露营", AppHost.text(info.get().findViewById(R.id.tv_introduction)).trim());

        // Choosing an image on the profile's logo row uploads it with no separate submit.
        choose(info.get(), R.id.ll1, "newlogo.png");
        toast("商家logo修改成功");
        // The server kept both changes, and the logo reference changed.
        JsonObject held = merchant(me.getToken());
        assertEquals("亲子徒步与露营", held.get("introduction").getAsString());
        assertNotEquals(oldLogo, held.get("companyLogo").getAsString());
    }

    /**
     * The future staff member signs in first so the member exists. The merchant signs in last and
     * is the current user.
     */
    @Test
    public void staffAddedWithTheSmsCodeAreListedOpenedAndDeleted() throws Exception {
        String staffNo = AppHost.signIn("13800003041").getMemberNo();
        AppLoginResponse me = AppHost.signIn("13800003040");
        applied(me.getToken(), "13800003040");
        AppHost.server().approveMerchant(me.getMemberNo());
        centre().get().findViewById(R.id.ll_3).performClick();
        ActivityController<BusinessStaffManageActivity> staff = Robolectric.buildActivity(
                BusinessStaffManageActivity.class, started(BusinessStaffManageActivity.class)).setup();
        answered();
        View list = staff.get().findViewById(R.id.listview);
        // An empty list shows "暂无数据" in the list's parent container.
        assertTrue(AppHost.text((View) list.getParent()).contains("暂无数据"));

        staff.get().findViewById(R.id.btn_add).performClick();
        staff.pause();
        BusinessAddStaffActivity add = AppHost.open(started(BusinessAddStaffActivity.class));
        type(add, R.id.et_phone, "13800003041");
        add.findViewById(R.id.tv_get_code).performClick();
        // Waits until the server has issued a code and the get-code button is disabled.
        AppHost.until(() -> AppHost.server().smsCode("13800003041") != null
                && !add.findViewById(R.id.tv_get_code).isEnabled());
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        String code = AppHost.server().smsCode("13800003041");
        // The wrong code is any value that differs from the issued one.
        type(add, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        add.findViewById(R.id.btn_add).performClick();
        toast("验证码错误");
        // A wrong code keeps the add screen open.
        assertFalse(add.isFinishing());
        type(add, R.id.et_code, code);
        add.findViewById(R.id.btn_add).performClick();
        toast("添加员工成功");
        assertTrue(add.isFinishing());

        // Resuming the staff screen reloads the list with the new member.
        staff.resume();
        AppHost.until(() -> AppHost.text(list).contains("玩家3041"));
        // The avatar opens that staff member's profile with their member number.
        staff.get().findViewById(R.id.iv_image).performClick();
        assertEquals(staffNo, started(MyActivity.class).getSerializableExtra("memberNo"));

        // The right button, then the row's item2, then delete.
        staff.get().findViewById(R.id.btn_right).performClick();
        AppHost.idle(100);
        staff.get().findViewById(R.id.ll_item2).performClick();
        staff.get().findViewById(R.id.btn_delete).performClick();
        toast("删除员工成功");
        AppHost.until(() -> !AppHost.text(list).contains("玩家3041"));
        // The server's page total of 0 shows the deletion reached the server and not only the
        // list.
        JsonObject rows = JsonParser.parseString(AppHost.call("merchantMember/queryMertMemPage", "token",
                me.getToken()).get("data").getAsString()).getAsJsonObject();
        assertEquals(0, rows.get("total").getAsInt());
    }
}
