/*
 * Follows a bound camera from the device manager to its detail screen and on to the cloud-service
 * screen, then checks what that screen shows for the device. It pays for a month twice through
 * PaymentActivity. The first answer is not paid. PaymentActivity.payNext() makes the next one
 * succeed. Each answer goes back to the service screen as an activity result, and the outcomes are
 * read from what ServiceActivity logs.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.DevCloud.bound;
import static com.xc.hdscreen.novicamkit.DevCloud.clickRow;
import static com.xc.hdscreen.novicamkit.DevCloud.deviceManager;
import static com.xc.hdscreen.novicamkit.DevCloud.returnResult;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static com.xc.hdscreen.novicamkit.DevCloud.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    private final AppRunner app = new AppRunner();

    @Test
    public void monthPaysThroughTheBillingStandInWhichAnswersUnpaidUnlessTheTestPays() {
        CloudState.Account ann = signIn("ann");
        // Loads the signed-in user's info into StringCache, which the service screen reads; the
        // call returns before the reply arrives, hence the wait.
        UserControllerManager.getInstance().getUserInfoaction();
        until(() -> StringCache.getInstance().getBusinessDate("userInfo") != null);
        // useS3 is set on the cloud's device record before the device list is loaded, so the app
        // reads it as set.
        bound(ann, "IPC0000000041", "IPC", true).useS3 = true;
        clickRow((ListView) deviceManager(app).findViewById(R.id.device_list), "cam IPC0000000041");
        // The device's detail screen opens first, and its cloud_service button starts the service
        // screen.
        app.follow().findViewById(R.id.cloud_service).performClick();
        Activity service = app.follow();
        assertEquals(ServiceActivity.class, service.getClass());
        assertEquals("12", ((TextView) service.findViewById(R.id.price_1)).getText().toString());
        assertEquals(View.VISIBLE, service.findViewById(R.id.img_vip).getVisibility());
        // The image's drawable must come from the ipc_detail resource, checked through the
        // shadow's source resource id.
        assertEquals(R.drawable.ipc_detail, shadowOf(
                ((ImageView) service.findViewById(R.id.device_img)).getDrawable()).getCreatedFromResId());

        // No payNext yet, so the payment screen answers without paying and the single outcome is
        // "取消支付".
        assertEquals("[取消支付]", pay(service).toString());
        PaymentActivity.payNext();
        // ShadowLog keeps every log of the test, so the list keeps the first outcome and adds
        // confirmSuccess.
        assertEquals("[取消支付, confirmSuccess]", pay(service).toString());
    }

    /** Taps "month", lets the payment screen answer and hands its result back; the service screen's outcomes so far. */
    private List<String> pay(Activity service) {
        service.findViewById(R.id.month_pay).performClick();
        // The payment screen is built from the Intent the service screen started, so it gets the
        // same extras.
        Activity payment = app.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(PaymentActivity.class, payment.getClass());
        returnResult(service, payment);
        List<String> outcomes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServiceActivity")) {
            // Lines that start with "com.xc" are dropped; only the outcome messages stay.
            if (!item.msg.startsWith("com.xc")) {
                outcomes.add(item.msg);
            }
        }
        return outcomes;
    }
}
