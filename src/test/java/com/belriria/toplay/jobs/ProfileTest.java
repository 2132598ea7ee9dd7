/*
 * Robolectric tests of a member's own profile and the drawer screens for settings, feedback,
 * invitations and help. Each test signs a fresh phone number in through start. start keeps the
 * MainActivity controller in main, so later steps can reopen the profile and pause or resume the
 * main screen. Screens are reached by clicking and opening the next started intent. Dialog and
 * pop-up buttons are clicked by their text. Picture picking is played through the gallery and crop
 * activity results. Outcomes are checked on screen and on the stub server through
 * SocialFixture.profile, AppHost.fetch and the server's feedback list.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.common.UserManager;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.jobs.SocialFixture.Who;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile and its editing, settings, feedback, inviting friends, help pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Controller of the MainActivity that start built; later steps use it to reach the same main
     * screen and to pause and resume it.
     */
    private ActivityController<MainActivity> main;

    /** Signs in by phone and opens the screen the sign-in starts (MainActivity). */
    private MainActivity start(String phone) {
        // Sign-in may start other screens before MainActivity; the loop below skips them until
        // MainActivity's intent comes up.
        AppHost.signIn(phone);
        Intent next;
        do {
            next = AppHost.nextStarted();
        } while (!next.getComponent().getClassName().equals(MainActivity.class.getName()));
        // Built with setup(), which creates, starts and resumes the activity, and through a
        // controller so the test can drive its lifecycle later.
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main.get();
    }

    /** Clicks the view and opens the screen it starts. */
    private static <T extends Activity> T press(Activity screen, int id) {
        // Assumes the click starts exactly one screen, namely the next one in the started-intent
        // queue.
        screen.findViewById(id).performClick();
        return AppHost.open(AppHost.nextStarted());
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view below root whose text is the text (ActionSheet and dialog buttons). */
    private static void tap(View root, String text) {
        // Depth-first search. Every TextView whose text matches is clicked, not only the first; if
        // nothing matches, nothing happens.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void tapInDialog(String text) {
        // The pause before lets the dialog appear so that getLatestDialog finds it; the pause
        // after lets the click's effects run.
        AppHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.getWindow().getDecorView(), text);
        AppHost.idle(100);
    }

    private static PopupWindow popup() {
        // The most recent pop-up the application showed, or null while none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void toast(String text) {
        // Waits because the toast only appears after the server's answer arrives.
        AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the one-field editor from the profile row, types the value and submits it. */
    private static Activity edit(Activity profile, int row, String value) {
        // The editor is returned so the caller can check whether it finished (accepted) or stayed
        // open (refused).
        Activity editor = press(profile, row);
        ((EditText) editor.findViewById(R.id.et_content)).setText(value);
        editor.findViewById(R.id.btn_submit).performClick();
        return editor;
    }

    private static Activity myProfile(MainActivity main) {
        Activity myPage = press(main, R.id.menu_item6);
        // The right-hand icon becomes visible once the member page has loaded, and only then is
        // the avatar clicked.
        AppHost.until(() -> myPage.findViewById(R.id.iv_right).getVisibility() == View.VISIBLE);
        Activity profile = press(myPage, R.id.my_img);
        // A filled phone label means the profile data has arrived from the server.
        AppHost.until(() -> shown(profile, R.id.tv_phone).length() > 0);
        return profile;
    }

    @Test
    public void profileShowsTheMemberAndTheEditorChangesNicknameSexQqWechatAndAddress() {
        Activity profile = myProfile(start("13800008020"));
        Who me = Who.of(UserManager.getInstance().getUser());
        // A new member's default nickname is "玩家" plus the last four digits of the phone, here
        // "玩家8020".
        assertEquals("玩家8020 13800008020", shown(profile, R.id.tv_nickname) + " " + shown(profile, R.id.tv_phone));

        Activity editor = edit(profile, R.id.ll_nickname, "阿玩");
        toast("昵称修改成功");
        assertTrue(editor.isFinishing());
        profile.findViewById(R.id.ll_sex).performClick();
        // The sex dialog lists its choices as text buttons. Picking "女" is stored on the server as
        // FEMALE.
        tapInDialog("女");
        AppHost.until(() -> "女".equals(shown(profile, R.id.tv_sex)));
        edit(profile, R.id.ll_qq, "10001");
        toast("QQ修改成功");
        edit(profile, R.id.ll_weixin, "awan_wx");
        toast("微信修改成功");
        edit(profile, R.id.tv_address, "杭州西湖区");
        toast("地址修改成功");

        JsonObject held = SocialFixture.profile(me);
        // As this assertion reads it, the server keeps QQ under "floor" and WeChat under "room".
        assertEquals("阿玩 FEMALE 10001 awan_wx 杭州西湖区", held.get("nickname").getAsString() + " "
                + held.get("sex").getAsString() + " " + held.get("floor").getAsString() + " "
                + held.get("room").getAsString() + " " + held.get("address").getAsString());
        // Reopens the profile from the same main screen, so the QQ and WeChat values must come
        // back from the server.
        Activity again = myProfile(main.get());
        assertEquals("10001 awan_wx", shown(again, R.id.tv_qq) + " " + shown(again, R.id.tv_weixin));
        // Pausing and resuming the main screen makes it show the new nickname.
        main.pause().resume();
        assertEquals("阿玩", shown(main.get(), R.id.tv_name));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        Activity editor = edit(myProfile(start("13800008021")), R.id.ll_nickname, "");
        Who me = Who.of(UserManager.getInstance().getUser());
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The refused edit leaves the default nickname on the server.
        assertEquals("玩家8021", SocialFixture.profile(me).get("nickname").getAsString());
    }

    /** Picks a picture from the gallery as a person would and plays the crop app: writes the cropped JPEG. */
    private static byte[] choosePicture(Activity profile, int row, int rgb) throws Exception {
        // Clicks the photo row and chooses "照片库" in its dialog. The gallery result is a real 8 × 8
        // PNG file. The app must then start a crop request on that file's URI.
        profile.findViewById(row).performClick();
        tapInDialog("照片库");
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(profile.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), Publish.png(8, 8, rgb));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The bitmap is sized from the outputX and outputY extras the app put on the crop request.
        Bitmap cropped = Bitmap.createBitmap(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
        // Setting the top byte makes the colour opaque, e.g. 0xd03020 becomes 0xffd03020.
        cropped.eraseColor(0xff000000 | rgb);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The app names the file the crop result must be written to through EXTRA_OUTPUT, and it
        // reads the picture from there.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg.toByteArray());
        // An empty result intent, because the picture is handed over only through the output file.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The written bytes are returned so that the upload can be compared byte for byte.
        return jpeg.toByteArray();
    }

    /** The colour in the middle of the picture an image view shows once it is loaded, or 0. */
    private static int shownColour(ImageView view) {
        // 0 while the view has no BitmapDrawable yet, i.e. the picture has not been loaded.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Masking drops the alpha byte and leaves 0xRRGGBB for comparison with the chosen rgb.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
    }

    private static boolean near(int colour, int rgb) {
        // Compares blue, green and red, at shifts 0, 8 and 16, each within 24, so JPEG loss still
        // passes. For example, a red of 0xc8 (200) against 0xd0 (208) differs by 8.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((colour >> shift & 0xff) - (rgb >> shift & 0xff)) > 24) {
                return false;
            }
        }
        return true;
    }

    /**
     * Native graphics mode, so bitmaps really hold pixels, compress to JPEG and decode again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headImageAndBackgroundAreCroppedUploadedAndShownFromTheServer() throws Exception {
        Activity profile = myProfile(start("13800008022"));
        Who me = Who.of(UserManager.getInstance().getUser());
        byte[] head = choosePicture(profile, R.id.ll_member_photo, 0xd03020);
        // Waits for the server to record the head image path before starting the second pick.
        AppHost.until(() -> SocialFixture.profile(me).has("headPath"));
        byte[] background = choosePicture(profile, R.id.ll_bg_image, 0x2050c0);
        // The background picture is held in the profile's "psignature" field.
        AppHost.until(() -> SocialFixture.profile(me).has("psignature"));

        JsonObject held = SocialFixture.profile(me);
        // The files the server stores under /upload are exactly the JPEG bytes the crop step
        // wrote.
        assertArrayEquals(head, AppHost.fetch("/upload/" + held.get("headPath").getAsString()));
        assertArrayEquals(background, AppHost.fetch("/upload/" + held.get("psignature").getAsString()));
        Activity again = myProfile(main.get());
        // The reopened profile loads both pictures from the server, and their centres must be near
        // the chosen colours.
        AppHost.until(() -> near(shownColour(again.findViewById(R.id.my_img)), 0xd03020)
                && near(shownColour(again.findViewById(R.id.iv_bg_image)), 0x2050c0));
    }

    /** (Signing out in settings is in SignInTest.) */
    @Test
    public void settingsShowAndClearTheCacheCheckTheVersionAndOpenAbout() throws Exception {
        MainActivity home = start("13800008023");
        // A 20 KiB file in the cache directory ensures that the shown cache size is not "0K"
        // before clearing.
        Files.write(new File(home.getCacheDir(), "cached.bin").toPath(), new byte[20 * 1024]);
        Activity settings = press(home, R.id.menu_item7);
        assertFalse(shown(settings, R.id.tv_cache).equals("0K"));
        settings.findViewById(R.id.ll_1).performClick();
        // Clearing asks for confirmation; after "确定", the label reads "0K".
        tapInDialog("确定");
        assertEquals("0K", shown(settings, R.id.tv_cache));

        settings.findViewById(R.id.ll_2).performClick();
        toast("已是最新版本");
        // With a newer version on the stub server, the same button shows an update pop-up carrying
        // the notes and the download address.
        AppHost.server().setVersion(2, "<p>修复了报名的问题</p>", "http://www.app.example/download/toplay.apk");
        try {
            settings.findViewById(R.id.ll_2).performClick();
            AppHost.until(() -> popup() != null);
            View popup = popup().getContentView();
            // The notes are sent as HTML, and the pop-up shows only their text.
            assertEquals("修复了报名的问题", AppHost.text(popup.findViewById(R.id.tv_content)).trim());
            popup.findViewById(R.id.bt_confirm).performClick();
            assertEquals("http://www.app.example/download/toplay.apk", AppHost.nextStarted().getDataString());
        } finally {
            // Puts the server's version back in a finally block, so later tests still get "已是最新版本"
            // even when this part fails.
            AppHost.server().setVersion(1, "", "");
        }

        Activity about = press(settings, R.id.ll_3);
        assertEquals("关于我们", shown(about, R.id.app_title_context));
        // The about screen loads its web page from the server path /appWap/about.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.about_web)).getLastLoadedUrl().endsWith("/appWap/about"));
    }

    @Test
    public void feedbackShowsTheContactWaysAndSendsTextWithAContact() {
        Activity feedback = press(start("13800008024"), R.id.menu_item10);
        AppHost.until(() -> shown(feedback, R.id.tv_3).length() > 0);
        assertEquals("400-800-0000 800000000 woyaowan_kefu", shown(feedback, R.id.tv_1) + " "
                + shown(feedback, R.id.tv_2) + " " + shown(feedback, R.id.tv_3));
        // Choosing the QQ icon makes the server store the contact as "QQ：" followed by the number
        // typed.
        feedback.findViewById(R.id.iv_qq).performClick();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.et_information)).setText("10086");
        feedback.findViewById(R.id.btn_right).performClick();
        toast("反馈成功！");
        assertTrue(feedback.isFinishing());
        // The newest entry in the stub server's feedback list is the one just sent.
        Map<String, Object> held = AppHost.server().feedback().get(AppHost.server().feedback().size() - 1);
        assertEquals("希望增加夜间模式 QQ：10086", held.get("content") + " " + held.get("remark"));
    }

    @Test
    public void anEmptyFeedbackTextIsRefused() {
        Activity feedback = press(start("13800008025"), R.id.menu_item10);
        // The count is taken before submitting, to prove that nothing reached the server.
        int before = AppHost.server().feedback().size();
        ((EditText) feedback.findViewById(R.id.et_information)).setText("13800008025");
        feedback.findViewById(R.id.btn_right).performClick();
        AppHost.idle(100);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, AppHost.server().feedback().size());
    }

    /**
     * Native graphics mode is needed so that the QR code bitmap has real pixels to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteShowsAQrCodeOfTheInvitationLinkAndPushesItToFans() throws Exception {
        MainActivity home = start("13800008026");
        Who me = Who.of(UserManager.getInstance().getUser());
        Who fan = SocialFixture.member("13800008027");
        // The second member follows the signed-in one, so they become the fan that the later push
        // reaches.
        SocialFixture.follow(fan, me.memberNo);
        Activity invite = press(home, R.id.menu_item9);

        invite.findViewById(R.id.ll_qrcode).performClick();
        ImageView qr = popup().getContentView().findViewById(R.id.iv_qrcode);
        AppHost.until(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied out and decoded with ZXing to read the link the code
        // encodes.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        assertEquals("http://www.app.example/appWap/about", link);

        // The pop-up is dismissed first so that the click reaches the fans row on the invite
        // screen.
        popup().dismiss();
        invite.findViewById(R.id.ll_fans).performClick();
        // Sending to fans stores a "friend_share" message for each fan, and its text must contain
        // the same link.
        toast("发送成功");
        assertTrue(SocialFixture.messages(fan, "friend_share").contains(link));
    }

    @Test
    public void helpOpensInTheWebViewWithItsTitle() {
        // The help screen opens a fixed agreement page in its web view under the "帮助" title.
        Activity help = press(start("13800008028"), R.id.menu_item8);
        assertEquals("帮助", shown(help, R.id.app_title_context));
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page's content is also fetched from the server to check that it is the service
        // agreement.
        assertEquals("http://www.app.example/static/agreement.html", url);
        assertTrue(AppHost.page("/static/agreement.html").contains("服务协议"));
    }
}
