package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.core.EventReporter;
import adcore.log.Logger;
import adcore.provider.AdProvider;
import adcore.util.ActivityUtils;

/**
 * 视频引导位广告的平台回调：上报事件，Activity存活时在UI线程回调给App
 */
public class DrawEntryLoader implements AdProvider.DrawVideoEntryCallback {

    public final AdSdk adSdk;
    public final String adId;
    public final String sid;
    public final AdSettings.AdSource provider;
    public final Activity activity;
    public final AdSdk.DrawVideoEntryListener listener;

    public DrawEntryLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider, Activity activity,
                           AdSdk.DrawVideoEntryListener listener) {
        this.adSdk = adSdk;
        this.adId = adId;
        this.sid = sid;
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    public final void runOnUi(Runnable task) {
        if (listener != null && ActivityUtils.isAlive(activity)) {
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void onLoad(final AdSdk.DrawVideoEntry entry) {
        Logger.debug(AdSdk.TAG, "draw video entry loaded " + provider.getProviderName() + " " + adId);
        EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO_ENTRY, sid, provider.getProviderName(), provider.getPlacementId(), 6, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onLoad(adId, entry);
            }
        });
    }

    @Override
    public void onClick(final int satisfied) {
        EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO_ENTRY, sid, provider.getProviderName(), provider.getPlacementId(), 2, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onClick(adId, satisfied);
            }
        });
    }

    @Override
    public void onError(final int code, String msg) {
        final String message = adSdk.sanitizeId(msg);
        Logger.debug(AdSdk.TAG, "draw video entry error " + provider.getProviderName() + " " + code + " " + message);
        adSdk.reportError(AdType.DRAW_VIDEO_ENTRY, sid, provider, adId, code, msg);
        EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO_ENTRY, sid, provider.getProviderName(), provider.getPlacementId(), 4, code, msg);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onError(adId, code, message);
            }
        });
    }
}
