/*
 * First step of password recovery: the user enters an account name, sendEmail is called, and the
 * broadcast reply decides what happens next. On success, the reply's payload string is passed as
 * "email" to FindPswLastActivity and this screen closes, so Back does not return to it. Error
 * results show either the server's message or a system error toast.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回密码第一步：输入用户名，服务器把验证码发到账号的邮箱，然后进入FindPswLastActivity
 */
public class ForgetPswActivity extends BaseActivity {

    private EditText username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        TitleView titleView = (TitleView) findViewById(R.id.forget_title);
        titleView.setTitle(R.string.find_title);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        username = (EditText) findViewById(R.id.forget_username);
        findViewById(R.id.forget_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = username.getText().toString().trim();
                // The trimmed text is checked, so a name of only spaces counts as empty and
                // nothing is sent.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.ToastMessage(ForgetPswActivity.this, getString(R.string.account_is_null));
                } else {
                    // Stays up until action receives the reply.
                    showProgressDialog();
                    AccountManager.getInstance().sendEmail(name);
                }
            }
        });
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("com.longse.freeip.geBackPasswordCheckEmail");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        dismissProgressDialog();
        Bundle bundle = intent.getBundleExtra("responseDatakey");
        // -1 is the default when the reply carries no result code; it falls to default, so only
        // the dialog is dismissed.
        switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) {
            case 200:
                Intent i = new Intent(this, FindPswLastActivity.class);
                i.putExtra("email", (String) bundle.getSerializable("responseDatakey"));
                startActivity(i);
                finish();
                break;
            // 401 carries a server message in the bundle, which is shown as is.
            case 401:
                ToastUtils.ToastMessage(this, (String) bundle.getSerializable("responseDatakey"));
                break;
            case 601:
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
            default:
                break;
        }
    }
}
