/*
 * Gates android.util.Log output by a volatile minimum level that starts at ERROR, so debug
 * messages appear only after setLevel lowers it to DEBUG or VERBOSE, from any thread.
 */
package adcore.log;

import android.util.Log;

/**
 * SDK日志，级别取android.util.Log的常量，低于级别的日志不输出
 */
public final class Logger {

    public static volatile int level = Log.ERROR;

    private Logger() {
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debugThrowable(String tag, String msg, Throwable t) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
