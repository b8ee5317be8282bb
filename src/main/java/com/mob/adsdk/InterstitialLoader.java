package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.core.EventReporter;
import adcore.log.Logger;
import adcore.provider.AdProvider;
import adcore.util.ActivityUtils;

/**
 * 插屏广告的平台回调：上报事件，Activity存活时在UI线程回调给App
 */
public class InterstitialLoader implements AdProvider.InterstitialAdCallback {

    public final AdSdk adSdk;
    public final String adId;
    public final String sid;
    public final AdSettings.AdSource provider;
    public final AdSdk.InterstitialAdListener listener;
    public final Activity activity;
    public final String slotType;

    public InterstitialLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider,
                              AdSdk.InterstitialAdListener listener, Activity activity) {
        this(adSdk, adId, sid, provider, listener, activity, AdType.INTERSTITIAL);
    }

    public InterstitialLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider,
                              AdSdk.InterstitialAdListener listener, Activity activity, String slotType) {
        this.adSdk = adSdk;
        this.adId = adId;
        this.sid = sid;
        this.provider = provider;
        this.listener = listener;
        this.activity = activity;
        this.slotType = slotType;
    }

    public final void runOnUi(Runnable task) {
        if (listener != null && ActivityUtils.isAlive(activity)) {
            activity.runOnUiThread(task);
        }
    }

    public final void report(int event, int code, String message) {
        EventReporter.getInstance().report(adId, slotType, sid, provider.getProviderName(), provider.getPlacementId(), event, code, message);
    }

    @Override
    public void onAdLoad() {
        Logger.debug(AdSdk.TAG, slotType + " loaded " + provider.getProviderName() + " " + adId);
        report(6, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoad(adId);
            }
        });
    }

    @Override
    public void onAdShow() {
        report(1, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(adId);
            }
        });
    }

    @Override
    public void onAdClick() {
        report(2, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdClick(adId);
            }
        });
    }

    @Override
    public void onAdClose() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(adId);
            }
        });
    }

    @Override
    public void onError(final int code, String msg) {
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
