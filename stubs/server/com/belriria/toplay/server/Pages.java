// Stands in for the app's backend: its web pages (H5 activity pages, invitation card, map picker, static texts) and uploaded files.
package com.belriria.toplay.server;

import com.belriria.toplay.server.Store.Activity;
import com.belriria.toplay.server.Store.Price;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Plain HTML pages built from the stored state, and the bytes of uploaded images. */
final class Pages {

    static final class Page {
        final String type;
        final byte[] body;

        Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private Pages() {
    }

    /** The page at this path, or null (not found). */
    static Page serve(Store s, String path, StubServer.Req r) {
        int i = path.indexOf("/upload/");
        if (i >= 0) {
            byte[] bytes = s.uploads.get(path.substring(i + 8));
            return bytes == null ? null : new Page(path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
        if (path.endsWith("/images/ic_launcher-web.png")) {
            return new Page("image/png", solidPng(0xff8800));
        }
        if (path.endsWith("/weixin/homePage/H5APPActivityDetails")) {
            Activity a = s.activities.get(r.opt("activityNo", ""));
            return a == null || a.deleted ? html("活动不存在", "<p>活动不存在或已删除。</p>")
                    : html(a.title, activity(s, a, r.opt("memberNo"), true));
        }
        if (path.endsWith("/weixin/homePage/toPreviewActDetail")) {
            Activity a = s.drafts.get(r.opt("memberMobileNo", ""));
            return a == null ? html("预览", "<p>没有待预览的活动。</p>") : html("预览：" + a.title, activity(s, a, null, false));
        }
        if (path.endsWith("/appWap/pubActivityDetail.do")) {
            Activity a = s.activities.get(r.opt("activityNo", ""));
            return a == null || a.deleted ? html("活动不存在", "<p>活动不存在或已删除。</p>")
                    : html(a.title, activity(s, a, null, false));
        }
        if (path.endsWith("/appWap/getActivityP.do")) {
            Activity a = s.activities.get(r.opt("activityNo", ""));
            return a == null ? html("费用说明", "<p>活动不存在。</p>") : html("费用说明", prices(s, a));
        }
        if (path.contains("/appWap/about")) {
            return html("关于我们", "<h2>我要玩</h2><p>发现身边好玩的活动，发起你的活动，和朋友一起玩。</p>"
                    + "<p>版本 " + s.versionCode + "</p>");
        }
        if (path.endsWith("/static/agreement.html")) {
            return html("服务协议", "<h2>我要玩用户服务协议</h2><p>使用本应用即表示您同意遵守平台规则，"
                    + "如实填写报名与发布信息，不发布违法或侵权内容。</p>");
        }
        if (path.endsWith("/static/agreementByActivity.html")) {
            return html("活动发布协议", "<h2>活动发布协议</h2><p>发起人须保证活动信息真实，按所设退款规则处理退款，"
                    + "并对活动现场的组织与安全负责。</p>");
        }
        if (path.contains("/static/CV/invFestival")) {
            return invitation(r, !path.endsWith("invFestival1.html"));
        }
        if (path.contains("/iframe")) {
            return html("选择位置", MAP_PICKER);
        }
        return null;
    }

    private static Page html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Page("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    private static String time(Long t) {
        return t == null ? "" : Store.fmt(t, "yyyy-MM-dd HH:mm");
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    /** The activity page; with the bridge it has the buttons that call the app's window.android methods. */
    private static String activity(Store s, Activity a, String viewerNo, boolean bridge) {
        StringBuilder b = new StringBuilder();
        if (a.cover != null) {
            b.append("<img id=\"cover\" style=\"width:100%\" src=\"/upload/").append(esc(a.cover.split(",")[0])).append("\">");
        }
        b.append("<h1 id=\"title\">").append(esc(a.title)).append("</h1>");
        b.append("<p id=\"time\">").append(a.longStanding == 1 ? "长期有效"
                : esc(time(a.startTime)) + (a.endTime == null ? "" : " 至 " + esc(time(a.endTime)))).append("</p>");
        b.append("<p id=\"address\">").append(esc(a.address)).append("</p>");
        b.append("<p id=\"sponsor\">发起人：").append(esc(a.sponsor)).append("</p>");
        if (a.mark != null) {
            b.append("<p id=\"marks\">").append(esc(a.mark)).append("</p>");
        }
        if ("cancel".equals(a.status)) {
            b.append("<p id=\"state\">活动已取消</p>");
        } else if ("close".equals(a.status)) {
            b.append("<p id=\"state\">报名已关闭</p>");
        } else if (s.ended(a)) {
            b.append("<p id=\"state\">活动已结束</p>");
        }
        b.append(prices(s, a));
        // The introduction is the organiser's rich text (HTML from the editor); scripts are dropped.
        b.append("<div id=\"introduction\">")
                .append(a.introduction == null ? "" : a.introduction.replaceAll("(?is)<script.*?</script>", ""))
                .append("</div>");
        if (a.imgPath != null) {
            for (String img : a.imgPath.split(",")) {
                b.append("<img style=\"width:100%\" src=\"/upload/").append(esc(img)).append("\">");
            }
        }
        if (!"preview".equals(a.activityNo)) {
            int tickets = s.tickets(a);
            b.append("<p id=\"applyed\">已报名 ").append(tickets).append(" 人</p>");
            int[] gb = s.scores(a.activityNo, null);
            b.append("<p id=\"scores\">好评 ").append(gb[0]).append(" · 一般 ").append(gb[1]).append("</p>");
        }
        if (bridge) {
            String no = esc(a.activityNo);
            b.append("<div id=\"actions\">");
            b.append(button("members", "报名名单", "android.signUpMemberList()"));
            b.append(button("rewards", "打赏名单", "android.getRewardMemberList()"));
            b.append(button("organiser", "发起人主页", "android.toMemberHomePage('" + esc(a.memberNo) + "')"));
            b.append(button("journey", "加入行程", "android.addJourney('" + no + "','" + esc(a.title).replace("\\", "")
                    + "','" + time(a.startTime) + "','" + time(a.endTime) + "')"));
            for (int i = 1; i <= 6; i++) {
                b.append(button("share" + i, "分享" + i, "android.shareActivity('" + i + "')"));
            }
            boolean own = a.memberNo.equals(viewerNo);
            if (!own) {
                b.append(button("reward", "打赏", "android.rewardActivity()"));
                if ("common".equals(a.status) && !s.ended(a) && !a.prices.isEmpty()) {
                    b.append(button("join", "我要报名", "android.joinActivity('" + no + "')"));
                }
            }
            b.append(button("close", "返回", "android.closeH5()"));
            b.append("</div>");
        }
        return b.toString();
    }

    private static String button(String id, String text, String js) {
        return "<button id=\"" + id + "\" onclick=\"" + js + "\">" + text + "</button> ";
    }

    private static String prices(Store s, Activity a) {
        StringBuilder b = new StringBuilder("<table id=\"prices\">");
        for (Price p : a.prices) {
            b.append("<tr><td>").append(esc(p.activityPriceName)).append("</td><td>")
                    .append(p.activityPrice == 0 ? "免费" : yuan(p.activityPrice) + "元").append("</td><td>")
                    .append(p.activityNumber > 0 ? "余" + Math.max(0, p.activityNumber - s.held(a, p.activityPriceNo)) + "张" : "不限")
                    .append("</td><td>").append(esc(p.admissionNotice)).append("</td></tr>");
        }
        b.append("</table>");
        if (a.refundType != null) {
            b.append("<p id=\"refund\">").append(a.refundType.equals("norefund") ? "不支持退款"
                    : (a.refundType.equals("refundbeforegamestart") ? "活动开始前" : "活动结束前") + a.refundDays + "天可退款")
                    .append("</p>");
        }
        return b.toString();
    }

    /** The private-activity invitation card; the editable one (isModel=1) can send itself through the app. */
    private static Page invitation(StubServer.Req r, boolean editable) {
        String[] keys = {"title", "detail", "year", "Month", "sky", "hour", "min", "site", "publisher"};
        StringBuilder q = new StringBuilder("isModel=0");
        for (String k : keys) {
            q.append('&').append(k).append('=').append(java.net.URLEncoder.encode(r.opt(k, ""), StandardCharsets.UTF_8));
        }
        StringBuilder b = new StringBuilder("<div id=\"card\">");
        b.append("<h1 id=\"title\">").append(esc(r.opt("title", ""))).append("</h1>");
        b.append("<p id=\"when\">").append(esc(r.opt("year", ""))).append("年").append(esc(r.opt("Month", "")))
                .append("月").append(esc(r.opt("sky", ""))).append("日 ").append(esc(r.opt("hour", ""))).append(":")
                .append(esc(r.opt("min", ""))).append("</p>");
        b.append("<p id=\"site\">").append(esc(r.opt("site", ""))).append("</p>");
        b.append("<p id=\"detail\">").append(esc(r.opt("detail", ""))).append("</p>");
        b.append("<p id=\"publisher\">").append(esc(r.opt("publisher", ""))).append(" 邀请你</p></div>");
        if (editable) {
            b.append(button("send", "发送邀请", "android.shareInvitation('app/static/CV/invFestival1.html?"
                    + esc(q.toString()) + "')"));
            b.append(button("close", "关闭", "android.closeInvitation()"));
        }
        return html(r.opt("title", "邀请函"), b.toString());
    }

    /** The map picker: alert()s the choice in the text shape the app parses. */
    private static final String MAP_PICKER = "<p>地点名称 <input id=\"name\" value=\"我的位置\"></p>"
            + "<p>详细地址 <input id=\"address\"></p>"
            + "<p>纬度 <input id=\"lat\"> 经度 <input id=\"lng\"></p>"
            + "<p>城市 <input id=\"city\"></p>"
            + "<button id=\"pick\" onclick=\"pick()\">选择</button>"
            + "<script>function v(id){return document.getElementById(id).value;}"
            + "function pick(){alert('您好,刚选择了'+v('name')+',它位于'+v('address')+',它的经纬度是：'+v('lat')+','+v('lng')"
            + "+',所属城市为:'+v('city').replace(/市$/,'')+'市');}</script>";

    /** A 48x48 PNG of one colour (0xRRGGBB), written without AWT. */
    static byte[] solidPng(int rgb) {
        int w = 48, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
