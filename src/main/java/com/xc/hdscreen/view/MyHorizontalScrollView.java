/*
 * Reports edge events of a horizontal scroll view to one registered listener. maxScroll gives the
 * farthest offset the first child allows. onLayout compares that limit with zero to report when
 * scrolling becomes possible or impossible. onScrollChanged compares the new and old offsets with
 * zero and that limit to report reaching or leaving either end.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 工具栏的横向滚动：滚到两端、离开两端时通知；内容比自身宽(可以滚动)时onScrollDown，
 * 不再可以滚动时onScrollUp
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface IScrollStateListener {
        void onScrollMostRight();

        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollFromMostRight();

        void onScrollDown();

        void onScrollUp();
    }

    private IScrollStateListener listener;
    /**
     * Last reported scrollability. onLayout calls the listener only when the fresh value differs
     * from it, so repeated layouts send no repeats.
     */
    private boolean scrollable;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        this.listener = listener;
    }

    /**
     * Zero when there is no child or the child is no wider than the view; e.g. a 500 px child in a
     * 300 px view gives 200.
     */
    private int maxScroll() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boolean can = maxScroll() > 0;
        if (can != scrollable && listener != null) {
            scrollable = can;
            if (can) {
                listener.onScrollDown();
            } else {
                listener.onScrollUp();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        int max = maxScroll();
        // Both ends can fire in one call: when max is 0, an offset of 0 counts as the left end and
        // the right end at once.
        if (l <= 0) {
            listener.onScrollMostLeft();
        } else if (oldl <= 0) {
            listener.onScrollFromMostLeft();
        }
        if (l >= max) {
            listener.onScrollMostRight();
        } else if (oldl >= max) {
            listener.onScrollFromMostRight();
        }
    }
}
