/*
 * Lists devices that have alarm events. Each row shows the device's name, or its id when the name
 * is missing, and a tap opens EventGroupActivity for that device id. A null data list shows as an
 * empty list.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.EventDeviceList;
import com.xc.hdscreen.novicamkit.ui.activity.EventGroupActivity;

import java.util.List;

/**
 * 有报警事件的设备：每行是设备名(没有名字时为设备id)，点击打开该设备按天分组的事件
 */
public class EventDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<EventDeviceList> datas;

    public EventDeviceAdapter(Context context, List<EventDeviceList> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a position in
        // that case.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.event_device_item, null);
        }
        final EventDeviceList device = datas.get(position);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(
                TextUtils.isEmpty(device.getDevice_name()) ? device.getDevice_id() : device.getDevice_name());
        // The listener is replaced on every bind and captures this row's device, so a recycled row
        // opens the device it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventGroupActivity.start(context, device.getDevice_id());
            }
        });
        return convertView;
    }
}
