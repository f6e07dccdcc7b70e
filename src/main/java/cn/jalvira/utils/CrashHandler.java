/*
 * Process-wide handler for uncaught exceptions. init stores the previous default handler and
 * installs the singleton in its place. On a crash, uncaughtException writes a report to the log
 * and to a timestamped file, then forwards to the stored handler so normal termination still
 * happens. Any failure while saving is logged and never stops the forwarding.
 */
package cn.jalvira.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把崩溃信息（时间、版本、机型、堆栈）写到 CMTool.MY_CRACH_DIR，
 * 然后交给系统原来的处理器，让进程照常结束。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler m_instance;

    private Context m_context;
    private Thread.UncaughtExceptionHandler m_defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (m_instance == null) {
            m_instance = new CrashHandler();
        }
        return m_instance;
    }

    /**
     * 设为当前进程的默认处理器；重复调用不会把自己当成原处理器。
     */
    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity is not held
        // for the life of the process.
        m_context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as the previous one, and
        // forwarding would then call itself endlessly.
        if (current != this) {
            m_defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Exception e) {
            Log.e(TAG, "save crash info failed", e);
        }
        if (m_defaultHandler != null) {
            m_defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        sb.append("time=").append(time).append('\n');
        if (m_context != null) {
            // Missing package info only drops the version lines; the rest of the report is still
            // written.
            try {
                PackageInfo info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
                sb.append("versionName=").append(info.versionName).append('\n');
                sb.append("versionCode=").append(info.versionCode).append('\n');
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "package info", e);
            }
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer.toString());
        Log.e(TAG, sb.toString());

        File dir = new File(CMTool.MY_CRACH_DIR);
        // If the directory cannot be created, the report exists only in the log, not on disk.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The file name takes a fresh timestamp at one-second resolution, so two crashes in the
        // same second share one file name.
        String fileName = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            // finally closes the stream even if write throws. That exception then reaches
            // uncaughtException and is logged there.
            fos.close();
        }
    }
}
