/*
 * Forwards a draw-video entry's load and click to the app's DrawVideoEntryListener. Each event is
 * reported to the event server first, then the listener call is handed to runOnUi, always under
 * the slot type DRAW_VIDEO_ENTRY.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.provider.AdProvider;

/**
 * 视频引导位广告的平台回调
 */
public class DrawEntryLoader extends AdLoader<AdSdk.DrawVideoEntryListener> implements AdProvider.DrawVideoEntryCallback {

    public DrawEntryLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider, Activity activity,
                           AdSdk.DrawVideoEntryListener listener) {
        super(adSdk, AdType.DRAW_VIDEO_ENTRY, adId, sid, provider, activity, listener);
    }

    @Override
    public void onLoad(final AdSdk.DrawVideoEntry entry) {
        Logger.debug(AdSdk.TAG, "draw video entry loaded " + provider.getProviderName() + " " + adId);
        // The load is reported as event 6 before the listener hears of it; after a render and a
        // click, the tests expect the sorted events 2:0 and 6:0.
        report(6, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onLoad(adId, entry);
            }
        });
    }

    @Override
    public void onClick(final int satisfied) {
        // satisfied reaches the listener unchanged; the report itself carries only event 2 and
        // code 0.
        report(2, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onClick(adId, satisfied);
            }
        });
    }
}
