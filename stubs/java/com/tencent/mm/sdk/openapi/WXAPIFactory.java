// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry serves.
// Billing: the WeChat app is not on this host, so getWXAppSupportAPI() answers 0 (not installed) and
// nothing is ever paid. sendReq only records the request; it reports no result. A test may set
// wxAppSupportAPI to reach sendReq and read lastRequest; the app learns a pay result only from its
// own AppConstants, which this stand-in never touches.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** What getWXAppSupportAPI() answers: 0, WeChat not installed. For tests only. */
    public static volatile int wxAppSupportAPI = 0;

    /** The last request sent, or null. For tests only. */
    public static volatile PayReq lastRequest;

    /**
     * The context and appId are ignored, whereas the WeChat SDK binds the API it returns to that
     * app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public int getWXAppSupportAPI() {
                return wxAppSupportAPI;
            }

            @Override
            public void sendReq(PayReq request) {
                lastRequest = request;
            }
        };
    }
}
