/*
 * Acts as a React Native host for the ad module. It writes the server URL into the manifest
 * metadata, builds a React context through ReactTestHost and takes the module and view managers
 * from AdPackage. It then calls the module as JS would, in a fixed order: init, user id, splash, a
 * reward video and an interstitial, then one view from each manager, each given its src prop.
 * Nothing reaches real JS: ReactTestHost records each JS call in jsCalls, and printJs prints the
 * ones not yet shown. All waiting goes through await, which advances the looper clock in 20 ms
 * steps until a condition holds or ten real seconds pass.
 */
package com.mob.adsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.mob.adsdk.AdSdk;
import com.mob.adsdk.reactlibrary.AdModule;
import com.mob.adsdk.reactlibrary.AdPackage;
import com.mob.adsdk.reactlibrary.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * A React Native host app, played on the JVM: it registers AdPackage, calls AdModule's methods as JS would,
 * sets each ad view's "src" prop and prints every event that reaches JS. The ads come from the stand-in server
 * (stubs/adserver, app id "demo") and the stand-in GDT network.
 * Run: mvn -B -q test -Dtest=ReactNativeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, ShadowArguments.ShadowReactBridge.class})
public class ReactNativeExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReactTestHost host;
    // Counts how many entries of host.jsCalls printJs has already printed; the value only grows.
    private int printed;

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start(0);
        // The host app's manifest: <meta-data android:name="com.mob.adsdk.SERVER_URL" android:value="http://..."/>
        Bundle metaData = new Bundle();
        metaData.putString("com.mob.adsdk.SERVER_URL", server.baseUrl());
        // The metadata is written into the package info that the shadow package manager serves, so
        // the SDK finds the server URL as if it came from the manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // ContainerView lays out its children on every frame: frames run only as the clock advances.
        ShadowChoreographer.setPaused(true);

        // React Native's side: the host activity, the bridge, and what AdPackage registers.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new ReactTestHost(app);
        // onHostResume makes the activity the context's current activity, so the module can obtain
        // it from the context.
        host.context.onHostResume(activity);
        // The cast relies on AdModule being the first native module the package creates.
        AdModule module = (AdModule) new AdPackage().createNativeModules(host.context).get(0);
        List<ViewManager> managers = new AdPackage().createViewManagers(host.context);

        // JS: AdSdk.init("demo", "user-1", false, true, false); AdSdk.setUserId("user-2")
        module.init("demo", "user-1", false, true, false);
        // The wait polls AdSdk's initState field directly until it holds 2, before anything else
        // is called.
        await(() -> AdSdk.getInstance().initState == 2);
        System.out.println("init: done");
        module.setUserId("user-2");

        // JS: AdSdk.showSplashAd(result => ...): the module starts SplashActivity for a result.
        module.showSplashAd(args -> System.out.println("JS callback " + args[0]));
        // Robolectric records the start instead of launching the activity. The recorded intent is
        // used to build SplashActivity here, and its request code is kept for the result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Permissions are granted before the splash activity is set up, so any check it makes on
        // creation finds them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started.intent).setup().get();
        // Each await round advances the clock by 20 ms, so three seconds of looper time take about
        // 150 rounds.
        await(splash::isFinishing); // the stand-in splash dismisses itself after 3 s
        // The host activity hands the result to React Native, which passes it to the module.
        host.context.onActivityResult(activity, started.requestCode,
                shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        printJs();

        // JS: AdSdk.showRewardVideoAd("r2", 1), then AdSdk.showInterstitialAd("i1", 2): each shows a dialog.
        module.showRewardVideoAd("r2", 1);
        // With null as the previous dialog, any dialog that appears counts.
        closeNextDialog(null);
        // The reward dialog stays the latest dialog after it is dismissed. It is kept so the
        // interstitial's wait looks for a different dialog.
        Dialog reward = ShadowDialog.getLatestDialog();
        module.showInterstitialAd("i1", 2);
        closeNextDialog(reward);

        // JSX: <BannerAdView src={{unitId: "b1", width: 320, height: 50}} onEvent={...}/> and the others.
        ThemedReactContext themed = new ThemedReactContext(host.context, activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        Object[][] views = {
                {"BannerAdView", JavaOnlyMap.of("unitId", "b1", "width", 320, "height", 50)},
                {"NativeAdView", JavaOnlyMap.of("unitId", "n1", "width", 300)},
                {"DrawVideoAdView", JavaOnlyMap.of("unitId", "d1")},
                {"DrawVideoEntryView", JavaOnlyMap.of("unitId", "e1")},
                {"DrawFeedView", JavaOnlyMap.of("unitId", "p1")},
        };
        // The tag is incremented before each use, so the five views get tags 11 to 15.
        int tag = 10;
        for (Object[] v : views) {
            ViewManager manager = manager(managers, (String) v[0]);
            ViewGroup view = (ViewGroup) manager.createView(++tag, themed, null, null, null);
            // The view is attached to the content before its props are set, so it already has a
            // parent when src starts the load.
            content.addView(view); // the view's place in the React tree
            manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("src", v[1])));
            // At least one new JS call must follow the prop update: with 7 calls recorded, the
            // wait ends once there are 8.
            final int expected = host.jsCalls.size() + 1;
            await(() -> host.jsCalls.size() >= expected);
            // Half a second more of looper time lets frames lay out the children and lets any
            // further events arrive before the children are counted.
            idle(500);
            System.out.println(v[0] + " #" + tag + ": " + view.getChildCount() + " child view(s)");
            printJs();
        }
        server.stop();
        // The count covers every event report the server received during the run.
        System.out.println("server saw " + server.events.size() + " event reports");
    }

    /** Waits for a dialog other than the previous one, closes it as the user would, and waits for "end". */
    private void closeNextDialog(Dialog previous) throws Exception {
        // getLatestDialog keeps returning the last shown dialog even after it is dismissed, so a
        // new dialog is recognised by identity.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        printJs();
        System.out.println("closing the ad's dialog");
        ShadowDialog.getLatestDialog().dismiss();
        // The size before closing marks where new calls start. The wait needs a newer call and
        // checks only the last one for "end=true".
        final int seen = host.jsCalls.size();
        await(() -> host.jsCalls.size() > seen && host.jsCalls.get(host.jsCalls.size() - 1).contains("end=true"));
        printJs();
    }

    // Looks a manager up by getName in list order. An unknown name throws IllegalArgumentException
    // carrying that name.
    private static ViewManager manager(List<ViewManager> managers, String name) {
        for (ViewManager m : managers) {
            if (m.getName().equals(name)) return m;
        }
        throw new IllegalArgumentException(name);
    }

    private void printJs() {
        // Printing starts where the previous call stopped, so each recorded call is printed once
        // across the run.
        for (; printed < host.jsCalls.size(); printed++) {
            System.out.println("JS " + host.jsCalls.get(printed));
        }
    }

    /** Runs the main looper (and the frames) until the condition holds; the server answers on its own threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of real time. Each round advances the looper 20 ms and sleeps 2
        // ms, so the looper's clock runs far ahead of the wall clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(20);
            Thread.sleep(2);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
