/*
 * Shared handling of one reward-video load's network callbacks. On load or error it cancels
 * timeoutTask on the SDK's main handler and clears rewardLoading. Each event is reported, and
 * listener calls are posted to the UI thread only while a listener exists and the activity is
 * alive. Subclasses add the load report through onLoaded and may restart the load from an error
 * through retry. The rewarded, finished and closed flags tie onReward to onAdClose: with
 * customData set, the reward is held until the ad closes and a /reward request decides it.
 */
package com.mob.adsdk;

import android.app.Activity;
import android.os.Looper;

import adcore.config.AdSettings;
import adcore.constant.AdType;
import adcore.core.EventReporter;
import adcore.http.HttpRequest;
import adcore.log.Logger;
import adcore.provider.AdProvider;
import adcore.util.ActivityUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 激励视频广告平台回调的共用部分：停止超时任务、上报事件，并在UI线程回调给SDK内部的监听。
 * 带customData时，奖励要在广告关闭时经服务端校验通过后才回调
 */
public abstract class VideoLoader implements AdProvider.RewardVideoAdCallback {

    public final AdSdk adSdk;
    public final AdSettings.AdSource provider;
    public final String adId;
    /**
     * The caller posts this on adSdk.mainHandler; it is removed here on both load and error, so a
     * late timeout cannot fire after an answer has arrived.
     */
    public final Runnable timeoutTask;
    public final String slotId;
    public final AdSdk.RewardVideoLoadCallback listener;
    public final Activity activity;
    /**
     * When null, onReward gives the reward immediately; when non-null, the reward waits for the
     * /reward check on close.
     */
    public final String customData;
    //平台已发放奖励
    public boolean rewarded;
    //服务端奖励校验已结束
    public boolean finished;
    //关闭已回调
    public boolean closed;

    public VideoLoader(AdSdk adSdk, AdSettings.AdSource provider, String adId, Runnable timeoutTask, String slotId,
                       AdSdk.RewardVideoLoadCallback listener, Activity activity, String customData) {
        this.adSdk = adSdk;
        this.provider = provider;
        this.adId = adId;
        this.timeoutTask = timeoutTask;
        this.slotId = slotId;
        this.listener = listener;
        this.activity = activity;
        this.customData = customData;
    }

    /**
     * 广告加载成功，在回调之前上报
     */
    public abstract void onLoaded(AdProvider.RewardVideoAd ad);

    /**
     * 加载失败时是否已重新请求，默认不重试
     */
    public boolean retry(int code, String message) {
        // Returning true means a new request has been started, so this loader's error must not
        // reach the listener.
        return false;
    }

    public final void runOnUi(Runnable task) {
        // With no listener or a finished activity the call is silently dropped, but the event
        // reports made before it are still sent.
        if (listener != null && ActivityUtils.isAlive(activity)) {
            activity.runOnUiThread(task);
        }
    }

    public final void report(int event, int code, String message) {
        EventReporter.getInstance().report(adId, AdType.REWARD_VIDEO, slotId, provider.getProviderName(),
                provider.getPlacementId(), event, code, message);
    }

    @Override
    public void onAdLoad(AdProvider.RewardVideoAd ad) {
        Logger.debug(AdSdk.TAG, "reward video loaded " + provider.getProviderName() + " " + adId);
        // Cancelling the timeout and clearing rewardLoading first lets the next reward load
        // through.
        adSdk.mainHandler.removeCallbacks(timeoutTask);
        adSdk.rewardLoading = false;
        // onLoaded reports before the listener call is posted, so the report is sent even when
        // runOnUi drops the callback.
        onLoaded(ad);
        runOnUi(new VideoLoadedRunnable(this, ad));
    }

    @Override
    public void onVideoCached() {
        runOnUi(new VideoCachedRunnable(this));
    }

    @Override
    public void onAdShow() {
        report(1, 0, null);
        runOnUi(new VideoShowRunnable(this));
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
    public void onVideoComplete() {
        report(5, 0, null);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete(adId);
            }
        });
    }

    @Override
    public void onReward() {
        report(7, 0, null);
        rewarded = true;
        // Without customData the reward goes to the listener now, with null as its data. With
        // customData only rewarded is set, and onAdClose handles the rest.
        if (customData == null) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    listener.onRewarded(adId, null);
                }
            });
        }
    }

    @Override
    public void onAdClose() {
        // Example: customData cd1 and a reward already seen. The first close sends appId, userId,
        // adId, sid, provider, placementId and customData to /reward and returns without closing.
        // Once finished is set, or when there was no reward or no customData, the close takes the
        // plain path below.
        if (rewarded && customData != null && !finished) {
            //先由服务端校验奖励，RequestHandler在校验结束后回调奖励和关闭
            Map<String, String> params = new LinkedHashMap<>();
            params.put("appId", adSdk.getConfig().getAppId());
            params.put("userId", adSdk.getConfig().getUserId());
            params.put("adId", adId);
            params.put("sid", slotId);
            params.put("provider", provider.getProviderName());
            params.put("placementId", provider.getPlacementId());
            params.put("customData", customData);
            // RequestHandler runs on the main looper. This Runnable is not passed through runOnUi,
            // so it checks the listener and activity itself.
            new HttpRequest(activity, "/reward", params).enqueue(new RequestHandler(this, Looper.getMainLooper(), new Runnable() {
                @Override
                public void run() {
                    if (listener != null && ActivityUtils.isAlive(activity)) {
                        listener.onRewarded(adId, customData);
                    }
                }
            }));
            return;
        }
        // closed is set only on this path; the deferred close is left to RequestHandler.
        closed = true;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(adId);
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        // The sanitised message is what the log, retry and the listener receive.
        String message = adSdk.sanitizeId(msg);
        Logger.debug(AdSdk.TAG, "reward video error " + provider.getProviderName() + " " + code + " " + message);
        // The timeout is cancelled before retry is asked, whatever retry decides.
        adSdk.mainHandler.removeCallbacks(timeoutTask);
        adSdk.reportError(AdType.REWARD_VIDEO, slotId, provider, adId, code, msg);
        report(4, code, msg);
        // When retry started a new request, rewardLoading stays true and the listener hears
        // nothing from this loader.
        if (!retry(code, message)) {
            adSdk.rewardLoading = false;
            // Runs directly on the calling thread rather than through runOnUi.
            new VideoErrorRunnable(this, code, message).run();
        }
    }
}
