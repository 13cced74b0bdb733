/*
 * Stand-in for the PayPal SDK's PaymentConfirmation (billing can't be had here): the proof of a
 * payment PaymentActivity hands back.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PaymentConfirmation implements Serializable {

    /**
     * Stored but not readable here; the PayPal SDK's confirmation offers getProofOfPayment() and
     * toJSONObject().
     */
    private final PayPalPayment payment;

    PaymentConfirmation(PayPalPayment payment) {
        this.payment = payment;
    }
}
