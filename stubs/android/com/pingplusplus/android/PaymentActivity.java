/*
 * Stand-in for Ping++'s PaymentActivity, a billing service that cannot be had here. It takes the
 * charge (extra CHARGE) and answers at once, as the SDK does, with RESULT_OK and pay_result: "fail"
 * (unpaid), unless a test's own call has set answerPaid.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
    /** Only tests set this. */
    public static boolean answerPaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = answerPaid && getIntent().getStringExtra(EXTRA_CHARGE) != null;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail")
                .putExtra("error_msg", paid ? "" : "channel_returns_fail").putExtra("extra_msg", paid ? "" : "no billing service here"));
        finish();
    }
}
