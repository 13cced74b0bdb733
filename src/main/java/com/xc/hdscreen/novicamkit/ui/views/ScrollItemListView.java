/*
 * List view that lets the user pick up a row and hands a snapshot bitmap of it to a
 * ScrollItemListInterface, such as an enclosing layout that draws it while dragging. A first long
 * press asks the adapter to enter scroll mode. A later long press or tap on a row captures that
 * row as a bitmap, tells the adapter to hide that position, and passes the status and bitmap to
 * the listener. clear leaves scroll mode and undoes the hiding. Adapters must implement
 * ScrollItemAdapterInterface.
 */
package com.xc.hdscreen.novicamkit.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.ui.activity.BaseScrollItemListActivity;

public class ScrollItemListView extends ListView {

    private boolean scrollStatus = false;

    /**
     * Set from the adapter on the first qualifying long press, so it is non-null whenever
     * scrollStatus is true.
     */
    private BaseScrollItemListActivity.ScrollItemAdapterInterface adapterInterface;

    /**
     * A null value while in scroll mode means no row has been picked up yet.
     */
    private Bitmap scrollBitmapItem;

    public void setScrollItemListInterface(ScrollItemListInterface scrollItemListInterface) {
        this.scrollItemListInterface = scrollItemListInterface;
    }

    private ScrollItemListInterface scrollItemListInterface;

    public BaseScrollItemListActivity.ScrollItemAdapterInterface getAdapterInterface() {
        return adapterInterface;
    }

    public ScrollItemListView(Context context) {
        this(context, null);
    }

    public ScrollItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                boolean rtn = false;
                // Returning true consumes the long press, so no item click follows it.
                if (view != null && adapterView.getAdapter() != null && (adapterView.getAdapter() instanceof BaseScrollItemListActivity.ScrollItemAdapterInterface)) {
                    adapterInterface = (BaseScrollItemListActivity.ScrollItemAdapterInterface) adapterView.getAdapter();
                    rtn = true;
                    if (!scrollStatus) {
                        boolean status = adapterInterface.setScrollStatus(true, position);
                        // The adapter may refuse scroll mode; clear then resets the adapter and
                        // the local state.
                        if (!status) {
                            clear();
                        } else {
                            scrollStatus = true;
                            scrollBitmapItem = null;
                            if (scrollItemListInterface != null) {
                                scrollItemListInterface.setStatus(scrollStatus);
                                scrollItemListInterface.setResource(scrollBitmapItem);

                            }

                        }
                    } else {
                        // Only the first row picked in scroll mode is captured; further long
                        // presses are consumed but change nothing until clear.
                        if (scrollBitmapItem == null) {
                            scrollBitmapItem = getCacheBitmapFromView(view);
                            adapterInterface.setInvisiblePosition(position);
                            if (scrollItemListInterface != null) {
                                scrollItemListInterface.setStatus(scrollStatus);
                                scrollItemListInterface.setResource(scrollBitmapItem);
                            }
                        }
                    }
                }
                return rtn;
            }
        });

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // adapterInterface needs no null check here, because scrollStatus only becomes
                // true after the long-click handler has assigned it.
                if (view != null && scrollBitmapItem == null && scrollStatus) {
                    scrollBitmapItem = getCacheBitmapFromView(view);
                    adapterInterface.setInvisiblePosition(position);
                    if (scrollItemListInterface != null) {
                        scrollItemListInterface.setStatus(scrollStatus);
                        scrollItemListInterface.setResource(scrollBitmapItem);
                    }
                }
            }
        });
    }

    public void clear() {
        if (adapterInterface != null) {
            adapterInterface.setScrollStatus(false, -1);
            adapterInterface.setInvisiblePosition(-1);
        }
        scrollStatus = false;
        scrollBitmapItem = null;
    }

    //如果调用的时候，绘图缓存已经预先创建过了的。很容易生成一份快照的缓存。
    private static Bitmap getCacheBitmapFromView(View view) {
        // createBitmap copies the cache, so the copy stays valid after the cache is disabled; a
        // null cache yields null.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap viewBitmap;
        if (drawingCache != null) {
            viewBitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else viewBitmap = null;
        return viewBitmap;

    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Only the first listener is kept; since the constructor installs the drag handler, later
        // calls from outside are ignored.
        if (getOnItemLongClickListener() == null) {
            super.setOnItemLongClickListener(listener);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Passing any other adapter, including null, throws IllegalArgumentException.
        if (!(adapter instanceof BaseScrollItemListActivity.ScrollItemAdapterInterface)) {
            throw new IllegalArgumentException("This adapter should extends ScrollItemAdapterInterface.");
        } else {
            super.setAdapter(adapter);
        }
    }

    public interface ScrollItemListInterface {
        void setStatus(boolean status);

        void setResource(Bitmap res);
    }
}
