/*
 * Walks one host app through every ad kind the library offers, on Robolectric, against a local
 * AdServer whose base URL is written into the app's manifest metadata before init. Each listener
 * comes from printer, a reflective proxy that prints the callback and appends "name method" to
 * seen. await pumps the main looper until a given string is in seen, so each load starts only
 * after the previous ad has reached the awaited callback. Dialog ads are closed by dismissing the
 * latest dialog and the splash by advancing the clock. The native and entry listeners wrap
 * printers so they can also render what they receive into their own boxes.
 */
package com.mob.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.mob.adsdk.AdConfig;
import com.mob.adsdk.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

/**
 * The library as a host app uses it, against the stand-in server and network (stubs/). Run it with
 * {@code mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false}; it prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Holds keys such as "banner onAdShow", appended by printer and by the native listener and
     * searched by await. It is synchronized because await reads it while callbacks may be adding
     * to it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(0);
        // The host app's manifest: <meta-data android:name="com.mob.adsdk.SERVER_URL" android:value="..."/>
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("com.mob.adsdk.SERVER_URL", server.baseUrl());
        // The metadata is written into the package info that the package manager shadow hands out,
        // so the SDK reads the server URL as a manifest value. It is set before any SDK call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        // setup() takes the activity through create, start and resume, so it can host dialogs,
        // views and started activities.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(page);

        AdSdk sdk = AdSdk.getInstance();
        // The printer named "init" records "init onSuccess" when the SDK calls onSuccess, which is
        // the string the next await looks for. Any other callback records a different string, so
        // await then fails after five seconds and lists what it saw.
        sdk.init(app, new AdConfig.Builder().appId("demo").userId("user-1").build(), printer("init", AdSdk.InitListener.class));
        await("init onSuccess");

        // Each box call appends a new full-width frame to the page, so every ad renders into its
        // own container.
        sdk.loadBannerAd(activity, "b1", box(page), 320, 50, printer("banner", AdSdk.BannerAdListener.class));
        await("banner onAdShow");

        sdk.loadInterstitialAd(activity, "i1", 300, printer("interstitial", AdSdk.InterstitialAdListener.class));
        await("interstitial onAdShow");
        // The interstitial appears as a dialog, and dismissing the latest one is the close that
        // the next await waits for.
        ShadowDialog.getLatestDialog().dismiss(); // the user closes it
        await("interstitial onAdClose");

        sdk.loadSplashAd(activity, "s1", box(page), 3000, printer("splash", AdSdk.SplashAdListener.class));
        await("splash onAdShow");
        // idleFor moves the looper's clock forward three seconds and runs every task that falls
        // due, so the countdown finishes without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the splash counts down
        await("splash onAdDismiss");

        sdk.loadRewardVideoAd(activity, "r1", false, "level-3", printer("reward", AdSdk.RewardVideoAdListener.class));
        await("reward onAdShow");
        ShadowDialog.getLatestDialog().dismiss(); // after the video; the server checks the reward
        await("reward onAdClose");

        // The printer is kept so the anonymous listener can forward show, click, close and error
        // to it, while onAdLoad is handled here.
        final AdSdk.NativeExpressAdListener nativePrinter = printer("native", AdSdk.NativeExpressAdListener.class);
        final FrameLayout nativeBox = box(page);
        sdk.loadNativeExpressAd(activity, "n1", 300, 2, new AdSdk.NativeExpressAdListener() {
            public void onAdLoad(List<AdSdk.NativeExpressAd> ads) {
                for (AdSdk.NativeExpressAd ad : ads) {
                    System.out.println("native onAdLoad " + ad.getId());
                    // Every loaded ad renders into the same box, one after another.
                    ad.render(nativeBox);
                }
                // This is recorded only after the loop, so the await below returns only once every
                // ad in the list has rendered. onAdLoad prints each id itself instead of going
                // through the printer.
                seen.add("native onAdLoad");
            }
            public void onAdShow(String adId) { nativePrinter.onAdShow(adId); }
            public void onAdClick(String adId) { nativePrinter.onAdClick(adId); }
            public void onAdClose(String adId) { nativePrinter.onAdClose(adId); }
            public void onError(String adId, int code, String msg) { nativePrinter.onError(adId, code, msg); }
        });
        await("native onAdLoad");

        final AdSdk.DrawVideoEntryListener entryPrinter = printer("entry", AdSdk.DrawVideoEntryListener.class);
        final FrameLayout entryBox = box(page);
        sdk.loadDrawVideoEntry(activity, "e1", new AdSdk.DrawVideoEntryListener() {
            public void onLoad(String adId, AdSdk.DrawVideoEntry entry) {
                // Forwarding first records "entry onLoad". render then places the entry's view in
                // entryBox, where the click below finds it as child 0.
                entryPrinter.onLoad(adId, entry);
                entry.render(entryBox);
            }
            public void onClick(String adId, int satisfied) { entryPrinter.onClick(adId, satisfied); }
            public void onError(String adId, int code, String msg) { entryPrinter.onError(adId, code, msg); }
        });
        await("entry onLoad");
        // performClick runs the view's click listener directly, without touch events, and await
        // then waits for onClick.
        entryBox.getChildAt(0).performClick(); // the user taps the entry
        await("entry onClick");

        View floatView = sdk.getFloatView(activity, "f1", 16, printer("float", AdSdk.FloatViewListener.class));
        // getFloatView returns the view at once, and the view is attached to the page before
        // onShow is awaited.
        page.addView(floatView);
        await("float onShow");
        floatView.performClick(); // opens the float ad's page
        await("float onClick");
        // getNextStartedActivity removes the intent from the shadow's queue, so the read after
        // startWebActivity sees only the web page's intent.
        System.out.println("float opened " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());

        sdk.startWebActivity(activity, "w1", printer("web", AdSdk.WebListener.class));
        System.out.println("web opened " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        server.stop();
    }

    /**
     * Adds a frame of full width and 300 pixels height to the vertical page, so each call stacks
     * below the previous one.
     */
    private static FrameLayout box(LinearLayout page) {
        FrameLayout box = new FrameLayout(page.getContext());
        page.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));
        return box;
    }

    /** A listener of the given type that prints each callback with its string and number arguments (id, code). */
    @SuppressWarnings("unchecked")
    private <T> T printer(final String name, Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Calls to equals, hashCode and toString also reach this handler. They are answered
            // here with identity, 0 and the name, and are not printed or recorded.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : name;
            }
            StringBuilder line = new StringBuilder(name).append(' ').append(method.getName());
            // args is null for methods without parameters. Only String and Integer arguments are
            // printed, so onError("b1", 3, "x") prints "banner onError b1 3 x", while a list or an
            // ad object is skipped.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof String || arg instanceof Integer) {
                    line.append(' ').append(arg);
                }
            }
            System.out.println(line);
            // The entry is recorded without arguments, so await matches on listener name and
            // method alone. An earlier identical entry already satisfies a later await for the
            // same string.
            seen.add(name + " " + method.getName());
            return null;
        });
    }

    /** Runs the app's main looper until the callback came (the server answers on other threads). */
    private void await(String callback) {
        // The five-second deadline is wall-clock time and does not depend on the looper's clock,
        // which idle() does not advance.
        long end = System.currentTimeMillis() + 5000;
        while (!seen.contains(callback)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + callback + "; seen: " + seen);
            }
            // idle runs the main-looper tasks that are already due, which delivers callbacks
            // posted from other threads. The short sleep leaves time to those threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
