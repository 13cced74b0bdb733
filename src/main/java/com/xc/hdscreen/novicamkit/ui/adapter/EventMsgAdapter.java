/*
 * Lists event messages in swipeable rows: a tap on the row body opens the message's detail screen,
 * and the delete action asks for confirmation before requesting deletion. getView binds each
 * EventMsg to a recycled row and stores the row position in the tags of the name and delete views.
 * Both click listeners read the position back from those tags instead of capturing it. Confirming
 * a delete shows the activity's progress dialog and sends a one-item list to
 * DeviceControllerManager.delEventMsg. The list itself is never changed here.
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

/**
 * 事件消息适配器
 */
public class EventMsgAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports no rows.
     */
    private List<EventMsg> datas;

    public EventMsgAdapter(Context context, List<EventMsg> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * A single confirmation dialog is kept. It is rebuilt only when there is none or it is not
     * showing, so a tap while one is up keeps the earlier dialog and its position.
     */
    private LogoutDialog dialog;
    private void createDialog(final int position){
        // A position at or past the end returns without building a dialog. For example, position 5
        // with 5 items is rejected.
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
                    // The list is checked again on confirm, against the position captured when the
                    // dialog was built.
                    if(datas != null && datas.size() > position){

                    }else{
                        dialog.dismiss();
                        return;
                    }
                    EventMsg msg = datas.get(position);
                    if(msg != null){
                        List<EventMsg> params = new ArrayList<>();
                        params.add(msg);
                        // Deletion is requested only from a BaseActivity context, which supplies
                        // the progress dialog; any other context or a null message only closes the
                        // dialog.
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
        // Returns the position itself, boxed as an Integer, not the message.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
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
            // The row body opens the detail screen. The position comes from the tag on the name
            // view found among the clicked view's descendants; with no such view or no tag the
            // click does nothing.
            holder.group_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View n = view.findViewById(R.id.name);
                    if(n != null && n.getTag() != null){

                    }else{
                        return;
                    }
                    int p = (int) n.getTag();
                    EventDetailActivity.start(context, datas.get(p));
                }
            });
            // The delete listener is attached once per inflated row and reads its position from
            // the tag refreshed on each bind.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag() != null && view.getTag() instanceof Integer){
                        int p = (int) view.getTag();
                        createDialog(p);
                        if(dialog != null){
                            ViewParent viewParent = view.getParent();
                            if(viewParent != null){
                                // The swipe menu is closed before the dialog appears, leaving the
                                // row collapsed.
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
        // Tags are reset on every bind so both listeners act on the item the recycled row now
        // shows.
        holder.name.setTag(position);
        holder.del.setTag(position);
        EventMsg msg = datas.get(position);
        if(msg != null){
            // The picture path is appended to a fixed host prefix to form the image address.
            ImageLoader.getInstance().displayImage("http://www.camlink-cloud.example"+msg.getPic(), holder.img);
            // Device name is preferred, then device id; if both are empty the recycled row keeps
            // its old text.
            if(!TextUtils.isEmpty(msg.getDevice_name())){
                holder.name.setText(msg.getDevice_name());
            }else{
                if(!TextUtils.isEmpty(msg.getDevice_id())){
                    holder.name.setText(msg.getDevice_id());
                }
            }
            // Cleared first so an empty or non-numeric create_time leaves the time blank rather
            // than showing the previous row's value.
            holder.time.setText("");
            if(!TextUtils.isEmpty(msg.getCreate_time())){
                try {
                    long time = Long.valueOf(msg.getCreate_time());
                    // create_time is read as epoch milliseconds and shown as a date only, in the
                    // default locale's default date style. For example, "0" in UTC shows as "Jan
                    // 1, 1970" in a US English locale.
                    holder.time.setText(SimpleDateFormat.getDateInstance().format(new Date(time)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }
}
