/*
 * Drives the app's ticket-check screens under Robolectric against the server replacement, and
 * checks both what the screens show and what the server recorded. Each test calls given with its
 * own number to get a fresh organiser, joiner, activity and paid ticket, then opens the
 * organiser's manage screen and picks scanning, typing or the records. scan feeds a rendered QR
 * frame straight into the capture handler's decoder in place of a camera, result waits for the
 * server-backed headline, and entrants reads the check state back from the server. foreignTicket
 * swaps the roles to make a ticket the organiser did not issue.
 */
package com.belriria.toplay.jobs;

import static com.belriria.toplay.jobs.OrganiserFixture.openManage;
import static com.belriria.toplay.jobs.OrganiserFixture.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.MyActivity;
import com.belriria.toplay.activity.SweepActivity;
import com.belriria.toplay.activity.SweepByInputActivity;
import com.belriria.toplay.activity.SweepResultActivity;
import com.belriria.toplay.activity.VerificationRecordActivity;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.zxing.decoding.CaptureActivityHandler;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The organiser checks the joiner's ticket (its code is the order number) by scanning its QR
 * code or by typing it; a member's QR code opens the member's page; the verification records.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketCheckTest {
    /**
     * Milliseconds in one day. Activities start one day and end two days after now, so they lie in
     * the future when the test runs.
     */
    private static final long DAY = 86400000L;

    private OrganiserFixture f;
    private String activityNo;
    private String ticket;

    /**
     * The phone is on silent, so the scan screen only vibrates: Robolectric's media player cannot open the
     * beep's raw resource (its file descriptor is closed through java.io internals that Java 17 does not open).
     */
    @Before
    public void setUp() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /** Organiser and joiner (phones 1380000 6000+2n and +1) with the organiser's activity and the joiner's paid ticket; signed in as the organiser. */
    private void given(int n) {
        // The phone suffixes are 6000+2n and 6001+2n, so n=20 gives 6040 and 6041, and tests with
        // different n values never share a member.
        f = OrganiserFixture.organiserSignedIn("1380000" + (6000 + 2 * n), "1380000" + (6001 + 2 * n));
        // The returned activity number is what join and entrants use below.
        activityNo = f.publish("验票活动" + n, 3000, System.currentTimeMillis() + DAY, System.currentTimeMillis() + 2 * DAY);
        ticket = f.join(activityNo, 1);
    }

    /** The camera's surface comes up and its frame shows a QR code of the text (rendered with zxing). */
    private static void scan(SweepActivity sweep, String text) throws Exception {
        // Robolectric never creates the preview surface by itself, so the callback is invoked by
        // hand before the handler is used.
        sweep.surfaceCreated(((SurfaceView) sweep.findViewById(R.id.preview_view)).getHolder());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Each frame byte is one grey value in row-major order: a dark module becomes 0
                // and a light one 0xFF, so x=3, y=2 lands at index 2*240+3=483.
                frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 0xFF);
            }
        }
        ((CaptureActivityHandler) sweep.getHandler()).getDecodeHandler().decode(frame, 240, 240);
        AppHost.idle(0);
        // Once the main looper has run, the scan screen has finished itself, so the next screen is
        // the one openNext finds.
        assertTrue(sweep.isFinishing());
    }

    /** The result screen the check started, once the server answered: its headline. */
    private static SweepResultActivity result() {
        SweepResultActivity screen = openNext(SweepResultActivity.class);
        // The headline is empty until the check request has been answered, so waiting on its
        // length avoids reading a blank screen.
        AppHost.until(() -> shown(screen, R.id.tv_result).length() > 0);
        return screen;
    }

    private static String shown(Activity screen, int id) {
        return shown(screen.getWindow().getDecorView(), id);
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String type(SweepByInputActivity input, String code) {
        ((EditText) input.findViewById(R.id.et_code)).setText(code);
        // Clicking check starts the server check, and the helper then waits for the result
        // headline and returns it.
        input.findViewById(R.id.btn_check).performClick();
        return shown(result(), R.id.tv_result);
    }

    /** The server's entrants of the activity with this check status (all / checked / uncheck). */
    private String entrants(String status) throws Exception {
        // The rows array comes back as JSON text, so callers test membership with contains and
        // emptiness by comparing with "[]".
        return new JSONObject(AppHost.data("scancheck/checkRecord", "token", f.organiser.getToken(),
                "activityNo", activityNo, "status", status)).getJSONArray("rows").toString();
    }

    /** A ticket of an activity the joiner publishes and the organiser joins. */
    private String foreignTicket() {
        // In the swapped fixture the joiner publishes a free activity and the organiser joins it,
        // so the ticket belongs to an activity this organiser did not publish.
        OrganiserFixture other = f.swapped();
        long now = System.currentTimeMillis();
        return other.join(other.publish("别人的活动", 0, now + DAY, now + 2 * DAY), 1);
    }

    @Test
    public void scanningTheTicketsQrCodeChecksItIn() throws Exception {
        given(20);
        // On the manage screen, ll_1 leads to the scan screen, ll_2 to typed codes and ll_3 to the
        // records, as the screens opened after each click show.
        openManage().findViewById(R.id.ll_1).performClick();
        scan(openNext(SweepActivity.class), ticket);
        SweepResultActivity result = result();

        assertEquals("已成功验证！签到成功", shown(result, R.id.tv_result));
        assertEquals("欢迎参加\"验票活动20\"", shown(result, R.id.tv_result_string));
        // The check is confirmed on the server too: the ticket is now listed as checked and no
        // entrant is left unchecked.
        assertTrue(entrants("checked").contains(ticket));
        assertEquals("[]", entrants("uncheck"));
    }

    @Test
    public void scanningAUsedTicketOrAnotherOrganisersTicketIsRefused() throws Exception {
        given(21);
        String foreign = foreignTicket();
        openManage().findViewById(R.id.ll_1).performClick();
        scan(openNext(SweepActivity.class), ticket);
        // Going back to scan opens a new scan screen, which is why the next scan looks it up again
        // with openNext.
        result().findViewById(R.id.tv_back_sweep).performClick();

        // The same ticket scanned a second time is refused, since it was already checked above.
        scan(openNext(SweepActivity.class), ticket);
        SweepResultActivity again = result();
        assertEquals("验证失败！", shown(again, R.id.tv_result));
        again.findViewById(R.id.tv_back_sweep).performClick();

        scan(openNext(SweepActivity.class), foreign);
        assertEquals("验证失败！", shown(result(), R.id.tv_result));
        // The refused scans leave the first check in place.
        assertTrue(entrants("checked").contains(ticket));
    }

    @Test
    public void typingTheTicketCodeChecksItIn() throws Exception {
        given(22);
        openManage().findViewById(R.id.ll_2).performClick();

        assertEquals("已成功验证！签到成功", type(openNext(SweepByInputActivity.class), ticket));
        assertTrue(entrants("checked").contains(ticket));
    }

    @Test
    public void typingAnEmptyUsedOrForeignCodeIsRefused() throws Exception {
        given(23);
        String foreign = foreignTicket();
        openManage().findViewById(R.id.ll_2).performClick();
        SweepByInputActivity input = openNext(SweepByInputActivity.class);

        // With the field empty the check is refused with a toast, and the same input screen then
        // takes the following codes.
        input.findViewById(R.id.btn_check).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals("已成功验证！签到成功", type(input, ticket));
        assertEquals("验证失败！", type(input, ticket));
        assertEquals("验证失败！", type(input, foreign));
    }

    @Test
    public void scanningAMembersQrCodeOpensTheMembersPage() throws Exception {
        given(24);
        openNext(MainActivity.class).findViewById(R.id.iv_right).performClick();
        // The scanned text is a member number, not an order number, so no headline is awaited: the
        // result screen is only opened, and the member page that follows it is awaited instead.
        scan(openNext(SweepActivity.class), f.joiner.getMemberNo());
        openNext(SweepResultActivity.class);

        MyActivity page = openNext(MyActivity.class);
        // The name field fills in once the member's data has loaded.
        AppHost.until(() -> shown(page, R.id.tv_name).length() > 0);
        assertEquals(f.joiner.getNickname(), shown(page, R.id.tv_name));
        assertEquals("他的主页", shown(page, R.id.tv_title));
    }

    @Test
    public void verificationRecordsShowEachActivitysCheckedAndUncheckedCounts() throws Exception {
        given(25);
        // A second activity with no joiners gives the records a row with zero counts.
        f.publish("无人报名的活动", 0, System.currentTimeMillis() + DAY, System.currentTimeMillis() + 2 * DAY);
        // Two more tickets on the first activity make three entrants in all, and checking the
        // original ticket through the API makes the counts 1 checked and 2 unchecked, as asserted
        // at the end.
        f.join(activityNo, 2);
        AppHost.data("scancheck/scanCheck", "token", f.organiser.getToken(), "orderNo", ticket);
        openManage().findViewById(R.id.ll_3).performClick();
        VerificationRecordActivity records = openNext(VerificationRecordActivity.class);
        // The list view sits inside the pull-to-refresh wrapper, and its rows are read from that
        // inner view.
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        AppHost.until(() -> AppHost.text(list).contains("验票活动25"));

        JSONArray server = new JSONObject(AppHost.data("myActivity/checkRecord", "token", f.organiser.getToken()))
                .getJSONArray("rows");
        assertEquals(2, server.length());
        for (int i = 0; i < server.length(); i++) {
            JSONObject expected = server.getJSONObject(i);
            // Header views come first, so row i of the server data is the child at header count
            // plus i.
            View row = list.getChildAt(list.getHeaderViewsCount() + i);
            assertEquals(expected.getString("activityTitle"), shown(row, R.id.tv_title));
            assertEquals(expected.getInt("applyedNum") + "人报名", shown(row, R.id.tv_join_num));
            assertEquals(expected.getInt("checkNum") + "人", shown(row, R.id.tv_num));
            assertEquals(expected.getInt("noCheckNum") + "人", shown(row, R.id.tv_num2));
        }
        // Index 1 is the joined activity, which relies on the server listing the empty,
        // later-published activity first.
        View joined = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("验票活动25 3人报名 1人 2人", shown(joined, R.id.tv_title) + " " + shown(joined, R.id.tv_join_num) + " "
                + shown(joined, R.id.tv_num) + " " + shown(joined, R.id.tv_num2));
    }
}
