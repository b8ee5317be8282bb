/*
 * Drives each non-reward ad call end to end against the demo config. Ads are loaded into a
 * container or a dialog, clicked and closed, and each test checks the exact listener call order
 * and the sorted event:code records the server received for the slot. It also tests mergeResults
 * directly, plus the error codes a banner load gets for four bad slots. Every test calls init
 * first, so the SDK is initialised and calls starts empty.
 */
package com.mob.adsdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adcore.config.AdSettings;

/** The ad calls that load, show, click and close, and their events; the ad calls' errors. */
public class AdsTest extends SdkTestBase {

    @Test
    public void bannerLoadsIntoTheContainerAndReportsItsEvents() {
        // init waits for the InitListener and then empties calls, so calls below holds only the ad
        // listener's entries.
        init("demo");
        FrameLayout box = container();
        sdk.loadBannerAd(activity, "b1", box, 320, 50, listener(AdSdk.BannerAdListener.class));
        // Two calls, load and show, mean the ad view is in the box; only then is child 0 read.
        await(() -> calls.size() == 2);
        ViewGroup ad = (ViewGroup) box.getChildAt(0);
        // A click on the ad view, then on its child 1, which closes the ad and empties the box.
        ad.performClick();
        ad.getChildAt(1).performClick();
        assertEquals("[onAdLoad, onAdShow, onAdClick, onAdClose]", calls.toString());
        assertEquals(0, box.getChildCount());
        // Closing adds no fourth event, and the list is sorted rather than in arrival order.
        await(() -> events("b1").size() == 3);
        assertEquals("[1:0, 2:0, 6:0]", events("b1").toString());
    }

    @Test
    public void interstitialShowsInADialog() {
        init("demo");
        sdk.loadInterstitialAd(activity, "i1", 300, listener(AdSdk.InterstitialAdListener.class));
        // Both dialog slots share one check; only the sid and the expected slot type differ.
        dialogAdRuns("i1", "interstitial");
    }

    @Test
    public void fullScreenInterstitialShowsInADialog() {
        init("demo");
        sdk.loadFullScreenInterstitialAd(activity, "fs1", listener(AdSdk.InterstitialAdListener.class));
        dialogAdRuns("fs1", "full_screen_interstitial");
    }

    private void dialogAdRuns(String sid, String slotType) {
        // Load and show arrive before the dialog exists to be clicked.
        await(() -> calls.size() == 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Dismissing the dialog produces onAdClose, the fourth call.
        dialog.dismiss();
        await(() -> calls.size() == 4);
        assertEquals("[onAdLoad, onAdShow, onAdClick, onAdClose]", calls.toString());
        await(() -> events(sid).size() == 3);
        assertEquals("[1:0, 2:0, 6:0]", events(sid).toString());
        // The first recorded event's slotType shows which type the loader was built with.
        assertEquals(slotType, server.events.get(0).get("slotType"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawVideoAdsFromTwoSourcesComeInRequestOrder() {
        init("demo");
        sdk.loadDrawVideoAd(activity, "d2", 3, listener(AdSdk.DrawVideoAdListener.class));
        await(() -> calls.contains("onAdLoad"));
        List<String> sources = new ArrayList<>();
        for (AdSdk.DrawVideoAd ad : (List<AdSdk.DrawVideoAd>) args.get("onAdLoad")[0]) {
            // Drops a trailing -digits suffix so only the source part of each id is compared; for
            // example, x-12 becomes x.
            sources.add(ad.getId().replaceAll("-\\d+$", ""));
        }
        // Three ads from two sources, in request order: a, b, then a again.
        assertEquals("[gdt-draw-a, gdt-draw-b, gdt-draw-a]", sources.toString());
        ((List<AdSdk.DrawVideoAd>) args.get("onAdLoad")[0]).get(1).render(container());
        // After the second ad is rendered, waits for its video to start.
        await(() -> calls.contains("onVideoStart"));
        assertEquals("[onAdLoad, onAdShow, onVideoStart]", calls.toString());
        await(() -> events("d2").size() == 3);
        // One show event and two load events are recorded for the slot.
        assertEquals("[1:0, 6:0, 6:0]", events("d2").toString());
        // a source that failed (null) gives nothing; the others keep the request order
        Pair<String, AdSettings.AdSource> a = Pair.create("a", null), b = Pair.create("b", null);
        Map<Pair<String, AdSettings.AdSource>, List<String>> results = new HashMap<>();
        results.put(a, new ArrayList<>(Arrays.asList("a1", "a2")));
        results.put(b, null);
        // a is listed twice and b's null result adds nothing, so the merge is a's two results in
        // order.
        assertEquals(Arrays.asList("a1", "a2"), sdk.mergeResults(Arrays.asList(a, b, a), results));
    }

    @Test
    public void drawVideoEntryRendersAndReportsTheClick() {
        init("demo");
        sdk.loadDrawVideoEntry(activity, "e1", listener(AdSdk.DrawVideoEntryListener.class));
        // The entry listener's only call before render is onLoad, whose second argument is the
        // entry.
        await(() -> calls.size() == 1);
        FrameLayout box = container();
        ((AdSdk.DrawVideoEntry) args.get("onLoad")[1]).render(box);
        // The rendered entry view is child 0; clicking it gives onClick and event 2.
        box.getChildAt(0).performClick();
        assertEquals("[onLoad, onClick]", calls.toString());
        await(() -> events("e1").size() == 2);
        assertEquals("[2:0, 6:0]", events("e1").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeExpressAdsLoadRenderAndClose() {
        init("demo");
        sdk.loadNativeExpressAd(activity, "n1", 300, 2, listener(AdSdk.NativeExpressAdListener.class));
        await(() -> calls.size() == 1);
        List<AdSdk.NativeExpressAd> ads = (List<AdSdk.NativeExpressAd>) args.get("onAdLoad")[0];
        // Both requested ads arrive together in a single onAdLoad list.
        assertEquals(2, ads.size());
        FrameLayout box = container();
        // Only the first ad is rendered, so a single show event is expected.
        ads.get(0).render(box);
        await(() -> calls.contains("onAdShow"));
        ViewGroup ad = (ViewGroup) box.getChildAt(0);
        ad.performClick();
        ad.getChildAt(1).performClick();
        assertEquals("[onAdLoad, onAdShow, onAdClick, onAdClose]", calls.toString());
        await(() -> events("n1").size() == 3);
        assertEquals("[1:0, 2:0, 6:0]", events("n1").toString());
    }

    @Test
    public void adCallsFailForUnknownSlotsWrongTypesAbsentNetworksAndNoAd() {
        init("demo");
        // The same banner call for four slots; the expected error codes follow this order.
        for (String sid : new String[]{"zz", "i1", "x2", "x1"}) {
            sdk.loadBannerAd(activity, sid, container(), 320, 50, listener(AdSdk.BannerAdListener.class));
        }
        await(() -> calls.size() == 4);
        assertEquals("[onError -10011, onError -10012, onError -10013, onError 6000]", calls.toString());
        // the network's 6000 carries its own code after the full-width colon: reported once more as 5004
        await(() -> errors("x1").size() == 2);
        assertEquals("[5004, 6000]", errors("x1").toString());
    }
}
