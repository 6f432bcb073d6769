/*
 * Returns a "fail" result and finishes at once, whereas the real Ping++ screen runs the payment.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment screen: it finishes at once, unpaid.
 */
public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "no payment service");
        result.putExtra("extra_msg", "stand-in");
        setResult(RESULT_OK, result);
        finish();
    }
}
