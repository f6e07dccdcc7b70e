// Stand-in for the RongCloud IM SDK's event bus (io.rong.eventbus.EventBus), in-process: a small bus, separate from
// the app's org.greenrobot one. Subscribers are the public one-argument methods whose names start with "onEvent", as
// the app declares them: onEventMainThread runs on the main looper, onEventBackgroundThread and onEventAsync on a
// background thread, any other onEvent* method on the posting thread. An event reaches every method whose parameter
// type it is an instance of.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus sDefault = new EventBus();

    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<>();
    private final ExecutorService mBackground = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "rong-eventbus");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return mSubscribers.containsKey(subscriber);
    }

    public synchronized void register(Object subscriber) {
        // Registering twice and registering an object with no onEvent methods are silently ignored
        // here; the real bus, like greenrobot EventBus 2, throws EventBusException for both.
        if (subscriber == null || mSubscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.getName().startsWith("onEvent") && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        mSubscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        Map<Object, List<Method>> subscribers;
        synchronized (this) {
            subscribers = new LinkedHashMap<>(mSubscribers);
        }
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            final Object subscriber = entry.getKey();
            for (final Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        if (isRegistered(subscriber)) {
                            invoke(subscriber, method, event);
                        }
                    }
                };
                String name = method.getName();
                if (name.equals("onEventMainThread")) {
                    if (onMain) {
                        call.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(call);
                    }
                } else if (name.equals("onEventBackgroundThread") || name.equals("onEventAsync")) {
                    mBackground.execute(call);
                } else {
                    call.run();
                }
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Could not dispatch event " + event.getClass() + " to " + method, e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Could not dispatch event " + event.getClass() + " to " + method, e);
        }
    }
}
