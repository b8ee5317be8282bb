package com.mob.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
    protected final AdSdk sdk = AdSdk.getInstance();
    protected final List<String> calls = new ArrayList<>();
    protected AdServer server;
    protected FragmentActivity activity;

    @Before
    public void startHost() throws Exception {
        server = AdServer.start(0);
        setServerUrl(server.baseUrl());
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
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    protected void setServerUrl(String url) {
        Bundle metaData = new Bundle();
        metaData.putString(HttpRequest.SERVER_URL_KEY, url);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Inits the SDK for the app id and waits for the InitListener's answer, which it records. */
    protected void init(String appId) {
        sdk.init(app, new AdConfig.Builder().appId(appId).userId("u1").build(), new AdSdk.InitListener() {
            @Override
            public void onSuccess() {
                calls.add("init ok");
            }

            @Override
            public void onFailure() {
                calls.add("init failed");
            }
        });
        await(() -> !calls.isEmpty());
    }

    /** Runs the main looper until the condition holds: the server answers on other threads. */
    protected static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recorded events of a slot, as "event:code" strings in arrival order. */
    protected List<String> events(String sid) {
        List<String> list = new ArrayList<>();
        synchronized (server.events) {
            for (Map<String, String> event : server.events) {
                if (sid.equals(event.get("sid"))) {
                    list.add(event.get("event") + ":" + event.get("code"));
                }
            }
        }
        return list;
    }
}
