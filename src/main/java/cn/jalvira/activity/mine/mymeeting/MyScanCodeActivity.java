/*
 * Runs a camera barcode scanner that signs a visitor in to a meeting by sending the scanned code
 * to the server. Lifecycle calls open the camera and create a MyScanCaptureActivityHandler once
 * the preview surface exists; handleDecode then gets each result. The "meetingid" or "ticketid"
 * extra picks what is expected: a ticket code checked through GetSigninMeetingTicket, or a meeting
 * code checked through OnSigninByQrCode. A good answer opens MeetingCodeSignActivity. Any failure
 * shows a toast and then calls Refresh, which restarts this activity with the same extras so
 * scanning starts again.
 */
package cn.jalvira.activity.mine.mymeeting;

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
import android.view.View;

import cn.jalvira.MyApplication;
import cn.jalvira.R;
import cn.jalvira.common.base.BaseActivity;
import cn.jalvira.common.http.UtilHttpRequest;
import cn.jalvira.listener.ResultObjectCallBack;
import cn.jalvira.model.ImsMeetingTicket;
import cn.jalvira.utils.MyScanCaptureActivityHandler;
import cn.jalvira.utils.StringUtils;
import cn.jalvira.utils.decoding.InactivityTimer;
import cn.jalvira.view.camera.CameraManager;
import cn.jalvira.view.camera.ViewfinderView;
import cn.jalvira.viewModel.MeetingViewModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

