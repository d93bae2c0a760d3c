/*
 * Runs an Alipay payment for an order string and turns the SDK's result status into a BaseInfo. A
 * status of 9000 gives status 0 with a success message, and 8000 gives status 0 with a
 * still-confirming message. Any other value, including a null status, gives status 1 with a
 * failure message.
 */
package com.wellatro.app.wds.model.third.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.wellatro.app.wds.bean.BaseInfo;

public class AlipayHelper {

	private static final String TAG = "AlipayHelper";

    public static BaseInfo payByAlipay(Activity activity, String payInfo) {
        Log.v(TAG, "payInfo:" + payInfo);
        PayTask alipay = new PayTask(activity);
        String result = alipay.pay(payInfo);
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        BaseInfo info = new BaseInfo();
        if ("9000".equals(resultStatus)) {
            info.setStatus(0);
            info.setMessage("支付成功");
        } else if ("8000".equals(resultStatus)) {
            info.setStatus(0);
            info.setMessage("支付结果确认中");
        } else {
            info.setStatus(1);
            info.setMessage("支付失败");
        }
        return info;
    }
}
