// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch.TencentSearch), which no registry
// serves: a small working replacement of its address-suggestion web service. It answers from the
// short list of places below: every place whose title, address or city contains the keyword
// (ignoring case), in list order, handed to the listener's onSuccess on the calling thread.
package com.tencent.lbssearch;

import android.content.Context;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.Locale;

public class TencentSearch {

    /** title, address, city, latitude, longitude */
    private static final String[][] PLACES = {
            {"天安门广场", "北京市东城区东长安街", "北京市", "39.903740", "116.397827"},
            {"北京南站", "北京市丰台区永外大街车站路12号", "北京市", "39.865042", "116.378984"},
            {"颐和园", "北京市海淀区新建宫门路19号", "北京市", "39.999982", "116.275461"},
            {"外滩", "上海市黄浦区中山东一路", "上海市", "31.240018", "121.490317"},
            {"人民广场", "上海市黄浦区人民大道", "上海市", "31.231706", "121.472644"},
            {"上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "31.194116", "121.320647"},
            {"广州塔", "广州市海珠区阅江西路222号", "广州市", "23.106414", "113.324553"},
            {"深圳湾公园", "深圳市南山区滨海大道", "深圳市", "22.504600", "113.950800"},
            {"西湖", "杭州市西湖区龙井路1号", "杭州市", "30.245000", "120.140000"},
            {"宽窄巷子", "成都市青羊区长顺上街127号", "成都市", "30.669400", "104.053800"},
            {"夫子庙", "南京市秦淮区贡院街152号", "南京市", "32.020700", "118.788700"},
            {"武汉大学", "武汉市武昌区八一路299号", "武汉市", "30.538400", "114.364500"},
    };

    public TencentSearch(Context context) {
    }

    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        String keyword = param.getKeyword().trim().toLowerCase(Locale.ROOT);
        SuggestionResultObject result = new SuggestionResultObject();
        for (String[] place : PLACES) {
            if (place[0].toLowerCase(Locale.ROOT).contains(keyword)
                    || place[1].toLowerCase(Locale.ROOT).contains(keyword)
                    || place[2].toLowerCase(Locale.ROOT).contains(keyword)) {
                SuggestionResultObject.SuggestionData data = new SuggestionResultObject.SuggestionData();
                data.title = place[0];
                data.address = place[1];
                data.city = place[2];
                data.location = new Location();
                data.location.lat = Double.parseDouble(place[3]);
                data.location.lng = Double.parseDouble(place[4]);
                result.data.add(data);
            }
        }
        // Only onSuccess is ever called, always with status 0. The Tencent search SDK reports
        // failed web requests through onFailure instead.
        listener.onSuccess(0, result);
    }
}
