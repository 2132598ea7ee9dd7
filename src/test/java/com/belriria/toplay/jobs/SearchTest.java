/*
 * Drives the search flows end to end under Robolectric against a running server, by clicking views
 * and waiting through AppHost until the shown text changes. Each test signs in through start(),
 * which also publishes three activities and opens the main screen. The static published flag and
 * hikeDay are shared by every test in the JVM, so whichever test runs first publishes and the
 * others reuse its dates. The helpers started(), pick(), filter() and tap() find intents, rows or
 * cells by their class or shown text, and fail with an AssertionError when nothing matches.
 */
package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.activity.ReleasePrivateActivityActivity;
import com.belriria.toplay.activity.SearchActivity;
import com.belriria.toplay.activity.SearchCityActivity;
import com.belriria.toplay.activity.SearchCityTab1Activity;
import com.belriria.toplay.activity.SearchCityTab2Activity;
import com.belriria.toplay.activity.SelectAdressByMapActivity;
import com.belriria.toplay.bean.domain.Tag;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.host.RealTabs;
import com.belriria.toplay.search_city.City;
import com.belriria.toplay.widget.SearchAddressDialog;
import com.belriria.utils.navigation.ActivityNavigator;
import com.belriria.utils.pulltorefresh.PullToRefreshListView;
import com.belriria.utils.widgets.editText.IconCenterEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Searching activities, choosing the city, picking an address. The server holds three activities
 * published through its API (two in 上海: a free hike on a Saturday, a paid concert on a Wednesday; one in 北京).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * All three titles share the prefix J3河畔, so one keyword search can match them all, and each
     * test then checks which titles the result list contains.
     */
    private static final String HIKE = "J3河畔徒步";
    private static final String CONCERT = "J3河畔音乐会";
    private static final String RIDE = "J3河畔骑行";
    /**
     * Static, so the three activities are published once per JVM run rather than once per test;
     * start() sets it only after the three publish calls have returned.
     */
    private static boolean published;
    /**
     * The hike's date as yyyy-MM-dd, kept so that the date-picker test can dial the same day the
     * hike was published for.
     */
    private static String hikeDay;

    /** Signs in, publishes the activities (once per run), and opens the main screen. */
    private ActivityController<MainActivity> start(String phone) throws Exception {
        // Signs in before MainActivity is built, so the screen opens signed in; the returned token
        // is also what publish() sends.
        String token = AppHost.signIn(phone).getToken();
        // started() drains the intents that the sign-in queued until it reaches the MainActivity
        // one, so the controller is built with the intent the app itself launched.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                started(MainActivity.class)).setup();
        if (!published) {
            // Finds the first Saturday at least 14 days ahead. For example, from a Monday, adding
            // 14 lands on a Monday and the loop then adds 5 more days. Every published date
            // therefore lies at least a week and a half after the run.
            Calendar saturday = Calendar.getInstance();
            saturday.add(Calendar.DAY_OF_MONTH, 14);
            while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                saturday.add(Calendar.DAY_OF_MONTH, 1);
            }
            Calendar wednesday = (Calendar) saturday.clone();
            // The Wednesday three days before that Saturday, a weekday, so the 周末 filter can
            // separate the concert from the hike.
            wednesday.add(Calendar.DAY_OF_MONTH, -3);
            hikeDay = day(saturday);
            publish(token, HIKE, "上海", "上海市黄浦区外滩", "户外", hikeDay, "");
            publish(token, CONCERT, "上海", "上海市黄浦区人民广场", "音乐", day(wednesday),
                    "[{\"activityPriceName\":\"门票\",\"activityPrice\":5000,\"activityNumber\":50}]");
            // Same tag and day as the hike but in 北京, so a result that includes it means the city
            // was not applied.
            publish(token, RIDE, "北京", "北京市东城区天安门广场", "户外", day(saturday), "");
            published = true;
        }
        return main;
    }

    /**
     * A new formatter per call, in the default time zone; the date-picker test later splits this
     * text on '-' to rebuild the picker's date.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static void publish(String token, String title, String city, String address, String mark, String day,
            String prices) {
        // The times run from 10:00 to 12:00 on the given day, and the trailing arguments alternate
        // between field names and their values.
        Publish.activity("activity/addPublicActivity", token, title, address, day + " 10:00", day + " 12:00",
                "activityCity", city, "activityMark", mark, "activityIntroduction", title, "priceListJson", prices);
    }

    /** The next started intent for the screen, skipping others the app started meanwhile. */
    private static Intent started(Class<?> screen) {
        // Each nextStarted() call consumes an intent, so the ones skipped here are gone for later
        // calls; a null ends the loop and the test fails.
        for (Intent i = AppHost.nextStarted(); i != null; i = AppHost.nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /**
     * The tab bar's third child is the search tab; after the click and a short idle,
     * main_container holds that tab's views, which the tests look up by id.
     */
    private static View searchTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(2).performClick();
        AppHost.idle(100);
        return main.findViewById(R.id.main_container);
    }

    @Test
    public void aKeywordFromTheSearchTabListsTheMatchesOfTheCurrentCityOnly() throws Exception {
        MainActivity main = start("13800003000").get();
        // Stores the city before the search tab opens, so both the tab and SearchActivity limit
        // results to 上海.
        ActivityNavigator.getInstance().getPreferences().putString("myCity", "上海");
        View tab = searchTab(main);

        EditText keyword = (EditText) tab.findViewById(R.id.et_search);
        // A blank keyword must start nothing: a null from nextStarted() shows that no intent was
        // queued.
        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull("an empty keyword starts no search", AppHost.nextStarted());

        keyword.setText("J3河畔");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = AppHost.open(started(SearchActivity.class));
        // Waits for the asynchronous answer first. The hike and the concert are both in 上海, so
        // both appear, while the ride in 北京 must not.
        AppHost.until(() -> AppHost.text(search.findViewById(R.id.listview2)).contains(HIKE));
        String shown = AppHost.text(search.findViewById(R.id.listview2));
        assertTrue(shown, shown.contains(CONCERT));
        assertFalse(shown, shown.contains(RIDE));
        assertEquals("上海", AppHost.text(search.findViewById(R.id.tv_city)).trim());

        IconCenterEditText box = (IconCenterEditText) search.findViewById(R.id.et_search);
        // A keyword that matches nothing brings up the empty-state text, and checking for HIKE
        // afterwards shows that the old rows were replaced rather than kept.
        box.setText("J3无此活动");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.until(() -> AppHost.text(search.getWindow().getDecorView()).contains("暂无数据"));
        assertFalse(AppHost.text(search.findViewById(R.id.listview2)).contains(HIKE));
    }

    /** Picks the row showing the text in a pull-to-refresh list (row 0 is its header). */
    private static void pick(PullToRefreshListView list, String text) {
        // Compares the text with each adapter item itself, so the items must be the option
        // strings. The header row simply fails to match, and both position and id are passed as
        // the same index.
        ListView view = (ListView) list.getRefreshableView();
        for (int i = 0; i < view.getCount(); i++) {
            if (text.equals(view.getItemAtPosition(i))) {
                view.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits until the result list shows the one title and not the other (the answer to the last search). */
    private static void shows(SearchActivity search, String shown, String hidden) {
        // Requiring the hidden title to be absent keeps a list left over from the previous filter
        // from passing the wait.
        AppHost.until(() -> AppHost.text(search.findViewById(R.id.listview2)).contains(shown)
                && !AppHost.text(search.findViewById(R.id.listview2)).contains(hidden));
    }

    /** Opens a filter tab and picks one of its options. */
    private static void filter(SearchActivity search, int tab, String option) {
        // Clicking the tab fills the view with id listview with that tab's options, which pick()
        // then searches.
        search.findViewById(tab).performClick();
        pick((PullToRefreshListView) search.findViewById(R.id.listview), option);
    }

    @Test
    public void aTagTheDateRangeAndTheFilterTabsNarrowTheList() throws Exception {
        MainActivity main = start("13800003001").get();
        ActivityNavigator.getInstance().getPreferences().putString("myCity", "上海");
        View tab = searchTab(main);
        GridView tags = (GridView) tab.findViewById(R.id.grid_tag);
        // The grid's items are read only after its text holds 户外 and lacks 公益慈善.
        AppHost.until(() -> AppHost.text(tags).contains("户外") && !AppHost.text(tags).contains("公益慈善"));
        // The items are Tag objects matched by name. getChildAt(i) is taken as the cell for
        // position i, which holds only while the grid is scrolled to its top.
        for (int i = 0; i < tags.getCount(); i++) {
            if (((Tag) tags.getItemAtPosition(i)).getName().equals("户外")) {
                tags.performItemClick(tags.getChildAt(i), i, i);
            }
        }
        SearchActivity search = AppHost.open(started(SearchActivity.class));
        // With the 户外 tag in 上海, only the hike qualifies: the concert is tagged 音乐 and the ride is
        // in 北京.
        shows(search, HIKE, CONCERT);
        assertFalse(AppHost.text(search.findViewById(R.id.listview2)).contains(RIDE));

        // A later pick on the same tab replaces the earlier one: 音乐 swaps the list to the concert,
        // and 不限 brings both 上海 activities back.
        filter(search, R.id.ll_activity, "音乐");
        shows(search, CONCERT, HIKE);
        filter(search, R.id.ll_activity, "不限");
        AppHost.until(() -> AppHost.text(search.findViewById(R.id.listview2)).contains(HIKE)
                && AppHost.text(search.findViewById(R.id.listview2)).contains(CONCERT));
        // 周末 keeps the Saturday hike and drops the Wednesday concert; 收费 then shows the concert,
        // the one activity with a price list, and not the hike.
        filter(search, R.id.ll_time, "周末");
        shows(search, HIKE, CONCERT);
        filter(search, R.id.ll_cost, "收费");
        shows(search, CONCERT, HIKE);

        // The date option opens a dialog that holds one or more DatePickers. Each is set to
        // hikeDay with a zero-based month, so a month of 06 becomes 5 for updateDate.
        filter(search, R.id.ll_time, "选择活动日期");
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] day = hikeDay.split("-");
        for (DatePicker picker : pickers(dates.getWindow().getDecorView())) {
            picker.updateDate(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2]));
        }
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(search, HIKE, CONCERT);
    }

    /**
     * Walks the view tree depth-first and collects every DatePicker; it does not look inside a
     * picker for nested ones.
     */
    private static List<DatePicker> pickers(View root) {
        List<DatePicker> out = new ArrayList<>();
        if (root instanceof DatePicker) {
            out.add((DatePicker) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(pickers(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the grid cell showing the text. */
    private static void tap(GridView grid, String text) {
        // Searches laid-out child views rather than adapter items, so only cells currently on
        // screen can match, and it trims their text before comparing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppHost.text(grid.getChildAt(i)).trim().equals(text)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + text + " in " + AppHost.text(grid));
    }

    @Test
    @Config(shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class, RealTabs.TabActivityShadow.class,
            RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})
    public void theChosenCityIsSavedAndUsedByTheHomeAndSearchScreens() throws Exception {
        // Keeps the controller rather than just the activity, so the test can pause and resume the
        // home screen around the city picker.
        ActivityController<MainActivity> home = start("13800003002");
        View tab = searchTab(home.get());
        tab.findViewById(R.id.tv_search_city).performClick();
        SearchCityActivity cities = AppHost.open(started(SearchCityActivity.class));
        // Pauses home while the city screen is in front; the resume() further down is when home is
        // checked for the new city.
        home.pause();
        // The city screen hosts its tabs as child activities, and the current one at first is the
        // domestic list.
        SearchCityTab1Activity domestic = (SearchCityTab1Activity) cities.getCurrentActivity();
        AppHost.until(() -> domestic.findViewById(R.id.recent_city) != null
                && AppHost.text(domestic.findViewById(R.id.recent_city)).contains("北京"));
        assertTrue(AppHost.text(domestic.findViewById(R.id.list_view)).contains("热门城市"));

        ListView all = (ListView) domestic.findViewById(R.id.list_view);
        View letters = domestic.findViewById(R.id.MyLetterListView01);
        // Touches the centre of the letter bar's slot for H. The bar is split into 28 equal slots
        // with two ahead of A, and H is index 7, so its centre is at (2 + 7 + 0.5) / 28, which is
        // 9.5/28 of the height.
        float y = letters.getHeight() * (2 + 'H' - 'A' + 0.5f) / 28;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        AppHost.idle(100);
        // After the jump, the first visible row must be a city whose pinyin starts with h.
        City first = (City) all.getItemAtPosition(all.getFirstVisiblePosition());
        assertTrue(first.getName() + " " + first.getPinyin(), first.getPinyin().startsWith("h"));

        ((EditText) cities.findViewById(R.id.et_search)).setText("hang");
        // Typed pinyin is matched into the separate search_result view, and the box is cleared
        // afterwards to bring the full list back.
        AppHost.idle(100);
        assertTrue(AppHost.text(cities.findViewById(R.id.search_result)).contains("杭州"));
        ((EditText) cities.findViewById(R.id.et_search)).setText("");

        // Here 1.5/28 is the centre of slot 1, one of the two slots ahead of A. It should bring
        // the list back to its top, so that the recent-city grid has laid-out cells for tap().
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 1.5f / 28, 0));
        AppHost.idle(100);
        tap((GridView) domestic.findViewById(R.id.recent_city), "北京");
        // Choosing a city stores it under myCity and finishes both the tab activity and its host.
        assertEquals("北京", ActivityNavigator.getInstance().getPreferences().getString("myCity", ""));
        assertTrue(cities.isFinishing() && domestic.isFinishing());
        home.resume();
        assertEquals("北京", AppHost.text(home.get().findViewById(R.id.tv_city)).trim());
        assertEquals("北京", AppHost.text(tab.findViewById(R.id.tv_search_city)).trim());

        EditText keyword = (EditText) tab.findViewById(R.id.et_search);
        keyword.setText("J3河畔");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity search = AppHost.open(started(SearchActivity.class));
        // With 北京 stored, the same keyword now shows the ride and not the hike in 上海.
        shows(search, RIDE, HIKE);

        search.findViewById(R.id.rl_city).performClick();
        SearchCityActivity again = AppHost.open(started(SearchCityActivity.class));
        // ly_tab2 switches to the second tab, and its recent grid must hold 东京 before the tap.
        again.findViewById(R.id.ly_tab2).performClick();
        SearchCityTab2Activity abroad = (SearchCityTab2Activity) again.getCurrentActivity();
        AppHost.until(() -> AppHost.text(abroad.findViewById(R.id.recent_city)).contains("东京"));
        tap((GridView) abroad.findViewById(R.id.recent_city), "东京");
        assertEquals("东京", ActivityNavigator.getInstance().getPreferences().getString("myCity", ""));
    }

    @Test
    public void anAddressPickedBySuggestionAndOnTheMapReachesThePublishingScreen() throws Exception {
        MainActivity main = start("13800003003").get();
        // The post button opens a popup, and iv_private in it starts the private-activity form.
        main.findViewById(R.id.tab_post_icon).performClick();
        PopupWindow publish = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        publish.getContentView().findViewById(R.id.iv_private).performClick();
        ReleasePrivateActivityActivity form = AppHost.open(started(ReleasePrivateActivityActivity.class));

        EditText address = (EditText) form.findViewById(R.id.tv_address);
        // Giving focus to the address field opens a SearchAddressDialog; the field is not typed
        // into directly.
        address.requestFocus();
        SearchAddressDialog places = (SearchAddressDialog) ShadowDialog.getLatestDialog();
        ((EditText) places.findViewById(R.id.et_search_content)).setText("外滩");
        AppHost.idle(100);
        ListView suggestions = (ListView) places.findViewById(R.id.lv_suggestions);
        assertTrue(AppHost.text(suggestions).contains("上海市黄浦区中山东一路"));
        // Picking the first suggestion closes the dialog, writes name(address) into the field and
        // keeps the coordinates as strings in the form's latitude and longitude fields.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertFalse(places.isShowing());
        assertEquals("外滩(上海市黄浦区中山东一路)", address.getText().toString());
        assertEquals("31.240018", ReflectionHelpers.getField(form, "latitude"));
        assertEquals("121.490317", ReflectionHelpers.getField(form, "longitude"));

        form.findViewById(R.id.address_arrow).performClick();
        // Starts the map screen for a result; the intent is kept so that receiveResult can match
        // the reply to this request.
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectAdressByMapActivity map = AppHost.open(toMap);
        WebView page = (WebView) map.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/iframe/"));
        // The map page's pick() alerts the chosen place in this shape (stubs/server Pages.MAP_PICKER).
        shadowOf(page).getWebChromeClient().onJsAlert(page, shadowOf(page).getLastLoadedUrl(),
                "您好,刚选择了人民广场,它位于上海市黄浦区人民大道,它的经纬度是：31.231706,121.472644,所属城市为:上海市",
                new JsResult(result -> { }));
        // Confirming finishes the map screen with code 200 and a result intent. Robolectric does
        // not deliver results by itself, so the test hands them to the form.
        map.findViewById(R.id.btn_right).performClick();
        assertTrue(map.isFinishing());
        assertEquals(200, shadowOf(map).getResultCode());
        shadowOf(form).receiveResult(toMap, 200, shadowOf(map).getResultIntent());
        // The alerted text supplies the name, address, both coordinates and the city; the form
        // shows the address as name(address).
        assertEquals("人民广场(上海市黄浦区人民大道)", address.getText().toString());
        assertEquals("31.231706", ReflectionHelpers.getField(form, "latitude"));
        assertEquals("121.472644", ReflectionHelpers.getField(form, "longitude"));
        assertEquals("上海", ReflectionHelpers.getField(form, "city"));
    }
}
