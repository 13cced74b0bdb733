/*
 * Lays out sixteen ImageView cells, each owned by a DevicePlayer, and shows one page of 1, 4, 9 or
 * 16 of them at a time; a slot's page is its index divided by the screen count. Which device each
 * slot plays is kept in mPlayerConfigs, apart from the players. Screens can therefore be closed
 * and replayed by reConnect, saved to a per-type, per-user file, and reloaded. Tapping selects a
 * cell, and on an empty one asks the listener to start ChooseDeviceActivity; the chosen devices
 * come back through setContentDataAndPlay. Players report back on the main thread through opened
 * and streamChanged, which refresh the cell and notify the listener or send broadcasts.
 */
package com.xc.hdscreen.novicamkit.ui.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.TVideoFile;
import com.xc.hdscreen.novicamkit.ui.activity.ChooseDeviceActivity;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分屏：16个画面，按1/4/9/16分屏分页显示。点空画面添加设备，点画面选中它，左右滑动翻页
 * (云台模式下滑动转动选中画面的摄像机)。每个画面由一个DevicePlayer播放。
 */
public class FrameLayoutScreenView extends FrameLayout {

    /**
     * All calls come on the main thread. clickAddView hands over the intent and request code that
     * the host should start to pick devices.
     */
    public interface ChooseScreenChangedListener {
        void clickAddView(Intent intent, int requestCode);

        /**
         * @param stream 新选中画面的码流：0高清 1标清 2流畅，其他为未知
         */
        void chooseScreenChanged(int stream);

        void screenNumberChanged(int number);

        void playFaild();

        void reConnectStatus(boolean isCanReConnect);
    }

    /**
     * Each page holds screenNum slots, so there are MAX / screenNum pages, for example 4 pages at
     * 4 screens.
     */
    private static final int MAX = 16;

    /**
     * Main-thread handler that the players use for their results and the playback timer.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private final DevicePlayer[] players = new DevicePlayer[MAX];
    /**
     * Maps a slot to its config. A slot without an entry is empty and shows the add icon, except
     * in type 5.
     */
    private Map<Integer, PlayerConfig> mPlayerConfigs = new HashMap<>();
    /**
     * mScreenPosition is the selected slot counted across all pages; mPage is the page being
     * shown.
     */
    private int screenNum = 4, mPage, mScreenPosition;
    /**
     * 1 直播，2 回放，3 直连设备，4 全景，5 单个设备
     */
    private int type;
    DevicePlayer.PlaybackListener playbackListener;
    private ChooseScreenChangedListener listener;
    private boolean preView, showNoSupportToast, ptz;
    private EqupInfo info;
    private float downX, downY;

