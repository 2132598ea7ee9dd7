/*
 * Creates members, priced activities and orders through Publish, so the order tests can seed
 * server data before the app opens.
 */
package com.belriria.toplay.jobs;

import java.text.SimpleDateFormat;

/**
 * Test support: the orders jobs' members, activities and orders, made through the server's HTTP API with the
 * parameters the app's publishing and joining screens send (those screens are other jobs' tests).
 */
final class OrderFixture {

    private OrderFixture() {
    }

    /** Signs in by phone with an SMS code (a new phone becomes a new member); the member's token. */
    static String token(String phone) {
        // Reads the token field of the JSON that Publish.member returns; a missing field throws
        // NullPointerException.
        return Publish.member(phone).get("token").getAsString();
    }

    /** Publishes a public activity starting tomorrow with one ticket row (priceFen 0: free); its activityNo. */
    static String publish(String token, String title, long priceFen) {
        // Times are formatted to the minute in the JVM's default time zone: start one day from
        // now, end a day after that.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long day = 86400000L;
        // priceFen goes into activityPrice unchanged, so 8800 is sent as 8800 and shown by the app
        // as ￥88.00.
        String price = priceFen == 0
                ? "[{\"activityPriceName\":\"免费\",\"priceType\":\"free\",\"activityPrice\":0,\"activityNumber\":0}]"
                : "[{\"activityPriceName\":\"成人票\",\"priceType\":\"charge\",\"activityPrice\":" + priceFen
                        + ",\"activityNumber\":0,\"admissionNotice\":\"凭票入场\"}]";
        return Publish.activity("activity/addPublicActivity", token, title, "北京市朝阳区公园路1号",
                f.format(System.currentTimeMillis() + day), f.format(System.currentTimeMillis() + 2 * day),
                "activityType", "public_activity", "activityCity", "北京", "activityIntroduction", title,
                "longStandingStatus", "0", "priceListJson", price, "recommendStatus", "0");
    }

    /** Joins the activity with one ticket of its first row, as ActivityJoinActivity sends it; the orderNo. */
    static String join(String token, String phone, String activityNo) {
        // The buyer's name is 测试 plus the phone from index 7 on, e.g. 13800007001 gives 测试7001.
        return Publish.order(token, activityNo, phone, "测试" + phone.substring(7), 1).get("orderNo").getAsString();
    }
}
