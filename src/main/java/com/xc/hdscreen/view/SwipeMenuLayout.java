/*
 * Lays its children out in one row, the first at x 0 and the rest after it to the right, and
 * reveals the trailing children by scrolling its own content left. Finger moves set the scroll
 * offset within 0 and the summed menu width. On release a Scroller animates to fully open or fully
 * closed, and computeScroll steps that animation frame by frame. onInterceptTouchEvent takes the
 * gesture from the children once the finger has moved past the touch slop.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可左滑的行：第一个子View是内容，其余子View是排在内容右边的菜单，向左滑出菜单，向右滑或smoothClose()收回。
 */
public class SwipeMenuLayout extends ViewGroup {

    private final Scroller scroller;
    /**
     * Distance in pixels a finger must travel horizontally before the gesture is taken from the
     * children.
     */
    private final int touchSlop;
    private float downX;
    private float lastX;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All children are measured first so each menu's own width is known; each menu is then
        // measured again at that width and the content's height, so the row has a single height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        View content = getChildAt(0);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.measure(MeasureSpec.makeMeasureSpec(menu.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The width follows the content alone, so the menus lie beyond the visible width until
        // they are scrolled in.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            // A new touch stops any running open or close animation, so the finger takes over from
            // the current offset.
            scroller.abortAnimation();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset, and the result is clamped; e.g. with a
                // 200 px menu, 230 becomes 200 and -15 becomes 0.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release settles by the halfway point: with a 200 px menu, releasing at 120 opens
                // it fully and releasing at 90 closes it.
                if (getScrollX() > menuWidth() / 2) {
                    smoothScroll(menuWidth());
                } else {
                    smoothClose();
                }
                break;
        }
        return true;
    }

    public void smoothClose() {
        smoothScroll(0);
    }

    private void smoothScroll(int to) {
        scroller.startScroll(getScrollX(), 0, to - getScrollX(), 0);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Runs during drawing. Each step applies the Scroller's current x and asks for another
        // frame until the animation reports it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
