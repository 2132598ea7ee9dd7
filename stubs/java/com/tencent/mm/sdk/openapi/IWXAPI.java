// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), which no registry serves.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    /** The pay API level of the installed WeChat app; 0 when it is not installed. */
    int getWXAppSupportAPI();

    void sendReq(PayReq request);
}
