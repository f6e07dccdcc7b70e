/*
 * Runs a camera barcode scanner and sends each decoded text to a meeting sign-in screen, a group
 * lookup or a user lookup. onResume opens the camera as soon as a preview surface exists, either
 * directly or through the SurfaceHolder callbacks, and then builds a CaptureActivityHandler that
 * getM_Handler exposes. onPause stops that handler and closes the camera driver, so each resume
 * starts a fresh handler. handleDecode takes each decoded Result, plays the beep prepared in
 * onResume and vibrates, then picks a target screen from the text.
 */
package cn.jalvira.activity.contacts.add;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.jalvira.R;
import cn.jalvira.activity.mine.mymeeting.MeetingTicketActivity;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.utils.decoding.CaptureActivityHandler;
import cn.jalvira.utils.decoding.InactivityTimer;
import cn.jalvira.view.camera.CameraManager;
import cn.jalvira.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫码：会议签到、查找群或用户
 */
public class QRGroupActivity extends BaseActivity implements SurfaceHolder.Callback{

    /**
     * True only between surfaceCreated and surfaceDestroyed, so onResume can open the camera at
     * once when the surface outlived a pause instead of waiting for the callback.
     */
    private boolean m_hasSurface;
    private InactivityTimer m_inactivityTimer;
    private MediaPlayer m_mediaPlayer;
    private boolean m_playBeep;
    private boolean m_vibrate;

    /**
     * Null while paused and only set after the camera driver opens successfully.
     */
    private CaptureActivityHandler m_Handler;
    private ViewfinderView m_viewfinderView;

    /**
     * Reset to null on every resume, so the handler is always built with null format and
     * character-set arguments.
     */
    private Vector<BarcodeFormat> m_decodeFormats;
    private String m_characterSet;

    private static final float BEEP_VOLUME = 0.10F;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Rewinds the player when the beep ends so the next start() plays it again from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mediaplayer){ mediaplayer.seekTo(0); }
    };

    @Override
    public int getMainLayout() {return R.layout.activity_qrgroup;}

    @Override
    protected void initVariables() {
        // The camera manager must be initialised here before initCamera and onPause call
        // CameraManager.get().
        CameraManager.init(getApplication());
        m_hasSurface = false;
        m_inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_viewfinderView = findViewById(R.id.viewfinder_view);
        setTitle ("扫一扫");
    }

    @Override
    protected void loadData() {updateSuccessView();}

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById (R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (m_hasSurface) {
            initCamera (surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        m_decodeFormats = null;
        m_characterSet = null;
        m_playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService (AUDIO_SERVICE);
        // Silent and vibrate ringer modes disable only the beep; vibration stays on.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_playBeep = false;
        }
        initBeepSound();
        m_vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the driver is closed, and nulling it lets initCamera build
        // a new one on the next resume.
        if (m_Handler != null) {
            m_Handler.quitSynchronously();
            m_Handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        m_inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioexception) {
            return;
        }

        if (m_Handler == null)
            m_Handler = new CaptureActivityHandler(this, m_decodeFormats, m_characterSet);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated callback from opening the camera twice.
        if (!m_hasSurface) {
            m_hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public ViewfinderView getM_viewfinderView() {
        return m_viewfinderView;
    }

    public Handler getM_Handler() {
        return m_Handler;
    }

    public void drawViewfinder() {
        m_viewfinderView.drawViewfinder();
    }

    /**
     * Null or empty text is ignored. Text with the meeting prefix opens the ticket screen, and
     * text with the profile prefix opens group or user info. Profile text without either key does
     * nothing, and the scanner screen stays open. Any other text shows an error toast and closes
     * the screen.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate ();
        String resultString = result.getText();
        if (resultString != null && !resultString.equals("")) {
            try {
                if (resultString.contains("http://app.qrhost.example?qrCodeNo=")) {
                    // The remaining text is used as both the meeting base id and the QR code
                    // number; for example, the prefix followed by 123 gives "123".
                    String qrCodeNo = resultString.replace("http://app.qrhost.example?qrCodeNo=", "");
                    Intent intent = new Intent(QRGroupActivity.this, MeetingTicketActivity.class);
                    intent.putExtra("meeting", false);
                    intent.putExtra("sigin", true);
                    intent.putExtra("meetingbaseid", qrCodeNo);
                    intent.putExtra("qrCodeNo", qrCodeNo);
                    jumpActivity(intent);
                } else if (resultString.contains("http://app.qrhost.example/?")) {
                    String type = resultString.replace("http://app.qrhost.example/?", "");
                    if (type.contains("groupid")) {
                        // skip "groupid="
                        String id = type.substring(8);
                        Intent intent = new Intent(QRGroupActivity.this, SearchGroupInfoActivity.class);
                        intent.putExtra("groupid", Long.parseLong(id));
                        startActivity(intent);
                        finish();
                    } else if (type.contains("userid")) {
                        // skip "userid="
                        String id = type.substring(7);
                        Intent intent = new Intent(QRGroupActivity.this, SearchUserInfoActivity.class);
                        intent.putExtra("userid", Long.parseLong(id));
                        startActivity(intent);
                        finish();
                    }
                } else {
                    toast("二维码有误！");
                    finish();
                }
            } catch (Exception e) {
                toast("二维码有误！");
                finish();
            }
        }
    }

    private void initBeepSound() {
        // The null check keeps a single player across resumes, and an IOException leaves it null
        // so playBeepSoundAndVibrate skips the sound.
        if (m_playBeep && m_mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType (AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(R.raw.beep);
            try {
                // The descriptor points into a larger packaged file, so the start offset and
                // length mark out only the beep data.
                m_mediaPlayer.setDataSource (assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                m_mediaPlayer.setVolume (BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException ioexception) {
                m_mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // The beep needs both a normal ringer at the last resume and a prepared player.
        if (m_playBeep && m_mediaPlayer != null) m_mediaPlayer.start();
        if (m_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService (VIBRATOR_SERVICE);
            vibrator.vibrate (VIBRATE_DURATION);
        }
    }

}
