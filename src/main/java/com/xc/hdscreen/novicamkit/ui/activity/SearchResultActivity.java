/*
 * Lists LAN devices by name and IP and offers two actions per device. onCreate builds the list and
 * fills it from the "searchs" parcelable extra when one is given; subclasses can fill it later
 * through show. Tapping a row opens a dialog: its first item binds the device through
 * SerialBindDeivceActivity, and its second plays it locally with LocalePlayerActivity.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网搜索到的设备("searchs")；点一个设备可绑定(设置Wi-Fi)或在局域网直接播放
 */
public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Protected so subclasses can retitle the screen after super.onCreate.
     */
    protected TitleView title;
    /**
     * Kept in the same order as the adapter rows, so a tapped position picks its device.
     */
    private List<LocalDevice> searchs = new ArrayList<LocalDevice>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        title = (TitleView) findViewById(R.id.title);
        title.setTitle(R.string.search_result);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        List<LocalDevice> found = getIntent().getParcelableArrayListExtra("searchs");
        // Without the extra, the list starts empty, as in SearchDeviceActivity, which fills it
        // after its search.
        if (found != null) {
            show(found);
        }
    }

    protected void show(List<LocalDevice> found) {
        // The given list itself becomes searchs, and the rows are rebuilt from it as "name  ip".
        searchs = found;
        adapter.clear();
        for (LocalDevice d : found) {
            adapter.add(d.getDeviceName() + "  " + d.getIp());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final LocalDevice device = searchs.get(position);
        new AlertDialog.Builder(this).setTitle(device.getDeviceName()).setItems(new String[]{
                getString(R.string.bind_device), getString(R.string.play_locally)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the dialog item index: 0 is the bind entry, 1 the local play entry.
                if (which == 0) {
                    SerialBindDeivceActivity.startSerialBindDeivceActivity(SearchResultActivity.this,
                            device.getDeviceId(), 1, device.getIp(), device.getPort());
                } else {
                    LocalePlayerActivity.startLocalePlayerActivity(SearchResultActivity.this, device);
                }
            }
        }).show();
    }
}
