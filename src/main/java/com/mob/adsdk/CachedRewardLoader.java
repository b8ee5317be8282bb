/*
 * Keeps one reward-video load from a plain source chain able to retry. The loader shares the
 * one-element retryable array with the code that created it and clears the flag on the first load
 * or retry. On an error, retry decides whether to start a fresh loadRewardVideoCached with a new
 * request id, one fewer attempt and the same deadline. The load report uses the source's
 * configured eCPM, and all other callbacks come from VideoLoader.
 */
package com.mob.adsdk;

import android.app.Activity;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.core.ConfigManager;
import adcore.core.EventReporter;
import adcore.provider.AdProvider;
import adcore.util.AdIds;

/**
 * 普通广告源链的激励视频回调：加载失败时，在次数和时间允许内换新的请求id重新请求
 */
public class CachedRewardLoader extends VideoLoader {

    /**
     * A one-element array, so the flag is shared with everyone holding the same array; once it is
     * false, this array allows no further retry.
     */
    public final boolean[] retryable;
    public final int retryCount;
    public final long retryDeadline;

    public CachedRewardLoader(AdSdk adSdk, AdSettings.AdSource provider, String adId, boolean[] retryable,
                              Runnable timeoutTask, String slotId, AdSdk.RewardVideoLoadCallback listener,
                              Activity activity, String customData, int retryCount, long retryDeadline) {
        super(adSdk, provider, adId, timeoutTask, slotId, listener, activity, customData);
        this.retryable = retryable;
        this.retryCount = retryCount;
        this.retryDeadline = retryDeadline;
    }

    @Override
    public void onLoaded(AdProvider.RewardVideoAd ad) {
        // A successful load clears the flag, so a late error on the same array cannot start
        // another request.
        retryable[0] = false;
        EventReporter.getInstance().reportWithEcpm(adId, AdType.REWARD_VIDEO, slotId, provider.getProviderName(),
                provider.getPlacementId(), 6, 0, null, "", provider.getEcpm());
    }

    @Override
    public boolean retry(int code, String message) {
        // All four must hold: the flag is still set, more than one attempt is left, the deadline
        // has not passed, and the config still names a provider for the slot among the started
        // adProviders. Example: retryCount 2 allows one retry at count 1, which then stops;
        // retryCount 1 allows none.
        if (retryable[0] && retryCount > 1 && System.currentTimeMillis() < retryDeadline
                && ConfigManager.getInstance().hasProviders(slotId, adSdk.adProviders.keySet())) {
            retryable[0] = false;
            // Returning true tells VideoLoader.onError to leave rewardLoading set and skip the
            // error callback, because the new request reports through its own loader.
            adSdk.loadRewardVideoCached(activity, AdIds.generate(), slotId, customData, listener, retryCount - 1, retryDeadline);
            return true;
        }
        return false;
    }
}
