/*
 * Draws a two-hour time ruler centred on a held Calendar, with green bars for recorded spans and
 * ten-minute tick marks, and turns horizontal drags into time shifts. setCalendar and setTimeData
 * feed it from outside. onTouchEvent moves the same Calendar during a drag, reports the hour of
 * day on each move and hands out a copy of the Calendar on release. The dragging flag is shared
 * between touch handling and setCalendar, so outside updates do not pull the ruler away from the
 * finger.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xc.hdscreen.novicamkit.bean.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 回放的时间刻度尺：中线是当前时间，绿色是有录像的时段；拖动改变时间，松手时报告选定的时间
 */
public class ScalePanel extends View {

    public interface OnValueChangeListener {
        /**
         * @param value 拖到的时间在一天中的小时数
         */
        void onValueChange(float value);

        void onValueChangeEnd(Calendar mCalendar);
    }

    /**
     * 整个宽度表示的时长
     */
    private static final long SPAN = 2 * 3600 * 1000L;
    /**
     * Time under the centre line. It is replaced by a clone in setCalendar and shifted in place
     * while dragging, so no caller ever holds this instance.
     */
    private Calendar calendar = Calendar.getInstance();
    private List<TVideoFile> files;
    private OnValueChangeListener listener;
    private boolean dragging;
    private float lastX;
    private final Paint paint = new Paint();

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 拖动中不跟随播放时间，除非force
     */
    public void setCalendar(Calendar c, boolean force) {
        if (c != null && (force || !dragging)) {
            calendar = (Calendar) c.clone();
            invalidate();
        }
    }

    public void setTimeData(List<TVideoFile> files) {
        this.files = files;
    }

    /**
     * Milliseconds one pixel stands for; e.g. a 720 px wide view gives 7200000 / 720 = 10000 ms. A
     * width of 0 before layout is treated as 1 so the division never fails.
     */
    private float msPerPx() {
        return (float) SPAN / Math.max(1, getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Time at the left edge is the centre time minus one hour, so the current time falls
        // exactly on the red centre line.
        long left = calendar.getTimeInMillis() - SPAN / 2;
        canvas.drawColor(Color.DKGRAY);
        paint.setColor(Color.GREEN);
        for (int i = 0; files != null && i < files.size(); i++) {
            // Spans partly outside the view give x values below 0 or beyond the width, and the
            // canvas simply clips them.
            float x1 = (files.get(i).getStartTime().getTimeInMillis() - left) / msPerPx();
            float x2 = (files.get(i).getEndTime().getTimeInMillis() - left) / msPerPx();
            canvas.drawRect(x1, h / 2f, x2, h, paint);
        }
        paint.setColor(Color.WHITE);
        // The first tick is the first multiple of step after the left edge, counted in epoch
        // milliseconds; e.g. left = 1000000 gives 1000000 - 400000 + 600000 = 1200000.
        long step = 10 * 60 * 1000L;
        for (long t = left - left % step + step; t < left + SPAN; t += step) {
            float x = (t - left) / msPerPx();
            // Every sixth tick, a whole hour since the epoch, starts at mid-height instead of
            // three quarters down, so it is drawn twice as tall.
            boolean hour = t % (6 * step) == 0;
            canvas.drawLine(x, hour ? h / 2f : h * 3 / 4f, x, h, paint);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
        canvas.drawText(now, (w - paint.measureText(now)) / 2, paint.getTextSize(), paint);
        paint.setColor(Color.RED);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag to the right moves the time back; e.g. at 10000 ms per px, a 30 px move
                // right subtracts 300000 ms, five minutes.
                calendar.add(Calendar.MILLISECOND, (int) ((lastX - event.getX()) * msPerPx()));
                lastX = event.getX();
                if (listener != null) {
                    // Hours plus the minute fraction, with seconds dropped: 14:30:45 gives 14.5.
                    listener.onValueChange(calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (listener != null) {
                    // Passes a copy, so the listener can keep or change it without moving the
                    // ruler.
                    listener.onValueChangeEnd((Calendar) calendar.clone());
                }
                break;
        }
        // Consumes every event, including DOWN, so the MOVE and UP that follow are delivered here.
        return true;
    }
}
