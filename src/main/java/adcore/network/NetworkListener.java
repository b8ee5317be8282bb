/*
 * Receives connectivity changes from NetworkMonitor's broadcast receiver, along with the receiving
 * context.
 */
package adcore.network;

import android.content.Context;

public interface NetworkListener {

    void onDisconnected(Context context);

    void onConnected(Context context, NetworkType networkType);

}
