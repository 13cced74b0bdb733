/*
 * Binds a list of ChannelInfoEntity to the platform's single-text row layout, one channel name per
 * row. The list is held by reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.bean.ChannelInfoEntity;

import java.util.List;

/**
 * 设备的通道列表：每行一个通道名
 */
public class ChannelListAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChannelInfoEntity> list;

    public ChannelListAdapter(Context context, List<ChannelInfoEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView).setText(list.get(position).getChannel_name());
        return convertView;
    }
}
