/*
 * Shows the account's devices grouped under their categories. onResume asks GroupManager for group
 * devices, and action handles the reply broadcast by rebuilding rows as each CateItem followed by
 * its EqupInfo devices. The inner DeviceAdapter reads rows directly: groups are drawn as plain
 * text, and devices with name, model image and online state. Tapping a device opens its details.
 * The title's right text offers serial or shake adding, and two buttons open the event lists.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.annotation.Node;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.CateItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.ui.activity.DeviceDetailsActivity;
import com.xc.hdscreen.novicamkit.ui.activity.EventDeviceActivity;
import com.xc.hdscreen.novicamkit.ui.activity.EventMessageListActivity;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.SerialBindDeivceActivity;
import com.xc.hdscreen.novicamkit.ui.activity.ShakeActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理：账号的设备按分组列出(名字、型号图、在线状态)，点设备进入详情；添加设备；事件消息
 */
public class DeviceManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** 分组(CateItem)和它下面的设备(EqupInfo)依次排列 */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Inner adapter over rows; action shows rebuilt data by calling notifyDataSetChanged on it.
     */
    private DeviceAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_manager, container, false);
        TitleView title = (TitleView) v.findViewById(R.id.device_manager_title);
        title.setTitle(R.string.device_manager);
        title.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openMenu();
            }
        });
        title.setTitleRightText(R.string.add_device);
        title.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDevice();
            }
        });
        // 事件消息：全部事件、按设备查看
        v.findViewById(R.id.event_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EventMessageListActivity.class));
            }
        });
        v.findViewById(R.id.event_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EventDeviceActivity.class));
            }
        });
        adapter = new DeviceAdapter();
        ListView list = (ListView) v.findViewById(R.id.device_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is sent on every resume, so the list refreshes after returning from the add
        // or details screens.
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
    }

    private void addDevice() {
        // The chosen index decides the path: 0 is serial_add, any other index is shake adding.
        new AlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.serial_add),
                getString(R.string.shake_add_device)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    SerialBindDeivceActivity.startSerialBindDeivceActivity(getActivity(), "", 2, "", 0);
                } else {
                    startActivity(new Intent(getActivity(), ShakeActivity.class));
                }
            }
        }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Group header rows ignore taps; only device rows open details, with the device wrapped in
        // a Node.
        if (rows.get(position) instanceof EqupInfo) {
            DeviceDetailsActivity.startDeviceDetailsActivity(getActivity(), new Node((EqupInfo) rows.get(position)));
        }
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.getgroupdevice");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        // A missing result extra becomes -1 and is handled as a failure.
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        Bundle bundle = intent.getBundleExtra("responseDatakey");
        if (result == 200) {
            // On 200 the bundle has to carry both the device list under "responseDatakey" and the
            // group list under "groups".
            List<EqupInfo> devices = (List<EqupInfo>) bundle.getSerializable("responseDatakey");
            rows.clear();
            // Each group is followed by its devices in device-list order, so the work is groups
            // times devices. With groups G1, G2 and devices d1(G2), d2(G1), d3(G9), the rows are
            // G1, d2, G2, d1; d3 matches no group and is not shown. getCateId on a group is called
            // with equals, so it must not be null.
            for (CateItem group : (List<CateItem>) bundle.getSerializable("groups")) {
                rows.add(group);
                for (EqupInfo device : devices) {
                    if (group.getCateId().equals(device.getCateId())) {
                        rows.add(device);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else if (getActivity() != null) {
            ToastUtils.ToastMessage(getActivity(), bundle != null ? bundle.getString("responseDatakey")
                    : getString(R.string.intent_or_web));
        }
    }

    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Group rows are type 0 and device rows type 1, so their recycle pools stay apart and
            // a device layout is never reused as a plain text row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof EqupInfo ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!(rows.get(position) instanceof EqupInfo)) {
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), android.R.layout.simple_list_item_1, null);
                }
                ((TextView) convertView).setText(((CateItem) rows.get(position)).getCateName());
                return convertView;
            }
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.device_manager_item, null);
            }
            EqupInfo info = (EqupInfo) rows.get(position);
            ((TextView) convertView.findViewById(R.id.dev_name)).setText(info.getDeviceName());
            ImageView img = (ImageView) convertView.findViewById(R.id.dev_img);
            // Any model other than "IPC" gets nvr_detail. An "IPC" whose detail type is "IPC_5"
            // gets fish_detail, and any other "IPC" gets ipc_detail.
            if (!"IPC".equals(info.getEquoModleStr())) {
                img.setImageResource(R.drawable.nvr_detail);
            } else if ("IPC_5".equals(info.getDeviceDetatilType())) {
                img.setImageResource(R.drawable.fish_detail);
            } else {
                img.setImageResource(R.drawable.ipc_detail);
            }
            ((ImageView) convertView.findViewById(R.id.dev_online)).setImageResource("1".equals(info.getIfOnLine())
                    ? R.drawable.net_add_dev_state_on_3x : R.drawable.net_add_dev_state_off_3x);
            return convertView;
        }
    }
}
