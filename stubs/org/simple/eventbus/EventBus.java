/*
 * Stand-in for the AndroidEventBus library (org.simple.eventbus), which no registry serves here.
 * Written from this app's callers only: register finds the @Subscriber methods of an object's class
 * and its superclasses; post(event, tag) calls every registered method of that tag whose one
 * parameter takes the event, on the main thread (at once when posted there). A subscriber that
 * throws is logged and the others still get the event.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Every subscriber runs on the main thread, where the library's thread modes can also run one
     * on the posting thread or a background one.
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        Map<Object, List<Method>> snapshot;
        synchronized (this) {
            snapshot = new LinkedHashMap<>(subscribers);
        }
        for (Map.Entry<Object, List<Method>> entry : snapshot.entrySet()) {
            for (Method method : entry.getValue()) {
                if (method.getAnnotation(Subscriber.class).tag().equals(tag)
                        && boxed(method.getParameterTypes()[0]).isInstance(event)) {
                    try {
                        method.invoke(entry.getKey(), event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        Log.e("EventBus", "subscriber " + method + " failed on tag " + tag, e);
                    }
                }
            }
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == int.class) {
            return Integer.class;
        }
        return type == boolean.class ? Boolean.class : type;
    }
}