public class MyScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Created in initCamera and set to null in onPause, so each resume that opens the camera gets
     * a new one; it stays null if the camera could not be opened.
     */
    private MyScanCaptureActivityHandler m_handler;
    private ViewfinderView m_viewfinderView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; hasSurface uses it to choose between
     * opening the camera now or waiting for the callback.
     */
    private boolean m_hasSurface;
    /**
     * This and m_characterSet are only ever set to null in this class and are passed as-is to the
     * handler constructor.
     */
    private Vector<BarcodeFormat> m_decodeFormats;
    private String m_characterSet;
    private InactivityTimer m_inactivityTimer;
    private MediaPlayer m_mediaPlayer;
    /**
     * True only while the ringer mode is normal, as checked on each resume; both this and a
     * non-null player are needed for a beep.
     */
    private boolean m_playBeep;
    private boolean m_vibrate;
    /**
     * Left and right volume given to MediaPlayer.setVolume, on its 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private SurfaceView m_surfaceView;
    private SurfaceHolder m_surfaceHolder;
    private boolean m_bCode = true;

    private MyApplication m_application;
    private String m_ulMeetingID;
    private String m_ulPlaceID;
    private String m_szTicketID;

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        // Exactly one of "meetingid" and "ticketid" is expected. Each one chooses a branch in
        // handleDecode, and Refresh passes all three extras on unchanged.
        m_ulMeetingID = intent.getStringExtra("meetingid");
        m_ulPlaceID = intent.getStringExtra("placeid");
        m_szTicketID = intent.getStringExtra("ticketid");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("扫一扫");
        // The manual ticket-number button appears only in meeting mode, since action_Right1 passes
        // the meeting and place ids on.
        if(!StringUtils.isEmpty(m_ulMeetingID)){
            setShowRight1(true);
            setTvRight1("输入票号");
        }

        CameraManager.init(getApplication());
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        m_surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        m_surfaceHolder = m_surfaceView.getHolder();
        m_hasSurface = false;
        m_inactivityTimer = new InactivityTimer(this);
        m_application = (MyApplication) getApplication();

        // With neither id there is nothing to sign in to, so the screen closes at once. Setup
        // above has already run, so onPause and onDestroy still find the timer and camera manager
        // ready.
        if(StringUtils.isEmpty(m_ulMeetingID) && StringUtils.isEmpty(m_szTicketID)){
            toast("获取会议信息失败！");
            finish();
        }
    }

    @Override
    public void action_Right1(View view) {
        // Swaps to manual entry and finishes this scanner, so going back does not return to a
        // running camera.
        Intent intent = new Intent(MyScanCodeActivity.this, MyInputCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_scan_code;
    }

    @Override protected void onResume() {
        super.onResume();
        hasSurface();
    }

    /**
     * Called on every resume. If the surface already exists, as when returning from the
     * background, the camera opens now. Otherwise this activity registers as the holder callback
     * and surfaceCreated opens the camera later.
     */
    private void hasSurface() {
        if(m_hasSurface){
            initCamera(m_surfaceHolder);
        }else{
            m_surfaceHolder.addCallback(this);
            // Push buffers are the surface type needed for camera preview on older Android; newer
            // versions ignore it.
            m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The formats and character set are reset before the handler is made, and beep and vibrate
        // settings are read again on each resume.
        m_decodeFormats = null;
        m_characterSet = null;
        m_playBeep = true;
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_playBeep = false;
        }
        initBeepSound();
        m_vibrate = true;
    }

    /**
     * Builds the player once per instance, since a non-null player is kept across resumes. It
     * plays the raw beep resource at BEEP_VOLUME. If setup throws IOException, the player is
     * dropped to null and later scans stay silent.
     */
    private void initBeepSound() {
        if(m_playBeep && m_mediaPlayer == null){
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try{
                m_mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
                // The player holds its own reference to the data source after setDataSource, so
                // the asset descriptor can be closed here.
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            }catch (IOException e){
                m_mediaPlayer = null;
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // The handler is stopped and dropped before the camera driver closes, so no decode is left
        // running against a closed camera; the next resume builds a new one.
        if(m_handler != null){
            m_handler.quitSynchronously();
            m_handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override protected void onDestroy() {
        // The inactivity timer is shut down only here, since it was created once in initViews.
        m_inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * If the driver fails to open, the method returns without a handler, so nothing is decoded
     * until the next resume tries again.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try{
            CameraManager.get().openDriver(surfaceHolder);
        }catch (IOException |RuntimeException ioe){
            return;
        }
        if(m_handler == null){
            m_handler = new MyScanCaptureActivityHandler(this,m_decodeFormats,m_characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if(!m_hasSurface){
            m_hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        m_hasSurface = false;
    }

    public ViewfinderView getM_viewfinderView() {
        return m_viewfinderView;
    }

    /**
     * Handler used by the scanning code; it can be null while paused or after the camera failed to
     * open.
     */
    public Handler getM_handler() {
        return m_handler;
    }

    public void drawViewfinder() {
        m_viewfinderView.drawViewfinder();
    }

    /**
     * Called with each decoded result. It beeps and vibrates, then checks the text for the prefix
     * that fits the current mode. A missing prefix, or any exception while parsing or sending,
     * shows a toast and calls Refresh after 1000 ms. Null or empty text does nothing and no
     * restart is scheduled.
     */
    public void handleDecode(Result obj, Bitmap barcode) {
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String szScanResult = obj.getText();
        if(!"".equals(szScanResult) && null != szScanResult){
            try{
                // Ticket mode: this branch needs the ticket URL prefix and calls
                // GetSigninMeetingTicket with the result.
                if(!StringUtils.isEmpty(m_ulMeetingID)){
                    if(szScanResult.contains("http://app.scanhost.example/?")){
                        szScanResult = szScanResult.replace("http://app.scanhost.example/?","");
                        // After the prefix is removed, everything from index 11 on is kept. If
                        // fewer than 11 characters remain, substring throws
                        // StringIndexOutOfBoundsException, and the catch below reports it as a
                        // read error.
                        szScanResult = szScanResult.substring(11, szScanResult.length());
                        FetchSigninMeetingTicket(szScanResult,m_ulPlaceID,m_ulMeetingID);
                    }else{
                        toast("读取失败,非票据二维码！");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Refresh();
                            }
                        },1000);
                    }
                }

                // Meeting mode: this branch needs the qrCodeNo prefix. The text after it goes to
                // OnSigninByQrCode along with the ticket-id extra.
                if(!StringUtils.isEmpty(m_szTicketID)){
                    if(szScanResult.contains("http://app.scanhost.example?qrCodeNo=")){
                        szScanResult = szScanResult.replace("http://app.scanhost.example?qrCodeNo=","");
                        FetchSigninByQrCode(szScanResult,m_ulPlaceID,m_szTicketID);
                    }else{
                        toast("读取失败,非会议二维码！");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Refresh();
                            }
                        },1000);
                    }
                }
            }catch (Exception e){
                toast("读取异常！");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Refresh();
                    }
                },1000);
            }
        }
    }

    /**
     * Vibration is always on after a resume; the beep also needs the ringer check and a prepared
     * player.
     */
    private void playBeepSoundAndVibrate() {
        if(m_playBeep && m_mediaPlayer != null){
            m_mediaPlayer.start();
        }
        if(m_vibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds the beep after each play so the next start plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Passes the returned ticket's name, contacts, id and creation time, plus this screen's
     * meeting and place ids, to the sign-in screen. It then finishes the scanner, so back
     * navigation skips it.
     */
    private void FetchMeetingTicket(ImsMeetingTicket ticket){
        Intent intent = new Intent(this, MeetingCodeSignActivity.class);
        intent.putExtra("name", ticket.base_Name);
        intent.putExtra("mobile", ticket.mobile);
        intent.putExtra("email", ticket.email);
        intent.putExtra("other", ticket.other);
        intent.putExtra("ticketid", ticket.base_Id);
        intent.putExtra("addtime", ticket.base_CreateTime);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Sends the session id, the scanned code, the place id and the ticket-id extra to
     * OnSigninByQrCode. The shared MeetingViewModel call handles the response and reports back
     * through the callback.
     */
    private void FetchSigninByQrCode(String ulTicketID,String ulPlaceID,String ulMeetingID){
        String szSessionId = MyApplication.m_szSessionId;
        MeetingViewModel.GetSigninMeetingTicket(this, UtilHttpRequest.getIMeetingResources().OnSigninByQrCode(szSessionId,ulTicketID,ulPlaceID,ulMeetingID), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsMeetingTicket ticket = (ImsMeetingTicket) obj;
                // A ret of "Error" is a reply the server rejected. Its error text picks one of
                // four toasts, and scanning restarts 1000 ms later.
                if(!StringUtils.isEmpty(ticket.ret) && ticket.ret.equals("Error")){
                    if(ticket.error.equals("Code Null Error")){
                        toast("二维码异常,请重试");
                    }else if(ticket.error.equals("TicketId Null Error") || ticket.error.equals("Ticket Error")){
                        toast("门票异常,请重试");
                    }else if(ticket.error.equals("Code Error")){
                        toast("二维码无效,请重试");
                    }else{
                        toast("网络异常,请稍后重试");
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else{
                    // On success the ticket is posted on the default EventBus before the sign-in
                    // screen opens, so any subscribers see it.
                    EventBus.getDefault().post(ticket);
                    FetchMeetingTicket(ticket);
                }
            }

            @Override
            public void onFailure(String message) {
                // With no message there is no toast; the scanner restarts at once.
                if(message == null) {
                    Refresh();
                    return;
                }

                // The message is tested by substring, in this order, and the first match picks the
                // toast. A later branch can only run if no earlier substring is found in the
                // message. For example, "time_error" matches the second branch, since it does not
                // contain "creator_error".
                if(message.contains("creator_error")){
                    toast("无法扫描该活动门票！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else if(message.contains("time_error")){
                    toast("该活动门票已过期！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else if(message.contains("Error")){
                    toast("签到失败！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else if(message.contains("Code Error")){
                    toast("读取门票失败！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else{
                    toast("服务器异常！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }
            }
        });
    }

    /**
     * Same request shape as FetchSigninByQrCode, but it calls GetSigninMeetingTicket with the
     * stripped ticket text and the meeting id. No EventBus post is made on success.
     */
    private void FetchSigninMeetingTicket(String ulTicketID, String ulPlaceID, String ulMeetingID){
        String szSessionId = MyApplication.m_szSessionId;
        MeetingViewModel.GetSigninMeetingTicket(this, UtilHttpRequest.getIMeetingResources().GetSigninMeetingTicket(szSessionId,ulTicketID,ulPlaceID,ulMeetingID), new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsMeetingTicket ticket = (ImsMeetingTicket) obj;
                // On a ret of "Error" this path shows a toast and then restarts the
                // scanner.
                if(!StringUtils.isEmpty(ticket.ret) && ticket.ret.equals("Error")){
                    toast("签到失败，二维码信息有误！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else{
                    FetchMeetingTicket(ticket);
                }
            }

            @Override
            public void onFailure(String message) {
                // A null message restarts the scanner at once, without a toast or delay.
                if(message == null) {
                    Refresh();
                    return;
                }

                // Same substring order as in FetchSigninByQrCode. Each match shows its toast and
                // restarts 1000 ms later.
                if(message.contains("creator_error")){
                    toast("无法扫描该活动门票！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else if(message.contains("time_error")){
                    toast("该活动门票已过期！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else if(message.contains("Error")){
                    toast("签到失败！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else if(message.contains("Code Error")){
                    toast("读取门票失败！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }else{
                    toast("服务器异常！");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Refresh();
                        }
                    },1000);
                }
            }
        });
    }

    /**
     * Restarts scanning by finishing this instance and starting a new one with the same three
     * extras. The new instance runs setup and onResume again, which reopens the camera and creates
     * a new decode handler.
     */
    private void Refresh(){
        finish();
        Intent intent = new Intent(this, MyScanCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        intent.putExtra("ticketid", m_szTicketID);
        startActivity(intent);
    }

}
