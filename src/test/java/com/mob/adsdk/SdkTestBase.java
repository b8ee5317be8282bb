/*
 * Gives every Robolectric test a fresh SDK. Before each test it starts a local AdServer, writes
 * its URL into the app's meta-data, and resets the shared AdSdk, ConfigManager, ProviderFactory,
 * EventReporter and NetworkMonitor state; the server is stopped afterwards. Tests drive the SDK
 * through proxy listeners that append to calls and args, and use await and idleFor to run the main
 * looper. events and errors read the server's records for one slot as sorted strings, so
 * assertions never depend on report order.
 */
package com.mob.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import adcore.config.AdSettings;
import adcore.core.ConfigManager;
import adcore.core.EventReporter;
import adcore.core.ProviderFactory;
import adcore.http.HttpRequest;
import adcore.network.NetworkMonitor;
import adcore.provider.gdt.GdtProvider;
import adserver.AdServer;

/**
 * Plays the host app: starts the stand-in server, points the app's meta-data at it and resets the SDK's singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same AdSdk singleton serves every test, which is why startHost resets its fields each
     * time.
     */
    protected final AdSdk sdk = AdSdk.getInstance();
    /** The listeners' calls: the method name, for onError "onError code". */
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The arguments of each listener method's last call. */
    protected final Map<String, Object[]> args = new HashMap<>();
    protected AdServer server;
    protected FragmentActivity activity;

    /** A network that takes splash and reward loads and never answers them. */
    public static class SilentGdt extends GdtProvider {
        /**
         * Both overrides swallow the request, so no network callback ever comes and only the SDK's
         * own timeout can answer.
         */
        @Override
        public void loadSplashAd(Activity a, AdSettings.AdSource s, boolean b, ViewGroup c, View l, int r, SplashListener cb) {
        }

        @Override
        public void loadRewardVideoAd(Activity a, AdSettings.AdSource s, boolean b, boolean[] t, String id, String u,
                                      RewardVideoAdCallback cb) {
        }
    }

    @Before
    public void startHost() throws Exception {
        // Started for each test and stopped in stopHost, so records never carry over between
        // tests.
        server = AdServer.start(0);
        setServerUrl(server.baseUrl());
        // Resets init state, config, providers, init listeners and the reward guards on the shared
        // singletons, so one test's SDK state cannot leak into the next.
        sdk.initState = 0;
        sdk.sdkEnabled = true;
        sdk.adConfig = null;
        sdk.adProviders.clear();
        sdk.initListeners.clear();
        sdk.lastRewardTime = 0;
        sdk.rewardLoading = false;
        ConfigManager.getInstance().config = null;
        ConfigManager.getInstance().cursors.clear();
        ProviderFactory.providers.clear();
        EventReporter.getInstance().context = null;
        NetworkMonitor.receiver = null;
        GdtProvider.NOTICES.clear();
        // ImageLoader is destroyed only if it was initialised.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // A fresh, fully set-up FragmentActivity for each test.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected void setServerUrl(String url) {
        Bundle metaData = new Bundle();
        metaData.putString(HttpRequest.SERVER_URL_KEY, url);
        // Replaces the app's whole meta-data bundle with a single key, so a later setServerUrl
        // switches the server for the next request.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Inits the SDK for the app id, waits for the InitListener and returns its call; calls is empty after. */
    protected String init(String appId) {
        // Always uses user u1; the InitListener proxy records onSuccess or onFailure into calls.
        sdk.init(app, new AdConfig.Builder().appId(appId).userId("u1").build(), listener(AdSdk.InitListener.class));
        await(() -> !calls.isEmpty());
        String result = calls.toString();
        // Cleared so tests see only the calls that follow init.
        calls.clear();
        return result;
    }

    /** A listener of any of the SDK's listener types that records its calls in calls and args. */
    @SuppressWarnings("unchecked")
    protected <T> T listener(Class<T> type) {
        // A dynamic proxy implements whichever listener interface is given, so one helper serves
        // all of them.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object methods are not recorded: equals compares identity, hashCode is 0 and
                // toString is the fixed text listener.
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
            }
            args.put(m.getName(), a);
            // The error code is taken from onError's second argument, giving entries such as
            // onError -10011.
            calls.add(m.getName().equals("onError") ? "onError " + a[1] : m.getName());
            return null;
        });
    }

    /** A container view in the activity's content. */
    protected FrameLayout container() {
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(box);
        return box;
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    protected static void await(Callable<Boolean> condition) {
        // A 5 s limit; running past it fails the test through the assertion below.
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                // Its AssertionError is an Error, not an Exception, so it passes through the catch
                // unchanged.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Idling runs the tasks already posted, and the 5 ms sleep gives the server
                // threads time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Exceptions from the condition or from the sleep become assertion failures.
            throw new AssertionError(e);
        }
        // A final idle runs whatever was posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock: the SDK's and the network's delayed tasks run. */
    protected static void idleFor(long ms) {
        // Moves the looper's clock forward, so delayed tasks such as a 3 s timeout run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The recorded events of a slot, as sorted "event:code" strings (the reports arrive in any order). */
    protected List<String> events(String sid) {
        return fields(server.events, sid, "event", "code");
    }

    /** The codes of the server's error reports for a slot, sorted. */
    protected List<String> errors(String sid) {
        return fields(server.errors, sid, "code");
    }

    /**
     * Keeps the records whose sid matches and joins the chosen keys with colons: event 6 and code
     * 0 give 6:0, and a missing key appears as null.
     */
    private static List<String> fields(List<Map<String, String>> records, String sid, String... keys) {
        List<String> list = new ArrayList<>();
        // Locked on the list because the server adds records from its own threads.
        synchronized (records) {
            for (Map<String, String> record : records) {
                if (sid.equals(record.get("sid"))) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : keys) {
                        sb.append(sb.length() == 0 ? "" : ":").append(record.get(key));
                    }
                    list.add(sb.toString());
                }
            }
        }
        // Sorting makes the result independent of arrival order.
        Collections.sort(list);
        return list;
    }
}
