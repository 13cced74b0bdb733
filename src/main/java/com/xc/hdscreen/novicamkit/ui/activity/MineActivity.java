/*
 * Shows the signed-in user's profile screen and routes taps on its rows to other screens. Each
 * time the screen comes back, onResume fills the name, email and avatar from the cached UserInfo,
 * and it finishes the activity when no user is cached. The activity also listens for the user-info
 * action, and action() refreshes the same fields from the cache when the result code is 200.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.ui.views.CircleImageView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private TextView nick_name, email, summ_show;
    private CircleImageView imageView;
    private String email_str;
    private TitleView mine_title;
    private Bitmap bitmap = null;
    private RelativeLayout version_rel;
    private RelativeLayout summer;
    private LinearLayout about_me;
    private RelativeLayout suggest;
    private RelativeLayout imgSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        findViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a value cached while another screen was on top shows on
        // return; "0" is shown when nothing is cached.
        summ_show.setText(StringCache.getInstance().queryCache("itemchoose", "0"));
        UserInfo userinfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
        if (userinfo != null) {
            // The name falls back from the sub-name to the email, then to an empty string.
            if (!TextUtils.isEmpty(userinfo.getSubName())) {
                nick_name.setText(userinfo.getSubName());
            } else {
                if (!TextUtils.isEmpty(userinfo.getEmail())) {
                    nick_name.setText(userinfo.getEmail());
                } else {
                    nick_name.setText("");
                }
            }
            if (!TextUtils.isEmpty(userinfo.getEmail())) {
                // email_mine is a format string that takes the address as its argument; without an
                // email the line is cleared.
                email.setText(String.format(getString(R.string.email_mine), userinfo.getEmail()));
            } else {
                email.setText("");
            }

            ImageLoader.getInstance().displayImage(userinfo.getUserIconPath(), imageView);
        } else {
            // With no cached user the activity closes at once; the please-login text is set just
            // before it finishes.
            nick_name.setText(R.string.please_login);
            finish();
        }
    }


    private void findViews() {
        mine_title = (TitleView) findViewById(R.id.m_title);
        nick_name = (TextView) findViewById(R.id.name_mine);
        summ_show = (TextView) findViewById(R.id.summ_show);
        imageView = (CircleImageView) findViewById(R.id.mine_img);
        email = (TextView) findViewById(R.id.email_mine);
        version_rel = (RelativeLayout) findViewById(R.id.version_look);
        summer = (RelativeLayout) findViewById(R.id.sum_set);
        about_me = (LinearLayout) findViewById(R.id.about_me);
        suggest = (RelativeLayout) findViewById(R.id.suggest);
        imgSet = (RelativeLayout) findViewById(R.id.img_set);


        // These five rows share onClick, which tells them apart by view ID; the title's left
        // button closes the screen on its own.
        version_rel.setOnClickListener(this);
        summer.setOnClickListener(this);
        about_me.setOnClickListener(this);
        suggest.setOnClickListener(this);
        imgSet.setOnClickListener(this);


        mine_title.setTitle(R.string.mine);
        mine_title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineActivity.this.finish();
            }
        });


    }


    @Override
    public List<String> getActions() {
        List<String> list = new ArrayList<String>();
        list.add("com.longse.freeip.getuserinfoaction");
        return list;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version_look:
                Action.startCheckVersionActivity(MineActivity.this);
                break;
            case R.id.about_me:
                // Passes whatever string is cached under "userInfo", or "" when nothing is cached
                // there.
                String usermail = StringCache.getInstance().queryCache("userInfo", "");
                Action.startUserMessageActivity(MineActivity.this, usermail);
                break;
            case R.id.sum_set:
                // Caches the text currently shown so the summer-time screen opened next can read
                // it.
                StringCache.getInstance().addCache("str", summ_show.getText().toString());

                Intent i = new Intent(this, SummerTimeSetActivity.class);
                startActivity(i);
                break;
            case R.id.suggest:
                Action.startSuggestionActivity(MineActivity.this);
                break;
            case R.id.img_set:
                Intent inten = new Intent(this, ImageActivity.class);
                startActivity(inten);
                break;
        }

    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.debugLog("##MineActivity getuserinfo action start...");
        dismissProgressDialog();
        switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) {
            case 200:
                UserInfo info = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
                if (info != null) {
                    nick_name.setText(info.getSubName());
                    email.setText(info.getEmail());
                    ImageLoader.getInstance().displayImage(info.getUserIconPath(), imageView);
                }
                break;
            case 601:
                ToastUtils.ToastMessage(MineActivity.this, getString(R.string.system_error));
                break;
        }
    }
}
