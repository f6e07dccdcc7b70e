/*
 * Plays a list of ImsEverydayListen audio tracks through a single MediaPlayer. It caches each
 * track as a local file and broadcasts the current track, its duration and the playback offset.
 * Clients bind and drive playback through NatureBinder: startPlay loads the list and calls play,
 * pouse saves the index and offset, and start resumes from them. play resets the player, picks a
 * cached file or a stream, and prepares asynchronously; onPrepared starts playback and seeks. The
 * completion listener and playNext choose the next track from the play mode. The handler turns
 * message codes into broadcasts, and the progress message reschedules itself every second while
 * playing.
 */
package cn.jalvira.activity.homePage.daylisten;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.jalvira.model.ImsEverydayListen;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.view.FileUtils;
import cn.jalvira.view.HttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NatureService extends Service {

    /**
     * Full remote URL of the track being played; the background download thread also reads it.
     */
    private String m_szFileName;

    private String m_szSrc;

    /**
     * Last path segment of that URL, used as the cache file name under m_szSrc.
     */
    private String m_fileName;

    private MediaPlayer m_mediaPlayer;

    /**
     * Starts true and is cleared by stop and pouse. The progress loop and the completion listener
     * check it, so neither acts after playback has been stopped.
     */
    private boolean m_bIsPlaying = true;

    // 保存用户传进来的所有歌曲
    private List<ImsEverydayListen> m_musicList = new ArrayList<ImsEverydayListen>();

    private Binder m_natureBinder = new NatureBinder();

    /**
     * Index into m_musicList of the loaded track; every broadcast sends the entry at this index.
     */
    private int m_nCurrentMusic;

    /**
     * Offset in milliseconds to seek to once the next prepare completes. play sets it, and
     * onPrepared applies it.
     */
    private int m_nCurrentPosition;

    /**
     * Message codes for handler; each one maps to one toUpdate method.
     */
    private static final int m_nUpdateProgress = 1;
    private static final int m_nUpdateCurrentMusic = 2;
    private static final int m_nUpdateDuration = 3;

    /**
     * Each action string is also the extra key for its value, and the matching _ENTITY string is
     * the extra key for the current track.
     */
    public static final String ACTION_UPDATE_PROGRESS = "com.example.nature.UPDATE_PROGRESS";
    public static final String ACTION_UPDATE_PROGRESS_ENTITY = "com.example.nature.UPDATE_PROGRESS_ENTITY";
    public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.example.nature.UPDATE_CURRENT_MUSIC";
    public static final String ACTION_UPDATE_CURRENT_MUSIC_ENTITY = "com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY";
    public static final String ACTION_UPDATE_DURATION = "com.example.nature.UPDATE_DURATION";
    public static final String ACTION_UPDATE_DURATION_ENTITY = "com.example.nature.UPDATE_DURATION_ENTITY";

    /**
     * Broadcasts the offset and track, then posts itself again one second later. A single message
     * therefore starts a loop that ends only when playback stops or the player is gone.
     */
    private void toUpdateProgress() {
        if (m_mediaPlayer != null && m_bIsPlaying == true) {
            int aNowPostion = m_mediaPlayer.getCurrentPosition();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_PROGRESS);
            intent.putExtra(ACTION_UPDATE_PROGRESS, aNowPostion);
            intent.putExtra(ACTION_UPDATE_PROGRESS_ENTITY, m_musicList.get(m_nCurrentMusic));
            sendBroadcast(intent);
            handler.sendEmptyMessageDelayed(m_nUpdateProgress, 1000);
        }
    }

    private void toUpdateDuration() {
        // Returns without broadcasting when no tracks are loaded, since the lookup by index would
        // fail.
        if (StringUtils.isEmpty(m_musicList)) {
            return;
        }
        if (m_mediaPlayer != null) {
            int nDuration = m_mediaPlayer.getDuration();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_DURATION);
            intent.putExtra(ACTION_UPDATE_DURATION, nDuration);
            intent.putExtra(ACTION_UPDATE_DURATION_ENTITY, m_musicList.get(m_nCurrentMusic));
            sendBroadcast(intent);
        }
    }

    /**
     * Returns 0 once the player has been released.
     */
    public int getDuration() {
        int totalTime = 0;
        if (m_mediaPlayer != null) {
            totalTime = m_mediaPlayer.getDuration();
        }
        return totalTime;
    }

    private void toUpdateCurrentMusic() {
        if (StringUtils.isEmpty(m_musicList)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_CURRENT_MUSIC);
        intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC, m_nCurrentMusic);
        intent.putExtra(ACTION_UPDATE_CURRENT_MUSIC_ENTITY, m_musicList.get(m_nCurrentMusic));
        sendBroadcast(intent);
    }

    /**
     * Created without a Looper argument, so messages run on the thread that creates the service,
     * which is the main thread for a service.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case m_nUpdateProgress:
                    toUpdateProgress();
                    break;

                case m_nUpdateCurrentMusic:
                    toUpdateCurrentMusic();
                    break;
                case m_nUpdateDuration:
                    toUpdateDuration();
                    break;
            }
        }

    };

    public static final int MODE_ONE_LOOP = 0; // 单曲循环
    public static final int MODE_ALL_LOOP = 1; // 全部循环
    public static final int MODE_RANDOM = 2; // 随机播放
    public static final int MODE_SEQUENCE = 3; // 顺序播放

    // 播放模式的当前设置值，默认为顺序播放
    private int m_nCurrentMode = MODE_SEQUENCE;

    @Override
    public void onCreate() {

        initMediaPlayer();

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    private void initMediaPlayer() {
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts first, and the seek then applies the resume offset that play
                // saved; a fresh track gets offset 0. The duration broadcast is sent only now
                // because the duration is known only after preparing.
                m_mediaPlayer.start();
                m_mediaPlayer.seekTo(m_nCurrentPosition);

                handler.sendEmptyMessage(m_nUpdateDuration);
            }
        });

        m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The offset is read before the flag check. In sequence mode, an offset of 0 or
                // less keeps the player from advancing to the next track.
                int nCurrentPosition = mp.getCurrentPosition();
                if (!m_bIsPlaying) {
                    return;
                }
                switch (m_nCurrentMode) {
                    case MODE_ONE_LOOP:
                        // Restarts the same track from its start without re-preparing.
                        m_mediaPlayer.start();
                        break;
                    case MODE_ALL_LOOP:
                        // Wraps to the first track: with three tracks at index 2, (2 + 1) % 3
                        // gives 0.
                        int position = (m_nCurrentMusic + 1) % m_musicList.size();
                        play(position, 0);
                        break;
                    case MODE_RANDOM:
                        position = getRandomPosition();
                        play(position, 0);
                        break;
                    case MODE_SEQUENCE:// 顺序播放
                        // 判断，如果到了列表的末尾，就不再播放了，其它情况可以播放下一曲
                        if (m_nCurrentMusic < m_musicList.size() && nCurrentPosition > 0) {
                            // 如果有下一首歌曲的，就播放下一曲
                            playNext();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void setCurrentMusic(int position) {
        this.m_nCurrentMusic = position;
        handler.sendEmptyMessage(m_nUpdateCurrentMusic);
    }

    /**
     * Math.random is in [0, 1), so the product truncates to a value from 0 to size-1. With four
     * tracks and d = 0.9, the result is 3. The current track can be picked again.
     */
    private int getRandomPosition() {
        int position;
        double d = Math.random();
        int range = m_musicList.size();
        position = (int) (d * range);
        return position;
    }

    private void play(int position, int currentPosition) {
        // The offset, flag and index are set before reset so they are in place when onPrepared
        // fires. setCurrentMusic queues the current-track broadcast.
        this.m_nCurrentPosition = currentPosition;
        m_bIsPlaying = true;
        setCurrentMusic(position);
        m_mediaPlayer.reset();
        try {
            m_szSrc = CMTool.EVERY_DAY_LISTEN;
            if (m_musicList.get(position).filePath.toString().contains("http://")) {
                m_szFileName = m_musicList.get(position).filePath.toString();
            } else {
                m_szFileName =  "http://" + m_musicList.get(position).filePath.toString();
            }
            // The cache name is the URL's last path segment, so tracks whose URLs end alike share
            // one cache file.
            m_fileName = new File(m_szFileName).getName();
            FileUtils fileUtils = new FileUtils();
            if (fileUtils.isExist(m_szSrc + m_fileName)) {
                File file = new File(m_szSrc + m_fileName);
                // A cached file whose length differs from the track's filSize counts as incomplete
                // and is deleted, so the check below then streams instead.
                if (m_musicList.get(position).filSize != file.length()) {
                    file.delete();
                }
            }

            // Plays a complete cached copy if one remains. Otherwise it streams from the network
            // and, at the same time, downloads the file into the cache for later plays.
            if (fileUtils.isExist(m_szSrc + m_fileName)) {
                m_mediaPlayer.setDataSource(m_szSrc + m_fileName);
            } else {
                if (m_musicList.get(position).filePath.toString().contains("http://")) {
                    m_mediaPlayer.setDataSource(m_musicList.get(position).filePath);
                } else {
                    m_mediaPlayer.setDataSource("http://" + m_musicList.get(position).filePath);
                }

                //下载
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            HttpDownloader httpDownloader = new HttpDownloader();
                            httpDownloader.download(m_szFileName, m_szSrc, m_fileName);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            // prepareAsync returns at once, and playback begins in onPrepared. The progress loop
            // starts here. Any exception in this block is only printed, which leaves the player
            // reset.
            m_mediaPlayer.prepareAsync();
            handler.sendEmptyMessage(m_nUpdateProgress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        // After stop, the player must be reset and prepared again before it can play, and play
        // does both.
        m_mediaPlayer.stop();
        m_bIsPlaying = false;
    }

    private void playNext() {
        switch (m_nCurrentMode) {
            case MODE_ONE_LOOP:
                play(m_nCurrentMusic, 0);
                break;
            case MODE_ALL_LOOP:
                // Wraps from the last index back to 0.
                if (m_nCurrentMusic + 1 == m_musicList.size()) {
                    play(0, 0);
                } else {
                    play(m_nCurrentMusic + 1, 0);
                }
                break;
            case MODE_RANDOM:
                int position = getRandomPosition();
                play(position, 0);
                break;
            case MODE_SEQUENCE:
                // At the last track this mode does not wrap. It resets the player, posts three
                // string events and shows a toast.
                if (m_nCurrentMusic + 1 == m_musicList.size()) {
                    // 最后一首歌曲播放完毕，执行界面更新
                    m_mediaPlayer.reset();
                    EventBus.getDefault().post("MainHideWindow");
                    EventBus.getDefault().post("DayListenActivity");
                    EventBus.getDefault().post("MainPageNewActivity");
                    CMTool.toast("向下已无音频");
                } else {
                    // A missing network only shows a toast; the next track is still attempted.
                    if (!CMTool.CheckNetwork(this)) {
                                CMTool.toast("网络请求异常，请稍后重试！");
                    }

                    play(m_nCurrentMusic + 1, 0);
                    // Posted after play, so m_nCurrentMusic already names the new track.
                    EventBus.getDefault().post(m_musicList.get(m_nCurrentMusic));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_natureBinder;
    }

    /**
     * Index and offset saved by pouse and used by start to resume.
     */
    private int m_nMainCurrentMusic = 0;

    private int m_nMainCurrentPosition = 0;

    public class NatureBinder extends Binder {

        public void startPlay(int music, int currentPosition, List<ImsEverydayListen> musicList) {
            // The stored list is replaced only when the given list holds an entry it lacks by
            // equals. A null list or a subset keeps the current list, and the given index then
            // applies to the stored list.
            if (musicList != null && !m_musicList.containsAll(musicList)) {
                m_musicList.clear();
                m_musicList.addAll(musicList);
            }
            play(music, currentPosition);
        }

        public void stopPlay(List<ImsEverydayListen> musicList) {
            stop();
        }

        /**
         * Uses stop rather than pause, so resuming needs a full re-prepare. start does this
         * through startPlay, seeking to the saved offset.
         */
        public void pouse() {
            m_mediaPlayer.stop();
            m_bIsPlaying = false;
            m_nMainCurrentMusic = m_nCurrentMusic;
            m_nMainCurrentPosition = m_mediaPlayer.getCurrentPosition();
        }

        /**
         * Passing m_musicList leaves the list unchanged, since it contains all of its own entries.
         */
        public void start() {
            m_bIsPlaying = true;
            startPlay(m_nMainCurrentMusic, m_nMainCurrentPosition, m_musicList);

        }

        public boolean isPlaying() {
            return m_bIsPlaying;
        }

        /**
         * Resends the current track and duration so an attached screen can refresh; both calls
         * return early when no tracks are loaded.
         */
        public void notifyActivity() {
            toUpdateCurrentMusic();
            toUpdateDuration();
        }

    }

}
