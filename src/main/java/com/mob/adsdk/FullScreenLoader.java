/*
 * Reuses every interstitial callback unchanged and only swaps the slot type to
 * FULL_SCREEN_INTERSTITIAL, so logs and reports for full-screen slots carry that type.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;

/**
 * 全屏广告的平台回调，与插屏相同，按全屏广告位类型上报
 */
public class FullScreenLoader extends InterstitialLoader {

    public FullScreenLoader(AdSdk adSdk, String adId, String sid, AdSettings.AdSource provider,
                            AdSdk.InterstitialAdListener listener, Activity activity) {
        super(adSdk, adId, sid, provider, listener, activity, AdType.FULL_SCREEN_INTERSTITIAL);
    }
}
