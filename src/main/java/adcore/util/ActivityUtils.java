/*
 * Liveness check that AdLoader applies before posting callbacks to an Activity.
 */
package adcore.util;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    //Activity未结束且未销毁时才回调
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
