/*
 * Reads and writes strings in one private preferences file named adsdk, always through the
 * application context. put uses apply, so the value is visible in memory at once and written to
 * disk in the background.
 */
package adcore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的SharedPreferences
 */
public final class Prefs {

    public static final String NAME = "adsdk";

    private Prefs() {
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
