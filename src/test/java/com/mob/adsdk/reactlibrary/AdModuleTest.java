/*
 * Tests AdModule as React Native's host drives it: a ReactTestHost supplies the context, resumed
 * with the test activity, and records every JS call, while AdPackage supplies the module. The
 * tests cover init on the UI queue, the user id on later events, the splash activity and its
 * one-shot result callback, the splash on return from background, and the reward and interstitial
 * events emitted to JS. Dialogs and the splash come from the GdtProvider stub, so each test closes
 * them or advances the clock to finish them.
 */
package com.mob.adsdk.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.mob.adsdk.SdkTestBase;
import com.mob.adsdk.example.ReactTestHost;
import com.mob.adsdk.example.ShadowArguments;
import com.mob.adsdk.reactlibrary.view.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AdModule as React Native's host calls it. */
@Config(shadows = {ShadowArguments.class, ShadowArguments.ShadowReactBridge.class})
public class AdModuleTest extends SdkTestBase {
    private ReactTestHost host;
    private AdModule module;

    @Before
    public void createModule() {
        host = new ReactTestHost(app);
        // Resuming the host with the activity makes it the current activity, which the module
        // shows dialogs and starts SplashActivity from.
        host.context.onHostResume(activity);
        // The first native module is taken as AdModule; the cast fails the test if AdPackage
        // changes its order.
        module = (AdModule) new AdPackage().createNativeModules(host.context).get(0);
    }

    @Test
    public void initRunsOnUiQueueAndInitsSdk() {
        module.init("demo", "user-1", false, true, false);
        assertNull("not run before the UI queue runs", sdk.adConfig);
        await(() -> sdk.initState == 2);
        assertEquals("demo", sdk.getConfig().getAppId());
        assertEquals("user-1", sdk.getConfig().getUserId());
    }

    @Test
    public void setUserIdReachesNextEvents() {
        init("demo");
        module.setUserId("user-2");
        module.showInterstitialAd("i1", 1);
        await(() -> !events("i1").isEmpty());
        // Only the most recent recorded event is checked: the id set after init must appear on
        // events sent afterwards.
        assertEquals("user-2", server.events.get(server.events.size() - 1).get("userId"));
    }

    @Test
    public void showSplashAdAnswersItsCallbackOnce() {
        List<Object> results = new ArrayList<>();
        // With app id "nope" the splash activity ends in onError -10000, and the callback receives
        // that map.
        module.init("nope", "user-1", false, false, false);
        // Runs the queued init so that it has failed before the splash is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the callback's first argument is kept; the size check at the end proves the
        // callback was answered once per show.
        module.showSplashAd(args -> results.add(args[0]));
        runSplash();
        ReadableMap error = (ReadableMap) results.get(0);
        assertEquals("onError", error.getString("event"));
        assertEquals(-10000, error.getInt("code"));
        assertTrue(error.hasKey("message") && error.hasKey("id"));

        // A second init with "demo" succeeds, so this splash ends in onAdDismiss carrying the id
        // from the result intent.
        module.init("demo", "user-1", false, false, false);
        await(() -> sdk.initState == 2);
        module.showSplashAd(args -> results.add(args[0]));
        Intent data = runSplash();
        assertEquals(JavaOnlyMap.of("event", "onAdDismiss", "id", data.getStringExtra("id")), results.get(1));
        // Replays the result that runSplash already delivered, so nothing is left to answer.
        host.context.onActivityResult(activity, 1000, FragmentActivity.RESULT_OK, data);
        assertEquals("no pending callback: ignored", 2, results.size());
    }

    /** Runs the SplashActivity the module started until it finishes, and hands its result back as the host does. */
    private Intent runSplash() {
        // The module starts SplashActivity for a result from the resumed activity; the shadow
        // keeps both the intent and the request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        // Advances the clock 500 ms per check until the splash finishes itself, whether through an
        // error or the stub splash's 3000 ms dismiss.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        Intent data = shadowOf(splash).getResultIntent();
        // Hands the result to the host context as the host activity would, which routes it to the
        // module's pending callback.
        host.context.onActivityResult(activity, started.requestCode, shadowOf(splash).getResultCode(), data);
        return data;
    }

    @Test
    public void setMinSplashIntervalShowsSplashOnReturnFromBackground() {
        ActivityController<FragmentActivity> main = Robolectric.buildActivity(FragmentActivity.class).setup();
        // This second activity becomes the host's current one, so its stop and restart are the
        // background and foreground moves the module sees.
        host.context.onHostResume(main.get());
        // With 60 s, coming back right after going to the background falls within the interval, so
        // no splash is started.
        module.setMinSplashInterval(60_000);
        main.pause().stop();
        main.restart();
        assertEquals("within the interval", "[]", started());
        // With 0, every return from background starts SplashActivity.
        module.setMinSplashInterval(0);
        main.pause().stop();
        main.restart();
        assertEquals("[" + SplashActivity.class.getName() + "]", started());
        main.pause().stop();
        Robolectric.buildActivity(SplashActivity.class).create().start();
        assertFalse("no splash over the splash", started().contains("SplashActivity"));
    }

    private String started() {
        List<String> names = new ArrayList<>();
        // Drains every intent started so far, naming each by its component, or by its action when
        // it has none.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names.toString();
    }

    @Test
    public void showRewardVideoAdEmitsEventsEndingOnClose() {
        init("demo");
        module.showRewardVideoAd("r2", 1);
        // Dismissing the stub's reward dialog runs onAdClose once, which closes event 1 with end
        // set.
        closeLatestDialog();
        module.showRewardVideoAd("r2", 2); // within 5 s of the last one: refused
        await(() -> adEvents().contains("2 onError"));
        assertEquals("[1 onAdLoad, 1 onVideoCached, 1 onAdShow, 1 onVideoComplete, 1 onReward, 1 onAdClose end,"
                + " 2 onError -10003 end]", adEvents());
    }

    @Test
    public void showInterstitialAdEmitsEventsEndingOnClose() {
        init("demo");
        module.showInterstitialAd("i1", 1);
        // 320 dp wide screen at mdpi: 320 - 100 dp
        ViewGroup content = closeLatestDialog().findViewById(android.R.id.content);
        assertEquals(220, content.getChildAt(0).getLayoutParams().width);
        // A second show with unit "zz" ends in a single error event marked end.
        module.showInterstitialAd("zz", 2);
        await(() -> adEvents().contains("2 onError"));
        assertEquals("[1 onAdLoad, 1 onAdShow, 1 onAdClose end, 2 onError -10011 end]", adEvents());
    }

    private Dialog closeLatestDialog() {
        // Waits for the dialog the stub shows, dismisses it as a user would, then waits for the
        // event marked end.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        await(() -> adEvents().contains("end"));
        return dialog;
    }

    /** The "onAdEvent" events that reached JS, as "eventId event[ code][ end]". */
    private String adEvents() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < host.jsCalls.size(); i++) {
            // Every JS call must be an onAdEvent emit; any other call fails the test and names
            // itself.
            assertTrue(host.jsCalls.get(i), host.jsCalls.get(i).startsWith("RCTDeviceEventEmitter.emit[onAdEvent, "));
            // The emit's second argument is the event map; an id must be present but is left out
            // of the string.
            ReadableMap m = (ReadableMap) host.jsArgs.get(i)[1];
            assertTrue(m.getString("id") != null);
            list.add(m.getInt("eventId") + " " + m.getString("event") + (m.hasKey("code") ? " " + m.getInt("code") : "")
                    + (m.hasKey("end") && m.getBoolean("end") ? " end" : ""));
        }
        return list.toString();
    }
}
