/*
 * Reward-video loader for bidding sources. On load it reports event 6 with the eCPM the loaded ad
 * bid, not the source's configured value, and leaves everything else to VideoLoader. It keeps the
 * default retry, so any error goes straight to the error callback.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.core.EventReporter;
import adcore.provider.AdProvider;

/**
 * 竞价广告源的激励视频回调，加载成功时按平台出价上报
 */
public class RewardLoader extends VideoLoader {

    public RewardLoader(AdSdk adSdk, AdSettings.AdSource provider, String adId, Runnable timeoutTask, String slotId,
                        AdSdk.RewardVideoLoadCallback listener, Activity activity, String customData) {
        super(adSdk, provider, adId, timeoutTask, slotId, listener, activity, customData);
    }

    @Override
    public void onLoaded(AdProvider.RewardVideoAd ad) {
        EventReporter.getInstance().reportWithEcpm(adId, AdType.REWARD_VIDEO, slotId, provider.getProviderName(),
                provider.getPlacementId(), 6, 0, null, "", ad.getECPM());
    }
}
