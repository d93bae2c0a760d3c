// Stand-in for the Alipay SDK's PayTask: pay(orderInfo) blocks like the SDK and returns Alipay's
// result string "resultStatus={..};memo={..};result={..}". It answers unpaid (6001, the user
// cancelled) unless a test set another status for the next payment with setNextResultStatus
// ("9000" paid: result echoes the order with success="true").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next pay call only ("9000" paid, "8000" being confirmed); afterwards "6001" again. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String pay(String orderInfo) {
        String status = nextResultStatus;
        nextResultStatus = "6001";
        if ("9000".equals(status)) {
            return "resultStatus={9000};memo={处理成功};result={" + orderInfo + "&success=\"true\"}";
        } else if ("6001".equals(status)) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
