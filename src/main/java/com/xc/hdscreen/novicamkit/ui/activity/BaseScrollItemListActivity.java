/*
 * Lets a subclass register a ListView and learn, through offsetData, where a dragged row was
 * dropped. setListView wraps the ScrollItemListView's listener so lifting is tracked.
 * dispatchTouchEvent maps every touch to a row and remembers the row under the press. On the
 * release that ends a lift, it reports the move.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.ScrollItemListView;

/**
 * 可拖动排序列表的界面基类：ScrollItemListView(放在ScrollItenGroupLayout中)的某一行被拿起后，
 * 松手时把拿起的行和松手位置的差交给offsetData。
 */
public abstract class BaseScrollItemListActivity extends BaseActivity {

    /**
     * ScrollItemListView的adapter必须实现
     */
    public interface ScrollItemAdapterInterface {
        /** 进入(true)或退出(false)拖动模式，返回是否同意 */
        boolean setScrollStatus(boolean status, int position);

        /** 隐藏被拿起的行，-1表示没有 */
        void setInvisiblePosition(int position);
    }

    private ListView listView;
    // 是否有一行被拿起，以及它按下时的位置
    private boolean lifted;
    /**
     * INVALID_POSITION (-1) here means no row was under the press.
     */
    private int liftPosition = ListView.INVALID_POSITION;

    public void setListView(final ListView listView) {
        this.listView = listView;
        // Lists of other types are stored but never get the wrapper, so lifted stays false and
        // offsetData is never called for them.
        if (!(listView instanceof ScrollItemListView)) {
            return;
        }
        // ScrollItenGroupLayout在attach后才把自己设为列表的监听，这里排在它之后，转发给它并记下是否拿起
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (listView.getParent() instanceof ScrollItemListView.ScrollItemListInterface) {
                    final ScrollItemListView.ScrollItemListInterface group =
                            (ScrollItemListView.ScrollItemListInterface) listView.getParent();
                    ((ScrollItemListView) listView).setScrollItemListInterface(new ScrollItemListView.ScrollItemListInterface() {
                        @Override
                        public void setStatus(boolean status) {
                            group.setStatus(status);
                        }

                        @Override
                        public void setResource(Bitmap res) {
                            // A non-null bitmap marks a row as lifted and null clears it. The call
                            // is still passed to the group, so its own drag handling keeps
                            // working.
                            lifted = res != null;
                            group.setResource(res);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listView == null) {
            return super.dispatchTouchEvent(ev);
        }
        int[] at = new int[2];
        listView.getLocationInWindow(at);
        // The event coordinates are relative to the window, so the list's window offset is
        // subtracted before asking for the row. A point between or outside rows gives
        // INVALID_POSITION.
        int position = listView.pointToPosition((int) ev.getX() - at[0], (int) ev.getY() - at[1]);
        // Captured before the event is dispatched, so a change to lifted made while the list
        // handles this ACTION_UP does not cancel the drop.
        boolean drop = lifted && ev.getAction() == MotionEvent.ACTION_UP;
        // The press position is recorded only while nothing is lifted, so later presses during a
        // drag do not move the start row.
        if (!lifted && ev.getAction() == MotionEvent.ACTION_DOWN) {
            liftPosition = position;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (drop) {
            lifted = false;
            // A row lifted at 2 and dropped on row 5 calls offsetData(2, 3), and dropping it on
            // row 0 gives an offset of -2. A release outside any row just ends the drag with no
            // call.
            if (position != ListView.INVALID_POSITION && liftPosition != ListView.INVALID_POSITION) {
                offsetData(liftPosition, position - liftPosition);
            }
        }
        return handled;
    }

    /**
     * 松手时调用：nowInvisiblePosition是拿起的行，offset是松手所在行与它的差
     */
    abstract void offsetData(int nowInvisiblePosition, int offset);
}
