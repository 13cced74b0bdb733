/*
 * Inflates a page that holds only a title bar, whose left button opens the MainActivity menu.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

/**
 * 数据统计(菜单的统计项打开的是WebviewActivity，这里只有标题)
 */
public class StatisticsFragment extends BaseFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_statistics_layout, null);
		TitleView title = (TitleView) v.findViewById(R.id.statistics_title);
		title.setTitle(R.string.menu_statistics);
		title.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		title.setLeftButtonOnClickListener(new View.OnClickListener() {
			// There is no instanceof check here, so this page expects to be hosted by
			// MainActivity.
			public void onClick(View v) {
				((MainActivity) getActivity()).openMenu();
			}
		});
		return v;
	}
}
