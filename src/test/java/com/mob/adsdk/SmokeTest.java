package com.mob.adsdk;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import org.junit.Test;

public class SmokeTest extends SdkTestBase {
    @Test
    public void bannerLoads() {
        init("demo");
        assertEquals("[init ok]", calls.toString());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        sdk.loadBannerAd(activity, "b1", container, 320, 50, new AdSdk.BannerAdListener() {
            public void onAdLoad(String adId, AdSdk.BannerAd ad) { calls.add("load"); }
            public void onAdShow(String adId) { calls.add("show"); }
            public void onAdClick(String adId) { calls.add("click"); }
            public void onAdClose(String adId) { calls.add("close"); }
            public void onError(String adId, int code, String msg) { calls.add("error " + code); }
        });
        await(() -> calls.size() >= 3);
        assertEquals("[init ok, load, show]", calls.toString());
        await(() -> events("b1").size() >= 2);
        assertEquals("[6:0, 1:0]", events("b1").toString());
    }
}
