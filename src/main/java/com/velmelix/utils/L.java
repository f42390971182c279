/*
 * The flag is tested inside each method, so callers still build their message strings when logging
 * is off, but nothing is logged then.
 */
package com.velmelix.utils;

import android.util.Log;

import com.velmelix.aeva.Config;

/**
 * The app's log: passes to android.util.Log while Config.LOG_ENABLED is set.
 */
public final class L {

    /**
     * The class has only static methods, so it is never instantiated.
     */
    private L() {
    }

    public static void d(String tag, String msg) {
        if (Config.LOG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Config.LOG_ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Config.LOG_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Config.LOG_ENABLED) {
            Log.w(tag, msg);
        }
    }
}
