/*
 * Base for the per-request objects that receive platform callbacks for one ad. It keeps the
 * request's identity (slot type, ad id, sid and ad source), reports numbered events to
 * EventReporter, and forwards callbacks to the app listener on the UI thread. Subclasses report
 * first and then call runOnUi, so events are recorded even when the app is no longer listening.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.core.EventReporter;
import adcore.log.Logger;
import adcore.util.ActivityUtils;

/**
 * 一次广告请求的平台回调的共用部分：上报事件，Activity存活时在UI线程回调给App
 */
public abstract class AdLoader<L extends AdSdk.BaseListener> {

    public final AdSdk adSdk;
    public final String slotType;
    public final String adId;
    public final String sid;
    public final AdSettings.AdSource provider;
    public final Activity activity;
    public final L listener;

    public AdLoader(AdSdk adSdk, String slotType, String adId, String sid, AdSettings.AdSource provider,
                    Activity activity, L listener) {
        this.adSdk = adSdk;
        this.slotType = slotType;
        this.adId = adId;
        this.sid = sid;
        this.provider = provider;
        this.activity = activity;
        this.listener = listener;
    }

    public final void runOnUi(Runnable task) {
        // Drops the callback when there is no listener or the Activity is finishing or destroyed,
        // so the app is never called into a dead screen.
        if (listener != null && ActivityUtils.isAlive(activity)) {
            activity.runOnUiThread(task);
        }
    }

    public final void report(int event, int code, String message) {
        EventReporter.getInstance().report(adId, slotType, sid, provider.getProviderName(), provider.getPlacementId(), event, code, message);
    }

    public void onError(final int code, String msg) {
        // Only the text shown to the app goes through adSdk.sanitizeId; both reporting calls
        // receive the raw msg.
        final String message = adSdk.sanitizeId(msg);
        Logger.debug(AdSdk.TAG, slotType + " error " + provider.getProviderName() + " " + code + " " + message);
        adSdk.reportError(slotType, sid, provider, adId, code, msg);
        report(4, code, msg);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onError(adId, code, message);
            }
        });
    }
}
