/*
 * Watches raw touch events to spot two gestures: a pull down that starts at the top (refresh) and
 * an upward swipe that leaves the list at its last row (load more). dispatchTouchEvent records
 * where each gesture started and which way it moved. onScrollStateChanged acts once scrolling has
 * stopped. more() is gated by loadingMore, which the DataSetObserver added in setAdapter clears
 * whenever the adapter reports a change. The tappable footer is created the first time
 * setOnMoreListener is called.
 */
package com.xc.hdscreen.novicamkit.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.DensityUtils;

/**
 * 列表：在顶部向下拉后松开时刷新；向上滑到底部时(setDoMoreWhenBottom(true)，默认)或点底部的"更多"时加载更多。
 * 刷新和加载更多都交给DynamicListViewListener，结果到来时调用者刷新适配器即可(之前不会再次加载更多)。
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

    public interface DynamicListViewListener {
        /**
         * This class ignores the return value.
         */
        boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
    }

    private DynamicListViewListener refreshListener;
    private DynamicListViewListener moreListener;
    private boolean doMoreWhenBottom = true;
    private View moreView;
    private float downY;
    private boolean downAtTop;
    /**
     * Set again on every ACTION_UP, and cleared once load-more fires so a later idle state with no
     * new swipe does not fire it again.
     */
    private boolean swipedUp;
    /**
     * Stays true until the adapter calls onChanged; if the adapter never notifies, more() stays
     * blocked.
     */
    private boolean loadingMore;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(DynamicListViewListener listener) {
        refreshListener = listener;
    }

    public void setOnMoreListener(DynamicListViewListener listener) {
        moreListener = listener;
        // The footer is created only once; later calls just replace the listener.
        if (moreView == null) {
            moreView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_list_more, this, false);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    more();
                }
            });
            // Added as a footer that is not selectable and carries no data.
            addFooterView(moreView, null, false);
        }
    }

    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Counts as at the top when row 0 is showing and its top edge has not scrolled above
            // the top padding; an empty list counts as at the top.
            downAtTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            swipedUp = dy < 0;
            // The threshold is 60dp; at density 2.0 it becomes 120px, so the finger must move down
            // more than 120px.
            if (downAtTop && refreshListener != null && dy > DensityUtils.dp2px(getContext(), 60)) {
                refreshListener.onRefreshOrMore(this, true);
            }
        }
        // Every event still goes to ListView, so normal scrolling and clicks keep working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && swipedUp && doMoreWhenBottom && moreListener != null
                && getLastVisiblePosition() >= getCount() - 1) {
            swipedUp = false;
            more();
        }
    }

    /**
     * 一次只加载一页：适配器的数据变化(结果到来)后才能再加载
     */
    private void more() {
        if (!loadingMore) {
            loadingMore = true;
            // Non-null on both paths: the footer exists only after setOnMoreListener, and the
            // scroll path checks moreListener first.
            moreListener.onRefreshOrMore(this, false);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            // Each call registers a new observer on the given adapter; only onChanged is handled.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    loadingMore = false;
                }
            });
        }
        super.setAdapter(adapter);
    }

    /**
     * Left empty; the interface requires it, and all the logic uses the idle state instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
