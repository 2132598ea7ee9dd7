package com.belriria.toplay.jobs;

import android.app.Activity;
import android.content.Intent;

import com.belriria.toplay.R;
import com.belriria.toplay.activity.ActivityManageActivity;
import com.belriria.toplay.activity.MainActivity;
import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.host.AppHost;
import com.belriria.utils.http.HttpHelper;
import com.belriria.utils.http.callback.HttpCallback;
import com.belriria.utils.http.response.HttpResponse;
import com.belriria.utils.navigation.ActivityNavigator;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test support: two members signed in by phone (the organiser and the joiner), an activity the
 * organiser publishes and the joiner joins, through the server's HTTP API the app uses
 * (activity/addPublicActivity, order/addOrder); a priced order is paid by the payment provider's
 * notice (StubServer.confirmPayment). The publishing and joining screens are tested elsewhere.
 */
final class OrganiserFixture {
    final AppLoginResponse organiser;
    final AppLoginResponse joiner;

    private OrganiserFixture(AppLoginResponse organiser, AppLoginResponse joiner) {
        this.organiser = organiser;
        this.joiner = joiner;
    }

    /** Both members signed in; the app is left signed in as the organiser. */
    static OrganiserFixture organiserSignedIn(String organiserPhone, String joinerPhone) {
        AppLoginResponse joiner = signIn(joinerPhone);
        return new OrganiserFixture(signIn(organiserPhone), joiner);
    }

    /** Both members signed in; the app is left signed in as the joiner. */
    static OrganiserFixture joinerSignedIn(String organiserPhone, String joinerPhone) {
        AppLoginResponse organiser = signIn(organiserPhone);
        return new OrganiserFixture(organiser, signIn(joinerPhone));
    }

    /** The same two members with the roles swapped (no sign-in): the joiner publishes, the organiser joins. */
    OrganiserFixture swapped() {
        return new OrganiserFixture(joiner, organiser);
    }

    /** AppHost.signIn waits for the isLogin flag; it is cleared first so that a second member's sign-in is awaited too. */
    private static AppLoginResponse signIn(String phone) {
        ActivityNavigator.getInstance().getPreferences().putBoolean("isLogin", false);
        return AppHost.signIn(phone);
    }

    /** The organiser publishes a public activity with one price row (fen; 0 = free) from start to end (ms); returns its number. */
    String publish(String title, long priceFen, long start, long end) {
        RequestParams p = new RequestParams();
        p.addQueryStringParameter("token", organiser.getToken());
        p.addQueryStringParameter("activityType", "public_activity");
        p.addQueryStringParameter("activityTitle", title);
        p.addQueryStringParameter("activityAddress", "广州市天河区体育西路1号");
        p.addQueryStringParameter("activityCity", "广州");
        p.addQueryStringParameter("longitude", "23.1367");
        p.addQueryStringParameter("latitude", "113.3245");
        p.addQueryStringParameter("activityIntroduction", title + "，欢迎参加");
        p.addQueryStringParameter("activityStartTime", String.valueOf(start));
        p.addQueryStringParameter("activityEndTime", String.valueOf(end));
        p.addQueryStringParameter("priceListJson", "[{\"activityPriceName\":\"" + (priceFen == 0 ? "免费" : "成人票")
                + "\",\"activityPrice\":" + priceFen + ",\"activityNumber\":0}]");
        p.addQueryStringParameter("activityMark", "户外");
        p.addQueryStringParameter("longStandingStatus", "0");
        return call("activity/addPublicActivity", p);
    }

    /** The joiner joins the activity with num tickets of its first price row; a priced order is then paid. Returns the order number. */
    String join(String activityNo, int num) {
        RequestParams q = new RequestParams();
        q.addQueryStringParameter("token", joiner.getToken());
        q.addQueryStringParameter("activityNo", activityNo);
        try {
            JSONObject details = new JSONObject(call("activityDetails/getActivityDetails", q));
            String priceNo = details.getJSONArray("activityPriceList").getJSONObject(0).getString("activityPriceNo");
            RequestParams p = new RequestParams();
            p.addQueryStringParameter("mobileNo", joiner.getMobileNo());
            p.addQueryStringParameter("name", "报名人" + joiner.getMobileNo().substring(7));
            p.addQueryStringParameter("token", joiner.getToken());
            p.addQueryStringParameter("activityNo", activityNo);
            p.addQueryStringParameter("priceListJson", "[{\"activityPriceNo\":\"" + priceNo + "\",\"activityNumber\":" + num + "}]");
            JSONObject order = new JSONObject(call("order/addOrder", p));
            if (order.getLong("totalFee") > 0) {
                AppHost.server().confirmPayment(order.getString("orderNo"), "weixin");
            }
            return order.getString("orderNo");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next screen the app starts of this type (waiting for HTTP answers; others started are passed over). */
    static <T extends Activity> T openNext(Class<T> type) {
        Intent[] found = new Intent[1];
        AppHost.until(() -> {
            for (Intent i = AppHost.nextStarted(); i != null && found[0] == null; i = AppHost.nextStarted()) {
                found[0] = i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return AppHost.open(found[0]);
    }

    /** The main screen that sign-in started, then its drawer's "活动管理". */
    static ActivityManageActivity openManage() {
        openNext(MainActivity.class).findViewById(R.id.menu_item11).performClick();
        return openNext(ActivityManageActivity.class);
    }

    /** Posts to the API path with the query parameters (name, value, ...) and returns the answer's data. */
    static String call(String api, String... pairs) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < pairs.length; i += 2) {
            params.addQueryStringParameter(pairs[i], pairs[i + 1]);
        }
        return call(api, params);
    }

    /** Posts to the API path as the app does and returns the answer's data; fails on a refusal. */
    static String call(String api, RequestParams params) {
        final HttpResponse[] answer = new HttpResponse[1];
        HttpHelper.getInstance().post("http://www.server.example/app/api/" + api, params, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                answer[0] = response;
            }
        });
        AppHost.until(() -> answer[0] != null);
        if (answer[0].getCode() != 1) {
            throw new IllegalStateException(api + ": " + answer[0].getMessage());
        }
        return answer[0].getData();
    }
}
