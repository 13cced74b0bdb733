/*
 * Shows saved login names as dropdown rows, one per string. The adapter holds no logic of its own:
 * it passes both the row tap and the delete-icon tap, as a position, to the DelHistoryListener.
 * The list is held by reference, so after an entry is removed the caller's notifyDataSetChanged is
 * what realigns positions with rows.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;

import java.util.List;

/**
 * 登录历史下拉列表：点击一行选中该用户名，点击删除图标删除该记录
 */
public class DelLoginHistoryAdapter extends BaseAdapter {

    public interface DelHistoryListener {
        void clickItem(int pos);

        void delHistory(int pos);
    }

    private final Context context;
    private final List<String> histories;
    /**
     * Both click handlers call this without a null check, so it has to be supplied.
     */
    private final DelHistoryListener listener;

    public DelLoginHistoryAdapter(Context context, List<String> histories, DelHistoryListener listener) {
        this.context = context;
        this.histories = histories;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.del_login_history_item, null);
        }
        ((TextView) convertView.findViewById(R.id.history_name)).setText(histories.get(position));
        // Both listeners are set on every bind rather than only on inflation, so a recycled row
        // reports its current position instead of the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickItem(position);
            }
        });
        convertView.findViewById(R.id.history_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delHistory(position);
            }
        });
        return convertView;
    }
}
