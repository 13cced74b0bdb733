/*
 * Registers an account with a user name, a password and a captcha image. Leaving the user name
 * field triggers checkUsername, and a 200 reply to that check reloads the captcha; tapping the
 * image also reloads it. Submit validates the fields and calls submitResgisterInfo. Its reply in
 * action either finishes the screen with a success toast, or shows the server message and loads a
 * fresh captcha. Both requests answer through the broadcasts listed in getActions.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册：用户名(离开输入框时检查是否可用)、密码、验证码图片(点击刷新)
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText username, password, code;
    private ImageView codeImg;
    /**
     * Taken once from getInstance and shared by the focus listener, the click handler and action.
     */
    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        accountManager = AccountManager.getInstance();
        TitleView titleView = (TitleView) findViewById(R.id.reg_title);
        titleView.setTitle(R.string.register);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        username = (EditText) findViewById(R.id.reg_username);
        password = (EditText) findViewById(R.id.reg_password);
        code = (EditText) findViewById(R.id.reg_code);
        codeImg = (ImageView) findViewById(R.id.code_img);
        codeImg.setOnClickListener(this);
        findViewById(R.id.reg_commit).setOnClickListener(this);
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = username.getText().toString().trim();
                // Checked only when focus leaves the field and the trimmed name is not empty, so
                // entering the field or leaving it blank sends nothing.
                if (!hasFocus && !TextUtils.isEmpty(name)) {
                    accountManager.checkUsername(name);
                }
            }
        });
        // 验证码属于服务器给的会话(cookie)，还没有会话时在检查用户名之后显示
        accountManager.showCodeImg(codeImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_img:
                accountManager.showCodeImg(codeImg);
                break;
            case R.id.reg_commit:
                String name = username.getText().toString().trim();
                String psw = password.getText().toString().trim();
                String captcha = code.getText().toString().trim();
                // Name and password are checked before the captcha, so an empty form shows their
                // toast rather than the captcha one.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(psw)) {
                    ToastUtils.ToastMessage(this, getString(R.string.paw_null));
                } else if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.ToastMessage(this, getString(R.string.yzm_null));
                } else {
                    showProgressDialog();
                    // Arguments go in the order captcha, name, password.
                    accountManager.submitResgisterInfo(captcha, name, psw);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<>();
        list.add("com.longse.freeip.checkUsername");
        list.add("com.longse.freeip.registeraction");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        // Dismissed on every reply, including the username check, which never showed the dialog.
        dismissProgressDialog();
        switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) {
            case 200:
                if ("com.longse.freeip.registeraction".equals(action)) {
                    ToastUtils.ToastMessage(this, getString(R.string.register_success));
                    finish();
                } else {
                    accountManager.showCodeImg(codeImg);
                }
                break;
            case 401:
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                // A missing bundle passes null as the toast text.
                ToastUtils.ToastMessage(this, bundle == null ? null : (String) bundle.getSerializable("responseDatakey"));
                if ("com.longse.freeip.registeraction".equals(action)) {
                    // 一个验证码只能用一次
                    code.getText().clear();
                    accountManager.showCodeImg(codeImg);
                }
                break;
            // 601 shows a system error; other codes, including -1 for a missing result, only close
            // the dialog.
            case 601:
                ToastUtils.ToastMessage(this, getString(R.string.system_error));
                break;
            default:
                break;
        }
    }
}
