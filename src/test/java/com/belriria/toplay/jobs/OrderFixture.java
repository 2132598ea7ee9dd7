package com.belriria.toplay.jobs;

import static org.junit.Assert.assertEquals;

import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * Test support: members, activities and orders made through the server's HTTP API with the parameters
 * the app's publishing and joining screens send (those screens are other jobs' tests).
 */
public final class OrderFixture {

    private OrderFixture() {
    }

    /** POSTs to /app/api/{api} with the name/value pairs as the form body; the answer's envelope. */
    public static JsonObject call(String api, String... nameValues) {
        StubServer s = AppHost.server();
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < nameValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s.getPort() + "/app/api/" + api)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return JsonParser.parseString(buf.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of a call that must succeed (code 1). */
    public static String data(String api, String... nameValues) {
        JsonObject env = call(api, nameValues);
        assertEquals(api + ": " + env.get("message").getAsString(), 1, env.get("code").getAsInt());
        return env.get("data").getAsString();
    }

    /** Signs in by phone with an SMS code (a new phone becomes a new member); the member's token. */
    public static String token(String phone) {
        data("msg/msgSend", "mobile", phone, "bindNo", "123456789");
        String login = data("member/login", "mobileNo", phone, "code", AppHost.server().smsCode(phone));
        return JsonParser.parseString(login).getAsJsonObject().get("token").getAsString();
    }

    /** Publishes a public activity starting tomorrow with one ticket row (priceFen 0: free); its activityNo. */
    public static String publish(String token, String title, long priceFen) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long day = 86400000L;
        String price = priceFen == 0
                ? "[{\"activityPriceName\":\"免费\",\"priceType\":\"free\",\"activityPrice\":0,\"activityNumber\":0}]"
                : "[{\"activityPriceName\":\"成人票\",\"priceType\":\"charge\",\"activityPrice\":" + priceFen
                        + ",\"activityNumber\":0,\"admissionNotice\":\"凭票入场\"}]";
        return data("activity/addPublicActivity", "token", token, "activityType", "public_activity",
                "activityTitle", title, "activityAddress", "北京市朝阳区公园路1号", "activityCity", "北京",
                "activityIntroduction", title, "activityStartTime", f.format(System.currentTimeMillis() + day),
                "activityEndTime", f.format(System.currentTimeMillis() + 2 * day), "longStandingStatus", "0",
                "priceListJson", price, "recommendStatus", "0");
    }

    /** Joins the activity with one ticket of its first row, as ActivityJoinActivity sends it; the orderNo. */
    public static String join(String token, String phone, String activityNo) {
        String detail = data("activityDetails/getActivityDetails", "token", token, "activityNo", activityNo);
        String priceNo = JsonParser.parseString(detail).getAsJsonObject().getAsJsonArray("activityPriceList")
                .get(0).getAsJsonObject().get("activityPriceNo").getAsString();
        String order = data("order/addOrder", "mobileNo", phone, "name", "测试" + phone.substring(7), "token", token,
                "activityNo", activityNo, "priceListJson",
                "[{\"activityPriceNo\":\"" + priceNo + "\",\"activityNumber\":1}]");
        return JsonParser.parseString(order).getAsJsonObject().get("orderNo").getAsString();
    }
}
