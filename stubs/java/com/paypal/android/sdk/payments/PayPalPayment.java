/*
 * Stand-in for the PayPal SDK's PayPalPayment (billing can't be had here): what is to be paid.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    final BigDecimal amount;
    final String currency;
    final String item;
    String custom;
    String invoiceNumber;

    /**
     * paymentIntent is ignored in this stub, while the PayPal SDK's PayPalPayment keeps it (sale,
     * authorize or order).
     */
    public PayPalPayment(BigDecimal amount, String currency, String item, String paymentIntent) {
        this.amount = amount;
        this.currency = currency;
        this.item = item;
    }

    public PayPalPayment custom(String custom) {
        this.custom = custom;
        return this;
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }
}
