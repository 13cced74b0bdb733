/*
 * Shows a list of channels handed in by the caller and lets the user rename one. Tapping a row
 * opens InputSomethingTextActivity for a result, and the returned name is written into the
 * matching entry. The same list object backs both this activity and ChannelListAdapter, so an
 * in-place edit followed by notifyDataSetChanged() is enough to refresh the view.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.ChannelInfoEntity;
import com.xc.hdscreen.novicamkit.ui.adapter.ChannelListAdapter;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListActivity extends BaseActivity {
    private List<ChannelInfoEntity> data = new ArrayList<>();

    private static final int CHANGE_CHANNEL_NAME_REQUEST = 0x57;
    private ListView channelListView;
    private ChannelListAdapter adapter;

    /**
     * Does nothing when either argument is null; the list travels as a Serializable extra under
     * "data".
     */
    public static void startChannelListActivity(Context ctx, ArrayList<ChannelInfoEntity> data) {
        if (ctx == null || data == null)
            return;

        Intent i = new Intent(ctx, ChannelListActivity.class);
        i.putExtra("data", data);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(R.string.channel_list);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        channelListView = (ListView) findViewById(R.id.channel_listview);
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the list are ignored.
                if (position < 0 || position >= data.size())
                    return ;
                // The current name is passed as the starting text, with the device id and the
                // channel number as a string; onActivityResult later reads a "channel" extra to
                // find the entry to rename.
                InputSomethingTextActivity.startInputSomethingTextActivityForResult(ChannelListActivity.this,
                        getString(R.string.input_channel_name),
                        getString(R.string.channel_list),
                        data.get(position).getChannel_name(),
                        403, CHANGE_CHANNEL_NAME_REQUEST,
                        data.get(position).getDevice_id(),
                        String.valueOf(data.get(position).getChannel()));
            }
        });

        Intent i = getIntent();
        if (i != null && i.hasExtra("data")) {
            // The received entries are copied into the field's list rather than replacing it, so
            // the adapter built below and later edits share one list.
            @SuppressWarnings("unchecked") List<ChannelInfoEntity> list = (List<ChannelInfoEntity>) i.getSerializableExtra("data");
            if (list != null) {
                data.clear();
                data.addAll(list);
            }
        }

        adapter = new ChannelListAdapter(this, data);
        channelListView.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the rename request, with data, is handled; the parameter
        // shadows the field, hence this.data below.
        if (resultCode != Activity.RESULT_OK || requestCode != CHANGE_CHANNEL_NAME_REQUEST || data == null)
            return;

        try {
            String name = data.getStringExtra("input_something");
            String channelStr = data.getStringExtra("channel");

            // A missing or non-numeric channel string throws NumberFormatException, which is
            // caught below and leaves the list unchanged.
            int channel = Integer.valueOf(channelStr);

            // Only the first entry with that channel number is renamed; e.g. with channels 1, 2
            // and 3 and a result of "2", the second entry changes. With no match, the list stays
            // the same but is still redrawn.
            for (ChannelInfoEntity ch : this.data) {
                if (ch.getChannel() == channel) {
                    ch.setChannel_name(name);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
