/*
 * Connects the bridge's BasePayAgent to the Ping++ SDK. init reports success at once. doPay stores
 * the order and product IDs and starts Ping++ with the payment message. The result comes back
 * through the returned LifeCycleCallback's onActivityResult. There the Ping++ result string is
 * mapped to one of the pay success, fail, cancel or unknown reports, which use the stored IDs. The
 * IDs are fields shared between doPay and the callback, so only one payment is tracked at a time.
 */
package com.renvitix.sdk.agent;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.LifeCycleCallback;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.util.LogUtil;
import com.pingplusplus.android.Pingpp;

public class PingXXPayAgent extends BasePayAgent {

    private final String TAG = "PingXXPayAgentTag";

    /**
     * Set by doPay and read by the result callback. The callback resets it to "" after a report,
     * so a later result with no new doPay is ignored.
     */
    String payingOrderId = "";
    String payingProductId = "";

    @Override
    public void init(String gameParams) {
        super.init(gameParams);
        // Reports success with an empty message straight after the base init. No Ping++ setup
        // happens here.
        sendSdkInitSuccess("");
    }

    @Override
    public void doPay(String orderId, String productId, String orderNo, String extra, String payMessage) {
        LogUtil.Log(TAG, "调用了支付");
        // Replaces any earlier pending IDs, so a second doPay before the first result is reported
        // makes the first result report against the second order.
        payingOrderId = orderId;
        payingProductId = productId;
        // payMessage goes to Ping++ unchanged. orderNo and extra are not used.
        Pingpp.createPayment(BasePlayerActivity.mActivity, payMessage);
    }

    @Override
    public boolean isPayable(String payMessage) {
        // Every payment is accepted, so onUnPayable has nothing to handle.
        return true;
    }

    @Override
    public void onUnPayable(String s) {

    }

    @Override
    protected LifeCycleCallback getLifeCycleCallback() {
        return new LifeCycleCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                LogUtil.Log(TAG, "onActivityResult: " + requestCode);
                /** 支付页面返回处理  **/
                if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                    // Only Ping++ payment results go through here. Other request codes are only
                    // logged.
                    try {
                        if (data != null && data.getExtras() != null) {
                            String result = data.getExtras().getString("pay_result");
                            String errorMsg = data.getExtras().getString("error_msg");
                            String extraMsg = data.getExtras().getString("extra_msg");

                            LogUtil.Log("PingXXActivity", "Pingpp: " + result);

                            // With no pending order the result is dropped without any report or
                            // toast.
                            if (payingOrderId != null && !"".equals(payingOrderId)) {
                                // "fail" and "invalid" report failure with the error text.
                                // "cancel" reports without a toast. "unknown" reports unknown. Any
                                // other string is treated as a failure.
                                if ("success".equals(result)) {
                                    sendPaySuccess(payingOrderId, payingProductId, "");
                                    Toast.makeText(BasePlayerActivity.mActivity, "订单支付成功", Toast.LENGTH_SHORT).show();
                                } else if ("fail".equals(result)) {
                                    sendPayFail(payingOrderId, payingProductId, "");
                                    Toast.makeText(BasePlayerActivity.mActivity, "订单支付失败:" + errorMsg + "," + extraMsg, Toast.LENGTH_LONG).show();
                                } else if ("cancel".equals(result)) {
                                    sendPayCancel(payingOrderId, payingProductId, "");
                                } else if ("invalid".equals(result)) {
                                    sendPayFail(payingOrderId, payingProductId, "");
                                    Toast.makeText(BasePlayerActivity.mActivity, "订单支付失败:" + errorMsg + "," + extraMsg, Toast.LENGTH_LONG).show();
                                } else if ("unknown".equals(result)) {
                                    sendPayUnknown(payingOrderId, payingProductId, "");
                                    Toast.makeText(BasePlayerActivity.mActivity, "订单未知错误:" + errorMsg + "," + extraMsg, Toast.LENGTH_LONG).show();
                                } else {
                                    sendPayFail(payingOrderId, payingProductId, "");
                                    Toast.makeText(BasePlayerActivity.mActivity, "订单支付异常:" + errorMsg + "," + extraMsg, Toast.LENGTH_LONG).show();
                                }
                                // Cleared after every reported result, so a repeated callback for
                                // the same payment is ignored.
                                payingOrderId = "";
                                payingProductId = "";
                            }

                        } else {
                            // No extras at all is reported as a failure, even if no order is
                            // pending.
                            sendPayFail(payingOrderId, payingProductId, "");
                            Toast.makeText(BasePlayerActivity.mActivity, "订单支付异常", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception while handling the result is also reported as a failure
                        // with the current IDs.
                        sendPayFail(payingOrderId, payingProductId, "");
                        Toast.makeText(BasePlayerActivity.mActivity, "订单支付异常", Toast.LENGTH_LONG).show();
                        Log.i("Unity", e.toString());
                    }
                }
            }
        };
    }

}
