/*
 * Builds server-side data for tests by calling the app's HTTP endpoints directly with a member's
 * token, the way another member's phone would. A member is signed in first through member, which
 * yields a Who holding the token and member number, and every other helper takes that Who and
 * sends its token with the request. join needs a number returned by publish, and comment needs
 * both the activity number and the order number from join. merchant is the only helper that also
 * calls the server object directly, to approve the application it has just sent.
 */
package com.belriria.toplay.jobs;

import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.host.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Test support: makes data on the server replacement through the app's HTTP API (sign-in by SMS code,
 * publish, join, comment, follow, collect, merchant application) as other members' phones would.
 */
final class SocialFixture {

    /** A signed-in member: token and member number. */
    static final class Who {
        final String token;
        final String memberNo;

        Who(String token, String memberNo) {
            this.token = token;
            this.memberNo = memberNo;
        }

        /**
         * Wraps an existing login response, so a member signed in through the app's own screens
         * can be used with the same helpers.
         */
        static Who of(AppLoginResponse user) {
            return new Who(user.getToken(), user.getMemberNo());
        }
    }

    private SocialFixture() {
    }

    /** Signs in (a new phone becomes a member) with the SMS code the server printed. */
    static Who member(String phone) {
        // Publish.member does the SMS sign-in, and only the token and memberNo fields of its JSON
        // reply are kept.
        JsonObject m = Publish.member(phone);
        return new Who(m.get("token").getAsString(), m.get("memberNo").getAsString());
    }

    /** Publishes a free public activity in the city (address names the city); returns its number. */
    static String publish(Who who, String title, String city, long start, long end, String mark) {
        // The address is the city name plus a fixed suffix, and start and end are sent as decimal
        // strings of the given longs.
        return Publish.activity("activity/addPublicActivity", who.token, title, city + "市中心广场",
                String.valueOf(start), String.valueOf(end), "activityCity", city, "activityMark", mark,
                "activityCover", "cover.png");
    }

    /** Joins the activity with one ticket of its first price (free: paid at once); returns the order number. */
    static String join(Who who, String activityNo) {
        // Buyer phone and name are fixed, the last argument 1 is the ticket count, and only
        // orderNo is read from the reply.
        return Publish.order(who.token, activityNo, "13800008099", "报名人", 1).get("orderNo").getAsString();
    }

    /** Comments on a joined activity: score 1 good, 0 average; imgPath a comma list of uploaded names or null. */
    static void comment(Who who, String activityNo, String orderNo, int score, String content, String imgPath) {
        AppHost.data("comment/commentActivity", "token", who.token, "activityNo", activityNo, "orderNo", orderNo,
                "discriptScore", String.valueOf(score), "content", content, "imgPath", imgPath);
    }

    /** Follows a member (user2user). */
    static void follow(Who who, String memberNo) {
        AppHost.data("collect/addCollect", "token", who.token, "collectTypeNo", memberNo, "type", "user2user");
    }

    /** Collects an activity (user2Activity). */
    static void collect(Who who, String activityNo) {
        AppHost.data("collect/addCollect", "token", who.token, "collectTypeNo", activityNo, "type", "user2Activity");
    }

    /** Applies as a merchant and has the application approved. */
    static void merchant(Who who, String name) {
        AppHost.data("merchant/uploadMerchant", "token", who.token, "merchantName", name, "name", "店主",
                "mobileNo", "13800008098", "businessLicense", "license.png", "icardZheng", "front.png",
                "icardFan", "back.png");
        // Approval goes straight to the server object after the upload request, so the member is a
        // merchant when this returns.
        AppHost.server().approveMerchant(who.memberNo);
    }

    /** The member's profile as the server holds it (member/memberInfo). */
    static JsonObject profile(Who who) {
        // The whole reply text is parsed as one JSON object, so a reply that is not an object
        // throws here.
        return JsonParser.parseString(AppHost.data("member/memberInfo", "token", who.token)).getAsJsonObject();
    }

    /** The member's messages of one type (sysMessage/queryMessagePage), as JSON text. */
    static String messages(Who who, String type) {
        return AppHost.data("sysMessage/queryMessagePage", "token", who.token, "messageType", type);
    }
}
