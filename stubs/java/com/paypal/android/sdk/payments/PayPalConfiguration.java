/*
 * Stand-in for the PayPal SDK's PayPalConfiguration (billing can't be had here): the app's PayPal
 * environment and client id, handed to PayPalService and PaymentActivity.
 */
package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Serializable in this stub, where the PayPal SDK's class is Parcelable; the environment and
 * client id are only stored, never read.
 */
public class PayPalConfiguration implements Serializable {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    private String environment;
    private String clientId;

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }
}
