/*
 * Adapts a platform's banner callbacks to the app's BannerAdListener for one request, adding the
 * request's adId to each call. Load, show and click each report their own event number before
 * being posted to the UI thread. Close is only forwarded, and errors go through the shared
 * AdLoader.onError.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.log.Logger;
import adcore.provider.AdProvider;

/**
 * 横幅广告的平台回调
 */
public class BannerLoader extends AdLoader<AdSdk.BannerAdListener> implements AdProvider.BannerAdCallback {

    public BannerLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider, Activity activity,
                        AdSdk.BannerAdListener listener) {
        super(adSdk, AdType.BANNER, adId, sid, provider, activity, listener);
    }

    @Override
    public void onAdLoad(final AdSdk.BannerAd ad) {
        Logger.debug(AdSdk.TAG, "banner loaded " + provider.getProviderName() + " " + adId);
        // Logs and reports before the Activity check, so a load is recorded even if the app never
        // hears of it.
        report(6, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoad(adId, ad);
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
}
