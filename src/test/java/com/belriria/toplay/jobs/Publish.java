package com.belriria.toplay.jobs;

import com.belriria.toplay.host.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * Test support: a member publishes through the server's HTTP API the app uses (the publishing screens are
 * another job's), so other jobs have activities to open, join and tip.
 */
public final class Publish {

    /** A 1x1 PNG, the photo uploaded as the cover and the pictures. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    private Publish() {
    }

    /**
     * The member with this token publishes a public activity starting tomorrow in Guangzhou, with a cover and
     * two photos uploaded by the member, and one price tier per price in fen ("票种1", "票种2", ...; none: the
     * server's free tier). Returns the activityNo.
     */
    public static String publish(String token, String title, long... pricesFen) {
        String cover = upload(token);
        String photo = upload(token);
        StringBuilder prices = new StringBuilder("[");
        for (int i = 0; i < pricesFen.length; i++) {
            prices.append(i == 0 ? "" : ",").append("{\"activityPriceName\":\"票种").append(i + 1)
                    .append("\",\"activityPrice\":").append(pricesFen[i]).append(",\"activityNumber\":0}");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        return post("activity/addPublicActivity", "token", token, "activityType", "public_activity",
                "activityTitle", title, "activityAddress", "广州市天河路1号", "activityCity", "广州",
                "activityIntroduction", "<p>" + title + "的介绍</p>",
                "activityStartTime", day.format(now + 86400000L), "activityEndTime", day.format(now + 2 * 86400000L),
                "longitude", "23.129100", "latitude", "113.264400", "activityCover", cover,
                "activityImgPath", cover + "," + photo, "priceListJson", prices.append("]").toString(),
                "longStandingStatus", "0", "recommendStatus", "0");
    }

    /** The member uploads a photo (a PNG) as the app's image upload does; returns its stored name. */
    public static String upload(String token) {
        return post("upload/member/uploadImg.do", "token", token, "my_info_photo", PNG);
    }

    /**
     * The member joins the activity with one ticket of its first price tier through order/addOrder (as the
     * joining screen sends it); returns the orderNo. A free tier is paid at once; a paid one stays unpaid
     * until StubServer.confirmPayment.
     */
    public static String join(String token, String activityNo) {
        JsonObject detail = JsonParser.parseString(post("activityDetails/getActivityDetails", "token", token,
                "activityNo", activityNo)).getAsJsonObject();
        String priceNo = detail.getAsJsonArray("activityPriceList").get(0).getAsJsonObject()
                .get("activityPriceNo").getAsString();
        JsonObject order = JsonParser.parseString(post("order/addOrder", "token", token, "activityNo", activityNo,
                "mobileNo", "13800000000", "name", "报名人", "priceListJson",
                "[{\"activityPriceNo\":\"" + priceNo + "\",\"activityNumber\":1}]")).getAsJsonObject();
        return order.get("orderNo").getAsString();
    }

    /** POSTs name/value pairs (form body) to the server replacement's API; returns data, fails on code != 1. */
    public static String post(String api, String... nameValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        try {
            String base = "http://127.0.0.1:" + AppHost.server().getPort();
            String path = api.startsWith("upload/") ? "/" + api : "/app/api/" + api;
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String text;
            try (InputStream in = c.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject env = JsonParser.parseString(text).getAsJsonObject();
            if (env.get("code").getAsInt() != 1) {
                throw new AssertionError(api + " refused: " + env.get("message").getAsString());
            }
            return env.get("data").getAsString();
        } catch (IOException e) {
            throw new IllegalStateException(api, e);
        }
    }
}
