/*
 * Drives the publishing screens as a person would, and stands in for the gallery, the cropper and
 * the map page wherever the flow leaves the app. Most steps follow one pattern. A control is
 * clicked on the calling screen, and started takes the Intent it launched. AppHost.open opens that
 * screen, the step acts on it, and back hands the screen's result code and data to the caller
 * under the same Intent. toastAfter, row and point let tests read what the app reported, either as
 * a toast or through the API.
 */
package com.belriria.toplay.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ImageChooseActivity;
import com.belriria.toplay.activity.RichEditorActivity;
import com.belriria.toplay.activity.SelectAdressByMapActivity;
import com.belriria.toplay.activity.SelectLabelActivity;
import com.belriria.toplay.activity.SetJoinCostActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.host.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;

/** The steps PublishTest takes on the publishing screens, as a person would. */
final class PublishSteps {

    private PublishSteps() {
    }

    /** The cover (and further images) through ImageChooseActivity. */
    static void chooseImages(Activity form, File png, int count) throws Exception {
        // The cover slot opens the chooser; intent is kept so the chooser's final result can be
        // delivered against it.
        form.findViewById(R.id.iv_cover).performClick();
        Intent intent = started();
        ImageChooseActivity chooser = AppHost.open(intent);
        AdapterView<?> grid = (AdapterView<?>) chooser.findViewById(R.id.gv_images);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i); // the add cell
            AppHost.idle(100);
            click(ShadowDialog.getLatestDialog(), "相册");
            // The gallery pick is answered with the PNG's file Uri, after which the chooser starts
            // its crop step.
            back(chooser, started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            Intent crop = started();
            // The crop step expects its output at the EXTRA_OUTPUT Uri. Copying the PNG there
            // gives the chooser a file to read when the crop result arrives.
            Files.copy(png.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // The count taken before the crop result makes the wait below end only once the new
            // image has joined the grid.
            int before = grid.getAdapter().getCount();
            back(chooser, crop, Activity.RESULT_OK, new Intent());
            AppHost.until(() -> grid.getAdapter().getCount() > before);
        }
        // Leaving the chooser sets its result, which is then passed to the form under the cover
        // Intent.
        chooser.findViewById(R.id.iv_left).performClick();
        back(form, intent, chooser);
    }

    static void describe(Activity form, String text) {
        form.findViewById(R.id.activity_description).performClick();
        Intent intent = started();
        RichEditorActivity editor = AppHost.open(intent);
        ((EditText) editor.findViewById(R.id.rich_editor_content)).setText(text);
        editor.findViewById(R.id.btn_right).performClick();
        back(form, intent, editor);
    }

