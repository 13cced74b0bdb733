/*
 * Shows local media files as a grid of thumbnails and marks files whose name starts with "thum" as
 * videos with a play icon. Selection lives in the parent AlbumListAdapter: while choosing is on,
 * clickAction toggles the item there, and getView tints and checks any item the parent reports as
 * chosen. setAeeaylist opens the image browser with only the non-video paths and maps the tapped
 * grid position to an index in that shorter list. playVideo turns a thumbnail's file name into an
 * .mp4 path under the p2p/video folder of external storage and passes it to a video viewer.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.GridItem;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

      private Context context;
      private List<GridItem> list;
      /**
       * False by default; while false, clicks do not change the selection and no cell shows as
       * selected. setCanChoose does not redraw, so visible cells change on their next bind.
       */
      private boolean canChoose = false;
      private AlbumListAdapter parentAdapter;

      public ImageGridAdapter(Context context, List<GridItem> groupList, AlbumListAdapter Adapter){
            this.context = context;
            this.list = groupList;
            // The size is read here for logging, so groupList must not be null at construction,
            // although getCount tolerates a null list later.
            LogUtil.e("ImageGridAdapter===list",String.valueOf(list.size()));
            this.parentAdapter = Adapter;
      }

      public void setData(List<GridItem> d){
            this.list = d;
            notifyDataSetChanged();
      }

      public void setCanChoose(boolean can){
            this.canChoose = can;
      }

      /**
       * The parent's isChoose decides whether the item is added or removed, so the same item
       * toggles on repeated clicks.
       */
      public void clickAction(int position){
            if(canChoose && parentAdapter != null){
                  if(parentAdapter.isChoose(list.get(position))){
                        parentAdapter.removeChoose(list.get(position));
                  } else {
                       parentAdapter.addChoose(list.get(position));
                   }
            }
      }

      /**
       * Reused between calls and cleared at the start of each one; it holds the image paths handed
       * to the browser.
       */
      ArrayList<String> images = new ArrayList<>();
      public void setAeeaylist(int p){
            LogUtil.e("large=picture==");
            images.clear();
            int videoCount = 0;
            for(int i=0; i<list.size(); i++){
                  // The file name is the text after the last slash. With no slash, lastIndexOf
                  // gives -1, substring starts at 0 and the whole path is kept.
                  String name = list.get(i).getPath().substring(list.get(i).getPath().lastIndexOf("/") + 1, list.get(i).getPath().length());
                  // files named "thum..." are video thumbnails and are skipped in the image browser
                  if(name.startsWith("thum")){
                        // Videos before the tapped position are counted so the index can be
                        // shifted. Example: items image, thum, image with p = 2 give one earlier
                        // video, so the browser opens at index 1, the second image.
                        if(i < p){
                              videoCount++;
                        }
                  }else {
                        images.add(list.get(i).getPath());
                  }
            }
            // context must be an Activity, or this cast throws ClassCastException.
            Activity activity = (Activity) context;
            Action.startImageBrowseActivity(activity, images, p - videoCount);
      }


      /**
       * Example: ".../thum_abc.jpeg" gives the file name "thum_abc.jpeg". Splitting on ".jpeg"
       * leaves "thum_abc", and the video path becomes "<external storage>/p2p/video/thum_abc.mp4".
       * The split argument is a regular expression, so its dot matches any character. A name
       * without the suffix is kept whole.
       */
      public void playVideo(int p){
            String path = list.get(p).getPath();
            path = path.substring(path.lastIndexOf("/") + 1, path.length());
            String[] name = path.split(".jpeg");
            path = name[0];
            String videopathlocal = Environment.getExternalStorageDirectory().getPath() + "/p2p/video/" + path + ".mp4";
            LogUtil.e("ImageActivity", videopathlocal);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(videopathlocal));
            intent.setDataAndType(uri,"video/mp4");
            // The new-task flag lets startActivity run from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
      }

      @Override
      public int getCount() {
            return list == null ? 0 : list.size();
      }

      @Override
      public Object getItem(int i) {
            return list.get(i);
      }

      @Override
      public long getItemId(int i) {
            return i;
      }

      /**
       * Every cell reports enabled, so each click reaches the grid's item listener.
       */
      @Override
      public boolean isEnabled(int position) {
            return true;
      }

      @Override
      public boolean areAllItemsEnabled() {
            return true;
      }

      class ViewHolder{
            ImageView gridImage,playImg,selectImg;
            String path;
            TextView imageName,mediaTime;
            LinearLayout pictureLl;
      }
      @Override
      public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Views are looked up once per inflated cell and cached in the holder stored as the
            // tag.
            if(convertView == null){
                  holder = new ViewHolder();
                  convertView = LayoutInflater.from(context).inflate(R.layout.item_image_and_video, null);
                  holder.gridImage = (ImageView) convertView.findViewById(R.id.grid_image);
                  holder.playImg = (ImageView) convertView.findViewById(R.id.play_img);
                  holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
                  holder.imageName = (TextView) convertView.findViewById(R.id.image_name);
                  holder.mediaTime = (TextView) convertView.findViewById(R.id.media_time);
                  holder.pictureLl = (LinearLayout) convertView.findViewById(R.id.picture_ll);

                  convertView.setTag(holder);
            }else{
                  holder = (ViewHolder) convertView.getTag();
            }
            String pathName = list.get(position).getPath();
            String getname = list.get(position).getPath().substring(list.get(position).getPath().lastIndexOf("/") + 1, list.get(position).getPath().length());
            LogUtil.e("getname=======", getname);
            // Uses the same "thum" prefix test as setAeeaylist, so the cells with a play icon are
            // exactly the ones skipped by the image browser.
            if(getname.startsWith("thum")){
                  holder.playImg.setVisibility(View.VISIBLE);
            }else {
                  holder.playImg.setVisibility(View.GONE);
            }
            // Name and time are set on every bind, so a recycled cell never keeps the previous
            // item's text.
            holder.imageName.setText(list.get(position).getdName());
            holder.mediaTime.setText(list.get(position).getDetailTime());
            LogUtil.e("pathpathpath", pathName);

            // Decoded for a 200x200 target. The cell is cleared first and the bitmap is set only on
            // completion, and only while the cell still shows this path, so a recycled cell shows
            // neither the previous item nor a stale load.
            holder.gridImage.setImageDrawable(null);
            holder.path = pathName;
            // loadImage, not displayImage, is used here, so the bitmap is placed by the completion
            // callback below.
            ImageLoader.getInstance().loadImage(pathName, new ImageSize(200, 200), new ImageLoadingListener() {
                  @Override
                  public void onLoadingStarted(String s, View view) {

                  }

                  @Override
                  public void onLoadingFailed(String s, View view, FailReason failReason) {

                  }

                  @Override
                  public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (s.equals(holder.path)) {
                              holder.gridImage.setImageBitmap(bitmap);
                        }
                  }

                  @Override
                  public void onLoadingCancelled(String s, View view) {

                  }
            });

             // The else branch clears the tint and hides the check mark, so a recycled cell loses
             // any earlier selection look.
             if(canChoose && parentAdapter.isChoose(list.get(position))){
                  holder.gridImage.setColorFilter(context.getResources().getColor(R.color.group_selector));
                  holder.selectImg.setVisibility(View.VISIBLE);
            }else{
                  holder.selectImg.setVisibility(View.GONE);
                  holder.gridImage.clearColorFilter();
            }
            return convertView;
      }
}
