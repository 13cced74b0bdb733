/*
 * Lists event messages in rows that can be swiped open to reveal a delete action. getView binds
 * each EventMsg to a recycled row and stores the row position in the tags of the name and delete
 * views. A delete click reads that tag, builds a confirmation dialog through createDialog, closes
 * the swipe menu and shows the dialog. Confirming shows the activity's progress dialog and sends a
 * one-item list to DeviceControllerManager.delEventMsg. Nothing here removes the item from datas;
 * setData replaces the list and redraws. clickAction opens EventDetailActivity for a position.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EventMsg;
import com.xc.hdscreen.novicamkit.manage.DeviceControllerManager;
import com.xc.hdscreen.novicamkit.ui.activity.EventDetailActivity;
import com.xc.hdscreen.novicamkit.ui.dialog.LogoutDialog;
import com.xc.hdscreen.view.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventGroupChildAdapter extends BaseAdapter{
    private Context context;
    /**
     * May be null; getCount then reports no rows, so getView and getItem are not asked for any.
     */
    private List<EventMsg> datas;
    private EventGroupAdapter adapter;

    public EventGroupChildAdapter(Context context, List<EventMsg> datas, EventGroupAdapter adapter) {
        this.context = context;
        this.datas = datas;
        this.adapter = adapter;
    }

    /**
     * A single confirmation dialog is kept. createDialog replaces it only when there is none or
     * the current one is not showing, so a second tap while a dialog is up leaves that dialog and
     * its captured position in place.
     */
    private LogoutDialog dialog;
    private void createDialog(final int position){
        // A position at or past the end returns without building a dialog. For example, position 3
        // with 3 items is rejected.
        if(datas != null && datas.size() > position){

        }else{
            return;
        }
        if(dialog == null || !dialog.isShowing()){
            dialog = new LogoutDialog(context);
            dialog.setAlertContent(context.getString(R.string.del_tips));
            dialog.setSure(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is checked again on confirm because setData may have replaced or
                    // shortened it while the dialog was open. The position is the one captured
                    // when the dialog was built.
                    if(datas != null && datas.size() > position){

                    }else{
                        dialog.dismiss();
                        return;
                    }
                    EventMsg msg = datas.get(position);
                    if(msg != null){
                        List<EventMsg> params = new ArrayList<>();
                        params.add(msg);
                        // The request is sent only from a BaseActivity context, which also
                        // supplies the progress dialog; any other context or a null message just
                        // closes the dialog.
                        if(context instanceof BaseActivity){
                            dialog.dismiss();
                            ((BaseActivity) context).showProgressDialog();
                            DeviceControllerManager.getInstance().delEventMsg(params);
                            return;
                        }
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the EventMsg itself, read straight from the list.
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setData.
        return i;
    }

    /**
     * Opens the detail screen for the message at p; p must be within the current list.
     */
    public void clickAction(int p) {
        EventDetailActivity.start(this.context, datas.get(p));
    }

    class ViewHolder{
        SwipeMenuLayout swipemenulayout;
        LinearLayout group_content;
        ImageView img;
        TextView name, time, value;
        TextView del;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row is inflated and its delete listener attached only once. Recycled rows keep that
        // listener, which reads the position from the view tag set below rather than capturing it.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.event_msg_item, null);
            holder.swipemenulayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipemenulayout);
            holder.group_content = convertView.findViewById(R.id.group_content);
            holder.img = convertView.findViewById(R.id.img);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(R.id.time);
            holder.value = convertView.findViewById(R.id.content_text);
            holder.del = convertView.findViewById(R.id.del_text);
            convertView.setTag(holder);
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only when the tag is an Integer, which getView sets on every bind.
                    if(view.getTag() != null && view.getTag() instanceof Integer){
                        int p = (int) view.getTag();
                        createDialog(p);
                        if(dialog != null){
                            ViewParent viewParent = view.getParent();
                            if(viewParent != null){
                                // The swipe menu is closed before the dialog is shown, so the row
                                // is collapsed whichever way the user answers.
                                if(viewParent instanceof SwipeMenuLayout){
                                    ((SwipeMenuLayout) viewParent).smoothClose();
                                }
                                dialog.show();
                            }
                        }
                    }
                }
            });
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions are refreshed on every bind so listeners on a recycled row act on the item it
        // now shows.
        holder.name.setTag(position);
        holder.del.setTag(position);
        EventMsg msg = datas.get(position);
        if(msg != null){
            // The picture path is appended to a fixed host prefix to form the image address.
            ImageLoader.getInstance().displayImage("http://www.camlink-cloud.example"+msg.getPic(), holder.img);
            // Device name is preferred, then device id; if both are empty the name view keeps
            // whatever text the recycled row had.
            if(!TextUtils.isEmpty(msg.getDevice_name())){
                holder.name.setText(msg.getDevice_name());
            }else{
                if(!TextUtils.isEmpty(msg.getDevice_id())){
                    holder.name.setText(msg.getDevice_id());
                }
            }
            // create_time is read as epoch milliseconds and shown as hour and minute in the
            // default time zone. For example, "0" in UTC shows "00:00". An empty or non-numeric
            // value shows no time.
            holder.time.setText("");
            if(!TextUtils.isEmpty(msg.getCreate_time())){
                try {
                    long time = Long.valueOf(msg.getCreate_time());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    holder.time.setText(simpleDateFormat.format(new Date(time)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    /**
     * Replaces the list reference, without copying it, and redraws every row.
     */
    public void setData(List<EventMsg> msgs){
        datas = msgs;
        notifyDataSetChanged();
    }
}