    /** The map screen: its page alert()s the picked place (as the server's /iframe/ page does), then 确认. */
    static void mapPlace(Activity form, int button) {
        form.findViewById(button).performClick();
        Intent intent = started();
        SelectAdressByMapActivity map = AppHost.open(intent);
        WebView page = (WebView) map.findViewById(R.id.webview);
        // Calls the page's alert handler directly with a message holding a place name, address,
        // coordinates and city, as the map page would. The JsResult listener does nothing.
        shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(),
                "您好,刚选择了外滩,它位于上海市黄浦区中山东一路,它的经纬度是：31.240018,121.490317,所属城市为:上海市",
                new JsResult(r -> { }));
        map.findViewById(R.id.btn_right).performClick();
        back(form, intent, map);
    }

    static void labels(Activity form, String... names) {
        form.findViewById(R.id.ll_add_label).performClick();
        Intent intent = started();
        SelectLabelActivity screen = AppHost.open(intent);
        // Waits until the first name is shown, since the labels arrive over HTTP. names must not
        // be empty, or names[0] throws.
        AppHost.until(() -> AppHost.find(screen.getWindow().getDecorView(), names[0]) != null);
        for (String name : names) {
            AppHost.find(screen.getWindow().getDecorView(), name).performClick();
        }
        screen.findViewById(R.id.btn_right).performClick();
        back(form, intent, screen);
    }

    /** Types a ticket row field by field (each field commits when it loses focus). */
    static void ticket(SetJoinCostActivity costs, int row, String... values) {
        AppHost.idle(100);
        View item = ((ViewGroup) costs.findViewById(R.id.no_scroll_listview)).getChildAt(row);
        int[] ids = {R.id.et_name, R.id.et_price, R.id.et_num, R.id.et_activity_need};
        // values needs one entry per id, in the order name, price, number and note. Each field is
        // focused before its text is set, so moving to the next field commits the one before.
        for (int i = 0; i < ids.length; i++) {
            item.findViewById(ids[i]).requestFocus();
            ((EditText) item.findViewById(ids[i])).setText(values[i]);
        }
        // Moving focus to the submit button commits the last field.
        costs.findViewById(R.id.btn_submit).requestFocus();
    }

    /** In the open date-time picker: the day this many days from today, at this time; 确定. */
    static void pickDay(int days, String time) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Adding days through Calendar carries over month and year ends. Its months are
        // zero-based, as DatePicker.updateDate expects.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) first(dialog.getWindow().getDecorView(), DatePicker.class))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = (TimePicker) first(dialog.getWindow().getDecorView(), TimePicker.class);
        // time must be HH:mm. "10:30" gives hour 10 from substring(0, 2) and minute 30 from
        // substring(3).
        clock.setHour(Integer.parseInt(time.substring(0, 2)));
        clock.setMinute(Integer.parseInt(time.substring(3)));
        click(dialog, "确定");
    }

    static String submit(Activity form) {
        return toastAfter(() -> form.findViewById(R.id.ll_submit).performClick());
    }

    static String toastAfter(Runnable action) {
        // Clearing the toast record first keeps an earlier toast from ending the wait.
        ShadowToast.reset();
        action.run();
        AppHost.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static void back(Activity to, Intent request, Activity from) {
        // Reads the result code and data that from set, and delivers them to to's result handler
        // for request.
        back(to, request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void back(Activity to, Intent request, int code, Intent data) {
        shadowOf(to).receiveResult(request, code, data);
    }

    /** The next screen the app starts (waiting for HTTP answers). */
    static Intent started() {
        // A one-element array lets the lambda keep the Intent it took. Each nextStarted call
        // consumes one, so the first Intent to appear is returned.
        Intent[] next = new Intent[1];
        AppHost.until(() -> (next[0] = AppHost.nextStarted()) != null);
        return next[0];
    }

    /** The newest row of an API list answer, asked with the signed-in member's token. */
    static JsonObject row(AppLoginResponse me, String path, String... params) {
        // Appends the token pair after the caller's pairs, so {"searchParam", "x"} becomes
        // {"searchParam", "x", "token", token}. get(0) throws if rows is empty.
        String[] all = Arrays.copyOf(params, params.length + 2);
        all[params.length] = "token";
        all[params.length + 1] = me.getToken();
        return JsonParser.parseString(AppHost.data(path, all)).getAsJsonObject().getAsJsonArray("rows")
                .get(0).getAsJsonObject();
    }

    /** Latitude,longitude of the member's newest row as the home map reads them (LatLng(longitude, latitude)). */
    static String point(AppLoginResponse me, String path, String... params) {
        JsonObject row = row(me, path, params);
        // Joins the row's longitude field and then its latitude field, in the order the tests
        // compare against.
        return row.get("longitude").getAsString() + "," + row.get("latitude").getAsString();
    }

    static void click(Dialog dialog, String text) {
        AppHost.find(dialog.getWindow().getDecorView(), text).performClick();
        // Idles briefly so whatever the click started can run.
        AppHost.idle(100);
    }

    static View first(View root, Class<?> type) {
        // Searches depth first, children in order, and returns the first match in preorder, or
        // null if there is none.
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
