/*
 * Text list used by BaseScrollItemListActivity for drag sorting. The activity calls
 * setInvisiblePosition with the row being dragged, and that row is drawn invisible until another
 * position is set. The list is held by reference, so moving entries is left to the caller.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.ui.activity.BaseScrollItemListActivity;

import java.util.List;

/**
 * 可拖动排序的文字列表，被拿起的行隐藏
 */
public class testAdapter extends BaseAdapter implements BaseScrollItemListActivity.ScrollItemAdapterInterface {

    private final Context context;
    private final List<String> data;
    /**
     * -1 matches no position, so at first no row is hidden.
     */
    private int invisiblePosition = -1;

    public testAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(data.get(position));
        // Visibility is set both ways on every bind, because a recycled view may still be
        // INVISIBLE from an earlier hidden position.
        convertView.setVisibility(position == invisiblePosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean setScrollStatus(boolean status, int position) {
        // Returns true for every status and position.
        return true;
    }

    @Override
    public void setInvisiblePosition(int position) {
        invisiblePosition = position;
        // Redraws all rows, so the previously hidden row shows again and the new one hides.
        notifyDataSetChanged();
    }
}
