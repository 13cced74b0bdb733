/*
 * Shows one flat list that mixes day headers and events. Entries flagged isTop become a date
 * header; all other entries are drawn by a shared EventGroupChildAdapter built over the same list.
 * Because both adapters index that one list, a position means the same entry in each. A tap on an
 * event row's group_content is passed to childAdapter.clickAction with that position.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.EventMsg;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * 按天分组的事件：标题行(isTop)显示日期，事件行由EventGroupChildAdapter生成，点击打开事件详情
 */
public class EventGroupAdapter extends BaseAdapter {

    private Context context;
    private List<EventMsg> datas;
    private EventGroupChildAdapter childAdapter;

    public EventGroupAdapter(Context context, List<EventMsg> datas) {
        this.context = context;
        this.datas = datas;
        // The child adapter gets the same list object, so its getView and clickAction use the same
        // positions as this adapter.
        childAdapter = new EventGroupChildAdapter(context, datas, this);
    }

    @Override
    public int getCount() {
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
    public int getViewTypeCount() {
        // Two view types keep header rows and event rows in separate recycle pools, so a header
        // view is never handed to the child adapter as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).isTop() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (datas.get(position).isTop()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.event_group_top, null);
            }
            ((TextView) convertView).setText(DateFormat.getDateInstance().format(new Date(datas.get(position).getTime())));
            return convertView;
        }
        // The child adapter builds or rebinds the event row; the click listener is attached
        // afterwards so it captures this row's position.
        convertView = childAdapter.getView(position, convertView, viewGroup);
        convertView.findViewById(R.id.group_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childAdapter.clickAction(position);
            }
        });
        return convertView;
    }
}
