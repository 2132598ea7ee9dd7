// Stands in for the app's backend: orders and their payment state, rewards, ticket checks and the wallet.
package com.belriria.toplay.server;

import com.belriria.toplay.server.Store.Activity;
import com.belriria.toplay.server.Store.Line;
import com.belriria.toplay.server.Store.Member;
import com.belriria.toplay.server.Store.Order;
import com.belriria.toplay.server.Store.Price;
import com.belriria.toplay.server.Store.Reward;
import com.belriria.toplay.server.Store.Water;
import com.belriria.toplay.server.StubServer.Api;
import com.belriria.toplay.server.StubServer.Refused;
import com.belriria.toplay.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

final class OrderApi {

    private static final String WX_APP_ID = "wx00stub00app00id";
    private static final String WX_PARTNER = "1900000109";
    private static final String WX_KEY = "stub-server-signing-key";

    private OrderApi() {
    }

    static void register(Map<String, Api> routes, Store s) {
        routes.put("order/addOrder", r -> addOrder(s, r));
        routes.put("order/weixinParam", r -> {
            Order o = mine(s, r);
            if (!"nopay".equals(o.status)) {
                throw new Refused(3, "订单不是待支付状态");
            }
            return weixin(s, o.orderNo);
        });
        routes.put("order/payDetail", r -> {
            Order o = mine(s, r);
            if ("nopay".equals(o.status)) {
                throw new Refused(3, "订单未支付");
            }
            if (!Store.PAID.contains(o.status)) {
                throw new Refused(3, "订单已取消");
            }
            return Views.orderActivity(s, o, r);
        });
        routes.put("order/queryOrder2NoPay", r -> buyerOrders(s, r, o -> "nopay".equals(o.status)
                || List.of("pay", "refund", "refundRefuse").contains(o.status) && !ended(s, o)));
        routes.put("order/queryOrder2End", r -> buyerOrders(s, r, o -> List.of("nocomment", "complete", "refundComplete")
                .contains(o.status) || List.of("pay", "refund", "refundRefuse").contains(o.status) && ended(s, o)));
        routes.put("order/queryOrder2Cancel", r -> buyerOrders(s, r, o -> Store.CANCELLED.contains(o.status)));
        routes.put("order/getOrderDetail", r -> {
            Member me = r.me();
            Order o = order(s, r.str("orderNo"));
            if (!o.memberNo.equals(me.memberNo) && !checker(s, me, s.activities.get(o.activityNo))) {
                throw new Refused(3, "订单不存在");
            }
            return Views.orderActivity(s, o, r);
        });
        routes.put("order/delOrder", r -> {
            Order o = mine(s, r);
            if (List.of("nopay", "refund").contains(o.status) || "pay".equals(o.status) && !ended(s, o)) {
                throw new Refused(3, "订单进行中，不能删除");
            }
            o.status = "delete";
            o.updateTime = Store.now();
            return true;
        });
        routes.put("myActivity/cancelMyJoinActivity", r -> cancel(s, r));
        routes.put("order/queryMemeberPubActOrder", r -> {
            Member me = r.me();
            List<String> statuses = new ArrayList<>();
            for (String st : r.str("orderStatus").split(",")) {
                statuses.add(st.replace("'", "").trim());
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Order o : newest(s, o -> statuses.contains(o.status)
                    && s.activities.get(o.activityNo).memberNo.equals(me.memberNo))) {
                rows.add(Views.orderActivity(s, o, r));
            }
            return StubServer.page(rows, r);
        });

        routes.put("reward/makeReward", r -> {
            Member me = r.me();
            Member to = s.member(r.str("receiveMemberNo"));
            if (to == null) {
                throw new Refused(3, "被打赏用户不存在");
            }
            if (to.memberNo.equals(me.memberNo)) {
                throw new Refused(3, "不能打赏自己");
            }
            Activity a = ActivityApi.find(s, r.str("rewardTypeNo"));
            if (!a.memberNo.equals(to.memberNo)) {
                throw new Refused(3, "只能打赏活动发起人");
            }
            long amt = r.fen("rewardAmt");
            if (amt <= 0) {
                throw new Refused(3, "打赏金额不能为0");
            }
            Reward w = new Reward();
            w.rewardNo = s.next("RW");
            w.activityNo = a.activityNo;
            w.memberNo = me.memberNo;
            w.receiveMemberNo = to.memberNo;
            w.amt = amt;
            w.createTime = Store.now();
            s.rewards.put(w.rewardNo, w);
            return reward(s, w, r);
        });
        routes.put("reward/yuEPay", r -> {
            Member me = r.me();
            Reward w = myReward(s, r);
            if (me.payPwd == null) {
                throw new Refused(3, "请先设置支付密码");
            }
            String pwd = r.opt("payPwd", r.opt("applyPwd"));
            if (pwd != null && !pwd.equals(me.payPwd)) {
                throw new Refused(3, "支付密码错误");
            }
            if (s.balance(me.memberNo) < w.amt) {
                throw new Refused(3, "余额不足");
            }
            s.water(me.memberNo, "zhichu", w.amt, w.rewardNo, "打赏-" + s.activities.get(w.activityNo).title);
            paid(s, w, "yue");
            return true;
        });
        routes.put("reward/weixinParam", r -> weixin(s, myReward(s, r).rewardNo));
        routes.put("reward/payDetail", r -> {
            Reward w = myReward(s, r);
            if (!"pay".equals(w.payStatus)) {
                throw new Refused(3, "打赏未支付");
            }
            return reward(s, w, r);
        });
        routes.put("reward/record", r -> {
            String activityNo = r.str("rewardTypeNo");
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Reward> list = new ArrayList<>(s.rewards.values());
            list.sort(Comparator.comparingLong((Reward w) -> -w.createTime));
            for (Reward w : list) {
                if (activityNo.equals(w.activityNo) && "pay".equals(w.payStatus)) {
                    rows.add(reward(s, w, r));
                }
            }
            return StubServer.page(rows, r);
        });

        routes.put("scancheck/scanCheck", r -> {
            Member me = r.me();
            Order o = s.orders.get(r.str("orderNo"));
            if (o == null || "delete".equals(o.status)) {
                throw new Refused(3, "无效的票号");
            }
            Activity a = s.activities.get(o.activityNo);
            if (!checker(s, me, a)) {
                throw new Refused(3, "这不是您的活动的票");
            }
            if (o.checkTime != null) {
                throw new Refused(3, "该票已验证过");
            }
            if ("nopay".equals(o.status)) {
                throw new Refused(3, "订单未支付");
            }
            if (!"pay".equals(o.status)) {
                throw new Refused(3, "订单已取消或已退款");
            }
            o.checkTime = Store.now();
            o.status = "nocomment";
            return a.title;
        });
        routes.put("scancheck/checkRecord", r -> {
            Member me = r.me();
            Activity a = ActivityApi.find(s, r.str("activityNo"));
            if (!checker(s, me, a)) {
                throw new Refused(3, "只能查看自己活动的验票记录");
            }
            String status = r.opt("status", "all");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Order o : newest(s, o -> o.activityNo.equals(a.activityNo) && Store.PAID.contains(o.status)
                    && (status.equals("all") || status.equals("checked") == (o.checkTime != null)))) {
                rows.add(Views.orderInfo(s, o));
            }
            return StubServer.page(rows, r);
        });
        registerWallet(routes, s);
    }

    private static void registerWallet(Map<String, Api> routes, Store s) {
        routes.put("account/wallet", r -> {
            Member me = r.me();
            long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            int todayRecord = 0;
            for (Water w : s.waters) {
                if (w.memberNo.equals(me.memberNo) && w.createTime >= today) {
                    todayRecord++;
                }
            }
            long balance = s.balance(me.memberNo);
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("balance", balance);
            v.put("todayRecord", todayRecord);
            v.put("bankCardCount", 0);
            v.put("canChargeMoney", Math.max(0, balance));
            return v;
        });
        routes.put("account/isSettingPwd", r -> r.me().payPwd != null);
        routes.put("account/checkOldPwd", r -> {
            Member me = r.me();
            if (me.payPwd == null) {
                throw new Refused(3, "尚未设置支付密码");
            }
            boolean ok = me.payPwd.equals(r.str("oldPwd"));
            me.oldPwdCheckedAt = ok ? Store.now() : 0;
            return ok;
        });
        routes.put("account/updateApplyPwd", r -> {
            Member me = r.me();
            String pwd = pin(r.str("newPwd"));
            if (me.payPwd != null && Store.now() - me.oldPwdCheckedAt > 10 * 60 * 1000L) {
                throw new Refused(3, "请先验证原支付密码");
            }
            me.payPwd = pwd;
            me.oldPwdCheckedAt = 0;
            return true;
        });
        routes.put("account/resetPwd", r -> {
            Member me = r.me();
            Store.Sms sms = s.sms.get(me.mobileNo);
            if (sms == null || !sms.validated || !sms.code.equals(r.str("validateCode"))) {
                throw new Refused(3, "验证码错误或已失效");
            }
            me.payPwd = pin(r.str("newPwd"));
            s.sms.remove(me.mobileNo);
            return true;
        });
        routes.put("account/withdrawApply", r -> {
            Member me = r.me();
            if (me.payPwd == null) {
                throw new Refused(3, "请先设置支付密码");
            }
            if (!me.payPwd.equals(r.str("applyPwd"))) {
                throw new Refused(3, "支付密码错误");
            }
            long amt = r.fen("applyMoney");
            if (amt <= 0) {
                throw new Refused(3, "提现金额必须大于0");
            }
            if (amt > s.balance(me.memberNo)) {
                throw new Refused(3, "提现金额超出可提现余额");
            }
            String type = r.str("withdrawType");
            String channel = type.equals("zhifubao") ? "支付宝" : type.equals("weixin") ? "微信"
                    : type.equals("yinlian") ? "银联" : null;
            if (channel == null) {
                throw new Refused(3, "提现方式错误");
            }
            String account = r.str("withdrawAccount");
            r.str("withdrawName");
            s.water(me.memberNo, "zhichu", amt, s.next("WD"), "提现到" + channel + "(" + account + ")");
            s.notice(me.memberNo, "system_notice", "提现申请已提交",
                    String.format("您申请提现%d.%02d元到%s账户%s。", amt / 100, amt % 100, channel, account));
            return true;
        });
        routes.put("accountDetails/getAccountDetails", r -> {
            Member me = r.me();
            Map<String, List<Water>> months = new LinkedHashMap<>();
            List<Water> list = new ArrayList<>(s.waters);
            list.sort(Comparator.comparingLong((Water w) -> -w.createTime));
            for (Water w : list) {
                if (w.memberNo.equals(me.memberNo)) {
                    months.computeIfAbsent(Store.fmt(w.createTime, "yyyy-MM"), k -> new ArrayList<>()).add(w);
                }
            }
            // The app's start counts its shown entries: one per month plus each row that is not yushouru.
            int start = Math.max(0, r.num("start", 0));
            int limit = r.num("limit", Integer.MAX_VALUE);
            int shown = 0;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, List<Water>> e : months.entrySet()) {
                int entries = 1;
                long in = 0, out = 0;
                List<Map<String, Object>> details = new ArrayList<>();
                for (Water w : e.getValue()) {
                    entries += "yushouru".equals(w.type) ? 0 : 1;
                    if ("zhichu".equals(w.type)) {
                        out += w.amt;
                    } else {
                        in += w.amt;
                    }
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("accountWaterNo", w.waterNo);
                    d.put("accountType", w.type);
                    d.put("amt", w.amt);
                    d.put("orderNo", w.orderNo);
                    d.put("orderName", w.orderName);
                    d.put("createTime", w.createTime);
                    details.add(d);
                }
                if (shown >= start && rows.size() < limit) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("months", e.getKey());
                    m.put("shouru", in);
                    m.put("zhichu", out);
                    m.put("waterDetails", details);
                    rows.add(m);
                }
                shown += entries;
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("rows", rows);
            page.put("total", months.size());
            return page;
        });
    }

    private static String pin(String pwd) {
        if (!pwd.matches("\\d{6}")) {
            throw new Refused(3, "支付密码须为6位数字");
        }
        return pwd;
    }

    private static Object addOrder(Store s, Req r) {
        Member me = r.me();
        Activity a = ActivityApi.find(s, r.str("activityNo"));
        if (a.memberNo.equals(me.memberNo)) {
            throw new Refused(3, "不能参加自己发布的活动");
        }
        if ("cancel".equals(a.status)) {
            throw new Refused(3, "活动已取消");
        }
        if ("close".equals(a.status)) {
            throw new Refused(3, "活动已关闭报名");
        }
        if (s.ended(a)) {
            throw new Refused(3, "活动已结束");
        }
        long now = Store.now();
        if (a.applyStartTime != null && now < a.applyStartTime || a.applyEndTime != null && now > a.applyEndTime) {
            throw new Refused(3, "不在报名时间内");
        }
        String phone = r.str("mobileNo");
        if (!Store.isPhone(phone)) {
            throw new Refused(3, "手机号格式不正确");
        }
        String name = r.str("name");
        JsonArray rows;
        try {
            rows = JsonParser.parseString(r.str("priceListJson")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refused(3, "票种格式错误");
        }
        Order o = new Order();
        for (JsonElement el : rows) {
            JsonObject row = el.getAsJsonObject();
            int num = row.has("activityNumber") ? row.get("activityNumber").getAsInt() : 0;
            if (num == 0) {
                continue;
            }
            String no = row.has("activityPriceNo") ? row.get("activityPriceNo").getAsString() : "";
            Price p = null;
            for (Price q : a.prices) {
                p = q.activityPriceNo.equals(no) ? q : p;
            }
            if (p == null || num < 0) {
                throw new Refused(3, "票种不存在");
            }
            if (p.activityNumber > 0 && s.held(a, p.activityPriceNo) + num > p.activityNumber) {
                throw new Refused(3, "“" + p.activityPriceName + "”余票不足");
            }
            Line l = new Line();
            l.productNo = p.activityPriceNo;
            l.productName = p.activityPriceName;
            l.price = p.activityPrice;
            l.num = num;
            o.lines.add(l);
            o.realAmt += p.activityPrice * num;
        }
        if (o.lines.isEmpty()) {
            throw new Refused(3, "请选择报名数量");
        }
        o.orderNo = s.next("OD");
        o.activityNo = a.activityNo;
        o.memberNo = me.memberNo;
        o.memberName = name;
        o.mobile = phone;
        o.createTime = o.updateTime = now;
        o.status = o.realAmt == 0 ? "pay" : "nopay";
        s.orders.put(o.orderNo, o);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("orderNo", o.orderNo);
        v.put("totalFee", o.realAmt);
        return v;
    }

    private static Object cancel(Store s, Req r) {
        Order o = mine(s, r);
        Activity a = s.activities.get(o.activityNo);
        if (r.opt("activityNo") != null && !r.opt("activityNo").equals(o.activityNo)) {
            throw new Refused(3, "订单与活动不符");
        }
        if ("nopay".equals(o.status)) {
            o.status = "nopayAndCancel";
        } else if ("pay".equals(o.status) && o.checkTime == null) {
            if (o.realAmt > 0) {
                long now = Store.now();
                long days = a.refundDays * 86400000L;
                if ("norefund".equals(a.refundType)
                        || "refundbeforegamestart".equals(a.refundType) && a.startTime != null && now > a.startTime - days
                        || "refundbeforegameend".equals(a.refundType) && a.endTime != null && now > a.endTime - days) {
                    throw new Refused(3, "已过退款期限，不能取消");
                }
                s.water(a.memberNo, "zhichu", o.realAmt, o.orderNo, "退款-" + a.title);
                o.status = "refundComplete";
            } else {
                o.status = "memberCancelOrder";
            }
        } else {
            throw new Refused(3, "订单当前状态不能取消");
        }
        o.updateTime = Store.now();
        return true;
    }

    /** Admin: the payment provider confirmed the order or reward. */
    static void confirmPayment(Store s, String no, String payType) {
        if (!List.of("weixin", "zhifubao").contains(payType)) {
            throw new IllegalArgumentException("payType must be weixin or zhifubao");
        }
        Order o = s.orders.get(no);
        if (o != null) {
            if (!"nopay".equals(o.status)) {
                throw new IllegalStateException("order " + no + " is " + o.status);
            }
            o.status = "pay";
            o.payType = payType;
            o.updateTime = Store.now();
            Activity a = s.activities.get(o.activityNo);
            s.water(a.memberNo, "shouru", o.realAmt, o.orderNo, "活动报名-" + a.title);
            return;
        }
        Reward w = s.rewards.get(no);
        if (w == null || !"nopay".equals(w.payStatus)) {
            throw new IllegalArgumentException("no unpaid order or reward " + no);
        }
        paid(s, w, payType);
    }

    private static void paid(Store s, Reward w, String payType) {
        w.payStatus = "pay";
        w.payType = payType;
        s.water(w.receiveMemberNo, "shouru", w.amt, w.rewardNo, "收到打赏-" + s.activities.get(w.activityNo).title);
    }

    private static Order order(Store s, String orderNo) {
        Order o = s.orders.get(orderNo);
        if (o == null || "delete".equals(o.status)) {
            throw new Refused(3, "订单不存在");
        }
        return o;
    }

    /** The caller's own order named by orderNo. */
    private static Order mine(Store s, Req r) {
        Member me = r.me();
        Order o = order(s, r.str("orderNo"));
        if (!o.memberNo.equals(me.memberNo)) {
            throw new Refused(3, "订单不存在");
        }
        return o;
    }

    private static Reward myReward(Store s, Req r) {
        Member me = r.me();
        Reward w = s.rewards.get(r.str("rewardNo"));
        if (w == null || !w.memberNo.equals(me.memberNo)) {
            throw new Refused(3, "打赏记录不存在");
        }
        return w;
    }

    /** The organiser of the activity or a staff member of the organiser's merchant. */
    private static boolean checker(Store s, Member me, Activity a) {
        if (a.memberNo.equals(me.memberNo)) {
            return true;
        }
        Store.Merchant m = s.merchants.get(a.memberNo);
        return m != null && "apply_pass".equals(m.status) && m.staff.contains(me.memberNo);
    }

    private static boolean ended(Store s, Order o) {
        return s.ended(s.activities.get(o.activityNo));
    }

    private static List<Order> newest(Store s, Predicate<Order> keep) {
        List<Order> out = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (keep.test(o)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((Order o) -> -o.createTime).thenComparing(o -> o.orderNo,
                Comparator.reverseOrder()));
        return out;
    }

    private static Object buyerOrders(Store s, Req r, Predicate<Order> keep) {
        Member me = r.me();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : newest(s, o -> o.memberNo.equals(me.memberNo) && keep.test(o))) {
            rows.add(Views.orderActivity(s, o, r));
        }
        return StubServer.page(rows, r);
    }

    /** Reward / RewardDTO. */
    private static Map<String, Object> reward(Store s, Reward w, Req r) {
        Member payer = s.member(w.memberNo);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("rewardNo", w.rewardNo);
        v.put("rewardType", "activity");
        v.put("rewardTypeNo", w.activityNo);
        v.put("memberNo", w.memberNo);
        v.put("receiveMemberNo", w.receiveMemberNo);
        v.put("rewardAmt", w.amt);
        v.put("feeAmt", 0);
        v.put("payStatus", w.payStatus);
        v.put("createTime", w.createTime);
        v.put("updateTime", w.createTime);
        v.put("nickName", payer.nickname);
        v.put("headPath", payer.headPath);
        return v;
    }

    /** WeixinPayParams for the WeChat SDK stand-in, signed as WeChat's v2 API signs (MD5 over sorted fields and a key). */
    private static Map<String, Object> weixin(Store s, String no) {
        TreeMap<String, String> f = new TreeMap<>();
        f.put("appid", WX_APP_ID);
        f.put("partnerid", WX_PARTNER);
        // In this stub the prepay id is made up locally from the current time and the order or
        // reward number, unlike WeChat Pay, where the prepay id is issued by WeChat's
        // unified-order call and cannot be formed by the merchant.
        f.put("prepayid", "wx" + Store.fmt(Store.now(), "yyyyMMddHHmmss") + no);
        f.put("noncestr", s.token());
        f.put("timestamp", String.valueOf(Store.now() / 1000));
        f.put("package", "Sign=WXPay");
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        b.append("key=").append(WX_KEY);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("appId", f.get("appid"));
        v.put("partnerId", f.get("partnerid"));
        v.put("prepayId", f.get("prepayid"));
        v.put("nonceStr", f.get("noncestr"));
        v.put("timeStamp", f.get("timestamp"));
        v.put("packageValue", f.get("package"));
        v.put("sign", md5(b.toString()));
        return v;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02X", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
