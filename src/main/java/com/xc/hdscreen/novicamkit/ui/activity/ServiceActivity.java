/*
 * Shows a device's service page: a device image chosen by model, a VIP badge, localized
 * subscription prices and a payment entry. onCreate needs a Node extra that carries device info,
 * otherwise it closes at once. It then loads the cached user, builds the views, fills the device
 * content, sets the prices and starts the PayPalHelper service. A click on the monthly option
 * sends the displayed price to PayPalHelper. onActivityResult hands the outcome back to the
 * helper, and onDestroy stops the service started in initData.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.annotation.Node;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.PayPalHelper;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import java.math.BigDecimal;
import java.util.Locale;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ServiceActivity";
    private ImageView deviceImg;
    private TextView deviceName;
    private LinearLayout deviceInfo;
    private TextView tipVideo;
    private TextView serviceTxt;
    private TitleView serviceTitle;
    private Node node;
    private ImageView imgVip;
    private TextView expirationTime;
    private TextView monthPay;
    private TextView hundredPay;
    private TextView yearPay;
    private TextView price1, price2, price3;

    private PayPalHelper palHelper;

    /**
     * Read from the StringCache business cache under "userInfo"; payment is only started when this
     * is non-null.
     */
    private UserInfo userInfo;
    private String language;
    /**
     * Currency code set by getLanguage, either "CNY" or "USD", and passed to the payment call
     * together with the displayed price.
     */
    private String moneyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Intent i = getIntent();
        if (i != null && i.hasExtra("node")) {
            node = (Node) i.getSerializableExtra("node");
        }
        // Without a node or its device info, nothing else in onCreate runs, so palHelper stays
        // null, which onDestroy checks for.
        if (node == null || node.getDeviceInfo() == null) {
            finish();
        } else {
            userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
            // initView must run before showContent and getLanguage, because both write into the
            // views it looks up.
            initView();
            showContent();
            getLanguage();
            initData();
        }
    }

    private void initView() {
        serviceTitle = (TitleView) findViewById(R.id.service_title);
        serviceTitle.setTitle(R.string.service);
        serviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deviceImg = (ImageView) findViewById(R.id.device_img);
        deviceName = (TextView) findViewById(R.id.device_name);
        deviceInfo = (LinearLayout) findViewById(R.id.device_info);
        tipVideo = (TextView) findViewById(R.id.tip_video);
        serviceTxt = (TextView) findViewById(R.id.service_txt);
        expirationTime = (TextView) findViewById(R.id.expiration_time);
        monthPay = (TextView) findViewById(R.id.month_pay);
        hundredPay = (TextView) findViewById(R.id.hundred_pay);
        yearPay = (TextView) findViewById(R.id.year_pay);
        imgVip = (ImageView) findViewById(R.id.img_vip);
        price1 = (TextView) findViewById(R.id.price_1);
        price2 = (TextView) findViewById(R.id.price_2);
        price3 = (TextView) findViewById(R.id.price_3);

        // Underlines the whole text that serviceTxt already holds, from character 0 to its length,
        // so it looks like a link; a click on it opens the web page in onClick.
        String str = String.valueOf(serviceTxt.getText());
        SpannableString content = new SpannableString(str);
        content.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        serviceTxt.setText(content);

        monthPay.setOnClickListener(this);
        hundredPay.setOnClickListener(this);
        yearPay.setOnClickListener(this);
        serviceTxt.setOnClickListener(this);
    }

    private void initData() {
        palHelper = PayPalHelper.getInstance();
        palHelper.startPayPalService(this);
    }

    private void showContent() {
        String deviceType = node.getDeviceInfo().getEquoModleStr();
        // A null model leaves the layout's default image. "IPC" with detail type "IPC_5" shows the
        // fish image, any other IPC shows the IPC image, and every other model shows the NVR
        // image.
        if (deviceType != null) {
            if ("IPC".equals(deviceType)) {
                String des = node.getDeviceInfo().getDeviceDetatilType();
                if ("IPC_5".equals(des)) {
                    deviceImg.setImageResource(R.drawable.fish_detail);
                } else {
                    deviceImg.setImageResource(R.drawable.ipc_detail);
                }
            } else {
                deviceImg.setImageResource(R.drawable.nvr_detail);
            }
        }
        String isVip = node.getDeviceInfo().getUseS3();
        // The badge is shown only when getUseS3 returns exactly "1". INVISIBLE keeps its space in
        // the layout, so the rest of the layout doesn't move.
        imgVip.setVisibility(isVip.equals("1") ? View.VISIBLE : View.INVISIBLE);
    }

    private void getLanguage() {
        language = Locale.getDefault().getLanguage();
        // Only the "zh" language code selects yuan pricing; every other locale gets dollars. All
        // three price labels get the same amount and the same currency icon.
        if (language.equals("zh")) {
            moneyType = "CNY";
            // This text is also the payment amount: onClick parses price1 with new BigDecimal, so
            // "36" here charges 36 in moneyType. The labels must stay plain numbers, or the parse
            // throws.
            price1.setText("36");
            price2.setText("36");
            price3.setText("36");
            price1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.moneyicon3x), null, null, null);
            price2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.moneyicon3x), null, null, null);
            price3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.moneyicon3x), null, null, null);
        } else {
            moneyType = "USD";
            price1.setText("12");
            price2.setText("12");
            price3.setText("12");
            price1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dollar), null, null, null);
            price2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dollar), null, null, null);
            price3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dollar), null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_txt:
                Action.startWebActivity(this);
                break;

            case R.id.month_pay:
                LogUtil.e(TAG, "" + userInfo);
                if (userInfo != null) {
                    // The amount, currency and user id come from the state set up in onCreate; the
                    // last argument is a fixed string.
                    palHelper.doPayPalPay(this, new BigDecimal(price1.getText().toString().trim()), moneyType, userInfo.getUserId(), "1234576568");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the helper, which sorts it into one of the DoResult
        // callbacks below. Each callback only logs its outcome.
        palHelper.confirmPayResult(this, requestCode, resultCode, data, new PayPalHelper.DoResult() {
            @Override
            public void confirmSuccess() {
                LogUtil.e(TAG, "confirmSuccess");
            }

            @Override
            public void confirmNetWorkError() {
                LogUtil.e(TAG, "网络异常");
            }

            @Override
            public void customerCanceled() {
                LogUtil.e(TAG, "取消支付");
            }

            @Override
            public void confirmFuturePayment() {
                LogUtil.e(TAG, "确认未来支付");
            }

            @Override
            public void invalidPaymentConfiguration() {
                LogUtil.e(TAG, "无效的支付配置");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // palHelper is null when onCreate finished early, so the service is only stopped if
        // initData started it.
        if (palHelper != null) {
            palHelper.stopPayPalService(this);
        }
        super.onDestroy();
    }
}
