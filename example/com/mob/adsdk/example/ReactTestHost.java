/*
 * Builds a ReactApplicationContext around a proxied CatalystInstance, so native modules and view
 * managers run without a JS engine. The catalyst answers only two methods. It hands out a default
 * queue configuration, and for getJSModule it returns a recording proxy that appends each call's
 * text to jsCalls and its arguments to jsArgs. Every other call gets null, or false or 0 where a
 * primitive is returned.
 */
package com.mob.adsdk.example;

import android.app.Application;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the React Native host's part on the JVM: a CatalystInstance (java.lang.reflect.Proxy)
 * whose getJSModule(X.class) returns a Proxy of X that records every call, e.g.
 * "RCTDeviceEventEmitter.emit[onAdEvent, {type=loaded}]", and its arguments.
 */
public final class ReactTestHost {
    /**
     * Entries in jsCalls and jsArgs line up by index.
     */
    public final List<String> jsCalls = new ArrayList<>();
    /** The arguments of each call in jsCalls, e.g. [tag, "onEvent", map]. */
    public final List<Object[]> jsArgs = new ArrayList<>();
    public final ReactApplicationContext context;

    public ReactTestHost(Application app) {
        // Errors raised on the React queues are rethrown as RuntimeException.
        ReactQueueConfiguration queues = ReactQueueConfigurationImpl.create(
                ReactQueueConfigurationSpec.createDefault(),
                e -> { throw new RuntimeException(e); });
        CatalystInstance catalyst = proxy(CatalystInstance.class, (name, args) -> {
            if (name.equals("getReactQueueConfiguration")) return queues;
            if (name.equals("getJSModule")) return recorder((Class<?>) args[0]);
            return null;
        });
        context = new ReactApplicationContext(app);
        // initializeWithInstance ties the context to the proxied catalyst, so getJSModule on the
        // context goes through recorder.
        context.initializeWithInstance(catalyst);
    }

    private <T> T recorder(Class<T> jsModule) {
        return proxy(jsModule, (name, args) -> {
            jsCalls.add(jsModule.getSimpleName() + "." + name + Arrays.toString(args));
            jsArgs.add(args);
            return null;
        });
    }

    interface Handler { Object call(String method, Object[] args); }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            Object result = handler.call(m.getName(), args == null ? new Object[0] : args);
            Class<?> r = m.getReturnType();
            // A null from the handler cannot be unboxed for a primitive return type, so boolean
            // methods get false and other primitives get 0. Void and object methods get null as it
            // is.
            if (result == null && r.isPrimitive() && r != void.class) return r == boolean.class ? false : 0;
            return result;
        });
    }
}
