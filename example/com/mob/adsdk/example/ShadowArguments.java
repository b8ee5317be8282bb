/*
 * Robolectric shadows, installed through @Config, that keep React Native's bridge classes away
 * from native code. createMap and createArray return Java-only collections and staticInit does
 * nothing, so the maps the module builds are plain Java objects that the recorded JS calls can
 * print.
 */
package com.mob.adsdk.example;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Arguments.createMap()/createArray() build native (JNI) maps; on the JVM use the Java-only ones. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** Native*-classes call ReactBridge.staticInit() (SoLoader + libreactnativejni.so) when initialised. */
    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        public static void staticInit() {}
    }
}
