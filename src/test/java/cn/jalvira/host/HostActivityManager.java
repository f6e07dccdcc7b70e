/*
 * A Robolectric shadow of ActivityManager that reports a running process and task when the test
 * has set none, as a device would. Code in the app that checks whether it is in the foreground, or
 * which activity is on top, then gets a believable answer.
 */
package cn.jalvira.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Process;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Host side (Robolectric as the device): like a device, the running-process list holds the app's own
 * process, and the running-task list the app's task with the activity on screen on top, when the test has set
 * none.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {
    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        // A process list set by the test takes priority over the default built here.
        List<ActivityManager.RunningAppProcessInfo> list = super.getRunningAppProcesses();
        if (list != null) {
            return list;
        }
        // The default entry is the app's own package and pid, marked as in the foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return Collections.singletonList(info);
    }

    /**
     * This is the top activity from the last report. It is static, so it is shared across
     * instances and is not cleared between tests.
     */
    private static ComponentName lastTop;

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> list = super.getRunningTasks(maxNum);
        // Tasks set by the test are returned unchanged.
        if (!list.isEmpty()) {
            return list;
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // This requires the app to declare a launch activity; the launcher is also the default
        // base and top of the task.
        ComponentName launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(pkg).getComponent();
        task.baseActivity = launcher;
        task.topActivity = launcher;
        // The lifecycle monitor only answers on the main thread, so calls from other threads reuse
        // the last top found here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
            for (Activity activity : resumed) {
                // Child activities of an ActivityGroup are skipped, so the hosting screen is
                // reported instead of its tab. If several activities are resumed, the last one
                // iterated wins.
                if (activity.getParent() == null) {
                    task.topActivity = activity.getComponentName();
                }
            }
        } else {
            task.topActivity = lastTop != null ? lastTop : launcher;
        }
        lastTop = task.topActivity;
        // The task always reports one activity.
        task.numActivities = 1;
        return Collections.singletonList(task);
    }
}
