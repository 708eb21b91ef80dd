// Stand-in for the Alipay SDK (com.alipay): a payment that never goes through; pay() answers "user cancelled".
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * pay() returns resultStatus 6001 (user cancelled), so callers treat the order as not paid.
 * setNextResultForTest is for tests only: nothing in the app calls it.
 */
public class PayTask {

    private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String nextResultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Returns the result string in Alipay's "resultStatus={..};memo={..};result={..}" form.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = nextResultForTest;
        if (result != null) {
            nextResultForTest = null;
            return result;
        }
        return UNPAID;
    }

    /** Test only: the result string the next pay() call returns (once). */
    public static void setNextResultForTest(String result) {
        nextResultForTest = result;
    }
}
