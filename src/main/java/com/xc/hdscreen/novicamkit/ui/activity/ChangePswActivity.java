/*
 * Lets a user change their password. The title bar's save text runs check(), which validates the
 * three input fields locally. If all checks pass, it shows a progress dialog and passes the old
 * and new passwords to UserControllerManager. The reply comes back through action(), which
 * dismisses the dialog and reports the result. On success, the screen closes and the login screen
 * opens.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePswActivity extends BaseActivity {

    private EditText before_psw;
    private EditText new_psw;
    private EditText sure_psw;
    private TitleView titleView;
    private UserControllerManager userControllerManager;

    /**
     * Trimmed copies of the three fields, refreshed on every call to check().
     */
    private String oldPsw;
    private String newPsw;
    private String surePsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        findViews();
        userControllerManager = UserControllerManager.getInstance();
    }

    /**
     * Binds the three inputs and wires the title bar: the left button closes the screen without
     * saving, and the right text starts validation.
     */
    public void findViews(){
        before_psw = (EditText) findViewById(R.id.input_before_psw);
        new_psw = (EditText) findViewById(R.id.input_new_psw);
        sure_psw = (EditText) findViewById(R.id.input_sure_psw);
        titleView = (TitleView) findViewById(R.id.title_changepsw);
        titleView.setTitle(R.string.change_psw);
        titleView.setTitleRightText(R.string.save_change);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * 校验
     */
    private void check(){
        // Inputs are trimmed, so leading or trailing spaces never count toward the password or its
        // length.
        oldPsw = before_psw.getText().toString().trim();
        newPsw = new_psw.getText().toString().trim();
        surePsw = sure_psw.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure, each with its own message: an
        // empty field, then new and confirm differing, then a wrong old password, then length.
        // Only the fields involved in a failure are cleared; e.g. a mismatch clears the two
        // new-password fields but keeps the old one.
        if(TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(surePsw)){
            ToastUtils.ToastMessage(ChangePswActivity.this, getString(R.string.psw_null));
        }else{
            if(!newPsw.equals(surePsw)){
                ToastUtils.ToastMessage(ChangePswActivity.this, getString(R.string.two_psw_same));
                new_psw.getText().clear();
                sure_psw.getText().clear();
            }else {
                // The typed old password must exactly equal the value returned from the cache
                // under the key "password"; any other value stops here and clears only the
                // old-password field.
                String password = StringCache.getInstance().queryCache("password", oldPsw);
                if(!oldPsw.equals(password)){
                    ToastUtils.ToastMessage(ChangePswActivity.this, getString(R.string.before_psw_wrong));
                    before_psw.getText().clear();
                }else {
                    // Length is checked only after the old password matched, so a failure here
                    // clears all three fields. E.g. old "abc123" and new "12345" fail because the
                    // new one has 5 characters.
                    if(oldPsw.length() < 6 || newPsw.length() < 6 || surePsw.length() < 6){
                        ToastUtils.ToastMessage(ChangePswActivity.this, getString(R.string.psw_short));
                        before_psw.getText().clear();
                        new_psw.getText().clear();
                        sure_psw.getText().clear();
                    }else{
                        showProgressDialog();
                        // surePsw equals newPsw at this point, so either holds the new password. action()
                        // dismisses the progress dialog only for results 200, 401 and 601.
                        userControllerManager.setPasswordAction(oldPsw, surePsw);
                    }

                }
            }
        }
    }

    /**
     * 和服务器返回的接口
     */
    @Override
    public List<String> getActions() {
        // Lists the one broadcast action name whose results action() handles on this screen.
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.setpasswordaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.debugLog("##ChangePswActivity action  start.....");
        // -1 is the fallback when the extra is missing; it matches no case, so the progress dialog
        // stays up.
        int resultKey = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (resultKey){
            case 200:
                dismissProgressDialog();
                Bundle bundle = intent.getBundleExtra("responseDatakey");
                LogUtil.debugLog("#ChangePswActivity action bundle===" + bundle);
                // With 200 but no bundle, the dialog is dismissed and the screen stays open with
                // no message.
                if(bundle != null){
                    // The server message is stored as a Serializable String under the same key as
                    // the bundle itself.
                    String msg = (String)bundle.getSerializable("responseDatakey");
                    ToastUtils.ToastMessage(ChangePswActivity.this, msg);
                    finish();
                    // finish() only schedules this screen to close, so starting the login screen
                    // right after it still runs.
                    Action.startLoginActivity(this);
                }
                break;
            case 401:

                dismissProgressDialog();
                Bundle bundle1 = intent.getBundleExtra("responseDatakey");
                if(bundle1 != null){
                    // 401 shows the server's message but clears nothing, so the typed values stay
                    // for the user to correct.
                    String msg = (String)bundle1.getSerializable("responseDatakey");
                    ToastUtils.ToastMessage(ChangePswActivity.this, msg);
                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(ChangePswActivity.this, getString(R.string.system_error));
                break;
        }
    }
}
