/*
 * Runs loadRewardVideoAd end to end. It covers a bidding source winning and receiving its win
 * notice, and the reward held until the server's /reward check on close when customData is given.
 * It also covers the plain chain's events, the refusals of two guarded repeat calls, and the
 * timeout when the network never answers.
 */
package com.mob.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import adcore.core.ProviderFactory;
import adcore.provider.gdt.GdtProvider;

/** loadRewardVideoAd: bidding, the chain, the server's reward check, the guards and the timeout. */
public class RewardTest extends SdkTestBase {

    @Test
    public void theBidderWinsAndTheServerChecksTheRewardBeforeItIsGiven() {
        init("demo");
        // customData cd1 makes the reward wait for the server check on close.
        sdk.loadRewardVideoAd(activity, "r1", false, "cd1", listener(AdSdk.RewardVideoAdListener.class));
        await(() -> calls.contains("onAdLoad"));
        // The bid source receives a single win notice.
        assertEquals("[win gdt-reward-bid 50]", GdtProvider.NOTICES.toString());
        // No reward reaches the listener before the ad closes.
        assertFalse(calls.contains("onReward"));
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> calls.contains("onAdClose"));
        // After dismissal the reward comes first, then the close.
        assertEquals("[onReward, onAdClose]", calls.subList(calls.indexOf("onReward"), calls.size()).toString());
        // The /reward request carried the customData and the winning placement.
        assertEquals("cd1 gdt-reward-bid", server.rewards.get(0).get("customData") + " " + server.rewards.get(0).get("placementId"));
    }

    @Test
    public void withoutBiddersTheChainShowsAndRepeatedCallsAreRefused() {
        init("demo");
        // There is no customData here, so the reward goes to the listener as soon as the network
        // grants it.
        sdk.loadRewardVideoAd(activity, "r2", false, listener(AdSdk.RewardVideoAdListener.class));
        await(() -> calls.contains("onAdLoad"));
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> calls.contains("onAdClose"));
        assertTrue(calls.containsAll(java.util.Arrays.asList("onAdShow", "onVideoCached", "onVideoComplete", "onReward")));
        await(() -> events("r2").size() == 4);
        // Close and click report nothing; the four recorded events are sorted.
        assertEquals("[1:0, 5:0, 6:0, 7:0]", events("r2").toString());

        calls.clear();
        // Issued right after a shown ad; this call is refused with -10003.
        sdk.loadRewardVideoAd(activity, "r2", false, listener(AdSdk.RewardVideoAdListener.class));
        sdk.rewardLoading = true;
        // With an overlapping load forced and the last reward set 10 s back, this call gets
        // -10004.
        sdk.lastRewardTime = System.currentTimeMillis() - 10000;
        sdk.loadRewardVideoAd(activity, "r2", false, listener(AdSdk.RewardVideoAdListener.class));
        assertEquals("[onError -10003, onError -10004]", calls.toString());
    }

    @Test
    public void aLoadThatNeverAnswersTimesOut() {
        // SilentGdt accepts the load and never calls back.
        ProviderFactory.providers.put("gdt", new SilentGdt());
        init("demo");
        sdk.loadRewardVideoAd(activity, "r2", false, listener(AdSdk.RewardVideoAdListener.class));
        // Advancing the main looper by 3 s runs the SDK's timeout task.
        idleFor(3000);
        assertEquals("[onError -10006]", calls.toString());
        // The timeout clears rewardLoading so later loads are not refused.
        assertFalse(sdk.rewardLoading);
        await(() -> errors("r2").size() == 1);
        assertEquals("[-10006]", errors("r2").toString());
    }
}
