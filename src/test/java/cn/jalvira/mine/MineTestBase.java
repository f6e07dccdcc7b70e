package cn.jalvira.mine;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import cn.jalvira.host.AppTestBase;
import cn.jalvira.main.MainActivity;
import cn.jalvira.utils.impl.SetMgr;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Mine and To-do part's tests. Host side, as on a device: Retrofit answers on the main thread (it
 * takes the Android platform by the VM name), the app's own task is the running one (the pushed-message
 * notification asks for it), and the message sounds are switched off in the app's notice settings (the host has
 * no ringtone to play).
 */
public abstract class MineTestBase extends AppTestBase {

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void deviceState() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, MainActivity.class);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        SetMgr.PutBoolean("news_sound", false);
        SetMgr.PutBoolean("msg_sound", false);
    }
}
