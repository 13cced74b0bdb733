/*
 * Drives the native player for one screen cell. Each instance has its own ID, passed to every
 * native call, and draws into the ImageView it was given. Opening logs in, reads the stream count
 * and, for playback, queries the day's recordings to pick a start time. All of this runs on one
 * static single-thread executor shared by every instance, so native opens, stops and stream
 * changes from all cells run strictly one after another. Results are posted to the view's
 * main-thread handler and carry the openCount of their open; every close bumps that count, and
 * older results and timers are dropped. Recording, snapshots, voice, seek and PTZ call the native
 * side directly on the caller's thread.
 */
package com.xc.hdscreen.novicamkit.ui.player;

import android.os.Environment;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.bean.TVideoFile;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 一个画面的播放器：登录设备、取码流信息、打开直播或回放；录像、截图、声音、云台。
 * 打开和切换码流排在同一个队列线程上依次执行，结果回到主线程交给FrameLayoutScreenView。
 */
public class DevicePlayer {

    /**
     * Both callbacks run on the main thread: queryRecordTimeResult once per finished playback open
     * with that day's recordings, and nowPlayTime about once a second while playback runs.
     */
    public interface PlaybackListener {
        void nowPlayTime(int ID, Calendar time);

        void queryRecordTimeResult(List<TVideoFile> files, int ID);
    }

    /**
     * PlayerQueueWaitThread：所有画面的本地调用排队执行
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    /**
     * Each new instance takes the next number, so the first player gets ID 1.
     */
    private static int ids = 0;

    private final int ID = ++ids;
    private final FrameLayoutScreenView screens;
    final ImageView view;
    private PlayerConfig config;
    /**
     * Main-thread state. opening lasts from open() until its result is handled, and playing is set
     * only when the task reports a created player.
     */
    private boolean opening, playing, recording, voice;
    /**
     * 每次打开或关闭加一，旧的打开结果不再生效
     */
    private int openCount;
    /**
     * Recordings found by the last playback open; null after close and for live play.
     */
    private List<TVideoFile> records;

    DevicePlayer(FrameLayoutScreenView screens, ImageView view) {
        this.screens = screens;
        this.view = view;
    }

    public int getID() {
        return ID;
    }

    PlayerConfig getConfig() {
        return config;
    }

    boolean isOpening() {
        return opening;
    }

    boolean isPlaying() {
        return playing;
    }

    boolean isRecording() {
        return recording;
    }

    boolean isVoice() {
        return voice;
    }

    List<TVideoFile> getRecords() {
        return records;
    }

