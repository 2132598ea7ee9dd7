// Stands in for the app's backend: its in-memory state (members, activities, orders, wallet, messages) and seed data.
package com.belriria.toplay.server;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All state of the backend replacement. Every access holds the lock of this object. */
class Store {

    static class Member {
        String memberNo, token, mobileNo, nickname, headPath, psignature, floor, room, address;
        String sex = "UNKNOWN", bindNo, memberSrc, openid, thirdType, payPwd;
        boolean frozen;
        long createTime, lastLoginTime, oldPwdCheckedAt;
        int nameAuthFlag;
    }

    static class Price {
        String activityPriceNo, activityPriceName, priceType, admissionNotice;
        long activityPrice;
        int activityNumber; // 0 = no limit
    }

    static class Activity {
        String activityNo, activityType, memberNo, sponsor, title, cover, mark, imgPath, videoPath;
        String introduction, need, refundType, mobile, weixin, qq, county, province, city, address;
        String status = "common"; // common / close / cancel
        BigDecimal longitude, latitude;
        Long startTime, endTime, applyStartTime, applyEndTime;
        int longStanding, refundDays, pageView, recommend;
        boolean deleted;
        long createTime, updateTime;
        List<Price> prices = new ArrayList<>();
    }

    static class Line {
        String productNo, productName;
        long price;
        int num;
    }

    static class Order {
        String orderNo, activityNo, memberNo, memberName, mobile, status, payType, leaveMsg;
        long realAmt, createTime, updateTime;
        Long checkTime;
        boolean commented;
        List<Line> lines = new ArrayList<>();
    }

    static class Reward {
        String rewardNo, activityNo, memberNo, receiveMemberNo, payStatus = "nopay", payType;
        long amt, createTime;
    }

    static class Comment {
        String commentNo, activityNo, orderNo, memberNo, content, imgPath;
        int score;
        long createTime;
    }

    static class Collect {
        String collectNo, memberNo, type, targetNo;
        long createTime;
    }

    static class Message {
        String messageNo, messageType, title, content, receiverNo;
        long createTime;
    }

    static class Merchant {
        String merchantNo, memberNo, merchantName, introduction, companyLogo, name, mobileNo;
        String businessLicense, icardZheng, icardFan, status, remark;
        long applyTime, passTime, createTime, updateTime;
        int applyCount;
        List<String> staff = new ArrayList<>(); // memberNo of each staff member
    }

    static class Water {
        String waterNo, memberNo, type, orderNo, orderName; // type: shouru / yushouru / zhichu
        long amt, createTime;
    }

    static class Sms {
        String code;
        boolean validated;
        long createTime;
    }

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Member> byToken = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Member> visitors = new HashMap<>();
    final Map<String, Activity> activities = new LinkedHashMap<>();
    final Map<String, Activity> drafts = new HashMap<>(); // preview drafts by mobile
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Reward> rewards = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Collect> collects = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, Merchant> merchants = new LinkedHashMap<>(); // by memberNo
    final List<Water> waters = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    int versionCode = 1;
    String versionNotes = "";
    String versionUrl = "";

    private final SecureRandom random = new SecureRandom();
    private int seq = 100000;

    // ---- seed ----
    static final String[][] CITIES = {
            {"北京", "39.904200", "116.407400"}, {"上海", "31.230400", "121.473700"},
            {"广州", "23.129100", "113.264400"}, {"深圳", "22.543100", "114.057900"},
            {"杭州", "30.274100", "120.155100"}, {"成都", "30.572800", "104.066800"},
            {"南京", "32.060300", "118.796900"}, {"武汉", "30.592800", "114.305500"},
            {"西安", "34.341600", "108.939800"}, {"重庆", "29.563000", "106.551600"}};
    static final String[][] ABROAD = {
            {"东京", "35.689500", "139.691700"}, {"首尔", "37.566500", "126.978000"},
            {"新加坡", "1.352100", "103.819800"}, {"曼谷", "13.756300", "100.501800"},
            {"伦敦", "51.507400", "-0.127800"}, {"纽约", "40.712800", "-74.006000"}};
    static final String[] MARKS = {"户外", "运动", "亲子", "美食", "音乐", "聚会", "旅行", "读书", "展览", "公益"};
    static final String[][] CONTACTS = {{"电话", "400-800-0000"}, {"QQ", "800000000"}, {"微信", "woyaowan_kefu"}};

    Store() {
        for (int i = 0; i < MARKS.length; i++) {
            uploads.put("mark_" + (i + 1) + ".png", Pages.solidPng(0x3366cc + i * 0x0f1e2d));
        }
    }

    // ---- ids and time ----

    String next(String prefix) {
        return prefix + (++seq);
    }

