/*
 * Shows the list of devices that have event messages. onCreate shows a progress dialog and asks
 * ChatManager for the device list, then builds the title bar and the list. The answer comes back
 * later as a broadcast whose action name getActions supplies. On a 200 result, action() appends
 * the returned devices to the list the adapter shares and redraws it; any other result closes the
 * dialog and shows the returned error text as a toast.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EventDeviceList;
import com.xc.hdscreen.novicamkit.manage.ChatManager;
import com.xc.hdscreen.novicamkit.ui.adapter.EventDeviceAdapter;
import com.xc.hdscreen.novicamkit.ui.views.DynamicListView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDeviceActivity extends BaseActivity {

    private TitleView titleView;
    private DynamicListView listView;
    private EventDeviceAdapter adapter;
    /**
     * Backing list handed to the adapter when it is built; rows are added to this same instance,
     * so notifyDataSetChanged is enough to show them.
     */
    private List<EventDeviceList> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_device);
        // This only starts the fetch; the rows arrive later through action().
        requestData();
        initView();
    }

    private void requestData(){
        showProgressDialog();
        ChatManager.getInstace().getMsgDeviceList();
    }

    private void initView(){
        titleView = (TitleView) findViewById(R.id.event_device_title);
        listView = (DynamicListView) findViewById(R.id.event_device_list);
        titleView.setTitle(getString(R.string.event_msg_title));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter=new EventDeviceAdapter(this,datas);
        LogUtil.e("EventDeviceActivity--------adapter", String.valueOf(adapter));
        listView.setAdapter(adapter);
    }

    @Override
    public List<String> getActions() {
        List<String> actions=new ArrayList<>();
        actions.add("com.longse.freeip.geteventmsgdevicelist");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // 200 is the success code; a reply without the result key reads as -1 and takes the error
        // branch.
        if (intent.getIntExtra("com.longse.freeipresultKey",-1)==200){
            if ("com.longse.freeip.geteventmsgdevicelist".equals(action)) {
                dismissProgressDialog();
                Bundle b=intent.getBundleExtra("responseDatakey");
                LogUtil.e("devicelist----action3----b", String.valueOf(b));
                if (b != null)
                {
                    List<EventDeviceList> deviceLists= (List<EventDeviceList>) b.getSerializable("responseDatakey");
                    if (deviceLists!= null) {
                        // Rows are appended, not replaced, so each successful reply adds to
                        // whatever is already shown.
                        datas.addAll(deviceLists);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }else {
            dismissProgressDialog();
            Bundle b=intent.getBundleExtra("responseDatakey");
            // On failure the error text travels under the same bundle key that carries the device
            // list on success.
            String error= (String) b.getSerializable("responseDatakey");
            ToastUtils.ToastMessage(this,error);
        }
    }
}
