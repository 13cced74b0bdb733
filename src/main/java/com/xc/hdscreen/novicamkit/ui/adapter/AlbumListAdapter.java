/*
 * Shows album items as list rows, one row per tag. setData groups GridItems by tag in first-seen
 * order, and getView builds an ImageGridAdapter for each group inside an AlbumGridView measured at
 * full height. Selection is not held here but in the StringCache singleton, keyed by item path.
 * The add, remove and all-items methods write to that cache, and chooseChanged refreshes the list
 * and reports selected and total counts to the ChooseStatusListener. A tap in a row's grid toggles
 * selection in choose mode; otherwise it plays a video or opens the picture.
 */
package com.xc.hdscreen.novicamkit.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.GridItem;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：每行是tag相同的一组图片/录像，组内用ImageGridAdapter的格子显示。
 * 选中状态按图片路径保存在StringCache中(ImageFragment每次扫描时置为false)。
 */
public class AlbumListAdapter extends BaseAdapter {

    /**
     * Called after every selection change with the number of selected items and the total number
     * of items across all groups.
     */
    public interface ChooseStatusListener {
        void chooseStatus(int chooseNum, int count);
    }

    private Context context;
    /**
     * Flat copy of the last data passed to setData; selection queries and counts run over this
     * list rather than over groups.
     */
    private List<GridItem> items = new ArrayList<>();
    /**
     * One list per distinct tag, in the order each tag first appeared; each entry backs one list
     * row.
     */
    private List<List<GridItem>> groups = new ArrayList<>();
    private boolean canChoose = false;
    private ChooseStatusListener listener;

    public AlbumListAdapter(Context context) {
        this.context = context;
    }

    public void setChooseStatusListener(ChooseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 可在子线程调用：只复制并分组，列表拿到本适配器后才显示
     */
    public void setData(List<GridItem> data) {
        // LinkedHashMap keeps tags in first-seen order: tags A, B, A give a row A with two items,
        // then a row B. Items with a null tag all share one group, since the map accepts a null
        // key.
        Map<String, List<GridItem>> byTag = new LinkedHashMap<>();
        for (GridItem item : data) {
            List<GridItem> group = byTag.get(item.getTag());
            if (group == null) {
                group = new ArrayList<>();
                byTag.put(item.getTag(), group);
            }
            group.add(item);
        }
        // Both fields are replaced with fresh lists rather than cleared and refilled, and nothing
        // is notified here; the caller's notifyDataSetChanged is what shows the new data.
        items = new ArrayList<>(data);
        groups = new ArrayList<>(byTag.values());
    }

    /**
     * 进入或退出选择模式，两种情况都从未选中开始
     */
    public void setCanChoose(boolean can) {
        canChoose = can;
        // Clearing the selection also notifies, so the grids redraw in the new mode.
        removeAllChoose();
    }

    public boolean isChoose(GridItem item) {
        // A path never saved returns null, and Boolean.TRUE.equals counts that, like a saved
        // false, as not selected.
        return Boolean.TRUE.equals(StringCache.getInstance().getBusinessDate(item.getPath()));
    }

    public void addChoose(GridItem item) {
        StringCache.getInstance().saveBusinessDate(item.getPath(), true);
        chooseChanged();
    }

    public void removeChoose(GridItem item) {
        StringCache.getInstance().saveBusinessDate(item.getPath(), false);
        chooseChanged();
    }

    /**
     * Marks every item across all groups, then refreshes once, so the listener hears, say, 12 of
     * 12.
     */
    public void chooseAll() {
        for (GridItem item : items) {
            StringCache.getInstance().saveBusinessDate(item.getPath(), true);
        }
        chooseChanged();
    }

    public void removeAllChoose() {
        for (GridItem item : items) {
            StringCache.getInstance().saveBusinessDate(item.getPath(), false);
        }
        chooseChanged();
    }

    /**
     * Rebuilt from StringCache on every call, in the order of items, with one cache lookup per
     * item.
     */
    public List<GridItem> getChoose() {
        List<GridItem> chosen = new ArrayList<>();
        for (GridItem item : items) {
            if (isChoose(item)) {
                chosen.add(item);
            }
        }
        return chosen;
    }

    /**
     * Runs after every selection write; because it calls getChoose, each single toggle still scans
     * all items to get the count.
     */
    private void chooseChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.chooseStatus(getChoose().size(), items.size());
        }
    }

    @Override
    public int getCount() {
        // Rows are tag groups, not single items.
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Only a freshly inflated row gets the click listener. A reused row keeps it, and because
        // the listener reads the grid's current adapter through parent.getAdapter(), it acts on
        // the group that row now shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_list, null);
            ((GridView) convertView.findViewById(R.id.album_grid)).setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                            ImageGridAdapter grid = (ImageGridAdapter) parent.getAdapter();
                            String path = ((GridItem) grid.getItem(p)).getPath();
                            // In choose mode a tap toggles selection. Otherwise a file whose name
                            // after the last '/' starts with "thum" is played as a video and
                            // anything else goes to setAeeaylist; "/x/thum_01.jpg" plays,
                            // "/x/a.jpg" does not.
                            if (canChoose) {
                                grid.clickAction(p);
                            } else if (path.substring(path.lastIndexOf("/") + 1).startsWith("thum")) {
                                grid.playVideo(p);
                            } else {
                                grid.setAeeaylist(p);
                            }
                        }
                    });
        }
        List<GridItem> group = groups.get(position);
        TextView tag = (TextView) convertView.findViewById(R.id.album_tag);
        tag.setText(group.get(0).getTag());
        // Every group holds at least one item, because setData creates a group only while adding
        // to it, so get(0) exists. The first item's tag labels the row, and a null tag hides the
        // label.
        tag.setVisibility(group.get(0).getTag() == null ? View.GONE : View.VISIBLE);
        // A new grid adapter is built on every bind with the current canChoose, so a mode change
        // shows as soon as the list is notified.
        ImageGridAdapter grid = new ImageGridAdapter(context, group, this);
        grid.setCanChoose(canChoose);
        ((GridView) convertView.findViewById(R.id.album_grid)).setAdapter(grid);
        return convertView;
    }

    /**
     * 列表行中的网格：按全部内容的高度显示，不自己滚动
     */
    public static class AlbumGridView extends GridView {

        public AlbumGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30-bit size
            // field. With AT_MOST the GridView measures all its rows instead of scrolling, so the
            // outer list scrolls the whole grid.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
