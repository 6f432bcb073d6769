package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Ping++ payment service. No payment is ever made: the payment screen it starts
 * answers "fail" to the activity's onActivityResult with REQUEST_CODE_PAYMENT.
 */
public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 20;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
