/*
 * Shows the account's event messages as a flat, pageable list, with a placeholder layout while
 * there are none. refresh() asks ChatManager for the first page with offset 0, and loadMore() asks
 * for the page after the last row's am_id. isRefreshMode tells action() whether the broadcast
 * reply replaces or extends the rows the adapter shares. A successful delete broadcast empties the
 * list and refreshes, and a failed one shows a delete error toast.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EventMsg;
import com.xc.hdscreen.novicamkit.manage.ChatManager;
import com.xc.hdscreen.novicamkit.ui.adapter.EventMsgAdapter;
import com.xc.hdscreen.novicamkit.ui.views.DynamicListView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EventMessageListActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {
    private TitleView titleView;
    private DynamicListView listView;
    private LinearLayout noImgAndVideo;
    private EventMsgAdapter adapter;
    private List<EventMsg> datas = new ArrayList<>();
    /**
     * Set by refresh() and cleared by loadMore(); read when the reply arrives.
     */
    private boolean isRefreshMode = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_message_list);
        initView();
    }
    private void initView(){
        titleView = (TitleView) findViewById(R.id.event_msg_title);
        listView = (DynamicListView) findViewById(R.id.listview);
        noImgAndVideo= (LinearLayout) findViewById(R.id.no_img_and_video);
        titleView.setTitle(getString(R.string.event_msg_title));
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnRefreshListener(this);
        listView.setDoMoreWhenBottom(false);
        listView.setOnMoreListener(this);
        LogUtil.e("EventMessage--------datas", String.valueOf(datas));
        adapter=new EventMsgAdapter(this,datas);
        LogUtil.e("EventMessage--------adapter", String.valueOf(adapter));
        listView.setAdapter(adapter);
        // datas is always empty here, so the screen starts on the placeholder until the first
        // non-empty reply.
        if (datas.size()==0){
            listView.setVisibility(View.GONE);
            noImgAndVideo.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    private void refresh(){
        isRefreshMode = true;
        showProgressDialog();
        ChatManager.getInstace().getEventMg(0);
    }

    private void loadMore(){
        if (datas.size()>0){
            isRefreshMode = false;
            try {
                // The last row's am_id is the paging cursor: am_id "87" asks for getEventMg(87). A
                // value that does not parse falls back to a refresh.
                int value = Integer.valueOf(datas.get(datas.size() - 1).getAm_id());
                ChatManager.getInstace().getEventMg(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh();
            }
        }else {
            // With no rows there is no cursor, so loading more becomes a refresh.
            refresh();
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh){
            refresh();
        }else {
            loadMore();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only reloads from the first page.
        refresh();
    }

    @Override
    public List<String> getActions() {
        List<String> actions=new ArrayList<>();
        actions.add("com.longse.freeip.geteventmsg");
        actions.add("com.longse.freeip.deleventmsg");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        int result = intent.getIntExtra("com.longse.freeipresultKey",-1);
        LogUtil.e("EventMessage----action1----result", String.valueOf(result));
        // Only 200 counts as success; other codes, including a missing one read as -1, take the
        // failure branch.
        if (result==200){
            LogUtil.e("EventMessage----action2----action", String.valueOf(action));
            if ("com.longse.freeip.geteventmsg".equals(action)) {
                dismissProgressDialog();
                Bundle b=intent.getBundleExtra("responseDatakey");
                LogUtil.e("EventMessage----action3----b", String.valueOf(b));
                if (b != null)
                {
                    final List<EventMsg> events= (List<EventMsg>) b.getSerializable("responseDatakey");
                    if (events!= null) {
                        LogUtil.e("EventMessage----action4----isRefreshMode", String.valueOf(isRefreshMode));
                        // A refresh reply replaces the rows; a load-more reply is appended after
                        // them.
                        if (isRefreshMode) {
                            datas.clear();
                        }
                        LogUtil.e("EventMessage----action5----events", String.valueOf(events));
                        datas.addAll(events);
                        // The placeholder is only switched off here, so an empty reply after a
                        // refresh leaves the list view shown with no rows.
                        if (datas.size()!=0){
                            listView.setVisibility(View.VISIBLE);
                            noImgAndVideo.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        LogUtil.e("EventMessage----action5----datas", String.valueOf(datas));
                    }
                }
            }else {
                // The only other action handled is the delete broadcast; a successful delete
                // empties the list and reloads the first page.
                datas.clear();
                adapter.notifyDataSetChanged();
                refresh();
            }
        }else {
            dismissProgressDialog();
            // The error toast is shown only for a failed delete; a failed fetch just closes the
            // dialog.
            if ("com.longse.freeip.deleventmsg".equals(action)){
                Toast.makeText(this,R.string.del_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
