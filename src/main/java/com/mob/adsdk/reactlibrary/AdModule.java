/*
 * Connects JavaScript to the AdSdk singleton for full-screen ads. init builds an AdConfig and
 * starts the SDK on the UI queue thread. showSplashAd launches SplashActivity for a result, and
 * the activity listener turns that result into a single callback invocation. setMinSplashInterval
 * installs lifecycle callbacks that relaunch SplashActivity when the app returns to the foreground
 * after a minimum gap. Reward video and interstitial loads report their listener events through
 * one device event, tagged with the caller's eventId, and invalidate removes the lifecycle
 * callbacks when the module is torn down.
 */
package com.mob.adsdk.reactlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mob.adsdk.AdConfig;
import com.mob.adsdk.AdSdk;
import com.mob.adsdk.reactlibrary.util.DensityUtils;
import com.mob.adsdk.reactlibrary.view.SplashActivity;

public class AdModule extends ReactContextBaseJavaModule {

    /**
     * Tags the SplashActivity launch from showSplashAd so its result can be told apart from other
     * activity results in the React context.
     */
    private static final int REQUEST_CODE_SPLASH = 1000;
    private final ReactApplicationContext reactContext;

    public AdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registered once per module instance. It hears every activity result delivered to the
        // React context, hence the request-code filter below.
        reactContext.addActivityEventListener(new BaseActivityEventListener() {

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // A result that arrives with no pending callback, such as after the callback was
                // already consumed, is dropped.
                if (requestCode == REQUEST_CODE_SPLASH && mSplashCallback != null) {
                    WritableMap map = Arguments.createMap();
                    String id = data.getStringExtra("id");
                    // A missing code reads as 0 and counts as a normal dismissal. Example: code 0
                    // gives {id, event: onAdDismiss}; code 3 gives {id, event: onError, code: 3,
                    // message}.
                    int code = data.getIntExtra("code", 0);
                    map.putString("id", id);
                    if (code == 0) {
                        map.putString("event", "onAdDismiss");
                    } else {
                        map.putString("event", "onError");
                        map.putInt("code", code);
                        map.putString("message", data.getStringExtra("message"));
                    }
                    mSplashCallback.invoke(map);
                    // A React Native callback may be invoked only once, so it is cleared to keep a
                    // later splash result from reusing it.
                    mSplashCallback = null;
                }
            }
        });
    }

    @ReactMethod
    public void init(final String appId, final String userId, final boolean multiProcess, final boolean debug, final boolean test) {
        // SDK initialisation is posted to the UI queue thread rather than run on the thread that
        // called init, so it completes after init returns.
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                AdConfig config = new AdConfig.Builder()
                        .appId(appId)
                        .userId(userId)
                        .multiProcess(multiProcess)
                        .debug(debug)
                        .test(test)
                        .build();
                AdSdk.getInstance().init(reactContext, config, null);
            }
        });
    }

    @ReactMethod
    public void setUserId(String userId) {
        // Unlike init, this runs directly on the calling thread.
        AdSdk.getInstance().setUserId(userId);
    }

    /**
     * The listener of the last setMinSplashInterval; a new call or the module's end unregisters it.
     */
    private Application.ActivityLifecycleCallbacks mSplashLifecycleCallbacks;

    @ReactMethod
    public void setMinSplashInterval(final int minSplashInterval) {
        // Needs a current activity to reach the Application. Removing the previous listener first
        // keeps only the latest one active, so repeated calls replace the interval instead of
        // stacking launches.
        Application application = reactContext.getCurrentActivity().getApplication();
        application.unregisterActivityLifecycleCallbacks(mSplashLifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(mSplashLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            // Counts activities that have started but not yet stopped. It starts at 1 so the
            // activity already in front at registration is counted, and that activity's later stop
            // brings the count to 0.
            private int activityCount = 1;
            // Wall-clock time at which the count last fell to 0, which is when the app last went
            // to the background.
            private long leaveTime = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // An old value of 0 means the first activity is starting after the app was in the
                // background. Example: with an interval of 30000 ms and leaveTime 100000, a start
                // at 140000 gives 40000 and shows the splash; a start at 120000 gives 20000 and
                // does not.
                if (activityCount++ == 0) {
                    // Skipping SplashActivity itself keeps the splash from launching another
                    // splash.
                    if (System.currentTimeMillis() - leaveTime >= minSplashInterval && !(activity instanceof SplashActivity)) {
                        Intent i = new Intent(activity, SplashActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Started without a request code, so no result reaches onActivityResult
                        // and no JavaScript callback is involved.
                        activity.startActivity(i);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Only the stop that empties the count records the leave time. Switching between
                // the app's own activities keeps the count above 0.
                if (--activityCount == 0) {
                    leaveTime = System.currentTimeMillis();
                }
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity,  Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Holds the pending callback of the last showSplashAd. A second call before the first result
     * replaces it, so the first callback is never invoked.
     */
    private Callback mSplashCallback;
    @ReactMethod
    public void showSplashAd(Callback callback) {
        Activity activity = reactContext.getCurrentActivity();
        Intent i = new Intent(activity, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Starting with REQUEST_CODE_SPLASH is what routes the splash outcome to the listener
        // registered in the constructor.
        activity.startActivityForResult(i, REQUEST_CODE_SPLASH);
        mSplashCallback = callback;
    }

    /**
     * Every event of this load carries eventId. All ads share the single onAdEvent channel, so
     * JavaScript needs it to match events to the call that started them.
     */
    @ReactMethod
    public void showRewardVideoAd(final String unitId, final int eventId) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                AdSdk.getInstance().loadRewardVideoAd(getCurrentActivity(), unitId, false, new AdSdk.RewardVideoAdListener() {
                    @Override
                    public void onAdLoad(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdLoad");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onVideoCached(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onVideoCached");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onAdShow(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdShow");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onReward(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onReward");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onAdClick(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdClick");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onVideoComplete(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onVideoComplete");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onAdClose(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdClose");
                        // end: true marks the last event for this eventId, and only onAdClose and
                        // onError set it.
                        map.putBoolean("end", true);
                        emitAdEvent(map);
                    }

                    @Override
                    public void onError(String id, int code, String message) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onError");
                        map.putInt("code", code);
                        map.putString("message", message);
                        map.putBoolean("end", true);
                        emitAdEvent(map);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void showInterstitialAd(final String unitId, final int eventId) {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                float screenWidth = DensityUtils.getScreenWidth(reactContext);
                // The width is the screen width converted by px2dip, minus 100. Example: if px2dip
                // gives 360, the interstitial is requested 260 wide.
                float interstitialAdWidth = DensityUtils.px2dip(reactContext, screenWidth) - 100;
                AdSdk.getInstance().loadInterstitialAd(getCurrentActivity(), unitId, interstitialAdWidth, new AdSdk.InterstitialAdListener() {

                    @Override
                    public void onAdLoad(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdLoad");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onAdShow(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdShow");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onAdClose(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdClose");
                        map.putBoolean("end", true);
                        emitAdEvent(map);
                    }

                    @Override
                    public void onAdClick(String id) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onAdClick");
                        emitAdEvent(map);
                    }

                    @Override
                    public void onError(String id, int code, String message) {
                        WritableMap map = Arguments.createMap();
                        map.putInt("eventId", eventId);
                        map.putString("id", id);
                        map.putString("event", "onError");
                        map.putInt("code", code);
                        map.putString("message", message);
                        // As with reward video, close and error are the two events that finish a
                        // load.
                        map.putBoolean("end", true);
                        emitAdEvent(map);
                    }
                });
            }
        });
    }

    /**
     * Sends on the device event emitter under the name onAdEvent, which both reward video and
     * interstitial loads share.
     */
    private void emitAdEvent(WritableMap data) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onAdEvent", data);
    }

    /**
     * Unregisters through the application context, which the module holds even with no current
     * activity. This ends the automatic splash launches along with the module.
     */
    @Override
    public void invalidate() {
        ((Application) reactContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(mSplashLifecycleCallbacks);
        super.invalidate();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as AdSdk in NativeModules.
        return "AdSdk";
    }

}
