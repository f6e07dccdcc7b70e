/*
 * Carries out LocalActivityManager's job in Robolectric for the app's tab host. startActivity
 * builds one child activity per id and keeps it for reuse, and switching ids pauses the child
 * being left. Pause and resume are tracked per child, so neither is applied twice. The host's
 * lifecycle calls reach the current child or all children, and destroy tears all of them down.
 */
package cn.jalvira.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host side (Robolectric as the device): Robolectric does not run Android's LocalActivityManager, so this shadow
 * does its job for an ActivityGroup: startActivity(id, intent) starts one child per id with the group as its
 * parent, pauses the child it replaces, and returns the child's Window; the group's lifecycle is passed on.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
    /**
     * The hosting activity is given to each child as its parent, and its class loader is used to
     * load child classes.
     */
    private Activity parent;
    /**
     * Children are kept in insertion order with their controllers, so later lifecycle steps can be
     * driven through them.
     */
    private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
    /**
     * A child's flag is true while it is resumed, which stops pause and resume from running twice.
     */
    private final Map<String, Boolean> resumed = new LinkedHashMap<>();
    private String currentId;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        // singleMode is ignored; children are always kept per id.
        this.parent = parent;
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // Starting the id that is already current does not pause it.
        if (currentId != null && !currentId.equals(id)) {
            pause(currentId);
        }
        ActivityController<? extends Activity> child = children.get(id);
        if (child == null) {
            child = Robolectric.buildActivity(activityClass(intent), intent);
            // The parent is set before create, so the child already sees it as its parent while it
            // is being created.
            Shadows.shadowOf(child.get()).setParent(parent);
            child.create().start().postCreate(null).resume();
            children.put(id, child);
            resumed.put(id, true);
        } else {
            // An existing child is resumed, not recreated, and the new intent is not delivered to
            // it.
            resume(id);
        }
        currentId = id;
        return child.get().getWindow();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component; a class that cannot be found ends the call with
            // IllegalArgumentException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), true,
                    parent.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void pause(String id) {
        // Children that are finishing are left untouched.
        if (Boolean.TRUE.equals(resumed.get(id)) && !children.get(id).get().isFinishing()) {
            children.get(id).pause();
            resumed.put(id, false);
        }
    }

    private void resume(String id) {
        if (!Boolean.TRUE.equals(resumed.get(id)) && !children.get(id).get().isFinishing()) {
            children.get(id).resume();
            resumed.put(id, true);
        }
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> child = children.get(id);
        return child == null ? null : child.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : getActivity(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    /**
     * Children are created in startActivity, and no state is saved, so these two methods do
     * nothing.
     */
    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        if (currentId != null) {
            resume(currentId);
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null) {
            pause(currentId);
        }
    }

    /**
     * Stopping the host only pauses its children; they are stopped when it is destroyed.
     */
    @Implementation
    protected void dispatchStop() {
        for (String id : children.keySet()) {
            pause(id);
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // The ids are copied first, so the map can be cleared after each child is paused, stopped
        // and destroyed.
        for (String id : new ArrayList<>(children.keySet())) {
            pause(id);
            children.get(id).stop().destroy();
        }
        children.clear();
        resumed.clear();
        currentId = null;
    }
}
