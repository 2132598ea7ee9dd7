// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch), which no registry serves:
// receives an answer.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener {

    void onSuccess(int statusCode, BaseObject object);

    void onFailure(int statusCode, String message, Throwable throwable);
}
