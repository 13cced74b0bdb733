/*
 * Single process-wide helper around the PayPal Android SDK. The caller starts PayPalService with
 * the shared configuration and launches PaymentActivity through doPayPalPay. It then passes its
 * onActivityResult arguments to confirmPayResult, which checks the request code and reports the
 * outcome through a DoResult. The same config object goes with both the service start and each
 * payment. stopPayPalService stops the service again when it is no longer needed.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

/**
 * PayPal支付：启动/停止PayPal服务，发起付款，把付款界面的结果交给DoResult
 */
public class PayPalHelper {

    /**
     * Ties the result back to doPayPalPay, so the caller's own request codes must use other
     * values.
     */
    private static final int REQUEST_CODE_PAYMENT = 0x5050;
    private static PayPalHelper instance;
    /**
     * Uses the sandbox environment, and is shared by the service and every payment.
     */
    private final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX).clientId("YOUR_PAYPAL_CLIENT_ID");

    /**
     * confirmFuturePayment is never called by this class.
     */
    public interface DoResult {
        void confirmSuccess();

        void confirmNetWorkError();

        void customerCanceled();

        void confirmFuturePayment();

        void invalidPaymentConfiguration();
    }

    public static synchronized PayPalHelper getInstance() {
        if (instance == null) {
            instance = new PayPalHelper();
        }
        return instance;
    }

    public void startPayPalService(Activity activity) {
        Intent intent = new Intent(activity, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(intent);
    }

    public void stopPayPalService(Activity activity) {
        activity.stopService(new Intent(activity, PayPalService.class));
    }

    /**
     * 付款amount(currency)，userId和订单号id随付款一起交给PayPal
     */
    public void doPayPalPay(Activity activity, BigDecimal amount, String currency, String userId, String id) {
        // A sale-intent payment whose custom field is userId and whose invoice number is id.
        PayPalPayment payment = new PayPalPayment(amount, currency, "cloud service", PayPalPayment.PAYMENT_INTENT_SALE)
                .custom(userId).invoiceNumber(id);
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        // The result comes back to the activity's onActivityResult under REQUEST_CODE_PAYMENT.
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * 只处理doPayPalPay发起的付款的结果
     */
    public void confirmPayResult(Activity activity, int requestCode, int resultCode, Intent data, DoResult result) {
        // Results for other requests are ignored, so a caller can pass every result here.
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK without a PaymentConfirmation extra is reported as a network error.
            if (data != null && data.getSerializableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION) instanceof PaymentConfirmation) {
                result.confirmSuccess();
            } else {
                result.confirmNetWorkError();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result.customerCanceled();
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            result.invalidPaymentConfiguration();
        }
    }
}
