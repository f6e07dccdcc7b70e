/*
 * Wraps one MediaRecorder that records microphone audio as AMR-NB into a given file. Start
 * releases any earlier recorder before building a new one. Stop keeps the file, Cancel also
 * deletes it, and both release the recorder. Recorder access is synchronized, while GetState reads
 * the volatile state without locking.
 */
package cn.jalvira.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * MediaRecorder 录音（AMR），状态：0 已停止，1 录音中，2 已取消。
 */
public class AudioRecorder {

    private static final int STATE_STOPPED = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_CANCELED = 2;

    private MediaRecorder m_recorder;
    private File m_fileRecord;
    private volatile int m_nState = STATE_STOPPED;

    /**
     * 开始录音到 file。启动失败时状态保持为已停止。
     */
    public synchronized void Start(File file) {
        // Releasing first means a second Start frees the previous recorder instead of leaving it
        // allocated.
        release();
        m_fileRecord = file;
        try {
            m_recorder = new MediaRecorder();
            // MediaRecorder setters must follow this order: source, format, encoder, output file,
            // then prepare and start. Reordering them throws IllegalStateException.
            m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            m_recorder.setOutputFile(file.getAbsolutePath());
            m_recorder.prepare();
            m_recorder.start();
            m_nState = STATE_RECORDING;
        } catch (Exception e) {
            Log.e("RECORD", "start failed: " + e);
            release();
            m_nState = STATE_STOPPED;
        }
    }

    /**
     * 结束录音并保留文件。
     */
    public synchronized void Stop() {
        if (m_nState == STATE_RECORDING) {
            try {
                // stop is only called in the recording state, because calling it on a recorder
                // that never started throws.
                m_recorder.stop();
            } catch (RuntimeException e) {
                // 录音时间过短时 stop 会失败，文件不可用
                Log.e("RECORD", "stop failed: " + e);
            }
        }
        release();
        m_nState = STATE_STOPPED;
    }

    /**
     * 取消录音并删除已录的文件。
     */
    public synchronized void Cancel() {
        if (m_nState == STATE_RECORDING) {
            try {
                m_recorder.stop();
            } catch (RuntimeException e) {
                Log.e("RECORD", "stop failed: " + e);
            }
        }
        release();
        // The file is removed even if stop failed, so a cancelled take never leaves a partial
        // recording behind.
        if (m_fileRecord != null && m_fileRecord.exists()) {
            m_fileRecord.delete();
        }
        m_nState = STATE_CANCELED;
    }

    /**
     * 上次取样以来的最大振幅（0~32767），不在录音时为 0。
     */
    public synchronized double GetAmplitude() {
        // Returns 0 instead of querying a released or never-started recorder.
        if (m_nState != STATE_RECORDING || m_recorder == null) {
            return 0;
        }
        try {
            return m_recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int GetState() {
        return m_nState;
    }

    private void release() {
        if (m_recorder != null) {
            m_recorder.release();
            m_recorder = null;
        }
    }
}
