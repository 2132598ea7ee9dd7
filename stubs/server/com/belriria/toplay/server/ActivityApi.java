// Stands in for the app's backend: publishing activities, their lists, search, map points, details and labels.
package com.belriria.toplay.server;

import com.belriria.toplay.server.Store.Activity;
import com.belriria.toplay.server.Store.Member;
import com.belriria.toplay.server.Store.Order;
import com.belriria.toplay.server.Store.Price;
import com.belriria.toplay.server.StubServer.Api;
import com.belriria.toplay.server.StubServer.Refused;
import com.belriria.toplay.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class ActivityApi {

    private ActivityApi() {
    }

    static void register(Map<String, Api> routes, Store s) {
        routes.put("activity/addPublicActivity", r -> publish(s, r, r.me(), "public_activity", null).activityNo);
        routes.put("activity/addSaleActivity", r -> publish(s, r, r.me(), "sale_activity", null).activityNo);
        routes.put("activity/addPrivateActivity", r -> publish(s, r, r.me(), "private_activity", null).activityNo);
        routes.put("activity/updateActDetails", r -> {
            Activity a = own(s, r);
            publish(s, r, r.me(), a.activityType, a);
            tell(s, a, "活动信息变更", "您参加的活动“" + a.title + "”信息已更新。");
            return a.activityNo;
        });
        routes.put("weixin/homePage/savePreviewActDetail", r -> {
            Member me = r.me();
            String mobile = r.opt("memberMobileNo", me.mobileNo);
            if (!mobile.equals(me.mobileNo)) {
                throw new Refused(3, "只能预览自己的活动");
            }
            Activity draft = new Activity();
            draft.activityNo = "preview";
            draft.createTime = Store.now();
            s.drafts.put(mobile, publish(s, r, me, r.opt("activityType", "public_activity"), draft));
            return true;
        });
        routes.put("activity/openActivity", r -> {
            Activity a = own(s, r);
            if (!"close".equals(a.status)) {
                throw new Refused(3, "活动未关闭报名");
            }
            a.status = "common";
            return true;
        });
        routes.put("activity/closeActivity", r -> {
            Activity a = own(s, r);
            if (!"common".equals(a.status)) {
                throw new Refused(3, "活动不在报名中");
            }
            a.status = "close";
            return true;
        });
        routes.put("activity/cancelActivity", r -> {
            Activity a = own(s, r);
            if ("cancel".equals(a.status)) {
                throw new Refused(3, "活动已取消");
            }
            if (!s.ordersOf(a, Store.HOLDING).isEmpty()) {
                throw new Refused(3, "已有人报名，不能取消活动");
            }
            a.status = "cancel";
            tell(s, a, "活动已取消", "您关注的活动“" + a.title + "”已被发起人取消。");
            return true;
        });
        routes.put("myActivity/delActivity", r -> {
            Activity a = own(s, r);
            if (!s.ordersOf(a, List.of("nopay", "pay", "refund")).isEmpty()) {
                throw new Refused(3, "活动还有进行中的订单，不能删除");
            }
            a.deleted = true;
            return true;
        });

        routes.put("activity/hotActivitys", r -> StubServer.page(views(s, r,
                list(s, a -> s.listed(a) && inCity(a, r.opt("activityCity")),
                        Comparator.comparingInt((Activity a) -> -(s.tickets(a) * 3
                                + s.collectors("user2Activity", a.activityNo) * 2 + a.pageView))
                                .thenComparing(a -> -a.createTime))), r));
        routes.put("activity/recommendActivitys", r -> StubServer.page(views(s, r,
                list(s, a -> s.listed(a) && a.recommend == 1 && inCity(a, r.opt("activityCity")), newest())), r));
        routes.put("activity/mayYouLike", r -> StubServer.page(views(s, r, mayYouLike(s, r)), r));
        routes.put("activity/publishActivitys", r -> {
            String owner = r.str("activityMemberNo");
            Member viewer = r.viewer();
            boolean mine = viewer != null && viewer.memberNo.equals(owner);
            return StubServer.page(views(s, r, list(s, a -> a.memberNo.equals(owner) && !a.deleted
                    && !"cancel".equals(a.status) && (mine || !"private_activity".equals(a.activityType)), newest())), r);
        });
        routes.put("message/collectUserPubActivity", r -> {
            Member me = r.me();
            return StubServer.page(views(s, r, list(s, a -> s.listed(a)
                    && s.collected(me, "user2user", a.memberNo), newest())), r);
        });
        routes.put("activity/activityPointsByOrder", r -> {
            Map<String, Map<String, Object>> points = new LinkedHashMap<>();
            for (Activity a : list(s, x -> s.listed(x) && x.longitude != null && x.latitude != null
                    && inCity(x, r.opt("city")), newest())) {
                String key = a.longitude.stripTrailingZeros().toPlainString() + ","
                        + a.latitude.stripTrailingZeros().toPlainString();
                Map<String, Object> p = points.computeIfAbsent(key, k -> {
                    Map<String, Object> v = new LinkedHashMap<>();
                    v.put("longitude", a.longitude.toPlainString());
                    v.put("latitude", a.latitude.toPlainString());
                    v.put("count", "0");
                    return v;
                });
                p.put("count", String.valueOf(Integer.parseInt((String) p.get("count")) + 1));
            }
            List<Map<String, Object>> out = new ArrayList<>(points.values());
            out.sort(Comparator.comparingInt(p -> -Integer.parseInt((String) p.get("count"))));
            return out;
        });
        routes.put("activity/activitysByPoint", r -> {
            BigDecimal lng = Store.decimal(r.str("longitude"));
            BigDecimal lat = Store.decimal(r.str("latitude"));
            return StubServer.page(views(s, r, list(s, a -> s.listed(a) && a.longitude != null
                    && a.longitude.compareTo(lng) == 0 && a.latitude.compareTo(lat) == 0, newest())), r);
        });
        routes.put("activity/searchActivity", r -> StubServer.page(views(s, r, search(s, r)), r));
        routes.put("activity/getActivityMarks", r -> StubServer.page(List.of(Store.MARKS), r));
        routes.put("activity/getActivityMarksAndLogo", r -> {
            List<Map<String, Object>> tags = new ArrayList<>();
            for (int i = 0; i < Store.MARKS.length; i++) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("name", Store.MARKS[i]);
                t.put("logo", "mark_" + (i + 1) + ".png");
                tags.add(t);
            }
            return StubServer.page(tags, r);
        });
        routes.put("activityDetails/getActivityDetails", r -> {
            Activity a = find(s, r.str("activityNo"));
            a.pageView++;
            return details(s, a, r);
        });

        routes.put("myActivity/queryMyPublicActivity", r -> {
            Member me = r.me();
            return StubServer.page(views(s, r, list(s, a -> a.memberNo.equals(me.memberNo) && !a.deleted
                    && "public_activity".equals(a.activityType), newest())), r);
        });
        routes.put("myActivity/queryMySaleActivity", r -> {
            Member me = r.me();
            return StubServer.page(views(s, r, list(s, a -> a.memberNo.equals(me.memberNo) && !a.deleted
                    && "sale_activity".equals(a.activityType), newest())), r);
        });
        routes.put("myActivity/queryMyPublicActivity2Noend", r -> mine(s, r,
                a -> !"cancel".equals(a.status) && !s.ended(a)));
        routes.put("myActivity/queryMyPublicActivity2End", r -> mine(s, r,
                a -> !"cancel".equals(a.status) && s.ended(a)));
        routes.put("myActivity/queryMyPublicActivity2Cancel", r -> mine(s, r, a -> "cancel".equals(a.status)));
        routes.put("myActivity/queryJoinActivity", r -> {
            Member me = r.me();
            String memberNo = r.opt("memberNo", me.memberNo);
            Set<String> joined = new HashSet<>();
            for (Order o : s.orders.values()) {
                if (o.memberNo.equals(memberNo) && Store.PAID.contains(o.status)) {
                    joined.add(o.activityNo);
                }
            }
            return StubServer.page(views(s, r, list(s, a -> joined.contains(a.activityNo) && !a.deleted, newest())), r);
        });
        routes.put("myActivity/checkRecord", r -> {
            Member me = r.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Activity a : list(s, x -> x.memberNo.equals(me.memberNo) && !x.deleted
                    && !"private_activity".equals(x.activityType) && !"cancel".equals(x.status), newest())) {
                Map<String, Object> v = Views.activity(s, a, r);
                int checked = 0, unchecked = 0;
                for (Order o : s.ordersOf(a, Store.PAID)) {
                    if (o.checkTime == null) {
                        unchecked += Store.tickets(o);
                    } else {
                        checked += Store.tickets(o);
                    }
                }
                v.put("checkNum", checked);
                v.put("noCheckNum", unchecked);
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });
        routes.put("merchant/queryMertPubActi", r -> {
            Member me = r.me();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Activity a : list(s, x -> x.memberNo.equals(me.memberNo) && !x.deleted
                    && !"private_activity".equals(x.activityType), newest())) {
                Map<String, Object> v = Views.activity(s, a, r);
                long income = 0, refunds = 0;
                for (Order o : s.ordersOf(a, Store.PAID)) {
                    income += o.realAmt;
                }
                for (Order o : s.ordersOf(a, List.of("refundComplete"))) {
                    income += o.realAmt;
                    refunds += o.realAmt;
                }
                v.put("heji", income);
                v.put("tuikuan", refunds);
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });
    }

    static Activity find(Store s, String activityNo) {
        Activity a = s.activities.get(activityNo);
        if (a == null || a.deleted) {
            throw new Refused(3, "活动不存在");
        }
        return a;
    }

    /** The caller's own activity named by activityNo. */
    private static Activity own(Store s, Req r) {
        Member me = r.me();
        Activity a = find(s, r.str("activityNo"));
        if (!a.memberNo.equals(me.memberNo)) {
            throw new Refused(3, "只能操作自己发布的活动");
        }
        return a;
    }

    /** Messages to members who joined or collected the activity. */
    private static void tell(Store s, Activity a, String title, String content) {
        Set<String> to = new HashSet<>();
        for (Order o : s.ordersOf(a, Store.PAID)) {
            to.add(o.memberNo);
        }
        for (Store.Collect c : s.collects) {
            if (c.type.equals("user2Activity") && c.targetNo.equals(a.activityNo)) {
                to.add(c.memberNo);
            }
        }
        for (String no : to) {
            s.notice(no, "activity_attention", title, content);
        }
    }

    /** Publishes (into = null), updates (into = the stored activity) or checks a preview draft (into = a new one). */
    private static Activity publish(Store s, Req r, Member me, String type, Activity into) {
        boolean isNew = into == null;
        Activity a = isNew ? new Activity() : into;
        a.activityType = type;
        a.memberNo = me.memberNo;
        a.title = r.opt("activityTitle", a.title);
        if (a.title == null) {
            throw new Refused(3, "请填写活动标题");
        }
        a.longStanding = r.num("longStandingStatus", a.longStanding);
        if (a.longStanding == 1) {
            a.startTime = null;
            a.endTime = null;
        } else {
            if (r.opt("activityStartTime") != null) {
                a.startTime = Store.parseTime(r.opt("activityStartTime"));
            }
            if (r.opt("activityEndTime") != null) {
                a.endTime = Store.parseTime(r.opt("activityEndTime"));
            }
            if (a.startTime == null) {
                throw new Refused(3, "请选择活动开始时间");
            }
            if (a.endTime != null && a.endTime < a.startTime) {
                throw new Refused(3, "结束时间不能早于开始时间");
            }
        }
        a.address = r.opt("activityAddress", a.address);
        if (a.address == null) {
            throw new Refused(3, "请填写活动地址");
        }
        String[] seedCity = Store.cityOf(a.address);
        a.city = r.opt("activityCity", a.city != null ? a.city : seedCity == null ? null : seedCity[0]);
        a.longitude = r.opt("longitude") != null ? Store.decimal(r.opt("longitude")) : a.longitude;
        a.latitude = r.opt("latitude") != null ? Store.decimal(r.opt("latitude")) : a.latitude;
        a.introduction = r.opt("activityIntroduction", a.introduction);
        a.cover = joined(r.opt("activityCover"), a.cover);
        a.imgPath = joined(r.opt("activityImgPath"), a.imgPath);
        a.videoPath = r.opt("activityVideoPath", a.videoPath);
        a.mark = r.opt("activityMark", a.mark);
        a.sponsor = r.opt("sponsor", a.sponsor != null ? a.sponsor : me.nickname);
        a.mobile = r.opt("activityMobile", a.mobile != null ? a.mobile : me.mobileNo);
        a.weixin = r.opt("activityWeixin", a.weixin);
        a.qq = r.opt("activityQq", a.qq);
        a.recommend = r.num("recommendStatus", a.recommend);
        a.refundType = r.opt("refundType", a.refundType);
        if (a.refundType != null && !List.of("refundbeforegamestart", "refundbeforegameend", "norefund").contains(a.refundType)) {
            throw new Refused(3, "退款方式错误");
        }
        a.refundDays = r.num("refundDays", a.refundDays);
        if (a.mark != null && a.mark.split(",").length > 3) {
            throw new Refused(3, "标签最多只能选择3个");
        }
        if (r.opt("priceListJson") != null) {
            a.prices = prices(s, r.opt("priceListJson"), a.prices);
        }
        if (a.prices.isEmpty() && "public_activity".equals(type)) {
            Price free = new Price();
            free.activityPriceNo = s.next("P");
            free.activityPriceName = "免费";
            free.priceType = "free";
            a.prices.add(free);
        }
        a.updateTime = Store.now();
        if (isNew) {
            a.activityNo = s.next("A");
            a.createTime = a.updateTime;
            s.activities.put(a.activityNo, a);
            for (Store.Collect c : s.collects) {
                if (c.type.equals("user2user") && c.targetNo.equals(me.memberNo) && !"private_activity".equals(type)) {
                    s.notice(c.memberNo, "activity_attention", "关注的人发布了新活动", me.nickname + " 发布了“" + a.title + "”");
                }
            }
        }
        return a;
    }

    /** The comma list without empty entries (the old value when nothing is sent). */
    private static String joined(String list, String old) {
        if (list == null) {
            return old;
        }
        List<String> parts = new ArrayList<>();
        for (String p : list.split(",")) {
            if (!p.trim().isEmpty()) {
                parts.add(p.trim());
            }
        }
        return parts.isEmpty() ? old : String.join(",", parts);
    }

    /** Price rows from the app's ActivityPrice JSON (fen); rows keep their number when they carry one. */
    private static List<Price> prices(Store s, String json, List<Price> old) {
        JsonArray arr;
        try {
            arr = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refused(3, "费用格式错误");
        }
        List<Price> out = new ArrayList<>();
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            String name = text(o, "activityPriceName");
            if (name == null) {
                continue; // an unnamed row the form left empty
            }
            Price p = new Price();
            p.activityPriceNo = text(o, "activityPriceNo");
            boolean known = false;
            for (Price q : old) {
                known |= q.activityPriceNo.equals(p.activityPriceNo);
            }
            if (!known) {
                p.activityPriceNo = s.next("P");
            }
            p.activityPriceName = name;
            p.priceType = text(o, "priceType");
            p.admissionNotice = text(o, "admissionNotice");
            try {
                p.activityPrice = o.has("activityPrice") ? o.get("activityPrice").getAsLong() : 0;
                p.activityNumber = o.has("activityNumber") ? o.get("activityNumber").getAsInt() : 0;
            } catch (RuntimeException e) {
                throw new Refused(3, "费用金额须为整数（分）");
            }
            if (p.activityPrice < 0 || p.activityNumber < 0) {
                throw new Refused(3, "费用和数量不能为负数");
            }
            out.add(p);
        }
        return out;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString().trim();
    }

    static boolean inCity(Activity a, String city) {
        return city == null || Store.sameCity(city, a.city);
    }

    static Comparator<Activity> newest() {
        return Comparator.comparingLong((Activity a) -> -a.createTime).thenComparing(a -> a.activityNo,
                Comparator.reverseOrder());
    }

    static List<Activity> list(Store s, Predicate<Activity> keep, Comparator<Activity> order) {
        List<Activity> out = new ArrayList<>();
        for (Activity a : s.activities.values()) {
            if (keep.test(a)) {
                out.add(a);
            }
        }
        out.sort(order);
        return out;
    }

    static List<Map<String, Object>> views(Store s, Req r, List<Activity> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Activity a : list) {
            out.add(Views.activity(s, a, r));
        }
        return out;
    }

    /** The caller's activities, each with realAmt: its income from paid orders (fen, as text), shown as "收入". */
    private static Map<String, Object> mine(Store s, Req r, Predicate<Activity> keep) {
        Member me = r.me();
        List<Map<String, Object>> rows = views(s, r, list(s, a -> a.memberNo.equals(me.memberNo) && !a.deleted
                && !"private_activity".equals(a.activityType) && keep.test(a), newest()));
        for (Map<String, Object> v : rows) {
            long income = 0;
            for (Order o : s.ordersOf(s.activities.get((String) v.get("activityNo")), Store.PAID)) {
                income += o.realAmt;
            }
            v.put("realAmt", String.valueOf(income));
        }
        return StubServer.page(rows, r);
    }

    /** Listed activities sharing a label with those the viewer joined or collected (else the newest), not the viewer's own or joined ones. */
    private static List<Activity> mayYouLike(Store s, Req r) {
        Member me = r.viewer();
        Set<String> marks = new HashSet<>();
        Set<String> seen = new HashSet<>();
        if (me != null) {
            for (Order o : s.orders.values()) {
                if (o.memberNo.equals(me.memberNo)) {
                    seen.add(o.activityNo);
                }
            }
            for (Store.Collect c : s.collects) {
                if (c.memberNo.equals(me.memberNo) && c.type.equals("user2Activity")) {
                    seen.add(c.targetNo);
                }
            }
            for (String no : seen) {
                Activity a = s.activities.get(no);
                if (a != null && a.mark != null) {
                    marks.addAll(List.of(a.mark.split(",")));
                }
            }
        }
        return list(s, a -> s.listed(a) && inCity(a, r.opt("activityCity"))
                && (me == null || !a.memberNo.equals(me.memberNo)) && !seen.contains(a.activityNo)
                && (marks.isEmpty() || a.mark != null && !disjoint(marks, a.mark)), newest());
    }

    private static boolean disjoint(Set<String> marks, String list) {
        for (String m : list.split(",")) {
            if (marks.contains(m)) {
                return false;
            }
        }
        return true;
    }

    private static List<Activity> search(Store s, Req r) {
        String word = r.opt("searchParam");
        String owner = r.opt("activityMemberNo");
        String mark = r.opt("activityMarks");
        String free = r.opt("freeType");
        Integer scope = r.opt("scopeDay") == null ? null : r.num("scopeDay", 0);
        boolean weekend = "true".equals(r.opt("onlyWeekDay"));
        Long from = Store.parseTime(r.opt("searchStartDay"));
        Long to = Store.parseTime(r.opt("searchEndDay"));
        long now = Store.now();
        return list(s, a -> {
            if (!s.listed(a) || !inCity(a, r.opt("city")) || owner != null && !owner.equals(a.memberNo)) {
                return false;
            }
            if (word != null && !(contains(a.title, word) || contains(a.introduction, word) || contains(a.address, word)
                    || contains(a.mark, word) || contains(a.sponsor, word))) {
                return false;
            }
            if (mark != null && (a.mark == null || !List.of(a.mark.split(",")).contains(mark))) {
                return false;
            }
            long min = s.minPrice(a);
            if ("free".equals(free) && min > 0 || "unFree".equals(free) && min == 0) {
                return false;
            }
            long start = a.startTime == null ? Long.MIN_VALUE : a.startTime;
            long end = a.endTime == null ? (a.longStanding == 1 ? Long.MAX_VALUE : start) : a.endTime;
            if (scope != null && !(start <= now + scope * 86400000L && end >= now)) {
                return false;
            }
            if (from != null && end < from || to != null && start >= to + 86400000L) {
                return false;
            }
            if (weekend && a.startTime != null) {
                int day = java.time.Instant.ofEpochMilli(a.startTime).atZone(java.time.ZoneId.systemDefault())
                        .getDayOfWeek().getValue();
                return day >= 6;
            }
            return true;
        }, newest());
    }

    private static boolean contains(String text, String word) {
        return text != null && text.contains(word);
    }

    /** ActivityDetailsDTO. */
    static Map<String, Object> details(Store s, Activity a, Req r) {
        Member viewer = r.viewer();
        Map<String, Object> v = Views.activity(s, a, r);
        Member owner = s.member(a.memberNo);
        v.put("orgMember", Views.member(s, owner, viewer));
        List<Map<String, Object>> prices = new ArrayList<>();
        for (Price p : a.prices) {
            prices.add(Views.price(s, a, p));
        }
        v.put("activityPriceList", prices);
        v.put("priceListNum", a.prices.size());
        v.put("productNum", a.prices.size());
        List<Map<String, Object>> joined = new ArrayList<>();
        for (Order o : s.ordersOf(a, Store.PAID)) {
            Member m = s.member(o.memberNo);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("memberNo", m.memberNo);
            row.put("nickname", m.nickname);
            row.put("headPath", m.headPath);
            row.put("mobileNo", m.mobileNo);
            row.put("sex", m.sex);
            row.put("createTime", o.createTime);
            row.put("productNum", Store.tickets(o));
            joined.add(row);
        }
        Map<String, Object> applyed = new LinkedHashMap<>();
        applyed.put("rows", joined);
        applyed.put("total", joined.size());
        v.put("applyedMember", applyed);
        int rewardNum = 0;
        long rewardSum = 0;
        for (Store.Reward w : s.rewards.values()) {
            if (a.activityNo.equals(w.activityNo) && "pay".equals(w.payStatus)) {
                rewardNum++;
                rewardSum += w.amt;
            }
        }
        v.put("rewardNum", rewardNum);
        v.put("reward", rewardSum);
        return v;
    }
}