    public FrameLayoutScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At least one pixel of padding, so the cell background shows as a border around the
        // picture.
        int pad = Math.max(1, (int) getResources().getDisplayMetrics().density);
        for (int i = 0; i < MAX; i++) {
            ImageView cell = new ImageView(context);
            cell.setPadding(pad, pad, pad, pad);
            final int slot = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cellClicked(slot);
                }
            });
            addView(cell);
            // Children are added in slot order, so getChildAt(i) and players[i] always refer to
            // the same cell.
            players[i] = new DevicePlayer(this, cell);
        }
        relayout();
    }

    public void setChooseScreenChangedListener(ChooseScreenChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置添加设备的方式(见type)，并读出上次保存的画面内容
     */
    public void setAddImgResourceType(int type) {
        this.type = type;
        // Single-device mode never reads saved content; its configs come from snMode.
        if (type != 5) {
            load();
        }
    }

    public void setAddImgResourceType(int type, DevicePlayer.PlaybackListener listener) {
        playbackListener = listener;
        setAddImgResourceType(type);
    }

    /**
     * 播放器的本地调用都在队列线程上同步返回，这里不需要登记Handler
     */
    public void setNativeHandler() {
    }

    public void setShowNoSupportToast(boolean show) {
        showNoSupportToast = show;
    }

    /**
     * 只有在显示中(true)才打开画面
     */
    public void setPreView(boolean preView) {
        this.preView = preView;
    }

    public void setInfo(EqupInfo info) {
        this.info = info;
    }

    // ---- 布局 ----

    private int cols() {
        // Screen counts 1, 4, 9 and 16 give 1, 2, 3 and 4 columns; switchScreen accepts no other
        // value.
        return (int) Math.sqrt(screenNum);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // All sixteen children, hidden ones included, are measured to one cell size.
        int w = getMeasuredWidth() / cols(), h = getMeasuredHeight() / cols();
        for (int i = 0; i < MAX; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the shown page is laid out. For example, at 4 screens on page 2, child 8 + i goes
        // to column i % 2 and row i / 2.
        int cols = cols(), w = (right - left) / cols, h = (bottom - top) / cols;
        for (int i = 0; i < screenNum; i++) {
            int x = i % cols * w, y = i / cols * h;
            getChildAt(mPage * screenNum + i).layout(x, y, x + w, y + h);
        }
    }

    /**
     * 只显示当前页的画面，选中的画面加框
     */
    private void relayout() {
        for (int i = 0; i < MAX; i++) {
            getChildAt(i).setVisibility(i / screenNum == mPage ? VISIBLE : GONE);
            showCell(i);
        }
        requestLayout();
    }

    private void showCell(int slot) {
        ImageView cell = players[slot].view;
        // The background shows through the padding as a highlighted border on the selected slot
        // and black on the others.
        cell.setBackgroundColor(slot == mScreenPosition ? getResources().getColor(R.color.find_text) : Color.BLACK);
        if (!players[slot].isPlaying()) {
            // An idle slot shows the add icon only when it has no config outside single-device
            // mode. An idle slot that has a config shows no image.
            boolean add = mPlayerConfigs.get(slot) == null && type != 5;
            cell.setScaleType(ImageView.ScaleType.CENTER);
            cell.setImageResource(add ? android.R.drawable.ic_input_add : 0);
        } else {
            cell.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void hvChanged() {
        requestLayout();
    }

    public void switchScreen(int number) {
        if (number == 1 || number == 4 || number == 9 || number == 16) {
            screenNum = number;
            // Shows the page that holds the selected slot; for example, selected slot 6 at 4
            // screens gives page 1.
            mPage = mScreenPosition / number;
            relayout();
        }
    }

    public int getScreenSize() {
        return screenNum;
    }

    public int getmPage() {
        return mPage;
    }

    public void setmPage(int page) {
        // Only existing pages are accepted: 0 to 15 at one screen, 0 to 3 at four.
        if (page >= 0 && page < MAX / screenNum) {
            mPage = page;
            relayout();
        }
    }

    public int getmScreenPosition() {
        return mScreenPosition;
    }

    public void setmScreenPosition(int position) {
        if (position >= 0 && position < MAX) {
            mScreenPosition = position;
            relayout();
        }
    }

    // ---- 点击和滑动 ----

    private void cellClicked(int slot) {
        // Changing the selection turns PTZ mode off, so swipes never steer a camera the user did
        // not pick.
        if (slot != mScreenPosition) {
            ptz = false;
            mScreenPosition = slot;
            relayout();
        }
        if (listener != null) {
            // The listener hears the selected slot's stream, or -1 when the slot is empty, on
            // every tap, including a tap on the slot already selected.
            listener.chooseScreenChanged(getStream());
            if (mPlayerConfigs.get(slot) == null) {
                // Types 1 and 4 request code 2 and playback (type 2) requests 3. Direct devices
                // (type 3) request 1 with the "direct" extra, and type 5 never opens the chooser.
                if (type == 1 || type == 2 || type == 4) {
                    listener.clickAddView(new Intent(getContext(), ChooseDeviceActivity.class), type == 2 ? 3 : 2);
                } else if (type == 3) {
                    listener.clickAddView(new Intent(getContext(), ChooseDeviceActivity.class).putExtra("direct", true), 1);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point for onTouchEvent and takes over the gesture once the finger moves
        // beyond touch slop, so a drag does not end as a cell click.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Acts only on release, and always returns true so this view keeps getting the rest of the
        // gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            if (ptz) {
                // 云台：镜头朝滑动的方向转一步
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                // For example, a swipe with dx -120 and dy 30 is horizontal and sends pan -1, tilt
                // 0.
                players[mScreenPosition].ptz(horizontal ? (int) Math.signum(dx) : 0, horizontal ? 0 : (int) Math.signum(dy));
            } else if (Math.abs(dx) > getWidth() / 5 && Math.abs(dx) > Math.abs(dy)) {
                // Turning a page needs a mostly horizontal swipe longer than a fifth of the width;
                // swiping left moves to the next page.
                int page = mPage + (dx < 0 ? 1 : -1);
                if (page >= 0 && page < MAX / screenNum) {
                    mPage = page;
                    // The first slot of the new page becomes selected; page 2 at 4 screens selects
                    // slot 8.
                    mScreenPosition = page * screenNum;
                    relayout();
                    if (listener != null) {
                        listener.chooseScreenChanged(getStream());
                    }
                }
            }
        }
        return true;
    }

    // ---- 播放 ----

    private void play(int slot) {
        // Does nothing without a config or while preview is off. A playback with no chosen day
        // starts at midnight today.
        PlayerConfig c = mPlayerConfigs.get(slot);
        if (c != null && preView) {
            c.setPlayback(type == 2);
            if (type == 2 && c.getCalendar() == null) {
                c.setCalendar(DevicePlayer.dayStart(Calendar.getInstance()));
            }
            players[slot].open(c);
        }
    }

    /**
     * 从选中的画面起把设备放进空画面并播放；设备多于画面数时增加分屏(回放最多4画面)
     */
    public void setContentDataAndPlay(List<ChooseItem> list) {
        int placed = 0;
        // Walks at most sixteen slots from the selected one, wrapping around, and fills only empty
        // slots; items left over when no slot is free are dropped. For example, with slot 14
        // selected, 15 taken and 0 and 1 free, three items go to 14, 0 and 1.
        for (int k = 0; k < MAX && placed < list.size(); k++) {
            int slot = (mScreenPosition + k) % MAX;
            if (mPlayerConfigs.get(slot) == null) {
                mPlayerConfigs.put(slot, new PlayerConfig(list.get(placed++)));
                play(slot);
            }
        }
        int number = screenNum;
        // Raises the screen count 1→4→9→16 until it covers the number placed in this call, with a
        // cap of 4 for playback. For example, 4 screens with 6 placed becomes 9.
        while (number < placed && number < (type == 2 ? 4 : MAX)) {
            number = number == 1 ? 4 : number == 4 ? 9 : 16;
        }
        if (number != screenNum) {
            switchScreen(number);
            if (listener != null) {
                listener.screenNumberChanged(number);
            }
        }
        // relayout runs even when the count is unchanged, to replace the add icons of the filled
        // slots, and then the content is saved.
        relayout();
        save();
    }

    void opened(DevicePlayer player, int code) {
        int slot = slotOf(player);
        showCell(slot);
        // A login failure is broadcast with the player ID and device, the same player ID that
        // changedAccountPassword takes. Other failures go to playFaild.
        if (code == NativeMediaPlayer.PLAY_LOGIN_FAILED) {
            EqupInfo device = player.getConfig().getItem().getInfo();
            Intent i = new Intent(BaseFragment.CHANGED_DEVICE_ACCOUNT_ACTION);
            i.putExtra("player_id", player.getID());
            i.putExtra("player_deviceid", device.getEqupId());
            i.putExtra("player_devicename", device.getDeviceName());
            i.putExtra("player_action", code);
            Action.sendBroadcast(getContext(), i);
        } else if (code != NativeMediaPlayer.PLAY_OK && listener != null) {
            listener.playFaild();
        }
        // The selected slot's stream is announced again once its open has finished and the stream
        // flags are known.
        if (slot == mScreenPosition && listener != null) {
            listener.chooseScreenChanged(getStream());
        }
    }

    /**
     * Returns -1 only for a player this view does not own.
     */
    private int slotOf(DevicePlayer player) {
        for (int i = 0; i < MAX; i++) {
            if (players[i] == player) {
                return i;
            }
        }
        return -1;
    }

    public void closeChooseScreen() {
        // Unlike closeAllScreen, this also drops the config and saves, so the slot becomes empty.
        players[mScreenPosition].close();
        mPlayerConfigs.remove(mScreenPosition);
        ptz = false;
        showCell(mScreenPosition);
        save();
    }

    /**
     * 关闭所有画面，保留内容以便重连
     */
    public void closeAllScreen() {
        for (int i = 0; i < MAX; i++) {
            players[i].close();
            showCell(i);
        }
        ptz = false;
        if (listener != null) {
            // Tells the listener whether there is content that reConnect could replay.
            listener.reConnectStatus(!mPlayerConfigs.isEmpty());
        }
    }

    /**
     * 关闭所有画面并清空内容，回到第一页
     */
    public void closeAll() {
        for (DevicePlayer p : players) {
            p.close();
        }
        mPlayerConfigs.clear();
        // Selection and page go back to slot 0 on page 0.
        mPage = mScreenPosition = 0;
        ptz = false;
        relayout();
    }

    public void clearResource() {
        closeAll();
    }

    /**
     * 重新播放上次的内容
     */
    public void reConnect() {
        // Skips slots that are already opening or playing, so repeated calls never open a slot
        // twice.
        for (int slot : mPlayerConfigs.keySet()) {
            if (!players[slot].isOpening() && !players[slot].isPlaying()) {
                play(slot);
            }
        }
    }

    /**
     * 单个设备：每个通道一个画面
     */
    public void snMode() {
        mPlayerConfigs.clear();
        // One config per channel, each with its channel index as mode. A channel sum of 0 or less
        // still gives one screen, and more than 16 is cut to 16. Requires setInfo first.
        for (int ch = 0; ch < Math.min(MAX, Math.max(1, info.getChannelSum())); ch++) {
            ChooseItem item = new ChooseItem();
            item.setInfo(info);
            item.setMode(ch);
            mPlayerConfigs.put(ch, new PlayerConfig(item));
        }
        relayout();
    }

    public Map<Integer, PlayerConfig> getmPlayerConfigs() {
        // Returns a copy of the map, but the PlayerConfig objects in it are the same instances.
        return new HashMap<>(mPlayerConfigs);
    }

    public void setmPlayerConfigs(Map<Integer, PlayerConfig> configs) {
        mPlayerConfigs = new HashMap<>(configs);
        relayout();
    }

    /**
     * 设备的本地帐号密码改了：用新的帐号密码重新播放这台设备
     */
    public void changedAccountPassword(final int playerId, final String user, final String pwd) {
        // Posting runs the update on the main thread, where the configs are otherwise read. Every
        // config with the same device ID gets the new account and password, not only the one that
        // failed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DevicePlayer p : players) {
                    if (p.getID() == playerId && p.getConfig() != null) {
                        String id = p.getConfig().getItem().getInfo().getEqupId();
                        for (PlayerConfig c : mPlayerConfigs.values()) {
                            if (id.equals(c.getItem().getInfo().getEqupId())) {
                                c.getItem().getInfo().setLocalUser(user);
                                c.getItem().getInfo().setLocalPwd(pwd);
                            }
                        }
                        save();
                        // reConnect then restarts only idle slots, which include the one whose
                        // login failed.
                        reConnect();
                        return;
                    }
                }
            }
        });
    }

    /**
     * 登录后读出本用户保存的画面内容并播放
     */
    public void readLocalContentData() {
        load();
        reConnect();
    }

    private File saved() {
        // For example, type 1 and user "u" give the file screens_1_u in the app's files directory.
        return new File(getContext().getFilesDir(), "screens_" + type + "_"
                + StringCache.getInstance().queryCache("user_name", ""));
    }

    /**
     * 保存列表模式的画面内容(单个设备的画面不保存)
     */
    private void save() {
        // Nothing is written in single-device mode or once a device info has been set. Write
        // errors are printed and otherwise ignored.
        if (type != 5 && info == null) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saved()))) {
                // A copy of the map is written, so PlayerConfig and everything it holds must be
                // Serializable.
                out.writeObject(new HashMap<>(mPlayerConfigs));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        // Closes and clears first, so a missing or unreadable file leaves no content rather than
        // the old content.
        closeAll();
        if (saved().exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved()))) {
                mPlayerConfigs = (Map<Integer, PlayerConfig>) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        relayout();
        if (listener != null) {
            listener.reConnectStatus(!mPlayerConfigs.isEmpty());
        }
    }

    // ---- 选中画面的状态和操作 ----

    private DevicePlayer chosen() {
        return players[mScreenPosition];
    }

    public boolean isPlaying() {
        for (DevicePlayer p : players) {
            if (p.isOpening() || p.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    public boolean isChoosePlaying() {
        return chosen().isPlaying();
    }

    public boolean isRecording() {
        return chosen().isRecording();
    }

    public boolean isOpeningVoice() {
        return chosen().isVoice();
    }

    public PlayerConfig getPlayerConfig() {
        return mPlayerConfigs.get(mScreenPosition);
    }

    public boolean isNvr() {
        PlayerConfig c = getPlayerConfig();
        String model = c == null ? null : c.getItem().getInfo().getEquoModle();
        return model != null && model.startsWith("4");
    }

    public int getStream() {
        PlayerConfig c = getPlayerConfig();
        return c == null ? -1 : c.getStream();
    }

    public int getChooseID() {
        return chosen().getID();
    }

    public int recordAction() {
        // Each action needs the selected slot to be playing, and otherwise returns -1, the same
        // value the players use for failure.
        return chosen().isPlaying() ? chosen().record() : -1;
    }

    public int takePhoto() {
        return chosen().isPlaying() ? chosen().snapshot("img_" + DevicePlayer.fileName()) : -1;
    }

    public int voiceAction() {
        return chosen().isPlaying() ? chosen().voice() : -1;
    }

    /**
     * 云台模式开关：打开时在画面上滑动转动选中的摄像机
     */
    public void ptzAction() {
        // Turning PTZ mode on requires the selected slot to be playing; calling this while it is
        // on always turns it off.
        ptz = !ptz && chosen().isPlaying();
    }

    /**
     * 切换选中画面的码流，结果以广播longse.action.PreviewActivity(deviceplayeraction 4)告知
     */
    public void changedStream(int stream) {
        PlayerConfig c = getPlayerConfig();
        if (!chosen().isPlaying() || c == null) {
            return;
        }
        // 0 checks HD, 1 checks SD, and any other value checks fluent. Direct devices skip the
        // check and always try the switch.
        int offered = stream == 0 ? c.getHd() : stream == 1 ? c.getBd() : c.getFluency();
        if (offered == 0 && !c.isDirect()) {
            if (showNoSupportToast) {
                ToastUtils.ToastMessage(getContext(), getContext().getString(R.string.no_support));
            }
            return;
        }
        chosen().changeStream(stream);
    }

    public void directChangeStream(int stream) {
        changedStream(stream);
    }

    void streamChanged(DevicePlayer player, int result, int stream) {
        Intent i = new Intent(BaseFragment.PLAYER_ACTION);
        i.putExtra("deviceplayeraction", 4);
        i.putExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", result);
        i.putExtra("longse.frame.screenview.streamidkey", stream);
        // The broadcast identifies the screen by its slot index, not by the player ID.
        i.putExtra("longse.screenview.PlayerStatusBroadcastReceiverIntentScreenPosition", slotOf(player));
        Action.sendBroadcast(getContext(), i);
    }

    // ---- 回放 ----

    public List<TVideoFile> getChooseBackplayRecordTime() {
        return chosen().getRecords();
    }

    public Calendar getNowPlayCalender() {
        // Returns the day or start time stored in the config, not the live position;
        // getBackPlayNowTime gives the live position.
        return getPlayerCalendar();
    }

    public Calendar getBackPlayNowTime() {
        return chosen().getPlayTime();
    }

    public Calendar getPlayerCalendar() {
        PlayerConfig c = getPlayerConfig();
        return c == null ? null : c.getCalendar();
    }

    /**
     * 选中画面换一天回放
     */
    public void backplayTimeChanged(Calendar c) {
        PlayerConfig config = getPlayerConfig();
        if (config != null) {
            // Stores the new day and reopens the selected slot, where open() first closes the
            // running playback.
            config.setCalendar(c);
            play(mScreenPosition);
        }
    }

    public void skipTime(Calendar c) {
        // Seeks only while the selected player is playing and reports a nonzero play time.
        if (chosen().getPlayTime() != null) {
            chosen().seek(c);
        }
    }
}
