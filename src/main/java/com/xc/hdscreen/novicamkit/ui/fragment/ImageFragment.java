/*
 * Lists the snapshots saved in the external p2p/image folder and lets the user pick them and
 * delete them along with their video and h264 files. Each resume or show runs an ImageScanner
 * scan. Its callback sorts the records and keeps only those whose jpeg exists. It drops thumbnail
 * entries that repeat a device name and time already listed, then hands the list to updataView.
 * updataView builds a fresh AlbumListAdapter, loads its data on a worker thread and lets MyHandler
 * attach it on the UI thread. Deleting removes files and database rows, then a message to
 * MyHandler leaves edit mode and rescans.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.GridItem;
import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.image.ImageLatestSortComprator;
import com.xc.hdscreen.novicamkit.image.ImageScanner;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.adapter.AlbumListAdapter;
import com.xc.hdscreen.novicamkit.ui.views.DynamicListView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片管理Fragment
 */
public class ImageFragment extends BaseFragment implements View.OnClickListener, AlbumListAdapter.ChooseStatusListener {

	private TitleView imageTitle;
	private TextView seleceAll;
	private TextView deleteBtn;
	private DynamicListView albumLv;
	private List<String> selected = new ArrayList<String>();// 用来存储删除的图片路径名
	private boolean isCanEditorImg = false;// 标记Listview中能否选择图片
	private boolean isSelectAll = false;// 选择全部or取消选择
	private AlbumListAdapter mListAdapter;
	private LinearLayout imageBottomLl;
	private LinearLayout noImgAndVideo;
	/**
	 * Items shown in the album, rebuilt from scratch in every scan callback; when it is empty the
	 * screen switches to the no-content view.
	 */
	private List<GridItem> imageAndVideoList;
	private DAO dao;
	private MyHandler handler;// 处理列表刷新和删除完成的消息
	private ImageScanner mScanner;
	/**
	 * Reset for each thumbnail in the scan callback and set when an item already in
	 * imageAndVideoList has the same device name and detail time.
	 */
	private boolean hasSameVideo = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_layout, null);
		initView(v);
		return v;
	}

	// 扫描所有图片
	@Override
	public void onResume() {
		super.onResume();
		// Rescans on every resume so that files added or removed meanwhile appear; onShow does the
		// same when the menu brings this page back.
		scanImageCallBack();

	}

	// 菜单再次显示相册时重新扫描
	@Override
	public void onShow() {
		super.onShow();
		scanImageCallBack();
	}

	private void initView(View v) {

		imageTitle = (TitleView) v.findViewById(R.id.image_title);
		albumLv = (DynamicListView) v.findViewById(R.id.album_lv);
		seleceAll = (TextView) v.findViewById(R.id.selece_all);
		deleteBtn = (TextView) v.findViewById(R.id.delete_btn);
		imageBottomLl = (LinearLayout) v.findViewById(R.id.image_bottom_ll);
		noImgAndVideo = (LinearLayout) v.findViewById(R.id.no_img_and_video);

		seleceAll.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		imageTitle.setTitle(R.string.img_manager);
		imageTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		imageTitle.setTitleRightText(R.string.edit);
		// 左侧主页按钮
		imageTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity ac = getActivity();
				if (ac != null && ac instanceof MainActivity) {
					MainActivity main = (MainActivity) ac;
					main.openMenu();
				}
			}
		});
		// 结束编辑点击事件
		imageTitle.setRightTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles edit mode. The right title text flips between edit and cancel, the
				// bottom select/delete bar shows or hides, and the adapter is told whether items
				// can be chosen.
				if (isCanEditorImg) {
					// 设置为不可编辑状态
					imageTitle.setTitleRightText(R.string.edit);
					imageBottomLl.setVisibility(View.GONE);
					isCanEditorImg = !isCanEditorImg;
					mListAdapter.setCanChoose(isCanEditorImg);
				} else {
					// 设置为可编辑状态
					imageTitle.setTitleRightText(R.string.cancel);
					imageBottomLl.setVisibility(View.VISIBLE);
					isCanEditorImg = !isCanEditorImg;
					mListAdapter.setCanChoose(isCanEditorImg);
				}
			}
		});

		dao = new DAO(getActivity());
		// Bound to the looper of the thread running onCreateView, which is the main thread, so
		// messages sent from worker threads are handled on the UI thread.
		handler = new MyHandler(Looper.myLooper());

		imageAndVideoList = new ArrayList<GridItem>();

		mScanner = new ImageScanner(getActivity(), "all", "default");

	}

	private void updataView() {
		// With no items, the list and the edit text are hidden and the placeholder shows.
		// Otherwise a new adapter is built on every call and takes the current edit mode.
		if (imageAndVideoList.size() == 0) {
			albumLv.setVisibility(View.GONE);
			imageTitle.setRightTextVisibility(View.INVISIBLE);
			noImgAndVideo.setVisibility(View.VISIBLE);
		} else {
			albumLv.setVisibility(View.VISIBLE);
			imageTitle.setRightTextVisibility(View.VISIBLE);
			noImgAndVideo.setVisibility(View.GONE);
			mListAdapter = new AlbumListAdapter(getActivity());
			mListAdapter.setChooseStatusListener(this);
			mListAdapter.setCanChoose(isCanEditorImg);
			showProgressDialog();
			// setData runs off the UI thread behind a progress dialog; the adapter is attached to
			// the list only when MyHandler receives code 201782.
			new Thread(new Runnable() {

				@Override
				public void run() {
					mListAdapter.setData(imageAndVideoList);
					Message m = new Message();
					m.what = 201782;
					handler.sendMessage(m);
				}
			}).start();

		}

	}

	@Override
	public void chooseStatus(int chooseNum, int count) {
		// Called by the adapter after a selection change. For example, 3 chosen of 3 switches the
		// button to deselect and sets isSelectAll true, while 2 of 3 resets both; 0 of 0 also
		// counts as equal.
		if (chooseNum == count) {
			seleceAll.setText(R.string.select_null);
			isSelectAll = true;
		} else {
			seleceAll.setText(R.string.select_all);
			isSelectAll = false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.selece_all:
			if (mListAdapter != null) {
				// isSelectAll picks the direction: choose every item or clear every choice.
				// chooseStatus keeps the flag in step with manual picks.
				if (!isSelectAll) {
					seleceAll.setText(R.string.select_null);
					mListAdapter.chooseAll();
				} else {
					seleceAll.setText(R.string.select_all);
					mListAdapter.removeAllChoose();
				}
			}
			break;
		case R.id.delete_btn:
			List<GridItem> chooseList = mListAdapter.getChoose();
			if (chooseList == null || chooseList.size() == 0) {
				ToastUtils.ToastMessage(getActivity(), getString(R.string.select_photos));
			} else {
				// Paths of the chosen items are appended to selected, which deleteImage walks and
				// MyHandler clears after the delete.
				for (GridItem item : chooseList) {
					selected.add(item.getPath());
				}
				LogUtil.e("selected======sizer", String.valueOf(selected.size()));
				deleteImage();

			}
			break;
		}
	}

	/**
	 * 扫描所有图片信息
	 */
	private void scanImageCallBack() {
		mScanner.scanImages(new ImageScanner.ScanCompleteCallBack() {

			@Override
			public void scanComplete(List<ImageInfo> imageInfos) {
				imageAndVideoList.clear();
				System.out.println("111111111111111111111111111::" + imageInfos.size());
				// Sorted with ImageLatestSortComprator before filtering, so the list order follows
				// that comparator.
				Collections.sort(imageInfos, new ImageLatestSortComprator());
				if (imageInfos.size() > 0) {
					for (int i = 0; i < imageInfos.size(); i++) {
						// The jpeg path is derived from the record's time string; records whose
						// file does not exist are skipped entirely.
						String path = Environment.getExternalStorageDirectory().getPath() + "/p2p/image/"
								+ imageInfos.get(i).getTime() + ".jpeg";
						File f = new File(path);
						if (f != null && f.isFile() && f.exists()) {
							StringCache.getInstance().saveBusinessDate(path, false);
							// For a time string thum_123!10,20,30, detailTime is 10:20:30 (the
							// part after '!' with commas turned into colons). The date passed to
							// GridItem is 123 (the part after the first '_' of the text before
							// '!').
							String detailTime = imageInfos.get(i).getTime().split("!")[1].replace(",", ":");
							// The file name starts with thum exactly when the time string does.
							// Such entries are added only if no listed item shares their device
							// name and detail time; other entries are always added.
							if (path.substring(path.lastIndexOf("/") + 1, path.length()).startsWith("thum")) {
								GridItem mGridItem = new GridItem(path,
										imageInfos.get(i).getTime().split("!")[0].split("_")[1], imageInfos.get(i).getTag(),
										imageInfos.get(i).getdName(), detailTime);
								hasSameVideo = false;
								for (GridItem item : imageAndVideoList) {
									if (item.getdName().equals(mGridItem.getdName())
											&& item.getDetailTime().equals(mGridItem.getDetailTime())) {
										hasSameVideo = true;
									}
								}
								if (!hasSameVideo) {
									imageAndVideoList.add(mGridItem);
								}
							} else {
								GridItem mGridItem = new GridItem(path,
										imageInfos.get(i).getTime().split("!")[0].split("_")[1], imageInfos.get(i).getTag(),
										imageInfos.get(i).getdName(), detailTime);
								LogUtil.e("mGridItemmGridItem", mGridItem.toString());
								imageAndVideoList.add(mGridItem);
							}
						}
					}
				}
				updataView();
			}
		});

	}

	/**
	 * 删除选中的图片及对应的视频文件，完成后通知刷新界面
	 */
	public void deleteImage() {
		// 删除图片
		for (int i = 0; i < selected.size(); i++) {
			// For a path ending in /p2p/image/abc.jpeg, filaName is abc.jpeg, the related files
			// are p2p/video/abc.mp4 and p2p/h264/abc.h264, and the database entry abc is deleted.
			String filaName = selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1, selected.get(i).length());
			File file = new File(selected.get(i));
			File videoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/video/"
					+ filaName.split(".jpeg")[0] + ".mp4");
			File h264File = new File(Environment.getExternalStorageDirectory().getPath() + "/p2p/h264/"
					+ filaName.split(".jpeg")[0] + ".h264");
			// Each delete is guarded by exists, so a missing video or h264 file is skipped while
			// the rest are still removed.
			if (file.exists()) {
				file.delete();
			}
			if (videoFile.exists()) {
				videoFile.delete();
			}
			if (h264File.exists()) {
				h264File.delete();
			}
			dao.deleteImage(selected.get(i).substring(selected.get(i).lastIndexOf("/") + 1, selected.get(i).length())
					.split(".jpeg")[0]);
		}
		// After a 50 ms pause on a worker thread, code 2019 tells MyHandler on the UI thread to
		// finish the delete.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message m = new Message();
				m.what = 2019;
				handler.sendMessage(m);

			}
		}).start();
	}

	class MyHandler extends Handler {
		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The data loaded by updataView's worker is ready: hide the progress dialog and attach
			// the new adapter to the list.
			case 201782:
				dismissProgressDialog();
				mListAdapter.notifyDataSetChanged();
				albumLv.setAdapter(mListAdapter);
				break;
			// After deleteImage: clear the paths, leave edit mode and rescan. The adapter that
			// updataView builds next takes the reset isCanEditorImg, so items are not choosable.
			case 2019:
				selected.clear();
				imageTitle.setTitleRightText(R.string.edit);
				imageBottomLl.setVisibility(View.GONE);
				isCanEditorImg = false;
				scanImageCallBack();
				break;

			default:
				break;
			}
		}
	}

}
