/*
 * Calls the get and set methods of android.os.SystemProperties, looking each method up again on
 * every call. Any failure is logged: get then returns the caller's default, and set does nothing.
 */
package com.dortenia.vr.videoplayer.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Android's system properties. android.os.SystemProperties is hidden, so it is reached by
 * reflection.
 */
public class SystemProperties {
    private static final String TAG = "SystemProperties";

    /**
     * Returns "" when the key is unset.
     */
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            // invoke is given null as the target because the called methods are static.
            return (String) method("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            Log.e(TAG, "get " + key + " failed", e);
            return def;
        }
    }

    public static void set(String key, String value) {
        try {
            method("set", String.class, String.class).invoke(null, key, value);
        } catch (Exception e) {
            Log.e(TAG, "set " + key + " failed", e);
        }
    }

    private static Method method(String name, Class<?>... types) throws Exception {
        // getMethod finds only public methods, and it throws when the class or signature is
        // missing; each caller catches that.
        return Class.forName("android.os.SystemProperties").getMethod(name, types);
    }
}