    /**
     * 回放当前播放到的时间，不在回放时为null
     */
    Calendar getPlayTime() {
        // The native side is asked only while playing, and a reported time of 0 is returned as
        // null.
        long t = playing ? NativeMediaPlayer.JniGetPlayTime(ID) : 0;
        if (t == 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c;
    }

    /**
     * 设备在本地库中的ID：直连设备为"地址:端口"
     */
    private static String deviceId(EqupInfo info) {
        // For example, a direct device with host h and port 34567 is keyed as "h:34567".
        return info.isDirect() ? info.getPrivateServer() + ":" + info.getPort() : info.getEqupId();
    }

    /**
     * Runs on the queue thread. The base class receives the device ID, which getDeviceId() then
     * supplies to each native call, and opened() reads the fields after the handler post.
     */
    private class OpenTask extends WaitRunnable {
        final EqupInfo info;
        final ChooseItem item;
        final Calendar from;
        final int stream;
        int code, streamNum;
        long start;
        List<TVideoFile> files;

        OpenTask(PlayerConfig c) {
            super(deviceId(c.getItem().getInfo()));
            item = c.getItem();
            info = item.getInfo();
            stream = c.getStream();
            // The calendar is cloned so later edits to the config cannot move a search that is
            // already queued. null means live play, which is how workContent tells the modes
            // apart.
            from = c.isPlayback() ? (Calendar) c.getCalendar().clone() : null;
        }

        @Override
        public void workContent() {
            // A failed login ends the task with the login code, before the session, stream info or
            // player are set.
            code = NativeMediaPlayer.JniLogin(getDeviceId(), info.getLocalUser(), info.getLocalPwd());
            if (code != NativeMediaPlayer.PLAY_OK) {
                return;
            }
            setSession();
            streamNum = NativeMediaPlayer.JniGetStreamNum(getDeviceId());
            setStreamInfo();
            if (from != null) {
                // 查询当天的录像，从选定的时间或其后的第一段录像开始回放，其后没有录像时从当天第一段开始
                long day = dayStart(from).getTimeInMillis(), t = from.getTimeInMillis();
                long[] spans = NativeMediaPlayer.JniQueryRecordFiles(getDeviceId(), day, day + 24 * 3600 * 1000L);
                files = new ArrayList<>();
                // spans holds start/end pairs in milliseconds. With recordings at 08:00–09:00 and
                // 14:00–15:00 and from at 10:00, the first pair ends too early, so start is
                // max(14:00, 10:00) = 14:00. With from at 08:30, start is 08:30. With from at
                // 16:00, no pair ends later and start falls back to 08:00.
                for (int i = 0; spans != null && i < spans.length; i += 2) {
                    TVideoFile f = new TVideoFile();
                    f.setStartTime(calendar(spans[i]));
                    f.setEndTime(calendar(spans[i + 1]));
                    files.add(f);
                    if (start == 0 && spans[i + 1] > t) {
                        start = Math.max(spans[i], t);
                    }
                }
                if (start == 0 && !files.isEmpty()) {
                    start = spans[0];
                }
                // With no recordings that day the open fails without starting a player, but files
                // is an empty list, so opened() still hands it to the playback listener.
                if (start == 0) {
                    code = NativeMediaPlayer.PLAY_FAILED;
                    return;
                }
            }
            // Live play passes start 0; snMode stores the channel number in the item's mode.
            code = NativeMediaPlayer.JniStartPlay(ID, getDeviceId(), item.getMode(), stream, start, view);
            setCreatePlayer(code == NativeMediaPlayer.PLAY_OK);
        }
    }

    /**
     * 这一天的0点
     */
    static Calendar dayStart(Calendar c) {
        // Works on a clone, so the argument is unchanged: 14:37:05.250 gives 00:00:00.000 of the
        // same date.
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    /**
     * close() queues its stop before this task on the same single thread, so the previous native
     * stop always runs before the new login. The count captured after close() identifies this
     * open; any later close or open makes the posted result fail the check and be ignored.
     */
    void open(PlayerConfig c) {
        close();
        config = c;
        opening = true;
        final int count = openCount;
        final OpenTask task = new OpenTask(c);
        queue.execute(new Runnable() {
            @Override
            public void run() {
                task.runWork(0);
                screens.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count == openCount) {
                            opened(task);
                        }
                    }
                });
            }
        });
    }

    /**
     * The stream count sets the offered streams: 1 gives HD only, 2 adds SD, 3 or more adds
     * fluent, and 0 turns all three off.
     */
    private void opened(OpenTask task) {
        opening = false;
        if (task.isCreateSession()) {
            config.setHd(task.streamNum > 0 ? 1 : 0);
            config.setBd(task.streamNum > 1 ? 1 : 0);
            config.setFluency(task.streamNum > 2 ? 1 : 0);
        }
        if (task.files != null) {
            records = task.files;
            // Moves the config's calendar to where playback actually began, or to the requested
            // time when nothing was found.
            config.setCalendar(calendar(task.start == 0 ? task.from.getTimeInMillis() : task.start));
            if (screens.playbackListener != null) {
                screens.playbackListener.queryRecordTimeResult(records, ID);
            }
        }
        // The timer carries the current openCount, so any close ends it at its next tick.
        playing = task.isCreatePlayer();
        if (playing && task.files != null) {
            tick(openCount);
        }
        screens.opened(this, task.code);
    }

    /**
     * 回放时每秒报告播放到的时间
     */
    private void tick(final int count) {
        // Re-posts itself every second while the count still matches and a play time exists; a
        // null time ends the chain for good.
        screens.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar c = getPlayTime();
                if (count == openCount && c != null) {
                    if (screens.playbackListener != null) {
                        screens.playbackListener.nowPlayTime(ID, c);
                    }
                    tick(count);
                }
            }
        }, 1000);
    }

    /**
     * A stop is queued only if something was started or may be starting. The flags reset at once
     * on the main thread, before the queued stop actually runs.
     */
    void close() {
        if (opening || playing) {
            queue.execute(new Runnable() {
                @Override
                public void run() {
                    NativeMediaPlayer.JniStopPlay(ID);
                }
            });
        }
        openCount++;
        opening = playing = recording = voice = false;
        records = null;
    }

    /**
     * The config takes the new stream only on success, but the result is reported either way
     * unless the player was closed or reopened meanwhile.
     */
    void changeStream(final int stream) {
        final int count = openCount;
        queue.execute(new Runnable() {
            @Override
            public void run() {
                final int r = NativeMediaPlayer.JniChangeStream(ID, stream);
                screens.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (count == openCount) {
                            if (r == NativeMediaPlayer.PLAY_OK) {
                                config.setStream(stream);
                            }
                            screens.streamChanged(DevicePlayer.this, r, stream);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the caller's thread, not on the queue.
     */
    void seek(Calendar c) {
        NativeMediaPlayer.JniSeek(ID, c.getTimeInMillis());
    }

    /**
     * @return 0 正在录像，1 已停止，-1 失败
     */
    int record() {
        // Starting a recording first takes a snapshot under the same "thum_" name, which gives the
        // album a thumbnail. If the snapshot fails, recording is not attempted. The video is
        // written as <ext>/p2p/video/thum_<name>.mp4.
        if (recording) {
            recording = false;
            NativeMediaPlayer.JniStopRecord(ID);
            return 1;
        }
        String name = "thum_" + fileName();
        if (snapshot(name) == 0 && NativeMediaPlayer.JniStartRecord(ID, dir("video") + name + ".mp4") == NativeMediaPlayer.PLAY_OK) {
            recording = true;
            return 0;
        }
        return -1;
    }

    /**
     * 截图存为 <ext>/p2p/image/<name>.jpeg，并记入相册的表
     */
    int snapshot(String name) {
        // Only a successful native snapshot is added to the database, with the file name as its
        // time field and today's yyyy-MM-dd date as its tag.
        if (NativeMediaPlayer.JniSnapshot(ID, dir("image") + name + ".jpeg") != NativeMediaPlayer.PLAY_OK) {
            return -1;
        }
        EqupInfo info = config.getItem().getInfo();
        ImageInfo image = new ImageInfo();
        image.setTime(name);
        image.setTag(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        image.setdName(info.getDeviceName());
        // The cached user name ties the image to the account that is logged in.
        image.setUser(StringCache.getInstance().queryCache("user_name", ""));
        image.setDeviceId(info.getEqupId());
        new DAO(view.getContext()).addImage(image);
        return 0;
    }

    /**
     * 文件名"<毫秒>!HH,mm,ss"，相册从中取出时间
     */
    static String fileName() {
        Date now = new Date();
        return now.getTime() + new SimpleDateFormat("!HH,mm,ss", Locale.US).format(now);
    }

    /**
     * Creates the folder if needed and returns its path with a trailing separator, so callers
     * append the file name directly.
     */
    private static String dir(String kind) {
        File d = new File(Environment.getExternalStorageDirectory(), "p2p/" + kind);
        d.mkdirs();
        return d.getPath() + File.separator;
    }

    /**
     * @return 0 声音已打开，1 已关闭，-1 失败
     */
    int voice() {
        // The flag flips only after the native call succeeds, so a failure leaves the voice state
        // unchanged.
        if (NativeMediaPlayer.JniSetVoice(ID, !voice) != NativeMediaPlayer.PLAY_OK) {
            return -1;
        }
        voice = !voice;
        return voice ? 0 : 1;
    }

    /**
     * From FrameLayoutScreenView, pan and tilt are each -1, 0 or 1, with one of them always 0.
     */
    void ptz(int pan, int tilt) {
        NativeMediaPlayer.JniPtzControl(ID, pan, tilt);
    }
}
