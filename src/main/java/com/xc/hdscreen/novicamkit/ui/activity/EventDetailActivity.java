/*
 * Shows one event message: its picture, a device label, and its creation time. start() is the
 * entry point and puts the EventMsg into the intent under "event_msg". initView closes the screen
 * at once when that extra is missing. Tapping the picture opens the image browser with a
 * single-item list.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EventMsg;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventDetailActivity extends BaseActivity {

    private EventMsg eventMsg;

    private TitleView titleView;

    private ImageView img;

    private TextView name;

    private TextView time;

    private Context context;
    /**
     * Reused on every tap and cleared first, so the browser always gets exactly one address.
     */
    private ArrayList<String> images = new ArrayList<>();

    public static void start(Context context, EventMsg eventMsg) {
        Intent i = new Intent(context, EventDetailActivity.class);
        i.putExtra("event_msg", eventMsg);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        initView();
    }

    private void initView() {

        context = this;
        Intent i = getIntent();
        if (i != null && i.hasExtra("event_msg")) {
            eventMsg = (EventMsg) i.getSerializableExtra("event_msg");
            titleView = (TitleView) findViewById(R.id.title);
            img = (ImageView) findViewById(R.id.img);
            name = (TextView) findViewById(R.id.name);
            time = (TextView) findViewById(R.id.time);
            titleView.setTitle(R.string.event_detail);
            titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    images.clear();
                    // The picture path is appended to a fixed host prefix, the same one used for
                    // the thumbnail below.
                    images.add("http://www.camhost.example" + eventMsg.getPic());
                    Action.startImageBrowseActivity(EventDetailActivity.this, images, -2);
                }
            });
            ImageLoader.getInstance().displayImage("http://www.camhost.example" + eventMsg.getPic(), img);
            // Shows the device name, or the device id if the name is empty. If both are empty, the
            // view keeps its layout text.
            if (!TextUtils.isEmpty(eventMsg.getDevice_name())) {
                name.setText(eventMsg.getDevice_name());
            } else if (!TextUtils.isEmpty(eventMsg.getDevice_id())) {
                name.setText(eventMsg.getDevice_id());
            }
            if (!TextUtils.isEmpty(eventMsg.getCreate_time())) {
                try {
                    // create_time is read as milliseconds for Date. Text that is not a number
                    // throws, is caught, and leaves the time view unset.
                    long t = Long.valueOf(eventMsg.getCreate_time());
                    // Uses the default locale's date and time style.
                    time.setText(DateFormat.getDateTimeInstance().format(new Date(t)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            finish();
        }
    }
}
