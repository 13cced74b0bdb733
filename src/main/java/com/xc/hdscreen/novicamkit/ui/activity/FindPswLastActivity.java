/*
 * Final step of password recovery: the user enters an emailed code and a new password twice, and
 * AccountManager is asked to reset the password for the email passed in the intent. A one-second
 * Timer posts messages to a main-thread Handler. The Handler counts down from 60 on the resend
 * label and re-enables it at zero, and tapping the label sends a new email and restarts the count.
 * Replies arrive as broadcasts through action(), which maps the result code to a toast, or closes
 * the screen after a successful reset.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FindPswLastActivity extends BaseActivity {
    private Context context;
    private TitleView titleView;
    private EditText input_new_psw;
    private EditText input_sure_psw;
    private String email;
    private EditText input_code;
    private TextView time_tv;
    private Timer timer;
    /**
     * Seconds left before a resend is allowed; each tick decrements it, and each resend resets it
     * to 60.
     */
    private int time_start = 60;
    private AccountManager accountManager;
    private TextView name_mail;

    /**
     * Message code shared by the timer task that sends ticks and the handler that matches them.
     */
    private int Time_tip=8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.bg_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw_last);
        context = this;
        findViews();
        accountManager=AccountManager.getInstance();
    }

    public void findViews(){
        Intent intent=getIntent();
        // The same email is shown on screen and used for both the resend and the reset requests.
        email = intent.getStringExtra("email");
        LogUtil.debugLog("##FindPswLast  email==="+email);
        titleView = (TitleView) findViewById(R.id.findpsw_title);
        input_new_psw = (EditText)findViewById(R.id.input_new_psw);
        input_sure_psw = (EditText)findViewById(R.id.input_sure_psw);
        input_code = (EditText)findViewById(R.id.input_yzm);
        time_tv = (TextView)findViewById(R.id.time_tv);
        name_mail=(TextView)findViewById(R.id.name_mail);
        name_mail.setText(email);
		titleView.setTitle(R.string.find_title);
        titleView.setTitleRightText(R.string.finish);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPswLastActivity.this.finish();
            }
        });
        titleView.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckData();
            }
        });
        time_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                LogUtil.debugLog("##FindPswLastActivity time_tv onclick....");
                accountManager.sendEmail(email);
                // The old code is cleared because a new one is being sent.
                input_code.getText().clear();
                time_start = 60;
                // Stays disabled until the countdown reaches zero.
                time_tv.setEnabled(false);
                dealTimer();
            }
        });
        // The countdown starts as soon as the screen opens, so the first resend is blocked for 60
        // seconds.
        dealTimer();
    }

    /**
     * Checks run in order: both password fields filled, both equal, at least 6 characters after
     * trimming, then a non-empty code. The first failure shows its toast and stops. Only when all
     * checks pass is changePwdAction called with the code, the email and the confirmed password.
     */
    public void CheckData(){
        String psw1 = input_new_psw.getText().toString().trim();
        String psw2 = input_sure_psw.getText().toString().trim();
        String code = input_code.getText().toString().trim();
        if (TextUtils.isEmpty(psw1)||TextUtils.isEmpty(psw2)){
            ToastUtils.ToastMessage(this,getString(R.string.psw_null));
        }else if (!psw1.equals(psw2)){
            ToastUtils.ToastMessage(this,getString(R.string.two_psw_same));
        }else {
            if (psw1.length()>=6&&psw2.length()>=6){
                if (TextUtils.isEmpty(code)){
                    ToastUtils.ToastMessage(this,getString(R.string.yzm_null));
                }else {
                    showProgressDialog();
                    LogUtil.debugLog("changepsw start....");
                    accountManager.changePwdAction(code, email, psw2);
                }
            }else {
                // A password that is too short clears both password fields; the other failures
                // keep the input.
                ToastUtils.ToastMessage(this, getString(R.string.psw_short));
                input_new_psw.getText().clear();
                input_sure_psw.getText().clear();
            }
        }
    }

    @Override
    public List<String> getActions() {
        List<String> list=new ArrayList<String>();
        list.add("com.longse.freeip.resetPassword");
        list.add("com.longse.freeip.geBackPasswordCheckEmail");
        return list;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        LogUtil.debugLog("##FindPswLastActivity action+++");
        // The dialog is closed for every reply, whatever its code.
        dismissProgressDialog();
        int result=intent.getIntExtra("com.longse.freeipresultKey",-1);
        switch (result) {
            case 401:
                // A 401 means the code was rejected, so the code field is cleared for a new entry.
                ToastUtils.ToastMessage(this,getString(R.string.code_error));
                input_code.getText().clear();
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.system_error));
                break;
            case 200:
                // A 200 for the email-check action leaves the screen open; only a successful reset
                // closes it.
                if (action.equals("com.longse.freeip.resetPassword")){
                    this.finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the handler no longer updates this destroyed screen.
        timer.cancel();
    }

    /**
     * Created on the main thread as an activity field, so ticks sent from the Timer thread are
     * handled on the main thread, where the views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Time_tip) {
                // Trace: the first tick, at 0 ms, turns 60 into 59 and shows it. The tick after 1
                // is shown produces 0, and timeTostr gives blank text. The next tick sees 0,
                // cancels the timer and shows the re-send label.
                if (time_start == 0){
                    timer.cancel();
                    time_tv.setEnabled(true);
                    time_tv.setText(getString(R.string.re_send));
                }else{
                    time_tv.setText(timeTostr(--time_start));
                }
            }
        }
    };
    /**
     * Formats 1 to 59 with the resend_time string; any other value, including 0 and 60, gives an
     * empty string.
     */
    public String timeTostr(int time){
        String str;
        if(time >0 && time <60){
            str = String.format(getString(R.string.resend_time),time);
        }else{
            str = "";
        }
        return str;
    }
    public void dealTimer(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(Time_tip);
            }
        };
        // The first run is immediate and later runs come every 1000 ms, all on the Timer's own
        // thread.
        timer.schedule(task, 0, 1000);
    }

}
