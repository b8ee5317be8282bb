/*
 * Checks SDK initialisation against the local server. It covers failure on an unreachable server
 * and re-init when a connectivity broadcast arrives, a load made from inside onFailure, and
 * per-app-id answers. It also covers the main-thread rule for ad calls and providers held back
 * until setOAID. initState 2 is the value the tests wait for after a successful init.
 */
package com.mob.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import com.mob.adsdk.example.DownloadActivity;
import com.qq.e.comm.managers.GDTAdSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

import adcore.core.ProviderFactory;
import adcore.provider.gdt.GdtProvider;

/** init, re-init on connectivity, the install dialog, setOAID, setUserId; -10000, -10007. */
public class InitTest extends SdkTestBase {

    @Test
    public void initFailsOnADeadServerAndRetriesWhenTheNetworkComesBack() {
        // Port 1 on loopback refuses the connection, so init's config request fails.
        setServerUrl("http://127.0.0.1:1");
        assertEquals("[onFailure]", init("demo"));
        sdk.loadBannerAd(activity, "b1", container(), 320, 50, listener(AdSdk.BannerAdListener.class));
        await(() -> !calls.isEmpty());
        // An ad call made while init has failed is answered with -10000 through the listener.
        assertEquals("[onError -10000]", calls.toString());

        // With the server back, a CONNECTIVITY_ACTION broadcast alone restarts init; no init call
        // is made.
        setServerUrl(server.baseUrl());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> sdk.initState == 2);
        assertTrue(sdk.adProviders.containsKey("gdt"));
        // registerLifecycle: only the pages the settings name ask for the install dialog
        int before = GDTAdSdk.dialogRequests;
        // Each activity is created and destroyed. Only the counter's change is compared, so
        // requests made earlier do not matter.
        Robolectric.buildActivity(FragmentActivity.class).setup().destroy();
        Robolectric.buildActivity(DownloadActivity.class).setup().destroy();
        assertEquals(before + 1, GDTAdSdk.dialogRequests);
    }

    @Test
    public void aLoadRetriedFromAFailureCallbackGetsItsOwnAnswer() {
        setServerUrl("http://127.0.0.1:1");
        // init is called directly so the InitListener can start a banner load from onFailure.
        sdk.init(app, new AdConfig.Builder().appId("demo").userId("u1").build(), new AdSdk.InitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                sdk.loadBannerAd(activity, "b1", container(), 320, 50, listener(AdSdk.BannerAdListener.class));
            }
        });
        await(() -> !calls.isEmpty());
        // The load started during the failure callback gets exactly one -10000 answer.
        assertEquals("[onError -10000]", calls.toString());
    }

    @Test
    public void initAnswersPerAppIdAndAdCallsOffTheMainThreadFail() throws Exception {
        // The same SDK can be initialised again after a failure; only the app id changes.
        assertEquals("[onFailure]", init("nope"));
        assertEquals("[onSuccess]", init("demo"));
        assertEquals("[gdt]", sdk.adProviders.keySet().toString());
        // The load runs on a plain thread. join ensures it has returned, and the assertion needs
        // no await because the error is already recorded.
        Thread thread = new Thread(() -> sdk.loadInterstitialAd(activity, "i1", 300, listener(AdSdk.InterstitialAdListener.class)));
        thread.start();
        thread.join();
        assertEquals("[onError -10007]", calls.toString());
    }

    @Test
    public void setOaidStartsTheNetworksThatNeedOneAndSetUserIdReachesTheEvents() {
        // A gdt provider that needs an OAID is registered before init, so init starts no provider.
        ProviderFactory.providers.put("gdt", new GdtProvider() {
            @Override
            public boolean needsOaid() {
                return true;
            }
        });
        init("demo");
        assertTrue(sdk.adProviders.isEmpty());
        // setOAID stores the OAID, which readOaid returns, and the waiting provider then appears
        // in adProviders.
        sdk.setOAID(app, "oaid-1");
        sdk.setUserId("u2");
        assertEquals("oaid-1", sdk.readOaid(app));
        await(() -> sdk.adProviders.containsKey("gdt"));
        sdk.loadBannerAd(activity, "b1", container(), 320, 50, listener(AdSdk.BannerAdListener.class));
        await(() -> events("b1").size() == 2);
        assertEquals("[onAdLoad, onAdShow]", calls.toString());
        // The userId set after init replaces u1 in the first reported event.
        assertEquals("u2", server.events.get(0).get("userId"));
    }
}
