package com.qq.e.comm.managers;

import com.qq.e.ads.dfa.GDTAppDialogClickListener;

/**
 * Stand-in for the GDT SDK's manager: the install dialog of downloaded apps; no app is waiting here, so no dialog shows.
 */
public class GDTAdSdk {

    private static final GDTAdSdk INSTANCE = new GDTAdSdk();

    /** How many times the install dialog was asked for. */
    public static volatile int dialogRequests;

    private GDTAdSdk() {
    }

    public static GDTAdSdk getGDTAdManger() {
        return INSTANCE;
    }

    /** Counts the request and returns 0: no dialog shown, the listener is not called. */
    public int showOpenOrInstallAppDialog(GDTAppDialogClickListener listener) {
        synchronized (GDTAdSdk.class) {
            dialogRequests++;
        }
        return 0;
    }
}
