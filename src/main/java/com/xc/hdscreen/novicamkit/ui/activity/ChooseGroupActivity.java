/*
 * Lets the user move one device into another group of the account. onCreate requests the group
 * list, action fills the adapter from the reply, and a tap calls moveDevice with the tapped
 * group's id. When the move succeeds, the group list is requested again and the group name is
 * returned to the caller before the screen closes.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.CateItem;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出账号的分组，点一个分组就把设备("deviceid")移过去，带回分组名"change_group_only"
 */
public class ChooseGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String deviceId;
    /**
     * Replaced by each group-list reply and kept in the same order as the adapter rows, so a
     * tapped position maps to its CateItem.
     */
    private List<CateItem> groups = new ArrayList<CateItem>();
    private ArrayAdapter<String> adapter;
    /**
     * Set before moveDevice is sent, so the move reply can return its name.
     */
    private CateItem chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_group);
        deviceId = getIntent().getStringExtra("deviceid");
        TitleView title = (TitleView) findViewById(R.id.title);
        title.setTitle(getIntent().getStringExtra("devicename"));
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.group_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        showProgressDialog();
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        chosen = groups.get(position);
        showProgressDialog();
        GroupManager.getInstance().moveDevice(deviceId, chosen.getCateId());
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.getgroupdevice");
        actions.add("com.longse.freeip.movedevice");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        dismissProgressDialog();
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        Bundle bundle = intent.getBundleExtra("responseDatakey");
        // The move reply is checked first; any other 200 reply is treated as the group list.
        if (result == 200 && action.equals("com.longse.freeip.movedevice")) {
            // Requests the group list again after a successful move, then returns and finishes
            // without waiting for that reply.
            GroupManager.getInstance().getGroupDevice(0, 0, 1);
            setResult(RESULT_OK, new Intent().putExtra("change_group_only", chosen.getCateName()));
            finish();
        } else if (result == 200) {
            groups = (List<CateItem>) bundle.getSerializable("groups");
            // Cleared first, so a repeated reply replaces the group names instead of appending
            // duplicates.
            adapter.clear();
            for (CateItem g : groups) {
                adapter.add(g.getCateName());
            }
        } else {
            // On failure, shows the server message when a bundle came back, otherwise a generic
            // network message.
            ToastUtils.ToastMessage(this, bundle != null ? bundle.getString("responseDatakey")
                    : getString(R.string.intent_or_web));
        }
    }
}
