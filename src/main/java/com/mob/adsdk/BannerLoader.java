package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.core.EventReporter;
import adcore.log.Logger;
import adcore.provider.AdProvider;
import adcore.util.ActivityUtils;

/**
 * 横幅广告的平台回调：上报事件，Activity存活时在UI线程回调给App
 */
public class BannerLoader implements AdProvider.BannerAdCallback {

    public final AdSdk adSdk;
    public final String adId;
    public final String sid;
    public final AdSettings.AdSource provider;
    public final Activity activity;
    public final AdSdk.BannerAdListener listener;

    public BannerLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider, Activity activity,
                        AdSdk.BannerAdListener listener) {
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
    public void onAdLoad(final AdSdk.BannerAd ad) {
        Logger.debug(AdSdk.TAG, "banner loaded " + provider.getProviderName() + " " + adId);
        EventReporter.getInstance().report(adId, AdType.BANNER, sid, provider.getProviderName(), provider.getPlacementId(), 6, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoad(adId, ad);
            }
        });
    }

    @Override
    public void onAdShow() {
        EventReporter.getInstance().report(adId, AdType.BANNER, sid, provider.getProviderName(), provider.getPlacementId(), 1, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(adId);
            }
        });
    }

    @Override
    public void onAdClick() {
        EventReporter.getInstance().report(adId, AdType.BANNER, sid, provider.getProviderName(), provider.getPlacementId(), 2, 0, null);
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
        Logger.debug(AdSdk.TAG, "banner error " + provider.getProviderName() + " " + code + " " + message);
        adSdk.reportError(AdType.BANNER, sid, provider, adId, code, msg);
        EventReporter.getInstance().report(adId, AdType.BANNER, sid, provider.getProviderName(), provider.getPlacementId(), 4, code, msg);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onError(adId, code, message);
            }
        });
    }
}
