// Stands in for the app's backend: collections (follows), comments, feedback and the member's messages.
package com.belriria.toplay.server;

import com.belriria.toplay.server.Store.Activity;
import com.belriria.toplay.server.Store.Collect;
import com.belriria.toplay.server.Store.Comment;
import com.belriria.toplay.server.Store.Member;
import com.belriria.toplay.server.Store.Order;
import com.belriria.toplay.server.StubServer.Api;
import com.belriria.toplay.server.StubServer.Refused;
import com.belriria.toplay.server.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SocialApi {

    private static final List<String> TYPES = List.of("user2user", "user2Activity", "user2Shop");

    private SocialApi() {
    }

    static void register(Map<String, Api> routes, Store s) {
        routes.put("collect/addCollect", r -> {
            Member me = r.me();
            String type = type(r);
            String target = target(s, type, r.str("collectTypeNo"));
            if (type.equals("user2user") && target.equals(me.memberNo)) {
                throw new Refused(3, "不能关注自己");
            }
            if (s.collect(me.memberNo, type, target) == null) {
                Collect c = new Collect();
                c.collectNo = s.next("CL");
                c.memberNo = me.memberNo;
                c.type = type;
                c.targetNo = target;
                c.createTime = Store.now();
                s.collects.add(c);
            }
            return true;
        });
        routes.put("collect/cancelCollect", r -> {
            Member me = r.me();
            String type = type(r);
            Collect c = s.collect(me.memberNo, type, target(s, type, r.str("collectTypeNo")));
            if (c == null) {
                throw new Refused(3, "尚未关注");
            }
            s.collects.remove(c);
            return true;
        });
        routes.put("collect/collectActivitys", r -> {
            Member me = r.me();
            String memberNo = r.opt("memberNo", me.memberNo);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Collect c : newest(s, memberNo, null, "user2Activity")) {
                Activity a = s.activities.get(c.targetNo);
                if (a == null || a.deleted) {
                    continue;
                }
                Map<String, Object> v = collect(c);
                Member owner = s.member(a.memberNo);
                v.put("memberHeadPath", owner.headPath);
                v.put("memberNickName", owner.nickname);
                v.put("activityNo", a.activityNo);
                v.put("activityCover", a.cover);
                v.put("activityTitle", a.title);
                v.put("activityAddress", a.address);
                v.put("activityStartTime", a.startTime);
                v.put("activityEndTime", a.endTime);
                v.put("minPrice", s.minPrice(a));
                v.put("isStart", String.valueOf(s.started(a)));
                v.put("isOver", String.valueOf(s.ended(a) || "cancel".equals(a.status)));
                v.put("isUnderWay", String.valueOf(s.started(a) && !s.ended(a)));
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });
        routes.put("collect/collectUsers", r -> {
            r.me();
            String follower = r.opt("memberNo");
            String followed = r.opt("collectMemberNo");
            if (follower == null && followed == null) {
                throw new Refused(3, "缺少参数 memberNo");
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Collect c : newest(s, follower, followed, "user2user")) {
                Map<String, Object> v = collect(c);
                users(s, c, v);
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });
        routes.put("collect/collectMerchant", r -> {
            Member me = r.me();
            String memberNo = r.opt("memberNo", me.memberNo);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Collect c : newest(s, memberNo, null, null)) {
                Store.Merchant m = s.merchants.get(c.targetNo);
                boolean shop = c.type.equals("user2Shop")
                        || c.type.equals("user2user") && m != null && "apply_pass".equals(m.status);
                if (!shop) {
                    continue;
                }
                Map<String, Object> v = collect(c);
                users(s, c, v);
                if (m != null) {
                    v.put("collectMerchantNo", m.merchantNo);
                    v.put("collectMerchantName", m.merchantName);
                    v.put("collectMerchantLogo", m.companyLogo);
                }
                int count = 0;
                Long last = null;
                for (Activity a : s.activities.values()) {
                    if (a.memberNo.equals(c.targetNo) && s.listed(a)) {
                        count++;
                        last = last == null ? a.createTime : Math.max(last, a.createTime);
                    }
                }
                v.put("pubCount", count);
                v.put("lastDate", last);
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });

        routes.put("comment/commentActivity", r -> {
            Member me = r.me();
            Activity a = ActivityApi.find(s, r.str("activityNo"));
            Order o = s.orders.get(r.str("orderNo"));
            if (o == null || !o.memberNo.equals(me.memberNo) || !o.activityNo.equals(a.activityNo)) {
                throw new Refused(3, "只能评价自己参加的活动");
            }
            if (o.commented) {
                throw new Refused(3, "该订单已评价");
            }
            if (!List.of("pay", "nocomment").contains(o.status)) {
                throw new Refused(3, "订单当前状态不能评价");
            }
            int score = r.num("discriptScore", 1);
            if (score != 0 && score != 1) {
                throw new Refused(3, "评分只能是好评或一般");
            }
            String content = r.str("content");
            if (content.length() > 500) {
                throw new Refused(3, "评价内容不能超过500字");
            }
            Comment c = new Comment();
            c.commentNo = s.next("CM");
            c.activityNo = a.activityNo;
            c.orderNo = o.orderNo;
            c.memberNo = me.memberNo;
            c.score = score;
            c.content = content;
            c.imgPath = r.opt("imgPath") == null ? null : r.opt("imgPath").replaceAll("^,+|,+$", "");
            c.createTime = Store.now();
            s.comments.add(c);
            o.commented = true;
            o.status = "complete";
            o.updateTime = c.createTime;
            return true;
        });
        routes.put("comment/comments", r -> {
            String activityNo = r.opt("businessNo");
            String owner = r.opt("businessMember");
            if (activityNo == null && owner == null) {
                throw new Refused(3, "缺少参数 businessNo");
            }
            Integer score = r.opt("discriptScore") == null ? null : r.num("discriptScore", 1);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = s.comments.size() - 1; i >= 0; i--) {
                Comment c = s.comments.get(i);
                Activity a = s.activities.get(c.activityNo);
                if (activityNo != null && !activityNo.equals(c.activityNo) || owner != null && !owner.equals(a.memberNo)
                        || score != null && score != c.score) {
                    continue;
                }
                Member m = s.member(c.memberNo);
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("commentNo", c.commentNo);
                v.put("businessType", "comment2Activity");
                v.put("businessNo", c.activityNo);
                v.put("memberNo", c.memberNo);
                v.put("nickname", m.nickname);
                v.put("discriptScore", c.score);
                v.put("content", c.content);
                v.put("imgPath", c.imgPath);
                v.put("repeatMemberNo", a.memberNo);
                v.put("status", "common");
                v.put("createTime", c.createTime);
                v.put("commentMemberHeadPath", m.headPath);
                v.put("commentMemberNickname", m.nickname);
                v.put("activityTitle", a.title);
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });
        routes.put("comment/addTickling", r -> {
            Member me = r.me();
            String content = r.str("content");
            if (content.length() > 500) {
                throw new Refused(3, "反馈内容不能超过500字");
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("commentNo", s.next("FB"));
            f.put("businessType", "tickling");
            f.put("memberNo", me.memberNo);
            f.put("remark", r.opt("contactWay"));
            f.put("content", content);
            f.put("createTime", Store.now());
            s.feedback.add(f);
            return true;
        });

        routes.put("sysMessage/queryMessagePage", r -> {
            Member me = r.me();
            String type = r.opt("messageType");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = s.messages.size() - 1; i >= 0; i--) {
                Store.Message m = s.messages.get(i);
                if (m.receiverNo.equals(me.memberNo) && (type == null || type.equals(m.messageType))) {
                    rows.add(Views.message(m));
                }
            }
            return StubServer.page(rows, r);
        });
        routes.put("sysMessage/getMessageCount", r -> {
            Member me = r.me();
            long since;
            try {
                Long t = Store.parseTime(r.opt("messageTime"));
                since = t == null ? 0 : t;
            } catch (Refused e) {
                since = 0;
            }
            long activityNum = 0, commentNum = 0, tuiJianNum = 0;
            for (Store.Message m : s.messages) {
                if (m.receiverNo.equals(me.memberNo) && m.createTime > since) {
                    activityNum++;
                }
            }
            for (Comment c : s.comments) {
                if (c.createTime > since && s.activities.get(c.activityNo).memberNo.equals(me.memberNo)) {
                    commentNum++;
                }
            }
            for (Activity a : s.activities.values()) {
                if (a.createTime > since && s.listed(a) && s.collected(me, "user2user", a.memberNo)) {
                    tuiJianNum++;
                }
            }
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("activityNum", activityNum);
            v.put("commentNum", commentNum);
            v.put("tuiJianNum", tuiJianNum);
            return v;
        });
        routes.put("sysMessage/pushMsg2Fans", r -> {
            Member me = r.me();
            String title = r.str("messageTitle");
            String content = r.str("messageContent");
            int sent = 0;
            for (Collect c : s.collects) {
                if (c.type.equals("user2user") && c.targetNo.equals(me.memberNo)) {
                    s.notice(c.memberNo, "friend_share", me.nickname + "：" + title, content);
                    sent++;
                }
            }
            return new StubServer.Reply(String.valueOf(sent), "发送成功", "0");
        });
    }

    private static String type(Req r) {
        String type = r.str("type");
        if (!TYPES.contains(type)) {
            throw new Refused(3, "收藏类型错误");
        }
        return type;
    }

    /** The stored key of what is collected: an activity number, or a member number (a merchant number is resolved to its member). */
    private static String target(Store s, String type, String no) {
        if (type.equals("user2Activity")) {
            return ActivityApi.find(s, no).activityNo;
        }
        if (type.equals("user2Shop")) {
            for (Store.Merchant m : s.merchants.values()) {
                if (m.merchantNo.equals(no)) {
                    return m.memberNo;
                }
            }
        }
        if (s.member(no) == null) {
            throw new Refused(3, "用户不存在");
        }
        return no;
    }

    /** Collects by the follower and/or of the followed target, of the type (null = any), newest first. */
    private static List<Collect> newest(Store s, String follower, String target, String type) {
        List<Collect> out = new ArrayList<>();
        for (int i = s.collects.size() - 1; i >= 0; i--) {
            Collect c = s.collects.get(i);
            if ((follower == null || c.memberNo.equals(follower)) && (target == null || c.targetNo.equals(target))
                    && (type == null || c.type.equals(type))) {
                out.add(c);
            }
        }
        return out;
    }

    private static Map<String, Object> collect(Collect c) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("collectNo", c.collectNo);
        v.put("memberNo", c.memberNo);
        v.put("type", c.type);
        v.put("collectTypeNo", c.targetNo);
        v.put("createTime", c.createTime);
        return v;
    }

    /** CollectUserDTO: the follower (member*) and the followed member (collect*). */
    private static void users(Store s, Collect c, Map<String, Object> v) {
        Member from = s.member(c.memberNo);
        Member to = s.member(c.targetNo);
        v.put("memberHeadPath", from.headPath);
        v.put("memberNickName", from.nickname);
        if (to != null) {
            v.put("collectHeadPath", to.headPath);
            v.put("collectNickName", to.nickname);
        }
    }
}
