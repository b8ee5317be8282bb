/*
 * Turns an interstitial network's load, show, click and close callbacks into event reports and
 * calls on the app's InterstitialAdListener. Each listener call goes through runOnUi with the ad's
 * id. The slot type is a constructor argument, so subclasses such as the full-screen loader reuse
 * this flow under their own type.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.provider.AdProvider;

/**
 * 插屏广告的平台回调
 */
public class InterstitialLoader extends AdLoader<AdSdk.InterstitialAdListener> implements AdProvider.InterstitialAdCallback {

    public InterstitialLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider,
                              AdSdk.InterstitialAdListener listener, Activity activity) {
        // Defaults the slot type to INTERSTITIAL; the same type appears in the load log line and
        // in every report.
        this(adSdk, adId, sid, provider, listener, activity, AdType.INTERSTITIAL);
    }

    public InterstitialLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider,
                              AdSdk.InterstitialAdListener listener, Activity activity, String slotType) {
        super(adSdk, slotType, adId, sid, provider, activity, listener);
    }

    @Override
    public void onAdLoad() {
        Logger.debug(AdSdk.TAG, slotType + " loaded " + provider.getProviderName() + " " + adId);
        // Load, show and click report events 6, 1 and 2 before the listener call, which matches
        // the sorted 1:0, 2:0, 6:0 the tests expect.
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
        // Close sends no report, so a full load-show-click-close run records three events, not
        // four.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(adId);
            }
        });
    }
}
