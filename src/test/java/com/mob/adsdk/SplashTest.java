/*
 * Drives AdSdk.loadSplashAd against the GdtProvider stub and checks three outcomes: a bid winner
 * shown in the container and dismissed, a chain that falls back and finally fails, and the
 * up-front guards together with the load timeout. Each test reads back the listener calls in
 * order, the stub's win/loss notices and the events reported for the unit id.
 */
package com.mob.adsdk;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import org.junit.Test;

import adcore.core.ProviderFactory;
import adcore.provider.gdt.GdtProvider;

/** loadSplashAd: bidding, the chain's retries, the guards and the timeout. */
public class SplashTest extends SdkTestBase {

    @Test
    public void theBestBidderShowsInTheContainerUntilItsCountdownEnds() {
        init("demo");
        FrameLayout box = container();
        sdk.loadSplashAd(activity, "s4", box, 3000, listener(AdSdk.SplashAdListener.class));
        await(() -> calls.contains("onAdLoad"));
        // Both bids got price 60 from the SDK: the stub records the winner's win notice and the
        // other's loss notice with the price it was passed.
        assertEquals("[win gdt-splash-bid 60, loss gdt-splash-bid-low 60]", GdtProvider.NOTICES.toString());
        assertEquals(1, box.getChildCount());
        // The stub's Splash posts its dismiss 3000 ms after show, so this idle fires onAdDismiss,
        // which also detaches the view.
        idleFor(3000);
        assertEquals("[onAdLoad, onAdShow, onAdDismiss]", calls.toString());
        assertEquals(0, box.getChildCount());
        await(() -> events("s4").size() == 4);
        assertEquals("[1:0, 6:0, 6:0, 6:0]", events("s4").toString());
    }

    @Test
    public void theChainRetriesWithTheNextSourceAndGivesUpAfterItsRetries() {
        init("demo");
        FrameLayout box = container();
        sdk.loadSplashAd(activity, "s2", box, 3000, listener(AdSdk.SplashAdListener.class));
        await(() -> calls.contains("onAdLoad"));
        assertEquals("[onAdLoad, onAdShow]", calls.toString());
        assertEquals(1, box.getChildCount());
        // The ad loaded even though s2 reports two errors: the chain moved on to another source
        // after each one.
        await(() -> errors("s2").size() == 2);

        // Cleared so the second load's callbacks are compared on their own.
        calls.clear();
        sdk.loadSplashAd(activity, "s3", container(), 3000, listener(AdSdk.SplashAdListener.class));
        await(() -> calls.contains("onError 6000") && events("s3").size() == 5);
        // 6000 is the stub's ERROR_CODE: once its retries run out, the chain hands the last
        // source's error to the listener.
        assertEquals("[onError 6000]", calls.toString());
    }

    @Test
    public void noContainerNoTimeLeftAndNoAnswerInTime() {
        // Registered before init so that the third load below gets no answer within its 1000 ms.
        ProviderFactory.providers.put("gdt", new SilentGdt());
        init("demo");
        sdk.loadSplashAd(activity, "s3", null, 3000, listener(AdSdk.SplashAdListener.class));
        sdk.loadSplashAd(activity, "s3", container(), 0, listener(AdSdk.SplashAdListener.class));
        sdk.loadSplashAd(activity, "s3", container(), 1000, listener(AdSdk.SplashAdListener.class));
        // In call order: a null container gives -10002 and zero time left gives -10001, both
        // before any load; the timeout -10005 fires once 1000 of these 1300 ms have passed.
        idleFor(1300);
        assertEquals("[onError -10002, onError -10001, onError -10005]", calls.toString());
    }
}
