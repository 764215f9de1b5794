/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which no registry serves.
 * No payment is ever made: payV2 answers at once that the order was not paid, with the status
 * "6001" (the user left the payment), which cn.welverex.lzm.common.pay.ali.AliPay reports as a
 * failed payment. It never answers "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The status of an order the user did not pay. */
    private static final String NOT_PAID = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the signed order string; here always answers "not paid". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored. No cashier screen or loading dialog appears,
        // unlike the SDK's payV2, which shows them.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", NOT_PAID);
        result.put("result", "");
        result.put("memo", "payment not made: Alipay is not available in this build");
        return result;
    }
}
