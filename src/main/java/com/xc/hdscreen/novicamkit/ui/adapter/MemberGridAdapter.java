/*
 * Shows members as a grid of avatars with names and lets the user pick members while
 * DeviceUseMemberActivity.isCanChoose is set. Picked user ids are kept in the static selectList,
 * which each constructor call replaces with an empty list; other classes can read the current
 * picks without a reference to the adapter. Each click while choosing toggles the id and the check
 * mark together, then sends the same broadcast in either case, so listeners can react to any
 * change.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.MemberBean;
import com.xc.hdscreen.novicamkit.ui.activity.DeviceUseMemberActivity;
import com.xc.hdscreen.novicamkit.ui.views.CircleImageView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MemberGridAdapter extends BaseAdapter {

      private List<MemberBean> list;
      private Context context;
      /**
       * Static, so it is shared by every instance and reset to empty whenever an adapter is
       * constructed.
       */
      public static List<String> selectList;

      public MemberGridAdapter(Context ctx, List<MemberBean> list){
            this.context = ctx;
            this.list = list;
            selectList = new ArrayList<String>();
      }
      @Override
      public int getCount() {
            // list must not be null here.
            return list.size();
      }

      @Override
      public Object getItem(int position) {
            return list.get(position);
      }

      @Override
      public long getItemId(int position) {
            return position;
      }

      class ViewHolder{
            RelativeLayout memberRl;
            CircleImageView headImg;
            ImageView chooseImg;
            TextView uername;
            ImageView shadow;
      }
      @Override
      public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            if(convertView==null){
                  holder=new ViewHolder();
                  convertView= View.inflate(context, R.layout.item_member,null);
                  holder.memberRl=(RelativeLayout)convertView.findViewById(R.id.member_rl);
                  holder.headImg=(CircleImageView)convertView.findViewById(R.id.member_img);
                  holder.chooseImg=(ImageView)convertView.findViewById(R.id.choose_user);
                  holder.uername = (TextView) convertView.findViewById(R.id.member_name);
                  holder.shadow = (ImageView) convertView.findViewById(R.id.shadow);
                  convertView.setTag(holder);
            }else{
                  holder=(ViewHolder)convertView.getTag();
            }

            // The check mark shows whether this member's id is in the selection, whatever the
            // recycled view showed before.
            holder.chooseImg.setVisibility(selectList.contains(list.get(position).getUserId()) ? View.VISIBLE : View.INVISIBLE);


            // The shadow overlay shows while choosing is on. The flag is read at bind time, so a
            // change appears only after the grid is redrawn.
            if(DeviceUseMemberActivity.isCanChoose){
                  holder.shadow.setVisibility(View.VISIBLE);
            }else {
                  holder.shadow.setVisibility(View.GONE);
            }

            // The position is stored on the tag for the click listener, since a recycled row keeps
            // the same view.
            holder.memberRl.setTag(position);
            holder.uername.setText(list.get(position).getNickName());

            LogUtil.e("getUserImggetUserImg==", list.get(position).getUserImg());
            ImageLoader.getInstance().displayImage(list.get(position).getUserImg(), holder.headImg);
            // A new listener is set on every bind and replaces the previous one. It reads the
            // position from the tag and uses this row's holder.
            holder.memberRl.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        int p = (int) view.getTag();

                        if(DeviceUseMemberActivity.isCanChoose){
                              // The visible check mark, not selectList, decides between add and
                              // remove; getView keeps the two in step. remove drops one matching
                              // id, and add appends without checking for duplicates.
                              if(holder.chooseImg.getVisibility()==View.VISIBLE){
                                    holder.chooseImg.setVisibility(View.INVISIBLE);
                                    selectList.remove(list.get(p).getUserId());
                                    Action.actionBroadcast(context, 200, "com.longse.freeip.share");
                              }else {
                                    holder.chooseImg.setVisibility(View.VISIBLE);
                                  selectList.add(list.get(p).getUserId());
                                    Action.actionBroadcast(context, 200, "com.longse.freeip.share");
                              }
                        }
                  }
            });
            return convertView;
      }

}
