/*
 * Shows one device's event messages grouped by calendar day, newest first, with a header row
 * before each day. A caller opens it through start() with the device id. refresh() asks
 * ChatManager for the first page, and loadMore() asks for the page after the last shown message's
 * am_id; isRefreshMode records which kind of request was sent last. When the broadcast reply
 * arrives, action() sorts and groups the messages on a single background thread, then on the main
 * thread either replaces or extends the list the adapter shares. A successful delete broadcast
 * clears the rows and refreshes.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EventMsg;
import com.xc.hdscreen.novicamkit.manage.ChatManager;
import com.xc.hdscreen.novicamkit.ui.adapter.EventGroupAdapter;
import com.xc.hdscreen.novicamkit.ui.views.DynamicListView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventGroupActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {

    private TitleView titleView;
    private DynamicListView listView;
    private EventGroupAdapter adapter;
    private List<EventMsg> datas = new ArrayList<>();
    private String device_id;
    /**
     * True after refresh(), so the reply replaces the rows; loadMore() sets it false, so the reply
     * is appended.
     */
    private boolean isRefreshMode = true;
    /**
     * A single worker thread, so sorting jobs run one at a time in arrival order and post their
     * results to the main thread in that order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Launcher; the device_id extra is required, because initView closes the screen when it is
     * missing.
     */
    public static void start(Context context, String id){
        Intent i = new Intent(context, EventGroupActivity.class);
        i.putExtra("device_id", id);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_group);
        initView();
    }

    private void initView(){
        Intent i = getIntent();
        // Without a device id nothing can be fetched, so the activity finishes instead of showing
        // an empty list.
        if (i!=null && i.hasExtra("device_id")) {
            device_id  = i.getStringExtra("device_id");
            LogUtil.e("EventGroup-------device_id-----", device_id);
            titleView = (TitleView) findViewById(R.id.event_group_title);
            listView = (DynamicListView) findViewById(R.id.event_group_list);
            listView.setOnMoreListener(this);
            listView.setOnRefreshListener(this);
            titleView.setTitle(getString(R.string.event_msg_title));
            titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            adapter=new EventGroupAdapter(this,datas);
            LogUtil.e("EventGroup-------adapter-----", String.valueOf(adapter));
            listView.setAdapter(adapter);
            refresh(device_id);
        }else {
            finish();
        }
    }

    private void refresh(String id){
        isRefreshMode = true;
        showProgressDialog();
        // Offset 0 asks for the newest page.
        ChatManager.getInstace().getEventMgById(0, id);
    }

    private void loadMore(String id){
        if (datas.size()>0){
            isRefreshMode = false;
            try {
                // The last row's am_id is the paging cursor, and it must parse as an int: with
                // am_id "532" the request is getEventMgById(532, id). Each day group built by sort
                // ends with a real message, so the last row is never a header.
                int value = Integer.valueOf(datas.get(datas.size() - 1).getAm_id());
                ChatManager.getInstace().getEventMgById(value, id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                refresh(id);
            }
        }else {
            // With no rows there is no cursor, so loading more becomes a refresh.
            refresh(id);
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh){
            refresh(device_id);
        }else {
            loadMore(device_id);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the device_id read at creation; the new intent's extras are not read.
        refresh(device_id);
    }

    @Override
    public List<String> getActions() {
        List<String> actions=new ArrayList<>();
        actions.add("com.longse.freeip.geteventmsgbyid");
        actions.add("com.longse.freeip.deleventmsg");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // Only 200 counts as success; any other code, or a missing one read as -1, just closes the
        // progress dialog.
        if (intent.getIntExtra("com.longse.freeipresultKey",-1)==200){
            if ("com.longse.freeip.geteventmsgbyid".equals(action)) {
                dismissProgressDialog();
                Bundle b=intent.getBundleExtra("responseDatakey");
                if (b != null)
                {
                    final List<EventMsg> events= (List<EventMsg>) b.getSerializable("responseDatakey");
                    if (events!= null) {
                        // Sorting runs off the main thread; datas itself is only touched inside
                        // the runOnUiThread block below.
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // sort() also reorders the received list in place.
                                List<List<EventMsg>> sort = sort(events);
                                final List<EventMsg> sortData = new ArrayList<EventMsg>();
                                if (sort != null){
                                    for (List<EventMsg> list : sort){
                                        sortData.addAll(list);
                                    }
                                }
                                // the rows are changed on the main thread, where the list reads them
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty reply changes nothing, so even in refresh mode
                                        // the old rows stay on screen.
                                        if (sortData != null && sortData.size()>0){
                                            // When rows are already shown, the first new row, a
                                            // day header, is compared with the last shown row
                                            // before the new rows are merged.
                                            if (datas != null && datas.size() > 0){
                                                EventMsg msg1 = datas.get(datas.size() -1);
                                                EventMsg msg2 = sortData.get(0);
                                                if (msg1 != null && msg2 != null){
                                                    // drop the duplicate day header only when appending to the same day
                                                    if (!isRefreshMode && isOneDay(msg1.getTime(),msg2.getTime()))
                                                        sortData.remove(0);
                                                    if (isRefreshMode)
                                                        datas.clear();
                                                    datas.addAll(sortData);
                                                }
                                            }else{
                                                datas.addAll(sortData);
                                            }
                                        }
                                        if (adapter != null)
                                            adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                }
            }else {
                // The only other action handled here is the delete broadcast; after a successful
                // delete the list is emptied and reloaded from the first page.
                datas.clear();
                adapter.notifyDataSetChanged();
                refresh(device_id);
            }
        }else {
            dismissProgressDialog();
        }
    }

    private void updateView(List<EventMsg> f){
        if (f.size() != 0){

        }
    }

    //time 从大值到小值排序
    private List<List<EventMsg>> sort(List<EventMsg> data) {
        // Sorts by getTime descending, then walks the sorted list and builds one group per
        // calendar day. Each group starts with a new EventMsg marked top, whose create_time is
        // copied from the group's first message, followed by that day's messages. A null or empty
        // input returns an empty list, never null.
        List<List<EventMsg>> result = new ArrayList<List<EventMsg>>();
        if (data == null || data.size() == 0)
            return result;
        LogUtil.debugLog("sort##start data = %s",data);
        // Larger times come first and equal times compare as 0; null elements are placed by the
        // two early returns before any time is read.
        Collections.sort(data, new Comparator<EventMsg>() {
            @Override
            public int compare(EventMsg lhs, EventMsg rhs) {
                if (lhs == null)
                    return -1;
                if (rhs == null)
                    return 1;
                if (lhs.getTime() > rhs.getTime())
                    return -1;
                return lhs.getTime() < rhs.getTime() ? 1 : 0;
            }
        });
        LogUtil.debugLog("sort##Collections.sort data = %s",data);
        List<EventMsg> list = null;
        for(EventMsg m : data){
            EventMsg top = null;
            // Null messages are skipped and never grouped.
            if (m == null)
                continue;
            if (list == null || list.size() == 0){
                LogUtil.debugLog("sort##start sort for 1111");
                list = new ArrayList<EventMsg>();
                top = new EventMsg();
                top.setTop(true);
                top.setCreate_time(m.getCreate_time());
                list.add(top);
                list.add(m);
            }else{
                if (list.get(0) == null || m == null){
                    continue;
                }
                // Membership is decided against the group's first row, which is its header, not
                // against the previous message.
                if (isOneDay(list.get(0).getTime(),m.getTime())){
                    LogUtil.debugLog("sort##start sort for 22222");
                    list.add(m);
                }else{
                    LogUtil.debugLog("sort##start sort for 3333");
                    // A different day closes the current group and opens a new one headed for this
                    // message.
                    result.add(list);
                    list = new ArrayList<EventMsg>();
                    top = new EventMsg();
                    top.setTop(true);
                    top.setCreate_time(m.getCreate_time());
                    list.add(top);
                    list.add(m);
                }
            }
        }
        // The last open group is added only after the loop, because inside the loop a group is
        // added only when the next day begins.
        if (list != null)
            result.add(list);
        LogUtil.debugLog("sort##result data = %s",result);

        return result;
    }

    /**
     * Compares year, month and day of month in the device's default time zone rather than elapsed
     * time. Two times two minutes apart, 23:59 and 00:01 of the next day, return false, while
     * 00:01 and 23:59 of the same day return true.
     */
    private boolean isOneDay(long t1, long t2){
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        int year1 = c1.get(Calendar.YEAR);
        int mouth1 = c1.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        LogUtil.debugLog("isOneDay##1year = %d , mouth = %d , day = %d",year1,mouth1,day1);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        int year2 = c2.get(Calendar.YEAR);
        int mouth2 = c2.get(Calendar.MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        LogUtil.debugLog("isOneDay##2year = %d , mouth = %d , day = %d",year2,mouth2,day2);
        if (year1 == year2 && mouth1 == mouth2 && day1 == day2){
            return true;
        }else{
            return false;
        }
    }
}
