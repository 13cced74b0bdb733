/*
 * Stand-in for the PayPal SDK's PaymentActivity (billing can't be had here): it answers unpaid,
 * as if the customer cancelled, with RESULT_CANCELED. Only a test's own call to payNext() makes
 * the next payment go through (RESULT_OK with a PaymentConfirmation); a payment without its
 * PayPalPayment answers RESULT_EXTRAS_INVALID.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    private static boolean payNext;

    /** for tests only: the next payment is made */
    public static synchronized void payNext() {
        payNext = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra(EXTRA_PAYMENT);
        synchronized (PaymentActivity.class) {
            if (payment == null) {
                setResult(RESULT_EXTRAS_INVALID);
            } else if (payNext) {
                payNext = false;
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment)));
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // Finishing in onCreate means no payment screen is ever shown, unlike the PayPal SDK's
        // PaymentActivity, where the customer pays or cancels.
        finish();
    }
}
