package com.belriria.toplay.jobs;

import com.belriria.toplay.bean.app_ret.AppLoginResponse;
import com.belriria.toplay.host.AppHost;
import com.belriria.toplay.server.StubServer;
import com.belriria.utils.http.HttpHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

        static Who of(AppLoginResponse user) {
            return new Who(user.getToken(), user.getMemberNo());
        }
    }

    private SocialFixture() {
    }

    /** Signs in (a new phone becomes a member) with the SMS code the server printed. */
    static Who member(String phone) {
        StubServer s = AppHost.server();
        call("msg/msgSend", "mobile", phone);
        JsonObject m = json(call("member/login", "mobileNo", phone, "code", s.smsCode(phone)));
        return new Who(m.get("token").getAsString(), m.get("memberNo").getAsString());
    }

    /** Publishes a free public activity in the city (address names the city); returns its number. */
    static String publish(Who who, String title, String city, long start, long end, String mark) {
        return call("activity/addPublicActivity", "token", who.token, "activityTitle", title,
                "activityAddress", city + "市中心广场", "activityCity", city, "activityStartTime", String.valueOf(start),
                "activityEndTime", String.valueOf(end), "activityMark", mark, "activityCover", "cover.png");
    }

    /** Joins the activity with one ticket of its first price (free: paid at once); returns the order number. */
    static String join(Who who, String activityNo) {
        JsonObject d = json(call("activityDetails/getActivityDetails", "token", who.token, "activityNo", activityNo));
        String priceNo = d.getAsJsonArray("activityPriceList").get(0).getAsJsonObject().get("activityPriceNo").getAsString();
        return json(call("order/addOrder", "token", who.token, "activityNo", activityNo, "mobileNo", "13800008099",
                "name", "报名人", "priceListJson", "[{\"activityPriceNo\":\"" + priceNo + "\",\"activityNumber\":1}]"))
                .get("orderNo").getAsString();
    }

    /** Uploads an image (PNG or JPEG bytes); returns the stored file name. */
    static String upload(Who who, byte[] image) {
        return call("upload/member/uploadImg.do", "token", who.token, "my_info_photo",
                Base64.getEncoder().encodeToString(image));
    }

    /** Comments on a joined activity: score 1 good, 0 average; imgPath a comma list of uploaded names or null. */
    static void comment(Who who, String activityNo, String orderNo, int score, String content, String imgPath) {
        call("comment/commentActivity", "token", who.token, "activityNo", activityNo, "orderNo", orderNo,
                "discriptScore", String.valueOf(score), "content", content, "imgPath", imgPath);
    }

    /** Follows a member (user2user). */
    static void follow(Who who, String memberNo) {
        call("collect/addCollect", "token", who.token, "collectTypeNo", memberNo, "type", "user2user");
    }

    /** Collects an activity (user2Activity). */
    static void collect(Who who, String activityNo) {
        call("collect/addCollect", "token", who.token, "collectTypeNo", activityNo, "type", "user2Activity");
    }

    /** Applies as a merchant and has the application approved. */
    static void merchant(Who who, String name) {
        call("merchant/uploadMerchant", "token", who.token, "merchantName", name, "name", "店主",
                "mobileNo", "13800008098", "businessLicense", "license.png", "icardZheng", "front.png",
                "icardFan", "back.png");
        AppHost.server().approveMerchant(who.memberNo);
    }

    /** The member's profile as the server holds it (member/memberInfo). */
    static JsonObject profile(Who who) {
        return json(call("member/memberInfo", "token", who.token));
    }

    /** The member's messages of one type (sysMessage/queryMessagePage), as JSON text. */
    static String messages(Who who, String type) {
        return call("sysMessage/queryMessagePage", "token", who.token, "messageType", type);
    }

    /** A small PNG image of one colour. */
    static byte[] png(int rgb) {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** POSTs to the API path with form parameters (name, value, ...; null values left out); returns data. */
    static String call(String api, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] != null) {
                    body.append(body.length() == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            String path = api.startsWith("upload/") ? "http://www.server.example/" + api
                    : "http://www.server.example/woyaowan/api/" + api;
            HttpURLConnection c = (HttpURLConnection) new URL(HttpHelper.redirect(path)).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject env = json(read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()));
            if (env.get("code").getAsInt() != 1) {
                throw new AssertionError(api + ": " + env.get("message").getAsString());
            }
            return env.get("data").getAsString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes the server serves at the path (e.g. /upload/name). */
    static byte[] get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HttpHelper.redirect("http://www.server.example" + path))
                    .openConnection();
            return c.getResponseCode() == 200 ? bytes(c.getInputStream()) : null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            is.transferTo(out);
            return out.toByteArray();
        }
    }
}
