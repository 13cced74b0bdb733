/*
 * Shows a demo list of the strings "0" to "99" whose entries can be reordered by swapping two of
 * them. After filling the list it passes the ListView to the base class with setListView.
 * offsetData receives a position and an offset and forwards them to updateData, which swaps two
 * entries through sortData and refreshes the adapter.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.ui.adapter.testAdapter;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseScrollItemListActivity {
    private static final String TAG = "TestActivity";
    private ListView mListView;
    private testAdapter adapter;
    private List<String> data = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_demo);
        mListView = (ListView) findViewById(R.id.listview_tree);
        adapter = new testAdapter(this, data);
        mListView.setAdapter(adapter);
        createTestData();
        setListView(mListView);
    }
    
    @Override
    void offsetData(int nowInvisiblePosition, int offset) {
        updateData(nowInvisiblePosition, offset);
    }


    /**
     * A position of -1 means there is nothing to move and is ignored; otherwise the target is the
     * position plus the offset.
     */
    public void updateData(int nowInvisiblePosition, int offset) {
        // 拖动进入空隙的地方的position
        int dataFrom = nowInvisiblePosition;
        if (dataFrom != -1) {
        	  sortData(nowInvisiblePosition, dataFrom + offset);
        }
    }

    /**
     * 拖动位置的position  和   拖动停止时所在位置的position
     * @param dataFrom
     * @param dataTo
     */
    public void sortData(int dataFrom, int dataTo) {
        // Equal indexes skip everything. Otherwise negative indexes are clamped to 0, the swap
        // runs only when both indexes are below the list size, and the adapter is refreshed either
        // way; for example sortData(5, 7) leaves "7" at 5 and "5" at 7, and sortData(3, -2) swaps
        // 3 with 0.
        if (dataFrom != dataTo) {
            if (dataFrom < 0) {
                dataFrom = 0;
            }
            if (dataTo < 0) {
                dataTo = 0;
            }
            Log.d(TAG, "sortData: sort before data = " + data);
            if (data.size() > dataFrom && data.size() > dataTo) {
                String temp = data.get(dataFrom);
                data.set(dataFrom, data.get(dataTo));
                data.set(dataTo, temp);
                Log.d(TAG, "sortData: sort after data = " + data);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void createTestData() {
        for (int i = 0; i < 100; i++) {
            data.add(String.valueOf(i));
        }
        // Needed because the entries are added after setAdapter has already run.
        adapter.notifyDataSetChanged();
    }
}
