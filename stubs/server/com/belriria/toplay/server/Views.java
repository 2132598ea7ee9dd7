// Stands in for the app's backend: the JSON shapes it answers, named as the app's beans name their fields.
package com.belriria.toplay.server;

import com.belriria.toplay.server.Store.Activity;
import com.belriria.toplay.server.Store.Member;
import com.belriria.toplay.server.Store.Order;
import com.belriria.toplay.server.Store.Price;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builders of the JSON objects (LinkedHashMaps; null values are left out by Gson). */
final class Views {

    private Views() {
    }

    /** AppLoginResponse. */
    static Map<String, Object> login(Member m) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("memberNo", m.memberNo);
        v.put("mobileNo", m.mobileNo);
        v.put("floor", m.floor);
        v.put("room", m.room);
        v.put("nickname", m.nickname);
        v.put("sex", m.sex);
        v.put("headPath", m.headPath);
        v.put("token", m.token);
        v.put("nameAuthFlag", m.nameAuthFlag);
        return v;
    }

    /** Member, MemberDTO and AppMemberInfoResponse fields (counts and isCollect as seen by the viewer). */
    static Map<String, Object> member(Store s, Member m, Member viewer) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("memberNo", m.memberNo);
        v.put("mobileNo", m.mobileNo);
        v.put("nickname", m.nickname);
        v.put("headPath", m.headPath);
        v.put("psignature", m.psignature);
        v.put("sex", m.sex);
        v.put("floor", m.floor);
        v.put("room", m.room);
        v.put("address", m.address);
        v.put("nameAuthFlag", m.nameAuthFlag);
        v.put("memberSrc", m.memberSrc);
        v.put("bindNo", m.bindNo);
        v.put("lockStatus", m.frozen ? "MANUALLOCK" : "UNLOCK");
        v.put("lastLoginTime", m.lastLoginTime);
        v.put("createTime", m.createTime);
        int following = 0;
        for (Store.Collect c : s.collects) {
            if (c.memberNo.equals(m.memberNo) && c.type.equals("user2user")) {
                following++;
            }
        }
        int published = 0;
        for (Activity a : s.activities.values()) {
            if (a.memberNo.equals(m.memberNo) && !a.deleted && !"cancel".equals(a.status)) {
                published++;
            }
        }
        int[] gb = s.scores(null, m.memberNo);
        v.put("collectNum", following);
        v.put("fansNum", s.collectors("user2user", m.memberNo));
        v.put("activityNum", published);
        v.put("goodDescNum", gb[0]);
        v.put("badDescNum", gb[1]);
        v.put("isCollect", s.collected(viewer, "user2user", m.memberNo) ? 1 : 0);
        v.put("starNum", gb[0] + gb[1] == 0 ? 0 : Math.round(gb[0] * 5f / (gb[0] + gb[1])));
        return v;
    }

    /** A full URL for a stored head image ("http..." kept as is). */
    static String url(StubServer.Req r, String path) {
        return path == null || path.startsWith("http") ? path : r.uploadBase() + path;
    }

    /**
     * One activity for list screens: Activity fields plus those of ActivityListModeDetailDTO and the
     * summary fields of ActivityDTO (the same path is read as either bean).
     */
    static Map<String, Object> activity(Store s, Activity a, StubServer.Req r) {
        Member viewer = r.viewer();
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("activityNo", a.activityNo);
        v.put("activityType", a.activityType);
        v.put("activityMemberNo", a.memberNo);
        v.put("sponsor", a.sponsor);
        v.put("activityTitle", a.title);
        v.put("activityCover", a.cover);
        v.put("activityMark", a.mark);
        v.put("activityImgPath", a.imgPath);
        v.put("activityVideoPath", a.videoPath);
        v.put("activityStartTime", a.startTime);
        v.put("activityEndTime", a.endTime);
        v.put("applyStartTime", a.applyStartTime);
        v.put("applyEndTime", a.applyEndTime);
        v.put("activityIntroduction", a.introduction);
        v.put("activityNeed", a.need);
        v.put("refundType", a.refundType);
        v.put("refundDays", a.refundDays);
        v.put("activityMobile", a.mobile);
        v.put("activityWeixin", a.weixin);
        v.put("activityQq", a.qq);
        v.put("activityCounty", a.county);
        v.put("activityProvince", a.province);
        v.put("activityCity", a.city);
        v.put("activityAddress", a.address);
        v.put("longitude", a.longitude);
        v.put("latitude", a.latitude);
        v.put("longStandingStatus", a.longStanding);
        v.put("pageView", a.pageView);
        v.put("status", a.status);
        v.put("createTime", a.createTime);
        v.put("updateTime", a.updateTime);
        int tickets = s.tickets(a);
        int[] gb = s.scores(a.activityNo, null);
        int collectNum = s.collectors("user2Activity", a.activityNo);
        long min = s.minPrice(a);
        v.put("applyedNum", tickets);
        v.put("applyCount", tickets);
        v.put("hadApplyCount", tickets);
        v.put("rushu", tickets);
        v.put("goodDesc", gb[0]);
        v.put("badDesc", gb[1]);
        v.put("collectNum", collectNum);
        v.put("collectCount", collectNum);
        v.put("isCollect", s.collected(viewer, "user2Activity", a.activityNo) ? 1 : 0);
        v.put("minPrice", min);
        v.put("activityPrice", min);
        if (!a.prices.isEmpty()) {
            Price p = a.prices.get(0);
            v.put("activityPriceName", p.activityPriceName);
            v.put("isNumLimit", p.activityNumber > 0 ? 1 : 0);
            v.put("activityNumber", p.activityNumber);
        }
        v.put("isStart", String.valueOf(s.started(a)));
        v.put("isOver", String.valueOf(s.ended(a)));
        v.put("isUnderWay", String.valueOf(s.started(a) && !s.ended(a)));
        Member owner = s.member(a.memberNo);
        if (owner != null) {
            v.put("memberHeadPath", url(r, owner.headPath));
            v.put("memberNickName", owner.nickname);
        }
        BigDecimal clng = Store.decimal(r.opt("clongitude"));
        BigDecimal clat = Store.decimal(r.opt("clatitude"));
        if (clng != null && clat != null && a.longitude != null && a.latitude != null) {
            // the app's publish screens send an activity's latitude as "longitude" and its longitude as "latitude"
            v.put("distance", distance(clat.doubleValue(), clng.doubleValue(),
                    a.longitude.doubleValue(), a.latitude.doubleValue()));
        }
        return v;
    }

    /** Great-circle distance in whole metres. */
    static long distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
    }

    /** ActivityPriceDTO (residue = tickets left when the row is limited). */
    static Map<String, Object> price(Store s, Activity a, Price p) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("activityPriceNo", p.activityPriceNo);
        v.put("activityNo", a.activityNo);
        v.put("activityPriceName", p.activityPriceName);
        v.put("priceType", p.priceType);
        v.put("activityPrice", p.activityPrice);
        v.put("isNumLimit", p.activityNumber > 0 ? 1 : 0);
        v.put("activityNumber", p.activityNumber);
        v.put("admissionNotice", p.admissionNotice);
        v.put("buyNum", 0);
        v.put("residue", p.activityNumber > 0 ? Math.max(0, p.activityNumber - s.held(a, p.activityPriceNo)) : 0);
        return v;
    }

    /** ActivityDTO for one order: the activity's fields with the order's number, state, lines and amounts. */
    static Map<String, Object> orderActivity(Store s, Order o, StubServer.Req r) {
        Activity a = s.activities.get(o.activityNo);
        Map<String, Object> v = activity(s, a, r);
        List<Map<String, Object>> products = new ArrayList<>();
        List<Map<String, Object>> orderPrices = new ArrayList<>();
        for (Store.Line l : o.lines) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("orderProductNo", o.orderNo + "-" + l.productNo);
            p.put("orderNo", o.orderNo);
            p.put("productNo", l.productNo);
            p.put("productName", l.productName);
            p.put("productNum", l.num);
            p.put("originalPrice", l.price);
            p.put("realAmt", l.price * l.num);
            p.put("createTime", o.createTime);
            products.add(p);
            for (Price pr : a.prices) {
                if (pr.activityPriceNo.equals(l.productNo)) {
                    Map<String, Object> op = new LinkedHashMap<>();
                    op.put("activityPriceNo", pr.activityPriceNo);
                    op.put("activityNo", a.activityNo);
                    op.put("activityPriceName", pr.activityPriceName);
                    op.put("activityPrice", pr.activityPrice);
                    op.put("activityNumber", pr.activityNumber);
                    op.put("admissionNotice", pr.admissionNotice);
                    orderPrices.add(op);
                }
            }
        }
        if (!o.lines.isEmpty()) {
            v.put("activityPrice", o.lines.get(0).price);
            v.put("activityPriceName", o.lines.get(0).productName);
        }
        v.put("orderProducts", products);
        v.put("orderPriceList", orderPrices);
        v.put("orderNo", o.orderNo);
        v.put("orderStatus", o.status);
        v.put("payType", o.payType);
        v.put("realAmt", String.valueOf(o.realAmt));
        v.put("num", String.valueOf(Store.tickets(o)));
        v.put("createTime", o.createTime);
        return v;
    }

    /** OrderInfoDTO (activityStartTime is a java.util.Date there, so it is left out). */
    static Map<String, Object> orderInfo(Store s, Order o) {
        Activity a = s.activities.get(o.activityNo);
        Member buyer = s.member(o.memberNo);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("orderNo", o.orderNo);
        v.put("orderStatus", o.status);
        v.put("payType", o.payType);
        v.put("realAmt", o.realAmt);
        v.put("memberNo", o.memberNo);
        v.put("memberName", o.memberName);
        v.put("nickname", buyer == null ? null : buyer.nickname);
        v.put("receiver", o.memberName);
        v.put("receiverMobile", o.mobile);
        v.put("orderName", a.title);
        v.put("createTime", o.createTime);
        v.put("checkTime", o.checkTime);
        v.put("activityNo", a.activityNo);
        v.put("activityTitle", a.title);
        v.put("activityCover", a.cover);
        v.put("activityAddress", a.address);
        v.put("activityCity", a.city);
        v.put("applyedNum", String.valueOf(Store.tickets(o)));
        v.put("minPrice", o.realAmt);
        return v;
    }

    /** Message. */
    static Map<String, Object> message(Store.Message m) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("messageNo", m.messageNo);
        v.put("messageType", m.messageType);
        v.put("messageTitle", m.title);
        v.put("messageContent", m.content);
        v.put("receiverType", "member");
        v.put("receiverNo", m.receiverNo);
        v.put("createTime", m.createTime);
        return v;
    }

    /** Merchant. */
    static Map<String, Object> merchant(Store.Merchant m) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("merchantNo", m.merchantNo);
        v.put("memberNo", m.memberNo);
        v.put("merchantName", m.merchantName);
        v.put("introduction", m.introduction);
        v.put("companyLogo", m.companyLogo);
        v.put("name", m.name);
        v.put("mobileNo", m.mobileNo);
        v.put("businessLicense", m.businessLicense);
        v.put("icardZheng", m.icardZheng);
        v.put("icardFan", m.icardFan);
        v.put("status", m.status);
        v.put("remark", m.remark);
        v.put("applyTime", m.applyTime);
        v.put("applyCount", m.applyCount);
        v.put("passTime", m.passTime == 0 ? null : m.passTime);
        v.put("createTime", m.createTime);
        v.put("updateTime", m.updateTime);
        return v;
    }
}
