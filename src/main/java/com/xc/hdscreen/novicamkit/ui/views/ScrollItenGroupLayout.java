/*
 * Frame layout that wraps a ScrollItemListView as its first child and draws the row bitmap the
 * list hands over, following the finger vertically. Once both the scroll status and the bitmap are
 * set, it swallows every touch event instead of passing it to its children. On release it removes
 * the floating image, recycles the bitmap and resets the list.
 */
package com.xc.hdscreen.novicamkit.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ScrollItenGroupLayout extends FrameLayout implements ScrollItemListView.ScrollItemListInterface{

    private static final String TAG = "ScrollItenGroupLayout";
    private ImageView scrollImgView;
    private boolean scrollStatus = false;
    private Bitmap scrollBitmapItem;
    private Context ctx;
    private int y = 0;
    private int lastY = 0;
    private int sunY = 0;
    private ScrollItemListView listView;

    public ScrollItenGroupLayout(@NonNull Context context) {
        this(context, null);
    }

    public ScrollItenGroupLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        // Posted so it runs after inflation has added the children; only a first child that is a
        // ScrollItemListView is hooked up.
        post(new Runnable() {
            @Override
            public void run() {
                if(getChildAt(0) != null
                        && (getChildAt(0) instanceof ScrollItemListView)){
                    listView = (ScrollItemListView) getChildAt(0);
                    listView.setScrollItemListInterface(ScrollItenGroupLayout.this);
                }
            }
        });


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollStatus && scrollBitmapItem != null) {
            switch (ev.getAction()) {
                // No break here: a down event resets the counters and is then handled like a move.
                case MotionEvent.ACTION_DOWN:
                    lastY = 0;
                    sunY = 0;
                case MotionEvent.ACTION_MOVE:
                    y = (int) ev.getY();
                    // A lastY of 0 marks the first sample after a reset. sunY adds up vertical
                    // travel, for example lastY 50 and y 80 add 30, and it goes back to 0 once its
                    // size reaches the bitmap height.
                    if (lastY != 0) {
                        sunY += y - lastY;
                    }
                    lastY = y;
                    int height = scrollBitmapItem.getHeight();
                    if (Math.abs(sunY) >= height) {
                        sunY = 0;
                    }

                    viewPosition(scrollBitmapItem.getWidth(), scrollBitmapItem.getHeight(), y, scrollBitmapItem);
                    break;
                case MotionEvent.ACTION_UP:
                    viewComplete();
                    lastY = 0;
                    sunY = 0;
                    break;
                default:
                    break;

            }
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Rebuilds the image view on every call instead of moving it. The top margin centers the
     * bitmap on y: with y 300 and height 120 it is 240.
     */
    public void viewPosition(int width, int height, int y, Bitmap img) {
        Log.d(TAG, "viewPosition: " + ("y = "+y));

        if(scrollImgView != null){
            removeView(scrollImgView);
        }

        LayoutParams lp = new LayoutParams(width, height);
        lp.topMargin = y - height / 2;
        scrollImgView = new ImageView(ctx);
        scrollImgView.setLayoutParams(lp);
        scrollImgView.setImageBitmap(img);
        addView(scrollImgView);
    }

    public void viewComplete() {
        if(scrollImgView != null)
             removeView(scrollImgView);
        scrollImgView = null;
        // Only called from dispatchTouchEvent while scrollBitmapItem is non-null; clearing it
        // afterwards makes dispatchTouchEvent pass events to the children again.
        if(!scrollBitmapItem.isRecycled()){
            scrollBitmapItem.recycle();
        }
        scrollBitmapItem = null;
        if (listView != null && listView.getAdapterInterface() != null) {
            listView.clear();
            listView.getAdapterInterface().setInvisiblePosition(-1);
        }
    }

    @Override
    public void setResource(Bitmap res) {
        scrollBitmapItem = res;
    }

    @Override
    public void setStatus(boolean status) {
        scrollStatus = status;
    }
}
