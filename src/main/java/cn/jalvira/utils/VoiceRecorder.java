/*
 * Drives a press-to-talk voice recording session. Start shows a full-screen dialog, starts an
 * AudioRecorder writing to a file under CMTool.RECORD_DIR, and launches a worker thread that polls
 * the recorder's state. While the state is 1 the worker posts UI refresh messages every 200 ms and
 * stops the session itself after 30 s; once the state changes it picks the outcome. Every outcome
 * travels as a message to MyHandler on the main looper, so the countdown, volume image, warning
 * toast and callback run on the UI thread. Stop or Cancel must follow Start, and the start and end
 * times are shared between the caller's and the worker's threads.
 */
package cn.jalvira.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvira.R;

import java.io.File;

public class VoiceRecorder {

    /**
     * Called on the main thread, through MyHandler, when a recording of at least MIN_REC_TIME ends
     * with a stop; it is not called after Cancel or after a too-short recording.
     */
    public interface RecorderCallBack {
        public void method();
    }


    private TextView    m_textTime;

    private File                m_fileRecord;
    private long                m_ulStartTime;
    /**
     * Written by Stop or Cancel on the caller's thread (or by Stop on the worker's thread after
     * the timeout) and read by the worker after its loop, hence volatile.
     */
    private volatile long       m_ulEndTime;

    private final long          MIN_REC_TIME    = 1000;     //最小录音时间  ms
    private final long          MAX_REC_TIME    = 30000;    //最大录音时间  ms

    private final long          UPDATE_RATE     = 200;      //界面刷新间隔  ms

    private final int           MSG_REC_FINISH      = 0;
    private final int           MSG_REC_TOO_SHORT   = 1;
    private final int           MSG_UPDATE_UI       = 2;
    private final int           MSG_REC_CANCEL      = 3;

    /**
     * Bound to the main looper, so messages sent from the worker thread are handled on the UI
     * thread.
     */
    private Handler             m_handler;

    private Runnable            m_runnable;

    private RecorderCallBack    m_callback;                 //结束回调
    private AudioRecorder       m_recorder;                 //录音器

    private Vibrator            m_vib;                      //震动器

    private Dialog              m_dialogRecord;             //Record Dialog
    private Toast               m_toastWarn;                //连续录音时间不足Toast
    private ImageView           m_imgIndicator;             //音量动画

    private Context             m_context;


    public VoiceRecorder(Context context){

        // Makes sure the recording directory exists before any Start builds a file path inside it.
        File dirVoice = new File(CMTool.RECORD_DIR);

        if (!dirVoice.exists()) {
            dirVoice.mkdirs();
        }

        m_context   = context;
        m_vib       = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        m_recorder  = new AudioRecorder();
        m_handler   = new MyHandler(Looper.getMainLooper());
        m_runnable  = new MyRunnable();
    }

    /**
     * Each call reuses the same dialog, recorder and runnable but starts a new worker thread;
     * sName is resolved inside CMTool.RECORD_DIR and becomes the file GetLastRecordFile returns.
     */
    public void Start(String sName){
        Log.i("RECORD", "RECORD   Start");
        m_vib.vibrate(new long[]{0,80},-1);

        showDialog();

        // The start time is taken before the recorder starts, so the worker's timeout and length
        // checks measure from this point.
        m_ulStartTime   = System.currentTimeMillis();
        m_fileRecord    = new File(CMTool.RECORD_DIR + File.separator + sName);
        m_recorder.Start(m_fileRecord);
        // The worker exits once the recorder leaves state 1, which Stop, Cancel or the 30 s
        // timeout causes.
        new Thread(m_runnable).start();
    }

    /**
     * m_ulEndTime is set before the recorder stops. MyRunnable compares it with m_ulStartTime to
     * choose between finish and too short.
     */
    public void Stop(){
        Log.i("RECORD", "RECORD   Stop");
        if(m_dialogRecord!=null && m_dialogRecord.isShowing()){
            m_dialogRecord.dismiss();
        }

        // The worker leaves its loop as soon as the state stops being 1, so writing the time first
        // keeps it from comparing against the previous session's end time.
        m_ulEndTime = System.currentTimeMillis();
        m_recorder.Stop();
    }

    public void Cancel(){
        Log.i("RECORD", "RECORD   Cancel");
        if(m_dialogRecord!=null && m_dialogRecord.isShowing()){
            m_dialogRecord.dismiss();
        }

        m_recorder.Cancel();
        // The end time is still recorded so GetLastTimeInSec reflects the cancelled length, but
        // the worker's state-2 branch never compares it with MIN_REC_TIME.
        m_ulEndTime = System.currentTimeMillis();
    }

    public void SetCallBack(RecorderCallBack callback){
        m_callback = callback;
    }

    /**
     * Null until the first Start; afterwards the file of the latest session, whatever its outcome.
     */
    public File GetLastRecordFile(){
        return m_fileRecord;
    }

    public int GetLastTimeInSec(){
        // Integer division truncates: 2,999 ms gives 2 and 999 ms gives 0.
        return (int)((m_ulEndTime- m_ulStartTime)/1000);
    }

    private  void onFinish(){
        // Runs from MyHandler for MSG_REC_FINISH only; with no callback set, the finished
        // recording goes unreported.
        if(m_callback != null){
            m_callback.method();
        }
    }

    private void onCancel(){


    }

