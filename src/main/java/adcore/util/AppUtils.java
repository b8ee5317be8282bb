/*
 * Android lookups about the host app: the current process name and the application meta-data
 * bundle.
 */
package adcore.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the running process list against this pid. If the manager or list is
        // unavailable, or no entry matches, it falls back to the package name.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    //宿主App清单文件application下的meta-data
    public static Bundle getMetaData(Context context) {
        // Returns null both when the package lookup fails and when the manifest declares no
        // meta-data, so callers must handle null.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
