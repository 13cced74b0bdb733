/*
 * Shows one device in a single full-size screen, in one of two modes chosen from the fragment
 * arguments. Without an EqupInfo under "sndevice", the view uses add-type 4 and restores the saved
 * content for that type. Tapping the empty screen then asks for a device, and the result is cut
 * down to its first item. With a device, the title shows its ID with a back button and a switch
 * button. The view then plays that device's channels in single-device mode (type 5). onShow and
 * onHide reopen and close the players, so playback runs only while the fragment is shown.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.SNLoginActivity;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;

import java.util.List;

/**
 * 全景：在一个画面中播放一台鱼眼设备。带"sndevice"时播放这台设备(在SNLoginActivity中)，
 * 否则点画面选择设备
 */
public class PanoramicVRFragment extends BaseFragment implements FrameLayoutScreenView.ChooseScreenChangedListener {

    /**
     * The player grid. Every callback here acts on it, and it is assigned only once the view has
     * been created.
     */
    private FrameLayoutScreenView scview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vr_layout, null);
        TitleView title = (TitleView) v.findViewById(R.id.vr_title);
        title.setTitle(R.string.vr_title);
        title.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openMenu();
                }
            }
        });
        scview = (FrameLayoutScreenView) v.findViewById(R.id.vr_screen);
        scview.setChooseScreenChangedListener(this);
        // Preview must be on before reConnect, because play() opens nothing while preview is off.
        scview.setPreView(true);
        scview.switchScreen(1);
        // A missing argument bundle is treated the same as a missing device.
        final EqupInfo info = getArguments() == null ? null : (EqupInfo) getArguments().getSerializable("sndevice");
        if (info == null) {
            // Type 4 also closes everything and reloads this type's saved content for the current
            // user, so reConnect replays what was shown last time.
            scview.setAddImgResourceType(4);
            scview.reConnect();
            return v;
        }
        title.setTitle(info.getEqupId());
        title.setTitleLeftDrawable(R.drawable.icon_back_3x);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        title.setRightImg(R.drawable.icon_switch_3x);
        title.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing stops the native players but keeps their configs, so onShow can reopen
                // them after the fragment comes back.
                scview.closeAllScreen();
                ((SNLoginActivity) getActivity()).showFg("play_back_fg_tag");
            }
        });
        scview.setAddImgResourceType(5);
        // setInfo must come before snMode, which builds one config per channel of this device.
        // Type 5 skips loading saved content.
        scview.setInfo(info);
        scview.snMode();
        scview.reConnect();
        return v;
    }

    @Override
    public void clickAddView(Intent intent, int requestCode) {
        if (isAdded()) {
            // The isAdded check drops a click that arrives after the fragment was detached, when
            // Fragment.startActivityForResult would throw.
            startActivityForResult(intent, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The view requests code 2 when adding with types 1 and 4; results for other codes are
        // ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data.getBundleExtra("devices") != null) {
            List<ChooseItem> list = (List<ChooseItem>) data.getBundleExtra("devices").getSerializable("devices");
            if (list != null && !list.isEmpty()) {
                // Everything is closed and cleared first, so of a list of three devices only the
                // first is placed, in slot 0, and played.
                scview.closeAll();
                scview.setContentDataAndPlay(list.subList(0, 1));
            }
        }
    }

    /**
     * The grid's other notifications need no reaction in this single-screen page.
     */
    @Override
    public void chooseScreenChanged(int stream) {
    }

    @Override
    public void screenNumberChanged(int number) {
    }

    @Override
    public void playFaild() {
    }

    @Override
    public void reConnectStatus(boolean isCanReConnect) {
    }

    @Override
    public void onShow() {
        super.onShow();
        // reConnect only reopens slots that have a config and are neither opening nor playing.
        scview.setPreView(true);
        scview.reConnect();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Unlike closeAll, closeAllScreen keeps the configs for the next onShow, and turning
        // preview off keeps later play calls from opening anything.
        scview.closeAllScreen();
        scview.setPreView(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scview != null) {
            scview.closeAllScreen();
        }
    }
}