    private void showDialog(){
        // The dialog and its two views are built once on first use and reused by later sessions,
        // so m_imgIndicator and m_textTime are only set after the first Start.
        if(m_dialogRecord == null){
            m_dialogRecord  = new Dialog(m_context, R.style.MyDialogStyle);
            m_dialogRecord.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_dialogRecord.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_dialogRecord.setContentView(R.layout.my_dialog);
            m_imgIndicator  = (ImageView) m_dialogRecord.findViewById(R.id.dialog_img);
            m_textTime      = (TextView) m_dialogRecord.findViewById(R.id.text_time);
        }
        m_dialogRecord.show();
    }

    private void showWarnToast(){
        Log.i("RECORD", "RECORD   showWarnToast");
        // Built lazily and reused, so repeated too-short recordings show the same toast instance.
        if(m_toastWarn == null){
            m_toastWarn = new Toast(m_context);
            LinearLayout layoutToast = new LinearLayout(m_context);
            layoutToast.setOrientation(LinearLayout.VERTICAL);
            layoutToast.setPadding(20, 20, 20, 20);
            ImageView imgTip = new ImageView(m_context);
            imgTip.setImageResource(R.mipmap.voice_to_short);
            TextView textWarn  = new TextView(m_context);
            textWarn.setText("不足1秒 取消发送");
            textWarn.setTextSize(14);
            textWarn.setTextColor(Color.WHITE);
            layoutToast.addView(imgTip);
            layoutToast.addView(textWarn);
            layoutToast.setGravity(Gravity.CENTER);
            layoutToast.setBackgroundResource(R.mipmap.record_bg);
            m_toastWarn.setView(layoutToast);
            m_toastWarn.setGravity(Gravity.CENTER, 0, 0);
        }
        m_toastWarn.show();
    }

    private void updateUI(){

        long lRecTime       = System.currentTimeMillis();
        // Counts down the remaining seconds, truncated: 12,345 ms elapsed leaves 17,655 ms, shown
        // as 17.
        long lRemainTimeMs  = MAX_REC_TIME - (lRecTime-m_ulStartTime);
        long lRemainTimeS   = lRemainTimeMs / 1000;
        String sCount = String.format("%d", lRemainTimeS);
        m_textTime.setText(sCount);

        // Picks one of fourteen frames by amplitude band, from below 200 (frame 01) to above 28000
        // (frame 14); at the low end each band's upper edge is double the one before.
        double dbAmplitude = m_recorder.GetAmplitude();
        if(dbAmplitude < 200.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_01);
        }else if(dbAmplitude>200.0 && dbAmplitude<400.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_02);
        }else if(dbAmplitude>400.0 && dbAmplitude<800.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_03);
        }else if(dbAmplitude>800.0 && dbAmplitude<1600.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_04);
        }else if(dbAmplitude>1600.0 && dbAmplitude<3200.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_05);
        }else if(dbAmplitude>3200.0 && dbAmplitude<5000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_06);
        }else if(dbAmplitude>5000.0 && dbAmplitude<7000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_07);
        }else if(dbAmplitude>7000.0 && dbAmplitude<10000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_08);
        }else if(dbAmplitude>10000.0 && dbAmplitude<14000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_09);
        }else if(dbAmplitude>14000.0 && dbAmplitude<17000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_10);
        }else if(dbAmplitude>17000.0 && dbAmplitude<20000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_11);
        }else if(dbAmplitude>20000.0 && dbAmplitude<24000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_12);
        }else if(dbAmplitude>24000.0 && dbAmplitude<28000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_13);
        }else if(dbAmplitude>28000.0) {
            m_imgIndicator.setImageResource(R.mipmap.record_animate_14);
        }
    }

    /**
     * One instance runs on a fresh thread per Start; it touches no views and reports only through
     * m_handler.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {

        //录音器状态: 1 录音中, 0 已停止, 2 已取消
        while(m_recorder.GetState() == 1){
            Log.i("RECORD", "RECORD   recording...");

            long l = System.currentTimeMillis();
            // Timeout: once 30000 ms have elapsed the worker calls Stop itself, which sets the end
            // time and moves the recorder out of state 1.
            if(l-m_ulStartTime>=MAX_REC_TIME){
                Stop();
                break;
            }

            try {
                Thread.sleep(UPDATE_RATE);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Sent after the sleep, so the first refresh comes about 200 ms after Start, and one
            // more may follow after the recorder has stopped.
            m_handler.sendEmptyMessage(MSG_UPDATE_UI);
        }

        if(m_recorder.GetState() == 0 ){
            // Length check for a normal stop: 950 ms between start and end sends MSG_REC_TOO_SHORT
            // (toast, no callback), while 1000 ms or more sends MSG_REC_FINISH.
            if(m_ulEndTime-m_ulStartTime < MIN_REC_TIME)
                m_handler.sendEmptyMessage(MSG_REC_TOO_SHORT);
            else
                m_handler.sendEmptyMessage(MSG_REC_FINISH);
        }
        else if( m_recorder.GetState() == 2 ){
            m_handler.sendEmptyMessage(MSG_REC_CANCEL);
        }

        }
    }

    private class MyHandler extends Handler{

        private MyHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches the worker's four message codes; any other code is ignored.
            switch (msg.what) {
                case MSG_REC_FINISH:
                    onFinish();
                    break;
                case MSG_REC_TOO_SHORT:
                    showWarnToast();
                    break;
                case MSG_UPDATE_UI:
                    updateUI();
                    break;
                case MSG_REC_CANCEL:
                    onCancel();
                    break;
                default:
                    break;
            }
        }
    }
}
