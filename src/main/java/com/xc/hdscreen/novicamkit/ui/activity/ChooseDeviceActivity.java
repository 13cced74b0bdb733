/*
 * Shows a multi-choice list with one row per device channel and returns the checked rows to the
 * caller. In account mode, onCreate requests the group device list, and action builds the rows
 * from the online devices in the broadcast reply. In direct mode, onResume rebuilds the rows from
 * the local database each time the screen comes back, so devices added or edited in
 * DirectAddDeviceActivity show up. rows, devices and the adapter's names are filled in the same
 * order, so one list position indexes all of them. choose reads the checked positions and returns
 * ChooseItem or ConnctInfo objects depending on the mode.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.ChannelInfoEntity;
import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.ConnctInfo;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.RtspDeviceInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择要播放的设备通道。帐号的在线设备：返回Bundle "devices"(List&lt;ChooseItem&gt;)；
 * 带"direct"时选直连设备(可添加、长按编辑)：返回"direct_data"(List&lt;ConnctInfo&gt;)
 */
public class ChooseDeviceActivity extends BaseActivity {

    /**
     * Broadcast action this screen listens for; its reply carries the account's device list that
     * action turns into rows.
     */
    private static final String GET_GROUP_DEVICE = "com.longse.freeip.getgroupdevice";
    /**
     * Read once from the "direct" extra in onCreate; it decides where rows come from and how the
     * result is packed in choose.
     */
    private boolean direct;
    private ListView list;
    /**
     * 每行一个通道：ChooseItem或ConnctInfo；直连设备行对应的设备在devices中
     */
    private final List<Serializable> rows = new ArrayList<>();
    /**
     * Only filled in direct mode, with one entry per channel row, so a device with 4 channels
     * appears 4 times and the long-pressed position finds its device directly.
     */
    private final List<RtspDeviceInfo> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device);
        direct = getIntent().getBooleanExtra("direct", false);
        TitleView title = (TitleView) findViewById(R.id.choose_title);
        title.setTitle(direct ? R.string.direct : R.string.add_device);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (ListView) findViewById(R.id.choose_list);
        // Multiple choice keeps a checked state per position, which choose later reads back
        // through getCheckedItemPositions.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.choose_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose();
            }
        });
        if (direct) {
            title.setTitleRightText(R.string.add_direct_device);
            title.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ChooseDeviceActivity.this, DirectAddDeviceActivity.class)
                            .putExtra("type", DirectAddDeviceActivity.NormalEnter));
                }
            });
            // A long press opens the editor for the device behind that row, so every channel row
            // of the same device opens the same device.
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(new Intent(ChooseDeviceActivity.this, DirectAddDeviceActivity.class)
                            .putExtra("type", DirectAddDeviceActivity.EditDevice)
                            .putExtra("content", devices.get(position)));
                    return true;
                }
            });
        } else {
            // Rows appear only after the reply reaches action, which also dismisses this dialog.
            showProgressDialog();
            GroupManager.getInstance().getGroupDevice(0, 0, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just the first, so the lists are cleared and
        // rebuilt from the database instead of appended to.
        if (direct) {
            rows.clear();
            devices.clear();
            List<String> names = new ArrayList<>();
            for (RtspDeviceInfo d : new DAO(this).selectAllDevice()) {
                // One row per channel: a device "Cam" with 2 channels gives "Cam  CH1" with play
                // channel 0 and "Cam  CH2" with play channel 1.
                for (int ch = 0; ch < d.getDeviceChannels(); ch++) {
                    ConnctInfo c = new ConnctInfo();
                    c.setDeviceName(d.getDeviceName());
                    c.setTypeString(d.getDeviceType());
                    c.setpIpString(d.getDeviceIp());
                    c.setPort(d.getDevicePort());
                    c.setUser(d.getUserName());
                    c.setPassword(d.getUserPwd());
                    c.setDeviceChannels(d.getDeviceChannels());
                    c.setPlayChann(ch);
                    c.setUuidString(d.getUuid());
                    rows.add(c);
                    devices.add(d);
                    names.add(d.getDeviceName() + "  CH" + (ch + 1));
                }
            }
            show(names);
        }
    }

    private void show(List<String> names) {
        // Checked positions belong to the previous rows, so they are cleared before the new
        // adapter is set.
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public List<String> getActions() {
        return Collections.singletonList(GET_GROUP_DEVICE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        // Dismissed before the result check, so a failed reply also closes the dialog.
        dismissProgressDialog();
        Bundle b = intent.getBundleExtra(Action.DATA_KEY);
        // On a non-200 result or a missing bundle, the previous rows stay as they were and only a
        // toast is shown.
        if (intent.getIntExtra(Action.RESULT_KEY, -1) != 200 || b == null) {
            ToastUtils.ToastMessage(this, getString(R.string.operateFaile));
            return;
        }
        rows.clear();
        List<String> names = new ArrayList<>();
        for (EqupInfo info : (List<EqupInfo>) b.getSerializable(Action.DATA_KEY)) {
            // Only devices whose online flag is "1" are listed; offline devices give no rows at
            // all.
            if ("1".equals(info.getIfOnLine())) {
                for (ChannelInfoEntity ch : info.getInfoEntitys()) {
                    ChooseItem item = new ChooseItem();
                    item.setInfo(info);
                    // The channel number is stored as the item's mode, so each checked row
                    // identifies one channel of one device.
                    item.setMode(ch.getChannel());
                    rows.add(item);
                    names.add(info.getDeviceName() + "  " + ch.getChannel_name());
                }
            }
        }
        show(names);
    }

    private void choose() {
        ArrayList<Serializable> chosen = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // Walks rows rather than the checked array, so chosen keeps list order; with nothing
        // checked, an empty list is still returned with RESULT_OK.
        for (int i = 0; i < rows.size(); i++) {
            if (checked.get(i)) {
                chosen.add(rows.get(i));
            }
        }
        Intent data = new Intent();
        // Direct results go straight into the Intent as "direct_data". Account results are wrapped
        // in a Bundle under "devices" inside the extra "devices", so callers must read the
        // matching shape.
        if (direct) {
            data.putExtra("direct_data", chosen);
        } else {
            Bundle b = new Bundle();
            b.putSerializable("devices", chosen);
            data.putExtra("devices", b);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
