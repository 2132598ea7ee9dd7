/*
 * Creates test data over the app's HTTP API the way another member's phone would, with no screens
 * involved. member signs a phone in. activity builds the flat name/value list that every publish
 * call sends, and publish fills that list with a cover and photo it first uploads and with price
 * tiers. order reads an activity's first price tier before placing an order, and join wraps order
 * with fixed applicant details. png draws single-colour images for tests that need a real image
 * file.
 */
package com.belriria.toplay.jobs;

import com.belriria.toplay.host.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Test support: data made through the server replacement's HTTP API as other members' phones would (sign-in
 * by SMS code, publishing, joining, image uploads), so that jobs have members, activities and orders.
 */
public final class Publish {

    /** A 1x1 PNG, the photo uploaded as the cover and the pictures. */
    static final byte[] PNG = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

    private Publish() {
    }

    /** Signs in by phone with the SMS code the server printed (a new phone becomes a member); the login data. */
    static JsonObject member(String phone) {
        // The send request comes first, so smsCode is read only after the server has been asked to
        // issue a code for this phone; the login answer is then parsed as a JSON object.
        AppHost.data("msg/msgSend", "mobile", phone);
        return JsonParser.parseString(AppHost.data("member/login", "mobileNo", phone, "code",
                AppHost.server().smsCode(phone))).getAsJsonObject();
    }

    /**
     * The member publishes an activity through the api (activity/addPublicActivity or addSaleActivity) with
     * this title, address, start and end, and the further name/value pairs (null values are not sent);
     * returns the activityNo.
     */
    static String activity(String api, String token, String title, String address, String start, String end,
            String... more) {
        // copyOf pads the ten fixed entries with nulls up to the full length, and arraycopy fills
        // the slots from index 10 on. With two extra pairs, more has 4 entries and params has 14,
        // alternating name and value.
        String[] params = Arrays.copyOf(new String[] {"token", token, "activityTitle", title, "activityAddress",
                address, "activityStartTime", start, "activityEndTime", end}, 10 + more.length);
        System.arraycopy(more, 0, params, 10, more.length);
        return AppHost.data(api, params);
    }

    /**
     * The member with this token publishes a public activity starting tomorrow in Guangzhou, with a cover and
     * two photos uploaded by the member, and one price tier per price in fen ("票种1", "票种2", ...; none: the
     * server's free tier). Returns the activityNo.
     */
    public static String publish(String token, String title, long... pricesFen) {
        String cover = upload(token, PNG);
        String photo = upload(token, PNG);
        // Builds the priceListJson array by hand, with a comma only before the second and later
        // entries. Prices 100 and 250 give two objects named 票种1 and 票種2 with those prices and
        // activityNumber 0; no prices give [].
        StringBuilder prices = new StringBuilder("[");
        for (int i = 0; i < pricesFen.length; i++) {
            prices.append(i == 0 ? "" : ",").append("{\"activityPriceName\":\"票种").append(i + 1)
                    .append("\",\"activityPrice\":").append(pricesFen[i]).append(",\"activityNumber\":0}");
        }
        // Start and end fall one and two days after now, formatted to the minute in the default
        // time zone.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        // The cover name is sent both as activityCover and as the first of the two comma-joined
        // activityImgPath names.
        return activity("activity/addPublicActivity", token, title, "广州市天河路1号", day.format(now + 86400000L),
                day.format(now + 2 * 86400000L), "activityType", "public_activity", "activityCity", "广州",
                "activityIntroduction", "<p>" + title + "的介绍</p>", "longitude", "23.129100", "latitude", "113.264400",
                "activityCover", cover, "activityImgPath", cover + "," + photo, "priceListJson",
                prices.append("]").toString(), "longStandingStatus", "0", "recommendStatus", "0");
    }

    /** The member uploads an image (PNG or JPEG bytes) as the app's image upload does; returns its stored name. */
    static String upload(String token, byte[] image) {
        return AppHost.data("upload/member/uploadImg.do", "token", token, "my_info_photo",
                Base64.getEncoder().encodeToString(image));
    }

    /**
     * The member joins the activity with count tickets of its first price tier through order/addOrder (as the
     * joining screen sends it); returns the order. A free tier is paid at once; a paid one stays unpaid until
     * StubServer.confirmPayment.
     */
    static JsonObject order(String token, String activityNo, String mobileNo, String name, int count) {
        // The caller does not know the tier number, so it is read from the activity details.
        // get(0) takes the first tier and throws if the list is empty.
        JsonObject detail = JsonParser.parseString(AppHost.data("activityDetails/getActivityDetails", "token", token,
                "activityNo", activityNo)).getAsJsonObject();
        String priceNo = detail.getAsJsonArray("activityPriceList").get(0).getAsJsonObject()
                .get("activityPriceNo").getAsString();
        // Orders count tickets of that one tier; count 2 sends a one-element array holding that
        // priceNo with activityNumber 2.
        return JsonParser.parseString(AppHost.data("order/addOrder", "token", token, "activityNo", activityNo,
                "mobileNo", mobileNo, "name", name, "priceListJson",
                "[{\"activityPriceNo\":\"" + priceNo + "\",\"activityNumber\":" + count + "}]")).getAsJsonObject();
    }

    /** The member joins with one ticket as 报名人 (13800000000); returns the orderNo. */
    public static String join(String token, String activityNo) {
        return order(token, activityNo, "13800000000", "报名人", 1).get("orderNo").getAsString();
    }

    /** A PNG image of one colour. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same RGB value, column by column.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
