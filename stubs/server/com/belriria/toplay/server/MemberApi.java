// Stands in for the app's backend: sign-in (SMS codes, phone, third party), members, uploads, settings, merchants and staff.
package com.belriria.toplay.server;

import com.belriria.toplay.server.Store.Member;
import com.belriria.toplay.server.Store.Merchant;
import com.belriria.toplay.server.StubServer.Api;
import com.belriria.toplay.server.StubServer.Refused;
import com.belriria.toplay.server.StubServer.Reply;
import com.belriria.toplay.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemberApi {

    private MemberApi() {
    }

    static void register(Map<String, Api> routes, Store s) {
        routes.put("msg/msgSend", r -> msgSend(s, r));
        routes.put("msg/validate", r -> {
            r.me();
            useCode(s, r.str("mobile"), r.str("code"), false);
            return true;
        });
        routes.put("member/mobilelogin", r -> {
            String phone = r.str("mobileNo");
            if (r.opt("code") != null) {
                useCode(s, phone, r.str("code"), true);
            }
            return signIn(s, phone, r, "ANDROID");
        });
        routes.put("member/login", r -> {
            String phone = r.str("mobileNo");
            useCode(s, phone, r.str("code"), true);
            return signIn(s, phone, r, r.opt("registerSrc", "ANDROID"));
        });
        routes.put("member/visitor", r -> {
            Member v = s.visitors.computeIfAbsent(r.remote, ip -> {
                Member m = new Member();
                m.memberNo = s.next("V");
                m.nickname = "游客";
                m.memberSrc = "visitor";
                m.createTime = Store.now();
                return m;
            });
            v.lastLoginTime = Store.now();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("memberNo", v.memberNo);
            out.put("nickname", v.nickname);
            out.put("memberType", "visitor");
            out.put("lockStatus", v.frozen ? "MANUALLOCK" : "UNLOCK");
            out.put("createTime", v.createTime);
            return out;
        });
        routes.put("thirdLogin/login", r -> {
            String openid = r.str("openid");
            String type = r.str("thirdType");
            for (Member m : s.members.values()) {
                if (openid.equals(m.openid) && type.equals(m.thirdType)) {
                    return signIn(s, m.mobileNo, r, type);
                }
            }
            return "null"; // not bound yet: the app asks for a phone number
        });
        routes.put("thirdLogin/bindMobile", r -> {
            String phone = r.str("mobileNo");
            String openid = r.str("openid");
            String type = r.str("thirdType");
            useCode(s, phone, r.str("code"), true);
            Member m = s.byPhone(phone);
            if (m != null && m.openid != null && !(openid.equals(m.openid) && type.equals(m.thirdType))) {
                throw new Refused(3, "该手机号已绑定其他账号");
            }
            Object out = signIn(s, phone, r, r.opt("registerSrc", type));
            m = s.byPhone(phone);
            if (!m.frozen) {
                m.openid = openid;
                m.thirdType = type;
                if (r.opt("nickName") != null && m.nickname.startsWith("玩家")) {
                    m.nickname = r.opt("nickName");
                }
                if (m.headPath == null) {
                    m.headPath = r.opt("headPath");
                }
                out = Views.login(m);
            }
            return out;
        });
        Api info = r -> {
            Member viewer = r.me();
            Member m = s.member(r.opt("memberNo", viewer.memberNo));
            if (m == null) {
                throw new Refused(3, "用户不存在");
            }
            return Views.member(s, m, viewer);
        };
        routes.put("member/memberInfo", info);
        routes.put("member/member", info);
        routes.put("member/updateMember", r -> {
            Member m = r.me();
            String sex = r.opt("sex");
            if (sex != null && !List.of("MALE", "FEMALE", "UNKNOWN").contains(sex)) {
                throw new Refused(3, "性别取值错误");
            }
            String nickname = r.opt("nickname");
            if (nickname != null && nickname.length() > 20) {
                throw new Refused(3, "昵称不能超过20个字");
            }
            m.sex = r.opt("sex", m.sex);
            m.nickname = r.opt("nickname", m.nickname);
            m.headPath = r.opt("headPath", m.headPath);
            m.psignature = r.opt("psignature", m.psignature);
            m.floor = r.opt("qq", m.floor);
            m.room = r.opt("weixin", m.room);
            m.address = r.opt("address", m.address);
            return Views.login(m);
        });
        routes.put("upload/member/uploadImg.do", r -> {
            r.me();
            String b64 = r.str("my_info_photo").replace(' ', '+');
            int comma = b64.indexOf(',');
            if (b64.startsWith("data:") && comma > 0) {
                b64 = b64.substring(comma + 1);
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(b64);
            } catch (IllegalArgumentException e) {
                throw new Refused(3, "图片数据不是Base64");
            }
            String ext = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? "png"
                    : bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "jpg" : null;
            if (ext == null) {
                throw new Refused(3, "只能上传PNG或JPEG图片");
            }
            String name = s.next("img") + "." + ext;
            s.uploads.put(name, bytes);
            return name;
        });
        routes.put("mysetting/getVersion", r -> {
            int clientCode = r.num("sort", 0);
            if (s.versionCode > clientCode) {
                Map<String, Object> menu = new LinkedHashMap<>();
                menu.put("menuNo", "appVer20161103082926");
                menu.put("menuType", "version");
                menu.put("name", r.opt("name", "Android"));
                menu.put("sort", s.versionCode);
                menu.put("other", s.versionNotes);
                menu.put("shopNo", s.versionUrl);
                return new Reply(menu, "11", "0");
            }
            return new Reply("", "已是最新版本", "0");
        });
        routes.put("mysetting/contactWays", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] c : Store.CONTACTS) {
                Map<String, Object> menu = new LinkedHashMap<>();
                menu.put("menuType", "service_tel");
                menu.put("name", c[0]);
                menu.put("introduction", c[1]);
                out.add(menu);
            }
            return out;
        });
        routes.put("location/getLocationByAddress", r -> {
            String[] c = Store.cityOf(r.str("address"));
            if (c == null) {
                throw new Refused(3, "无法解析该地址");
            }
            Map<String, Object> loc = new LinkedHashMap<>();
            loc.put("lat", c[1]);
            loc.put("lng", c[2]);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("title", c[0]);
            out.put("location", loc);
            return out;
        });
        routes.put("activity/getCitys", r -> {
            String type = r.opt("type", "hotCitys");
            String[][] list = type.equals("abroadCitys") ? Store.ABROAD : Store.CITIES;
            List<String> names = new ArrayList<>();
            for (String[] c : list) {
                names.add(c[0]);
            }
            return StubServer.page(names, r);
        });
        registerMerchants(routes, s);
    }

    private static void registerMerchants(Map<String, Api> routes, Store s) {
        routes.put("merchant/getMerchant", r -> {
            Merchant m = s.merchants.get(r.me().memberNo);
            return m == null ? "" : Views.merchant(m);
        });
        routes.put("merchant/uploadMerchant", r -> {
            Member me = r.me();
            Merchant m = s.merchants.get(me.memberNo);
            if (m != null && "apply_wait".equals(m.status)) {
                throw new Refused(3, "商家认证正在审核中");
            }
            if (m != null && "apply_pass".equals(m.status)) {
                throw new Refused(3, "已通过商家认证");
            }
            String phone = r.str("mobileNo");
            if (!Store.isPhone(phone)) {
                throw new Refused(3, "手机号格式不正确");
            }
            if (m == null) {
                m = new Merchant();
                m.merchantNo = s.next("MC");
                m.memberNo = me.memberNo;
                m.createTime = Store.now();
                s.merchants.put(me.memberNo, m);
            }
            m.merchantName = r.str("merchantName");
            m.introduction = r.opt("introduction");
            m.companyLogo = r.opt("companyLogo");
            m.name = r.str("name");
            m.mobileNo = phone;
            m.businessLicense = r.str("businessLicense");
            m.icardZheng = r.str("icardZheng");
            m.icardFan = r.str("icardFan");
            m.status = "apply_wait";
            m.remark = null;
            m.applyTime = m.updateTime = Store.now();
            m.applyCount++;
            return true;
        });
        routes.put("merchant/updateMerchant", r -> {
            Merchant m = s.merchants.get(r.me().memberNo);
            if (m == null) {
                throw new Refused(3, "请先提交商家认证");
            }
            if (r.opt("companyLogo") == null && r.opt("introduction") == null) {
                throw new Refused(3, "没有要修改的内容");
            }
            m.companyLogo = r.opt("companyLogo", m.companyLogo);
            m.introduction = r.opt("introduction", m.introduction);
            m.updateTime = Store.now();
            return true;
        });
        routes.put("merchantMember/addMerchantMember", r -> {
            Merchant m = approved(s, r.me());
            Member staff = s.byPhone(r.str("mobileNo"));
            if (staff == null) {
                throw new Refused(3, "该手机号还未注册");
            }
            if (staff.memberNo.equals(m.memberNo)) {
                throw new Refused(3, "不能添加自己为员工");
            }
            if (m.staff.contains(staff.memberNo)) {
                throw new Refused(3, "该员工已添加");
            }
            m.staff.add(staff.memberNo);
            return true;
        });
        routes.put("merchantMember/queryMertMemPage", r -> {
            Merchant m = approved(s, r.me());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String no : m.staff) {
                Member staff = s.member(no);
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("memberNo", staff.memberNo);
                v.put("mobileNo", staff.mobileNo);
                v.put("nickname", staff.nickname);
                v.put("headPath", staff.headPath);
                v.put("sex", staff.sex);
                rows.add(v);
            }
            return StubServer.page(rows, r);
        });
        routes.put("merchantMember/deleteMerchantMember", r -> {
            Merchant m = approved(s, r.me());
            int removed = 0;
            for (String phone : r.str("mobileNo").split(",")) {
                Member staff = s.byPhone(phone.replace("'", "").trim());
                if (staff != null && m.staff.remove(staff.memberNo)) {
                    removed++;
                }
            }
            if (removed == 0) {
                throw new Refused(3, "没有可删除的员工");
            }
            return true;
        });
    }

    private static Merchant approved(Store s, Member me) {
        Merchant m = s.merchants.get(me.memberNo);
        if (m == null || !"apply_pass".equals(m.status)) {
            throw new Refused(3, "请先通过商家认证");
        }
        return m;
    }

    /** Admin decision on a merchant application (approval also marks the member real-name verified). */
    static void decideMerchant(Store s, String memberNo, boolean approve) {
        Merchant m = s.merchants.get(memberNo);
        if (m == null || !"apply_wait".equals(m.status)) {
            throw new IllegalArgumentException("no merchant application waiting for " + memberNo);
        }
        m.status = approve ? "apply_pass" : "apply_no_pass";
        m.updateTime = Store.now();
        if (approve) {
            m.passTime = m.updateTime;
            s.member(memberNo).nameAuthFlag = 1;
        } else {
            m.remark = "资料不完整，请重新提交";
        }
        s.notice(memberNo, "system_notice", "商家认证" + (approve ? "已通过" : "未通过"),
                approve ? "您的商家认证已通过审核。" : "您的商家认证未通过审核：" + m.remark);
    }

    private static Object msgSend(Store s, Req r) {
        String phone = r.str("mobile");
        if (!Store.isPhone(phone)) {
            throw new Refused(3, "手机号格式不正确");
        }
        Member m = s.byPhone(phone);
        if (m != null && m.frozen) {
            return new Reply(phone, "-1", "-1");
        }
        Store.Sms sms = new Store.Sms();
        sms.code = s.smsDigits();
        sms.createTime = Store.now();
        s.sms.put(phone, sms);
        // The code is only printed to standard output here, rather than being sent to the phone by
        // text message.
        System.out.println("[stub-server] SMS code for " + phone + ": " + sms.code);
        return new Reply(true, "验证码发送成功", "0");
    }

    /** Checks the SMS code of the phone; a sign-in consumes it, msg/validate marks it validated. */
    static void useCode(Store s, String phone, String code, boolean consume) {
        Store.Sms sms = s.sms.get(phone);
        if (sms == null || !sms.code.equals(code)) {
            throw new Refused(3, "验证码错误");
        }
        if (consume) {
            s.sms.remove(phone);
        } else {
            sms.validated = true;
        }
    }

    /** Signs in (a new phone becomes a member): AppLoginResponse, or status "-1" with the phone for a frozen member. */
    private static Object signIn(Store s, String phone, Req r, String src) {
        if (!Store.isPhone(phone)) {
            throw new Refused(3, "手机号格式不正确");
        }
        Member m = s.byPhone(phone);
        if (m == null) {
            m = s.newMember(phone, src);
        }
        if (m.frozen) {
            return new Reply(phone, "-1", "-1");
        }
        m.bindNo = r.opt("bindNo", m.bindNo);
        m.lastLoginTime = Store.now();
        return new Reply(Views.login(m), "登录成功", "0");
    }
}
