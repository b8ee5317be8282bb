/*
 * Turns system connectivity broadcasts into NetworkListener calls, classifying the active network
 * as Wi-Fi, mobile or other, or reporting a disconnect. At most one receiver is registered per
 * process, on the application context. The listener is read again at each broadcast, so
 * setListener works before or after registration, and a null listener simply drops events.
 */
package adcore.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络连接变化，告知NetworkListener
 */
public final class NetworkMonitor {

    public static volatile NetworkListener listener;
    public static BroadcastReceiver receiver;

    private NetworkMonitor() {
    }

    public static void setListener(NetworkListener listener) {
        NetworkMonitor.listener = listener;
    }

    public static synchronized void registerReceiver(Context context) {
        // The synchronized check makes repeated calls no-ops; nothing here ever unregisters the
        // receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Copied to a local so that a concurrent setListener(null) cannot clear it between
                // the null check and the call.
                NetworkListener l = listener;
                if (l == null) {
                    return;
                }
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    l.onDisconnected(context);
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    l.onConnected(context, NetworkType.WIFI);
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    l.onConnected(context, NetworkType.MOBILE);
                } else {
                    l.onConnected(context, NetworkType.OTHER);
                }
            }
        };
        // Registering on the application context keeps the receiver alive beyond any single
        // Activity.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
