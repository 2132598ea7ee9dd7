// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves.
// Billing: nothing is ever paid here. pay(...) answers the user-cancelled result (resultStatus 6001);
// only a test's own call to setResultForTest may change that.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String result = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** Answers the pay result string; unpaid (6001) unless a test set another. */
    public String pay(String orderInfo) {
        return result;
    }

    /** For tests only: the result pay(...) answers from now on; null restores the unpaid default. */
    public static void setResultForTest(String testResult) {
        result = testResult == null ? CANCELLED : testResult;
    }
}
