/*
 * Stand-in for the PayPal SDK's PayPalService (billing can't be had here): the service the app
 * starts with its PayPalConfiguration before paying and stops after. It keeps nothing.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Never reads EXTRA_PAYPAL_CONFIGURATION in this stub, unlike the PayPal SDK's service, which sets
 * itself up from that configuration.
 */
public class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