    String token() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            b.append(Character.forDigit(random.nextInt(16), 16));
        }
        return b.toString();
    }

    String smsDigits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Parses epoch ms digits or "yyyy-MM-dd HH:mm[:ss]" / "yyyy-MM-dd" (default time zone); null when blank. */
    static Long parseTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        if (s.matches("\\d{10,}")) {
            return Long.parseLong(s);
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                return df.parse(s).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new StubServer.Refused(3, "时间格式错误: " + s);
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(t);
    }

    static BigDecimal decimal(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Refused(3, "坐标格式错误: " + s);
        }
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** "广州市" and "广州" name the same city. */
    static boolean sameCity(String a, String b) {
        return a != null && b != null && strip(a).equals(strip(b));
    }

    static String strip(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    static String[] cityOf(String text) {
        if (text == null) {
            return null;
        }
        for (String[][] list : new String[][][]{CITIES, ABROAD}) {
            for (String[] c : list) {
                if (text.contains(c[0])) {
                    return c;
                }
            }
        }
        return null;
    }

    // ---- members ----

    Member byPhone(String phone) {
        for (Member m : members.values()) {
            if (phone != null && phone.equals(m.mobileNo)) {
                return m;
            }
        }
        return null;
    }

    Member member(String memberNo) {
        return memberNo == null ? null : members.get(memberNo);
    }

    Member newMember(String phone, String src) {
        Member m = new Member();
        m.memberNo = next("M");
        m.mobileNo = phone;
        m.nickname = phone == null ? "玩家" + m.memberNo.substring(1)
                : "玩家" + phone.substring(phone.length() - 4);
        m.memberSrc = src;
        m.createTime = now();
        m.token = token();
        members.put(m.memberNo, m);
        byToken.put(m.token, m);
        notice(m.memberNo, "system_notice", "欢迎加入我要玩", "欢迎加入我要玩，发现身边好玩的活动。");
        return m;
    }

    void notice(String receiverNo, String type, String title, String content) {
        Message msg = new Message();
        msg.messageNo = next("MS");
        msg.messageType = type;
        msg.title = title;
        msg.content = content;
        msg.receiverNo = receiverNo;
        msg.createTime = now();
        messages.add(msg);
    }

    // ---- orders and activities ----

    static final List<String> PAID = List.of("pay", "nocomment", "complete", "refund", "refundRefuse");
    static final List<String> HOLDING = List.of("nopay", "pay", "nocomment", "complete", "refund", "refundRefuse");
    static final List<String> CANCELLED = List.of("memberCancelOrder", "nopayAndCancel", "merchantCancelOrder",
            "adminCancelOrder");

    List<Order> ordersOf(Activity a, List<String> statuses) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.activityNo.equals(a.activityNo) && statuses.contains(o.status)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Tickets of the price row held by orders that are not cancelled. */
    int held(Activity a, String priceNo) {
        int n = 0;
        for (Order o : ordersOf(a, HOLDING)) {
            for (Line l : o.lines) {
                if (priceNo.equals(l.productNo)) {
                    n += l.num;
                }
            }
        }
        return n;
    }

    /** Tickets in paid orders (people signed up). */
    int tickets(Activity a) {
        int n = 0;
        for (Order o : ordersOf(a, PAID)) {
            n += tickets(o);
        }
        return n;
    }

    static int tickets(Order o) {
        int n = 0;
        for (Line l : o.lines) {
            n += l.num;
        }
        return n;
    }

    long minPrice(Activity a) {
        long min = Long.MAX_VALUE;
        for (Price p : a.prices) {
            min = Math.min(min, p.activityPrice);
        }
        return a.prices.isEmpty() ? 0 : min;
    }

    boolean ended(Activity a) {
        return a.longStanding != 1 && a.endTime != null && a.endTime < now();
    }

    boolean started(Activity a) {
        return a.longStanding == 1 || a.startTime == null || a.startTime <= now();
    }

    /** Listed to everyone: public or sale activities that are neither cancelled, deleted nor ended. */
    boolean listed(Activity a) {
        return !a.deleted && !"private_activity".equals(a.activityType) && !"cancel".equals(a.status) && !ended(a);
    }

    boolean collected(Member viewer, String type, String targetNo) {
        return viewer != null && collect(viewer.memberNo, type, targetNo) != null;
    }

    Collect collect(String memberNo, String type, String targetNo) {
        for (Collect c : collects) {
            if (c.memberNo.equals(memberNo) && c.type.equals(type) && c.targetNo.equals(targetNo)) {
                return c;
            }
        }
        return null;
    }

    int collectors(String type, String targetNo) {
        int n = 0;
        for (Collect c : collects) {
            if (c.type.equals(type) && c.targetNo.equals(targetNo)) {
                n++;
            }
        }
        return n;
    }

    /** [good, bad] comment counts of one activity, or of all activities of a member when activityNo is null. */
    int[] scores(String activityNo, String ownerNo) {
        int[] gb = new int[2];
        for (Comment c : comments) {
            Activity a = activities.get(c.activityNo);
            if (activityNo != null ? c.activityNo.equals(activityNo) : a != null && a.memberNo.equals(ownerNo)) {
                gb[c.score == 1 ? 0 : 1]++;
            }
        }
        return gb;
    }

    // ---- wallet ----

    long balance(String memberNo) {
        long b = 0;
        for (Water w : waters) {
            if (w.memberNo.equals(memberNo)) {
                b += "zhichu".equals(w.type) ? -w.amt : w.amt;
            }
        }
        return b;
    }

    void water(String memberNo, String type, long amt, String orderNo, String orderName) {
        Water w = new Water();
        w.waterNo = next("AW");
        w.memberNo = memberNo;
        w.type = type;
        w.amt = amt;
        w.orderNo = orderNo;
        w.orderName = orderName;
        w.createTime = now();
        waters.add(w);
    }
}
