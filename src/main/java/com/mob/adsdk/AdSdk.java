/*
 * Acts as the single entry point that starts the configured ad platform SDKs and sends each ad
 * request to one of them. init sets up logging, the native core, image loading and the WebView
 * directory, then initSdk fetches remote settings through ConfigManager. On success, initProviders
 * starts each platform and records the ones that succeed in adProviders, while initState moves
 * from 0 to 1 to 2. Each public load or get call passes through runIfInitialized, which requires
 * the main thread and an enabled SDK and waits for initSdk. The matching internal method then asks
 * resolveProvider for a source among the started platforms and hands it a wrapping callback.
 * Multi-ad requests merge per-source results in request order, and reward and splash bidding pick
 * the highest ECPM in pickBest methods.
 */
package com.mob.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mob.adsdk.activity.WebActivity;
import com.mob.adsdk.widget.ContainerFragment;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.comm.managers.GDTAdSdk;

import adcore.config.AdSettings;
import adcore.config.FloatViewConfig;
import adcore.config.WebPageConfig;
import adcore.constant.AdType;
import adcore.constant.ProviderNames;
import adcore.core.AdException;
import adcore.core.ConfigManager;
import adcore.core.EventReporter;
import adcore.core.NativeCore;
import adcore.core.ProviderFactory;
import adcore.log.Logger;
import adcore.network.NetworkListener;
import adcore.network.NetworkMonitor;
import adcore.network.NetworkType;
import adcore.provider.AdProvider;
import adcore.util.ActivityUtils;
import adcore.util.AdIds;
import adcore.util.AppUtils;
import adcore.util.Checks;
import adcore.util.InitHooks;
import adcore.util.Prefs;
import adcore.util.StringCodec;
import adcore.widget.FloatAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 广告SDK对外统一接口，单例模式
 */
public class AdSdk {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = StringCodec.decode("");

    /**
     * Manifest meta-data key read by applyTestConfig to override the test flag of the supplied
     * AdConfig.
     */
    public static final String TEST_KEY = StringCodec.decode("");
    /**
     * Preference key under which setOAID stores the OAID and readOaid reads it back, so the value
     * survives process restarts.
     */
    public static final String OAID_KEY = StringCodec.decode("");

    //是否打开SDK
    public boolean sdkEnabled = true;

    //SDK初始化状态：0未初始化，1初始化中，2初始化完成
    public volatile int initState = 0;

    /**
     * Callers waiting on the current config fetch. initSdk appends here while a fetch is pending
     * or about to start, and the fetch callback copies the list and clears it before notifying, so
     * each waiter is called at most once per fetch.
     */
    public final List<InitListener> initListeners = new ArrayList<>();
    /**
     * Set once by init. getConfig, runIfInitialized, setUserId and the fragment getters check it
     * through Checks.checkState, so they fail if called before init.
     */
    public AdConfig adConfig;
    /**
     * Created in init with the no-argument constructor, so it posts to the Looper of the thread
     * that called init. Reward and splash timeouts and the deferred OAID start all run through it.
     */
    public Handler mainHandler;
    /**
     * Wall-clock time in milliseconds of the last reward-video request that passed the throttle
     * checks. Rejected requests do not update it.
     */
    public long lastRewardTime = 0L;
    /**
     * Set when a reward request starts and cleared by its timeout tasks or by a failed source
     * lookup. While it is set, new reward requests within 60 seconds of lastRewardTime are
     * rejected.
     */
    public boolean rewardLoading = false;
    //所有的平台广告SDK信息
    public final Map<String, AdProvider> adProviders = new ConcurrentHashMap<>();
    /**
     * Set at the start of init, before the native core loads, so isWorking can still be false
     * afterwards if sdkEnabled was cleared.
     */
    public boolean initialized;

    //注册了生命周期的Activity集合
    public final Set<Activity> activeActivities = new HashSet<>();

    public AdSdk() {
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which the JVM
     * does once, so getInstance creates the object lazily without locking.
     */
    public static class SingletonHolder {
        public static final AdSdk INSTANCE = new AdSdk();

        public static AdSdk get() {
            return INSTANCE;
        }
    }

    public static AdSdk getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Returns the config given to init. Before init the state check fails instead of returning
     * null.
     */
    public AdConfig getConfig() {
        Checks.checkState(adConfig != null, StringCodec.decode(""));
        return adConfig;
    }

    /**
     * Call once from a thread with a Looper, normally the main thread, because mainHandler binds
     * to the caller's Looper and timeout tasks post to it. The order matters: native core first,
     * then reporting, image loading, the WebView suffix, platform start-up and network monitoring.
     */
    public void init(Context context, AdConfig config, InitListener initListener) {
        Logger.setLevel(config.isDebug() ? Log.DEBUG : Log.ERROR);
        Checks.checkNotNull(context, StringCodec.decode(""));
        Checks.checkNotNull(config, StringCodec.decode(""));

        // Marked before the native load so that a failed load leaves initialized true but
        // sdkEnabled false, and isWorking reports false.
        this.initialized = true;
        this.mainHandler = new Handler();
        //拿到applicationContext，防止内存泄漏
        Context applicationContext = context.getApplicationContext();
        //调试测试配置
        applyTestConfig(applicationContext, config);

        //保存广告配置信息
        this.adConfig = config;
        //debug模式下进行fileProviders校验
        if (adConfig.isDebug()) {
            // The FileProvider check only logs errors, so it runs in debug builds only to flag
            // missing manifest setup early.
            verifyFileProviders(applicationContext);
        }


        // If the native library cannot load, the SDK disables itself and returns at once. Image
        // loading, platform start-up and network monitoring are then never set up, and later
        // requests fail in runIfInitialized with code -10008.
        try {
            NativeCore.getInstance().init(applicationContext, adConfig);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Logger.error(TAG, StringCodec.decode(""));
            sdkEnabled = false;
            return;
        }

        // The reporter gets the config before any platform starts, so events sent during start-up
        // already carry it.
        EventReporter.getInstance().setConfig(adConfig);

        //imageLoader初始化
        initImageLoader(applicationContext);
        // The WebView suffix is opt-in through the config flag. When it is off, every process
        // shares the default WebView data directory.
        if (adConfig.isWebViewSetDataDirectorySuffix()) {
            setWebViewDataDirectorySuffix(applicationContext);
        }
        //初始化平台SDK
        initSdk(applicationContext, initListener);
        // Registered after initSdk has been called, so the reporter is in place before the config
        // fetch answers if that answer arrives later.
        EventReporter.getInstance().register(applicationContext);
        //注册网络监听
        NetworkMonitor.registerReceiver(applicationContext);
        //网络状态回调
        NetworkMonitor.setListener(new NetworkListener() {
            // A lost connection needs no action. Retries happen on reconnect.
            @Override
            public void onDisconnected(Context context) {

            }

            // initState is 0 here either because no fetch has started or because the last fetch
            // failed and reset it. Reconnecting then retries start-up through runIfInitialized
            // with no listener or tasks, so a second failure, or a call from a background thread,
            // passes silently.
            @Override
            public void onConnected(Context context, NetworkType networkType) {
                //没有初始化成功的话，初始化一下
                if (initState == 0) {
                    runIfInitialized(context, null, null, null, null);
                }
            }
        });
    }

    /**
     * True only when init ran and the native core loaded.
     */
    public boolean isWorking() {
        return initialized && sdkEnabled;
    }

    /**
     * 初始化配置中的各个平台SDK
     */
    public final void initProviders(Context context) {
        //拿到oaid，需要oaid的SDK要等拿到oaid再进行初始化
        final String oaid = readOaid(context);
        // An empty string counts as no OAID, the same as null, because of TextUtils.isEmpty.
        boolean hasOaid = !TextUtils.isEmpty(oaid);
        Logger.debug(TAG, StringCodec.decode("") + oaid);
        // One parameter object is shared by every platform started in this pass. It carries the
        // OAID, which may be null.
        AdProvider.InitParams initParams = new AdProvider.InitParams();
        initParams.setMultiProcess(adConfig.isMultiProcess());
        initParams.setDebug(adConfig.isDebug());
        initParams.setOaid(oaid);
        //获取SDK配置的数据
        Map<String, AdSettings.ProviderConfig> configs = ConfigManager.getInstance().getConfig().getProviderConfigs();
        //同步初始化的计数
        int size = 0;
        // First pass: count the platforms the second loop will start synchronously, using the same
        // filter, so the latch count matches the number of init calls. Example: A is sync, B is
        // sync but needs an OAID, C is async, and there is no OAID, so only A is counted and size
        // is 1.
        for (Map.Entry<String, AdSettings.ProviderConfig> entry : configs.entrySet()) {
            final AdProvider provider = ProviderFactory.getProvider(entry.getKey());
            //只统计需要同步初始化的SDK
            if (provider == null || !provider.isSyncInit()) {
                continue;
            }
            //没有OAID,但是需要OAID，不做处理
            if (!hasOaid && provider.needsOaid()) {
                continue;
            }
            size++;
        }
        // Each counted platform releases one count on success, on failure, or when its init
        // throws. With size 0, await returns at once.
        final CountDownLatch latch = new CountDownLatch(size);
        //同步初始化
        for (Map.Entry<String, AdSettings.ProviderConfig> entry : configs.entrySet()) {
            // Same filter as the counting loop. If the two ever differ, the latch either waits the
            // full timeout or opens too early.
            final AdProvider provider = ProviderFactory.getProvider(entry.getKey());
            //没有oaid，但是需要oaid进行初始化，不做处理
            if (provider == null || !provider.isSyncInit() || (!hasOaid && provider.needsOaid())) {
                continue;
            }
            //初始化
            try {
                final String key = entry.getKey();
                Logger.debug(TAG, StringCodec.decode("") + key);
                // On success the platform is added to adProviders, which is what makes it
                // available to resolveProvider. A platform that reports failure is left out, so no
                // request is routed to it.
                provider.init(context, entry.getValue(), initParams, new AdProvider.InitCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug(TAG, StringCodec.decode("") + key);
                        adProviders.put(key, provider);
                        //释放一个计数
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(String reason) {
                        Logger.debug(TAG, StringCodec.decode("") + key + "" + reason);
                        latch.countDown();
                    }
                });
            } catch (Throwable t) {
                // A throwing init still releases its count. Otherwise the wait below would always
                // run to its full timeout.
                Logger.debugThrowable(TAG, StringCodec.decode(""), t);
                latch.countDown();
            }
        }
        //异步初始化
        for (Map.Entry<String, AdSettings.ProviderConfig> entry : configs.entrySet()) {
            // Second pass: async platforms are started without waiting. They join adProviders
            // whenever their callback reports success, which may be after initState becomes 2.
            final AdProvider provider = ProviderFactory.getProvider(entry.getKey());
            if (provider == null || provider.isSyncInit() || (!hasOaid && provider.needsOaid())) {
                continue;
            }
            try {
                final String key = entry.getKey();
                Logger.debug(TAG, StringCodec.decode("") + key);
                provider.init(context, entry.getValue(), initParams, new AdProvider.InitCallback() {
                    @Override
                    public void onFailure(String reason) {
                        Logger.debug(TAG, StringCodec.decode("") + key + "" + reason);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.debug(TAG, StringCodec.decode("") + key);
                        adProviders.put(key, provider);
                    }
                });
            } catch (Throwable t) {
                Logger.debugThrowable(TAG, StringCodec.decode(""), t);
            }
        }
        // setOAID may have stored an OAID while the loops above ran. If so, platforms that need it
        // start now, before the wait, so they overlap with the sync start-ups.
        if (!hasOaid) {
            //上层SDK提前调用了setOaid，提前初始化支持oaid的SDK
            String newOaid = readOaid(context);
            if (!TextUtils.isEmpty(newOaid)) {
                this.initProvidersWithId(context, newOaid);
                hasOaid = true;
            }
        }
        try {
            // The wait is capped at 1000 ms on the thread running the config callback. Sync
            // platforms that finish later still join adProviders through their callbacks, but
            // initSdk moves to state 2 without them.
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Checked again after the wait, because an OAID stored during it would otherwise only be
        // used through setOAID, and setOAID starts platforms only once initState is 2.
        if (!hasOaid) {
            //上层SDK可能在SDK初始化完毕之后调用了setOaid方法
            String newOaid = readOaid(context);
            if (!TextUtils.isEmpty(newOaid)) {
                this.initProvidersWithId(context, newOaid);
            }
        }
    }

    /**
     * Starts every configured platform that needs an OAID, whether sync or async, with the given
     * OAID and without waiting. Successes join adProviders under their config key, replacing any
     * earlier entry with the same key. Called from initProviders when an OAID appears during
     * start-up, and from setOAID after start-up.
     */
    public final void initProvidersWithId(Context context, final String oaid) {
        //配置初始化参数信息实体类
        AdProvider.InitParams initParams = new AdProvider.InitParams();
        initParams.setMultiProcess(adConfig.isMultiProcess());
        initParams.setDebug(adConfig.isDebug());
        initParams.setOaid(oaid);
        Map<String, AdSettings.ProviderConfig> configs = ConfigManager.getInstance().getConfig().getProviderConfigs();
        for (Map.Entry<String, AdSettings.ProviderConfig> entry : configs.entrySet()) {
            //拿到广告提供商
            final AdProvider provider = ProviderFactory.getProvider(entry.getKey());
            if (provider == null || !provider.needsOaid()) {
                continue;
            }
            try {
                final String key = entry.getKey();
                Logger.debug(TAG, StringCodec.decode("") + key);
                //进行初始化
                provider.init(context, entry.getValue(), initParams, new AdProvider.InitCallback() {
                    @Override
                    public void onFailure(String reason) {
                        Logger.debug(TAG, StringCodec.decode("") + key + "" + reason);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.debug(TAG, StringCodec.decode("") + key);
                        adProviders.put(key, provider);
                    }
                });
            } catch (Throwable t) {
                Logger.debugThrowable(TAG, StringCodec.decode(""), t);
            }
        }
    }

    /**
     * Configures the global ImageLoader singleton with low thread priority (3), a weak-reference
     * memory cache, a 50 MB disk cache (50 × 1024 × 1024 = 52,428,800 bytes), and LIFO order so
     * the newest request loads first. By default images cache in both memory and disk, and the
     * library's own logging is switched off.
     */
    public final void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.memoryCache(new WeakMemoryCache());
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build()
        );
        L.writeLogs(false);
        ImageLoader.getInstance().init(builder.build());
    }

    //设置webview数据目录隔离
    public final void setWebViewDataDirectorySuffix(Context context) {
        // WebView.setDataDirectorySuffix exists from API 28 (P). Only secondary processes, whose
        // name differs from the package name, get a suffix, so the main process keeps the default
        // directory. Any error is logged and start-up continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppUtils.getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Throwable t) {
                    Logger.error(TAG, StringCodec.decode("") + t.getMessage());
                }
            }
        }
    }

    /**
     * A boolean under TEST_KEY in the manifest meta-data replaces config.isTest(). When the key is
     * absent, getBoolean returns the current value, so the flag is unchanged. When there is no
     * meta-data bundle, nothing changes.
     */
    public final void applyTestConfig(Context context, AdConfig config) {
        //拿到清单文件里面的广告测试标识
        Bundle bundle = AppUtils.getMetaData(context);
        if (bundle != null) {
            config.setTest(bundle.getBoolean(TEST_KEY, config.isTest()));
        }
    }

    /**
     * Builds a file path under the external cache directory and another under the external files
     * directory, and asks FileProvider for a content URI for each under the package-based
     * authority. A path that cannot be mapped, or that maps to an unexpected URI, only produces an
     * error log. Nothing is thrown.
     */
    public final void verifyFileProviders(Context context) {
        Uri uri = null;
        //外部缓存目录
        File file = new File(context.getExternalCacheDir() + StringCodec.decode(""));
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + StringCodec.decode(""), file);
            Logger.debug(TAG, StringCodec.decode("") + uri);
        } catch (Exception e) {
        }

        // An exception leaves uri null, so a missing provider declaration and an unmatched path
        // end in the same error log.
        if (uri == null ||
                !uri.toString().endsWith(StringCodec.decode(""))) {
            Logger.error(TAG, StringCodec.decode(""));
        }
        //外部files目录
        file = new File(context.getExternalFilesDir(null) + StringCodec.decode(""));
        uri = null;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + StringCodec.decode(""), file);
            Logger.debug(TAG, StringCodec.decode("") + uri);
        } catch (Exception e) {
        }
        // && binds tighter than ||, so this reads as uri null OR (neither accepted ending
        // matches). Either of the two endings counts as correct for the files directory.
        if (uri == null ||
                !uri.toString().endsWith(StringCodec.decode("")) &&
                        !uri.toString().endsWith(StringCodec.decode(""))) {
            Logger.error(TAG, StringCodec.decode(""));
        }
    }

    /**
     * Returns null until setOAID has stored a value.
     */
    public final String readOaid(Context context) {
        return Prefs.getString(context, OAID_KEY, null);
    }

    /**
     * State machine over initState. At 2 the listener is called back at once. At 1 the listener is
     * queued and joins the pending fetch. At 0 the listener is queued, the state moves to 1 and a
     * config fetch starts. Only a state of 0 starts a fetch, so concurrent callers share one
     * request.
     */
    public final void initSdk(Context context, InitListener initListener) {
        if (2 == initState) {
            if (initListener != null) {
                initListener.onSuccess();
            }
            return;
        }
        if (initListener != null) {
            initListeners.add(initListener);
        }
        if (1 == initState) {
            return;
        }
        // Set before loadConfig is called, so a re-entrant initSdk call made while the fetch
        // starts is queued rather than starting a second fetch.
        initState = 1;
        //开始请求配置
        ConfigManager.getInstance().loadConfig(context, adConfig.getAppId(), "", new ConfigManager.ConfigCallback() {
            // A null config means the fetch failed.
            @Override
            public void onResult(AdSettings config) {
                //回调里再次请求（如失败后重试）会排入新的等待者，不影响本次的遍历
                List<InitListener> listeners = new ArrayList<>(initListeners);
                initListeners.clear();
                // Platforms start, possibly blocking up to about a second, and lifecycle hooks are
                // registered before the state becomes 2. A request that sees state 2 can then
                // count on adProviders holding at least the sync platforms that finished in time.
                if (config != null) {
                    initProviders(context);
                    //注册生命周期
                    registerLifecycle(context, config);
                    // Listeners are notified only after the state is 2, so a listener that calls
                    // runIfInitialized again is answered at once instead of queuing.
                    initState = 2;
                    for (InitListener listener : listeners) {
                        listener.onSuccess();
                    }
                } else {
                    // Back to 0 rather than staying at 1, so the next request or a network
                    // reconnect triggers a new fetch.
                    initState = 0;
                    for (InitListener listener : listeners) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Registers an activity-destroyed hook when the dialog page list is null or non-empty, or when
     * dialog activity names are configured. Example: an empty page list with null names skips
     * registration. It also needs the application context to be an Application instance, or it
     * returns quietly.
     */
    public final void registerLifecycle(Context context, final AdSettings config) {
        if (!(config.getDialogPages() != null && config.getDialogPages().isEmpty()) || config.getDialogActivityNames() != null) {
            if (!(context.getApplicationContext() instanceof Application)) {
                return;
            }
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                // On each destroy, matching activities ask the GDTAdSdk manager to show its
                // open-or-install app dialog. A match is one held in activeActivities or one whose
                // class name is listed in the config. Button clicks on that dialog are ignored.
                @Override
                public void onActivityDestroyed(Activity activity) {
                    //已经被注册过的页面或者配置路径中拿到了这个页面的名字
                    if (activeActivities.contains(activity) ||
                            config.getDialogActivityNames() != null &&
                                    config.getDialogActivityNames().contains(activity.getClass().getName())) {
                        // Removed first so the set no longer holds the destroyed activity.
                        activeActivities.remove(activity);
                        GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(new GDTAppDialogClickListener() {
                            @Override
                            public void onButtonClick(int i) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Common gate for every public request. A disabled SDK returns -10008 and a non-main thread
     * returns -10007. Otherwise it waits on initSdk: success runs InitHooks.afterInit and then
     * initializedTask, and failure runs failTask and reports -10000. The listener is skipped when
     * the context is a finished Activity. When start-up is already complete, initSdk calls back
     * synchronously, so the task runs before this method returns.
     */
    public final void runIfInitialized(final Context context, final String sid,
                                  final BaseListener baseListener, final Runnable initializedTask, final Runnable failTask) {
        Checks.checkState(adConfig != null, StringCodec.decode(""));
        //SDK是否打开
        if (!sdkEnabled) {
            if (baseListener != null) {
                if (!(context instanceof Activity) || ActivityUtils.isAlive((Activity) context)) {
                    baseListener.onError(sid, -10008, StringCodec.decode(""));
                }
            }
            return;
        }
        //是否是主线程
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (baseListener != null) {
                if (!(context instanceof Activity) || ActivityUtils.isAlive((Activity) context)) {
                    baseListener.onError(sid, -10007, StringCodec.decode(""));
                }
            }
            return;
        }
        // The application context is passed on, so the pending config fetch does not hold the
        // caller's Activity.
        this.initSdk(context.getApplicationContext(), new InitListener() {
            @Override
            public void onSuccess() {
                // Runs on every successful pass, once per request, before the request's own task.
                InitHooks.afterInit();
                if (initializedTask != null) {
                    initializedTask.run();
                }
            }

            @Override
            public void onFailure() {
                Logger.error(TAG, StringCodec.decode(""));
                if (failTask != null) {
                    failTask.run();
                }
                if (baseListener != null) {
                    if (!(context instanceof Activity) || ActivityUtils.isAlive((Activity) context)) {
                        baseListener.onError(sid, -10000, StringCodec.decode(""));
                    }
                }
            }
        });
    }

    /**
     * Reports the error once as given. For platforms whose name starts with
     * CODE_IN_MESSAGE_PREFIX, code 6000 is reported again with the code parsed after the
     * full-width colon (U+FF1A). Example: a message ending in "：40020" is reported with 6000 and
     * then with 40020, both carrying the same message. A non-numeric tail makes parseInt throw,
     * which is swallowed, leaving only the first report.
     */
    public final void reportError(String slotType, String sid, AdSettings.AdSource provider, String adId, int code, String message) {
        ConfigManager.getInstance().reportError(slotType, sid, provider, adId, code, message);
        //该平台的6000错误在全角冒号之后携带真实错误码，再按真实错误码上报一次
        if (provider.getProviderName().startsWith(ProviderNames.CODE_IN_MESSAGE_PREFIX)) {
            if (6000 == code) {
                int index = message.indexOf(0xff1a);
                if (index >= 0) {
                    try {
                        code = Integer.parseInt(message.substring(index + 1));
                        ConfigManager.getInstance().reportError(slotType, sid, provider, adId, code, message);
                    } catch (Throwable e) {

                    }
                }
            }
        }
    }

    /**
     * Applies four regex replacements in order (replaceAll treats its first argument as a regex),
     * then swaps one exact resulting value for another. Null passes through unchanged. Used on
     * platform error messages before they are logged or handed to listeners. Reports still receive
     * the raw message.
     */
    public final String sanitizeId(String str) {
        if (str != null) {
            str = str.replaceAll(StringCodec.decode(""), StringCodec.decode(""));
            str = str.replaceAll(StringCodec.decode(""), StringCodec.decode(""));
            str = str.replaceAll(StringCodec.decode(""), StringCodec.decode(""));
            str = str.replaceAll(StringCodec.decode(""), StringCodec.decode(""));
            if (str.equals(StringCodec.decode(""))) {
                str = StringCodec.decode("");
            }
        }
        return str;
    }

    public static int getVersionCode() {
        return 129;
    }

    public static String getVersionName() {
        return "";
    }

    /**
     * 请求横幅广告
     *
     * @param activity     当前的 Activity 对象
     * @param sid          广告版位标识
     * @param wrap         广告布放的容器
     * @param maxWidth     广告的宽度
     * @param maxHeight    广告的高度
     * @param bannerListener 广告回调接口
     */
    public void loadBannerAd(final Activity activity, final String sid, final ViewGroup wrap, final float maxWidth,
                             final float maxHeight, final BannerAdListener bannerListener) {
        // The id is made before the init wait, so an init or thread error and the later banner
        // callbacks carry the same adId.
        final String adId = AdIds.generate();
        this.runIfInitialized(activity, adId, bannerListener, new Runnable() {
            @Override
            public void run() {
                // Start-up may finish after the Activity has been closed, so the load is skipped
                // for a dead Activity and no callback fires.
                if (ActivityUtils.isAlive(activity)) {
                    loadBannerInternal(activity, adId, sid, wrap, maxWidth, maxHeight, bannerListener);
                }

            }
        }, null);

    }

    /**
     * A lookup failure is passed to the listener with the AdException code. Otherwise the chosen
     * platform loads into wrap, and BannerLoader relays its events to bannerListener under adId.
     */
    public final void loadBannerInternal(Activity activity, String adId, String sid, ViewGroup wrap,
                                    float maxWidth, float maxHeight, final BannerAdListener bannerListener) {
        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.BANNER, sid);
        } catch (AdException e) {
            if (bannerListener != null && ActivityUtils.isAlive(activity)) {
                bannerListener.onError(adId, e.getCode(), e.getMessage());
            }
            return;
        }
        // resolveProvider chooses only among adProviders keys, which is what lets this lookup find
        // the platform.
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadBannerAd(activity, provider, wrap, maxWidth, maxHeight, new BannerLoader(this, adId, sid,
                provider, activity, bannerListener));
    }

    /**
     * Checks run in order. An unknown slot throws -10011, a slot whose configured type differs
     * from the requested one throws -10012, and no eligible source throws -10013. Example: a sid
     * configured as a banner slot, requested through loadInterstitialAd, fails with -10012 before
     * any source is chosen.
     */
    public final AdSettings.AdSource resolveProvider(Context context, String type, String sid)
            throws AdException {
        AdSettings.SlotInfo slotInfo;
        AdSettings.AdSource provider;
        slotInfo = ConfigManager.getInstance().getSlotInfo(sid);
        if (slotInfo == null) {
            Logger.error(TAG, StringCodec.decode(""));
            throw new AdException(-10011, StringCodec.decode(""));
        }
        if (!type.equals(slotInfo.getType())) {
            Logger.error(TAG, StringCodec.decode(""));
            throw new AdException(-10012, StringCodec.decode(""));
        }
        // The candidates are limited to platforms that finished starting, so a configured but
        // failed or still-starting platform is never chosen.
        provider = ConfigManager.getInstance().selectSource(context, sid, adProviders.keySet());
        if (provider == null) {
            Logger.error(TAG, StringCodec.decode(""));
            throw new AdException(-10013, StringCodec.decode(""));
        }
        Logger.debug(TAG, StringCodec.decode("") + provider.getProviderName() + "" + provider.getPlacementId());
        return provider;
    }

    /**
     * 请求插屏广告
     *
     * @param activity        当前的 Activity 对象
     * @param sid             广告版位标识
     * @param interstitialAdWidth 广告的宽度
     * @param interstitialAdListener  广告回调接口
     */
    public void loadInterstitialAd(final Activity activity, final String sid, final float interstitialAdWidth,
                                   final InterstitialAdListener interstitialAdListener) {
        // A fresh adId per call ties all callbacks of this interstitial to one request.
        final String adId = AdIds.generate();
        this.runIfInitialized(activity, adId, interstitialAdListener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    loadInterstitialInternal(activity, adId, sid, interstitialAdWidth, interstitialAdListener);
                }
            }
        }, null);
    }

    /**
     * Same flow as the banner path. InterstitialLoader relays events to the listener, together
     * with the Activity it should check.
     */
    public final void loadInterstitialInternal(Activity activity, String adId, String sid, float maxWidth, InterstitialAdListener listener) {

        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.INTERSTITIAL, sid);
        } catch (AdException e) {
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(adId, e.getCode(), e.getMessage());
            }
            return;
        }
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadInterstitialAd(activity, provider, maxWidth, new InterstitialLoader(this, adId, sid, provider, listener, activity));
    }

    /**
     * 请求全屏广告
     *
     * @param activity       当前的 Activity 对象
     * @param sid            广告版位标识
     * @param listener       广告回调接口
     */
    public void loadFullScreenInterstitialAd(final Activity activity,
                                             final String sid,
                                             final InterstitialAdListener listener) {
        // Full-screen requests share InterstitialAdListener with the normal interstitial and
        // differ only in slot type and loader.
        final String adId = AdIds.generate();
        this.runIfInitialized(activity, adId, listener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    loadFullScreenInternal(activity, adId, sid, listener);
                }
            }
        }, null);
    }

    /**
     * Resolves a FULL_SCREEN_INTERSTITIAL slot. A lookup failure reaches the listener while the
     * Activity is alive, and success hands off to FullScreenLoader.
     */
    public final void loadFullScreenInternal(Activity activity, String adId, String sid, InterstitialAdListener listener) {
        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.FULL_SCREEN_INTERSTITIAL, sid);
        } catch (AdException e) {
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(adId, e.getCode(), e.getMessage());
            }
            return;
        }
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadFullScreenInterstitialAd(activity, provider, new FullScreenLoader(this, adId, sid, provider, listener, activity));
    }

    /**
     * 请求视频广告
     *
     * @param activity        当前的 Activity 对象
     * @param position        广告版位标识
     * @param maxLoad         允许最大广告加载数量
     * @param drawVideoAdListener 广告回调接口
     */
    public void loadDrawVideoAd(final Activity activity, final String position, final int maxLoad,
                                final DrawVideoAdListener drawVideoAdListener) {
        // Without a listener the result could not be delivered anywhere, so the request is dropped
        // before the init wait.
        if (drawVideoAdListener == null) {
            return;
        }
        // A null adId goes to runIfInitialized because each returned DrawVideoAd carries its own
        // id.
        runIfInitialized(activity, null, drawVideoAdListener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    loadDrawVideoInternal(activity, position, maxLoad, drawVideoAdListener);
                }
            }
        }, null);
    }

    /**
     * Calls resolveProvider loadSize times, so one request can spread over several sources. Picks
     * are grouped by (platform name, source) and each group is loaded once with its count. The
     * first lookup failure aborts the whole request with onError(null, …) before any load starts.
     * With loadSize 0 nothing is loaded and no callback fires.
     */
    public final void loadDrawVideoInternal(Activity activity, String sid, int loadSize, final DrawVideoAdListener listener) {
        final Map<Pair<String, AdSettings.AdSource>, Integer> countMap = new HashMap<Pair<String, AdSettings.AdSource>, Integer>();
        final List<Pair<String, AdSettings.AdSource>> ids = new ArrayList<Pair<String, AdSettings.AdSource>>();
        for (int i = 0; i < loadSize; i++) {
            AdSettings.AdSource provider;
            try {
                provider = resolveProvider(activity, AdType.DRAW_VIDEO, sid);
            } catch (AdException e) {
                if (ActivityUtils.isAlive(activity)) {
                    listener.onError(null, e.getCode(), e.getMessage());
                }
                return;
            }
            //按（平台名，广告源）分组计数
            Pair<String, AdSettings.AdSource> key = Pair.create(provider.getProviderName(), provider);
            ids.add(key);
            Integer value = countMap.get(key);
            if (value == null) {
                value = 1;
            } else {
                value++;
            }
            countMap.put(key, value);
        }
        //key:(平台名，广告源)，value:对应平台的广告集合
        final Map<Pair<String, AdSettings.AdSource>, List<DrawVideoAd>> results = new HashMap<Pair<String, AdSettings.AdSource>, List<DrawVideoAd>>(countMap.size());
        for (Map.Entry<Pair<String, AdSettings.AdSource>, Integer> entry : countMap.entrySet()) {
            final Pair<String, AdSettings.AdSource> key = entry.getKey();
            int loadNum = entry.getValue();
            //拿到广告平台
            AdProvider adProvider = adProviders.get(key.first);
            assert adProvider != null;
            // Each group runs one platform load of loadNum ads. The callbacks below may arrive on
            // any thread, which is why every listener call is posted with runOnUiThread.
            adProvider.loadDrawVideoAd(activity, key.second, loadNum, new AdProvider.DrawVideoAdCallback() {
                @Override
                public void onAdLoad(List<DrawVideoAd> value) {
                    Logger.debug(TAG, StringCodec.decode("") + key.first + "" + value.size());
                    // Event code 6 is reported on a group load, 1 on show, 2 on click, 5 on
                    // completion and 4 on error. The start, pause and resume callbacks are
                    // forwarded but not reported.
                    EventReporter.getInstance().report(null, AdType.DRAW_VIDEO, sid, key.first, key.second.getPlacementId(), 6, 0, null);
                    results.put(key, value);
                    // The merge waits for the last group so the caller receives one list in the
                    // order the slots were picked.
                    if (results.size() == countMap.size()) {
                        //等待所有平台的广告都返回之后，按请求顺序合并结果
                        final List<DrawVideoAd> result = mergeResults(ids, results);
                        if (ActivityUtils.isAlive(activity)) {
                            //在ui线程中回调
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAdLoad(result);
                                }
                            });
                        } else {
                            // With the Activity gone nobody will receive the ads, so they are
                            // destroyed here to release their platform resources.
                            for (DrawVideoAd ad : result) {
                                ad.destroy();
                            }
                        }
                    }
                }

                @Override
                public void onAdShow(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO, sid, key.first, key.second.getPlacementId(), 1, 0, null);
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdShow(adId);
                            }
                        });
                    }
                }

                @Override
                public void onAdClick(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO, sid, key.first, key.second.getPlacementId(), 2, 0, null);
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdClick(adId);
                            }
                        });
                    }
                }

                @Override
                public void onVideoStart(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVideoStart(adId);
                            }
                        });
                    }
                }

                @Override
                public void onVideoPause(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVideoPause(adId);
                            }
                        });
                    }
                }

                @Override
                public void onVideoResume(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVideoResume(adId);
                            }
                        });
                    }
                }

                @Override
                public void onVideoComplete(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO, sid, key.first, key.second.getPlacementId(), 5, 0, null);
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVideoComplete(adId);
                            }
                        });
                    }
                }

                @Override
                public void onError(final String adId, final int code, final String msg) {
                    // The sanitized text is used for the log and the listener. reportError and the
                    // event report get the original msg.
                    final String message = sanitizeId(msg);
                    Logger.debug(TAG, StringCodec.decode("") + key.first + StringCodec.decode("") + code + StringCodec.decode("") + message);
                    reportError(AdType.DRAW_VIDEO, sid, key.second, adId, code, msg);
                    EventReporter.getInstance().report(adId, AdType.DRAW_VIDEO, sid, key.first, key.second.getPlacementId(), 4, code, msg);
                    //加载失败时，等待其他平台加载返回
                    if (adId == null) {
                        results.put(key, null);
                        if (results.size() == countMap.size()) {
                            final List<DrawVideoAd> result = mergeResults(ids, results);
                            if (ActivityUtils.isAlive(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Partial success counts as a load. Only an empty merge
                                        // becomes an error.
                                        if (!result.isEmpty()) {
                                            listener.onAdLoad(result);
                                        } else {
                                            listener.onError(null, code, message);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (ActivityUtils.isAlive(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(adId, code, message);
                                }
                            });
                        }
                    }
                }

            });
        }
    }

    /**
     * 请求视频引导位广告
     *
     * @param activity         当前的 Activity 对象
     * @param sid              广告版位标识
     * @param drawVideoEntryListener 广告回调接口
     */
    public void loadDrawVideoEntry(final Activity activity, final String sid,
                                   final DrawVideoEntryListener drawVideoEntryListener) {
        // Silently ignored without a listener, as in the other listener-only entry points.
        if (drawVideoEntryListener == null) {
            return;
        }

        // One adId covers the init wait, the lookup failure and the DrawEntryLoader callbacks.
        final String adId = AdIds.generate();
        runIfInitialized(activity, adId, drawVideoEntryListener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    loadDrawVideoEntryInternal(activity, adId, sid, drawVideoEntryListener);
                }
            }
        }, null);
    }

    /**
     * Resolves a DRAW_VIDEO_ENTRY slot and hands loading to the chosen platform. DrawEntryLoader
     * relays the results to the listener under adId.
     */
    public final void loadDrawVideoEntryInternal(Activity activity, String adId, String sid, DrawVideoEntryListener listener) {
        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.DRAW_VIDEO_ENTRY, sid);
        } catch (AdException e) {
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(adId, e.getCode(), e.getMessage());
            }
            return;
        }
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadDrawVideoEntry(activity, provider, new DrawEntryLoader(this, adId, sid, provider, activity, listener));
    }

    /**
     * 获取视频页面，可放在fragment中
     *
     * @param activity 当前的 Activity 对象
     * @param sid      广告版位标识
     * @param listener 广告回调接口
     */
    public Fragment getDrawVideoFragment(final Activity activity, final String sid,
                                         final DrawVideoListener listener) {
        // Returns an empty container at once. The load is wired as the container's retry task and
        // is not started by this method, so the container decides when it runs and can run it
        // again.
        Checks.checkState(adConfig != null, StringCodec.decode(""));
        final ContainerFragment containerFragment
                = ContainerFragment.newInstance();
        containerFragment.setRetryTask(new Runnable() {
            @Override
            public void run() {
                loadDrawVideoFragment(containerFragment, activity, sid, listener);
            }
        });
        return containerFragment;
    }

    /**
     * Before start-up completes, it re-runs itself through runIfInitialized once init succeeds,
     * and only while the container is still added. The second call sees state 2 and proceeds. Init
     * failure shows an error in the container. Afterwards it resolves a DRAW_VIDEO_PAGE source,
     * asks the platform for a child fragment and shows it, or shows an error when none is
     * returned.
     */
    public final void loadDrawVideoFragment(final ContainerFragment containerFragment,
                                       final Activity activity, final String sid,
                                       final DrawVideoListener listener) {
        if (2 != initState) {
            runIfInitialized(activity, null, listener, new Runnable() {
                @Override
                public void run() {
                    // The container may have been removed while start-up ran. Loading then would
                    // attach a child to a detached fragment.
                    if (containerFragment.isAdded()) {
                        loadDrawVideoFragment(containerFragment, activity, sid, listener);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    containerFragment.showError(StringCodec.decode(""));
                }
            });
            return;
        }
        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.DRAW_VIDEO_PAGE, sid);
        } catch (AdException e) {
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(null, e.getCode(), e.getMessage());
            }
            // A lookup failure is both reported to the listener and shown inside the container,
            // with the code and message joined into the text.
            containerFragment.showError("" + e.getCode() + "" + e.getMessage());
            return;
        }
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        Fragment fragment = adProvider.getDrawVideoFragment(activity, provider, new AdProvider.DrawVideoFragmentCallback() {
            @Override
            public void onLoad() {
                Logger.debug(TAG, StringCodec.decode(""));
                // The page load is reported with event code 6 and no adId, because the page hosts
                // several videos.
                EventReporter.getInstance().report(null, AdType.DRAW_VIDEO_PAGE, sid, provider.getProviderName(), provider.getPlacementId(), 6, 0, null);
            }

            @Override
            public void onVideoComplete(final String adId, final int loadSize) {
                Logger.debug(TAG, StringCodec.decode(""));
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    // The platform's loadSize goes into the listener's int argument. onVideoError
                    // below passes loadSize and playTime as its two ints.
                    listener.onVideoComplete(adId, loadSize);
                }
            }

            @Override
            public void onVideoStart(final String adId, final int loadSize) {
                Logger.debug(TAG, StringCodec.decode(""));
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onVideoStart(adId, loadSize);
                }
            }

            @Override
            public void onVideoError(final String adId, final int loadSize, final int playTime) {
                Logger.debug(TAG, StringCodec.decode("") + playTime);
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onVideoError(adId, loadSize, playTime);
                }
            }

            @Override
            public void onVideoPause(final String adId, final int loadSize) {
                Logger.debug(TAG, StringCodec.decode(""));
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onVideoPause(adId, loadSize);
                }
            }

            @Override
            public void onVideoResume(final String adId, final int loadSize) {
                Logger.debug(TAG, StringCodec.decode(""));
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onVideoResume(adId, loadSize);
                }
            }

            @Override
            public void onVideoShow(final String adId, final int loadSize) {
                Logger.debug(TAG, StringCodec.decode(""));
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onVideoShow(adId, loadSize);
                }
            }

            @Override
            public void onError(final String errCode) {
                Logger.debug(TAG, StringCodec.decode(""));
                // Page errors carry only a string, so they are reported and forwarded with code -1
                // and that string as the message.
                EventReporter.getInstance().report(null, AdType.DRAW_VIDEO_PAGE, sid, provider.getProviderName(), provider.getPlacementId(), 4, -1, errCode);
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onError(null, -1, errCode);
                }
            }

        });
        if (fragment == null) {
            containerFragment.showError(StringCodec.decode(""));
        } else {
            containerFragment.showChildFragment(fragment);
        }
    }

    /**
     * 获取视频信息流页面，可放在fragment中
     *
     * @param activity        当前的 Activity 对象
     * @param sid             广告版位标识
     * @param listener        广告回调接口
     */
    public Fragment getDrawVideoListFragment(final Activity activity, final String sid,
                                             final DrawVideoListListener listener) {
        // Made once per container, so every error from this page, across retries, carries the same
        // adId.
        Checks.checkState(adConfig != null, StringCodec.decode(""));
        final String adId = AdIds.generate();
        final ContainerFragment containerFragment
                = ContainerFragment.newInstance();
        containerFragment.setRetryTask(new Runnable() {
            @Override
            public void run() {
                loadDrawVideoListFragment(containerFragment, activity, adId, sid, listener);
            }
        });
        return containerFragment;
    }

    /**
     * Same start-up gate and retry pattern as loadDrawVideoFragment, using the DRAW_VIDEO_PAGE
     * slot type. The platform builds a list fragment whose only relayed event is an error.
     */
    public final void loadDrawVideoListFragment(final ContainerFragment containerFragment, final Activity activity,
                                           final String adId, final String sid, final DrawVideoListListener listener) {
        if (2 != initState) {
            runIfInitialized(activity, null, listener, new Runnable() {
                @Override
                public void run() {
                    if (containerFragment.isAdded()) {
                        loadDrawVideoListFragment(containerFragment, activity, adId, sid, listener);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    containerFragment.showError(StringCodec.decode(""));
                }
            });
            return;
        }
        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.DRAW_VIDEO_PAGE, sid);
        } catch (AdException e) {
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(adId, e.getCode(), e.getMessage());
            }
            containerFragment.showError("" + e.getCode() + "" + e.getMessage());
            return;
        }
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        Fragment fragment = adProvider.getDrawVideoListFragment(provider, new AdProvider.DrawVideoListCallback() {

            @Override
            public void onError(final int code, final String msg) {
                Logger.debug(TAG, StringCodec.decode("") + code + StringCodec.decode("") + msg);
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onError(adId, code, msg);
                }
            }
        });
        if (fragment == null) {
            containerFragment.showError(StringCodec.decode(""));
        } else {
            containerFragment.showChildFragment(fragment);
        }
    }

    /**
     * 获取横版视频页面
     *
     * @param activity        当前的 Activity 对象
     * @param sid             广告版位标识
     * @param listener        广告回调接口
     */
    public Fragment getHorizontalVideoFragment(final Activity activity, final String sid,
                                               final HorizontalVideoListener listener) {
        // Same pattern as the list page, but the container is created with a white background.
        Checks.checkState(adConfig != null, StringCodec.decode(""));
        final String adId = AdIds.generate();
        final ContainerFragment containerFragment
                = ContainerFragment.newInstanceWithColor(Color.WHITE);
        containerFragment.setRetryTask(new Runnable() {
            @Override
            public void run() {
                loadHorizontalFragment(containerFragment,activity, adId, sid, listener);
            }
        });
        return containerFragment;

    }

    /**
     * The start-up gate re-runs this method once init succeeds. Then a HORIZONTAL_VIDEO source is
     * resolved and its fragment is placed in the container, or an error text is shown.
     */
    public final void loadHorizontalFragment(final ContainerFragment containerFragment, final Activity activity,
                                        final String adId, final String sid, final HorizontalVideoListener listener) {
        if (2 != initState) {
            runIfInitialized(activity, null, listener, new Runnable() {
                @Override
                public void run() {
                    if (containerFragment.isAdded()) {
                        loadHorizontalFragment(containerFragment, activity, adId, sid, listener);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    containerFragment.showError(StringCodec.decode(""));
                }
            });
            return;
        }
        AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.HORIZONTAL_VIDEO, sid);
        } catch (AdException e) {
            if (listener != null && ActivityUtils.isAlive(activity)) {
                listener.onError(adId, e.getCode(), e.getMessage());
            }
            containerFragment.showError("" + e.getCode() + "" + e.getMessage());
            return;
        }
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        Fragment fragment = adProvider.getHorizontalVideoFragment(provider, new AdProvider.HorizontalVideoCallback() {
            @Override
            public void onError(final int code, final String msg) {
                Logger.debug(TAG, StringCodec.decode("") + code + StringCodec.decode("") + msg);
                if (listener != null && ActivityUtils.isAlive(activity)) {
                    listener.onError(adId, code, msg);
                }
            }
        });
        if (fragment == null) {
            containerFragment.showError(StringCodec.decode(""));
        } else {
            containerFragment.showChildFragment(fragment);
        }
    }

    /**
     * 获取浮动广告视图
     *
     * @param activity 当前的 Activity 对象
     * @param sid      广告版位标识
     * @param margin   浮窗的吸附边距
     * @param listener 广告回调接口
     */
    public View getFloatView(final Activity activity, final String sid,
                             int margin, final FloatViewListener listener) {
        // The view is returned at once and filled in later. After start-up, a float config for sid
        // lets the view load itself, and a missing config yields -10013. A dead Activity leaves
        // the view empty.
        final FloatAdView floatAdView = new FloatAdView(activity);
        floatAdView.setAttachMargin(margin);
        this.runIfInitialized(activity, null, listener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    FloatViewConfig config = findFloatViewConfig(sid);
                    if (config != null) {
                        floatAdView.load(sid, config, listener);
                    } else {
                        if (listener != null) {
                            listener.onError(null, -10013, StringCodec.decode(""));
                        }
                    }
                }
            }
        }, null);
        return floatAdView;
    }

    /**
     * 设置OAID
     *
     * @param context 当前的 Context 对象
     * @param oaid    oaid信息
     */
    public void setOAID(Context context, final String oaid) {
        //读取oaid
        String oaidNow = readOaid(context);
        //储存oaid
        Prefs.put(context, OAID_KEY, oaid);

        // The new value is stored before the check below, so a start-up already running picks it
        // up through readOaid in initProviders.
        Logger.debug(TAG, StringCodec.decode("") + oaid);
        //从没有oaid到有oaid，初始化需要oaid的平台
        if (TextUtils.isEmpty(oaidNow) && initState == 2) {
            // Runs only on the change from no OAID to an OAID after start-up has finished. Earlier
            // changes are handled inside initProviders. Posting moves the platform starts onto
            // mainHandler's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initProvidersWithId(context, oaid);
                }
            });
        }
    }

    /**
     * 重新设置userId
     *
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        // Reward loads read adConfig.getUserId() when each load starts, so a new id applies to
        // later requests only.
        Checks.checkState(adConfig != null, StringCodec.decode(""));
        adConfig.setUserId(userId);
        Logger.debug(TAG, StringCodec.decode("") + userId);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity         当前的 Activity 对象
     * @param sid              广告版位标识
     * @param rewardListener           广告回调接口
     */
    public void loadRewardVideoAd(final Activity activity, final String sid, final boolean validatePlayEnd,
                                  final RewardVideoAdListener rewardListener) {
        // Same as the full overload with no custom data.
        loadRewardVideoAd(activity, sid, validatePlayEnd, null, rewardListener);
    }

    /**
     * 加载激励视频广告
     *
     * @param activity          当前的 Activity 对象
     * @param sid               广告版位标识
     * @param customData        自定义数据
     * @param rewardListener            广告回调接口
     */
    public void loadRewardVideoAd(final Activity activity, final String sid, final boolean validatePlayEnd,
                                  final String customData, final RewardVideoAdListener rewardListener) {
        // The id is fixed before the init wait so throttle and init errors match later callbacks.
        final String adId = AdIds.generate();
        runIfInitialized(activity, adId, rewardListener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    loadRewardVideoInternal(activity, adId, sid, validatePlayEnd, customData, rewardListener);
                }
            }
        }, null);
    }

    /**
     * Throttles requests, then either loads one waterfall source and shows it at once, or races
     * the bidding sources against one waterfall load and shows the best. Example: a request at
     * 10,000 ms after one accepted at 7,000 ms fails with -10003. At 20,000 ms with rewardLoading
     * still set it fails with -10004. At 75,000 ms it passes because more than 60,000 ms have
     * passed.
     */
    public final void loadRewardVideoInternal(final Activity activity, final String adId, final String sid,
                                         final boolean validatePlayEnd,
                                         final String customData, final RewardVideoAdListener rewardListener) {
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastRewardTime < 5000) {
            if (rewardListener != null) {
                rewardListener.onError(adId, -10003, StringCodec.decode(""));
                // The toast shows only when a listener exists, since it sits inside the listener
                // check.
                Toast.makeText(activity, StringCodec.decode(""), Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (rewardLoading && currentTime - lastRewardTime < 60000) {
            if (rewardListener != null) {
                rewardListener.onError(adId, -10004, StringCodec.decode(""));
            }
            return;
        }

        // Recorded only after both checks pass, so rejected calls do not push the window forward.
        lastRewardTime = currentTime;
        rewardLoading = true;
        // Bidding candidates are limited to platforms that finished starting.
        final List<AdSettings.AdSource> list = ConfigManager.getInstance().getBiddingSources(sid, adProviders.keySet());
        if (list == null || list.isEmpty()) {
            // No bidding sources: one waterfall load, allowed 8 retries until 2000 ms from now.
            // The ad is shown as soon as it loads and the listener then receives onAdLoad.
            loadRewardVideoCached(activity, adId, sid, customData, new RewardVideoLoadCallback() {

                @Override
                public void onAdLoaded(String adId, AdProvider.RewardVideoAd videoAd) {
                    videoAd.show(activity);
                    if (rewardListener != null) {
                        rewardListener.onAdLoad(adId);
                    }
                }

                @Override
                public void onAdShow(String adId) {
                    if (rewardListener != null) {
                        rewardListener.onAdShow(adId);
                    }
                }

                @Override
                public void onAdClick(String adId) {
                    if (rewardListener != null) {
                        rewardListener.onAdClick(adId);
                    }
                }

                @Override
                public void onAdClose(String adId) {
                    if (rewardListener != null) {
                        rewardListener.onAdClose(adId);
                    }
                }

                @Override
                public void onRewarded(String adId, String customData) {
                    if (rewardListener != null) {
                        rewardListener.onReward(adId);
                    }
                }

                @Override
                public void onVideoCached(String adId) {
                    if (rewardListener != null) {
                        rewardListener.onVideoCached(adId);
                    }
                }

                @Override
                public void onVideoComplete(String adId) {
                    if (rewardListener != null) {
                        rewardListener.onVideoComplete(adId);
                    }
                }

                @Override
                public void onError(String adId, int code, String msg) {
                    if (rewardListener != null) {
                        rewardListener.onError(adId, code, msg);
                    }
                }

            }, 8, currentTime + 2000);
        } else {
            // Slots 0 to n-1 belong to the bidding sources and slot n to the waterfall load. Each
            // slot holds a RewardVideoAd, an AdException, or null while pending. Example: 2
            // bidding sources give 3 slots, and index 2 is the waterfall.
            final Object[] rewards = new Object[list.size() + 1];
            final String[] ids = new String[list.size() + 1];
            //竞价胜出的下标，-1表示还没有胜出者
            final int[] winIndex = new int[]{-1};
            loadRewardVideoCached(activity, adId, sid, customData, new RewardVideoLoadCallback() {
                @Override
                public void onAdLoaded(String adId, AdProvider.RewardVideoAd videoAd) {
                    // The waterfall result fills the last slot, and pickBestRewardVideo decides
                    // only once every slot is filled.
                    rewards[list.size()] = videoAd;
                    ids[list.size()] = adId;
                    pickBestRewardVideo(activity, rewards, ids, winIndex, rewardListener);
                }

                @Override
                public void onAdShow(String adId) {
                    if (winIndex[0] == list.size()) {
                        if (rewardListener != null) {
                            rewardListener.onAdShow(adId);
                        }
                    }
                }

                @Override
                public void onAdClick(String adId) {
                    if (winIndex[0] == list.size()) {
                        if (rewardListener != null) {
                            rewardListener.onAdClick(adId);
                        }
                    }
                }

                @Override
                public void onAdClose(String adId) {
                    if (winIndex[0] == list.size()) {
                        if (rewardListener != null) {
                            rewardListener.onAdClose(adId);
                        }
                    }
                }

                @Override
                public void onRewarded(String adId, String customData) {
                    if (winIndex[0] == list.size()) {
                        if (rewardListener != null) {
                            rewardListener.onReward(adId);
                        }
                    }
                }

                @Override
                public void onVideoCached(String adId) {
                    if (winIndex[0] == list.size()) {
                        if (rewardListener != null) {
                            rewardListener.onVideoCached(adId);
                        }
                    }
                }

                @Override
                public void onVideoComplete(String adId) {
                    if (winIndex[0] == list.size()) {
                        if (rewardListener != null) {
                            rewardListener.onVideoComplete(adId);
                        }
                    }
                }

                @Override
                public void onError(String adId, int code, String msg) {
                    // The first error fills the empty slot so the comparison can finish. An error
                    // after the slot is filled belongs to a loaded ad and is forwarded only if
                    // that ad won.
                    if (rewards[list.size()] == null) {
                        rewards[list.size()] = new AdException(code, msg);
                        ids[list.size()] = adId;
                        pickBestRewardVideo(activity, rewards, ids, winIndex, rewardListener);
                    } else {
                        if (winIndex[0] == list.size()) {
                            if (rewardListener != null) {
                                rewardListener.onError(adId, code, msg);
                            }
                        }
                    }
                }
            }, 8, currentTime + 2000);
            for (int i = 0; i < list.size(); i++) {
                final int index = i;
                AdSettings.AdSource provider = list.get(i);
                // Each bidding source gets its own id. The listener later receives the id of
                // whichever slot wins, which may differ from the adId returned to the caller.
                String id = AdIds.generate();
                loadRewardVideoProvider(provider, activity, id, sid, customData, new RewardVideoLoadCallback() {
                    @Override
                    public void onAdLoaded(String adId, AdProvider.RewardVideoAd videoAd) {
                        rewards[index] = videoAd;
                        ids[index] = adId;
                        pickBestRewardVideo(activity, rewards, ids, winIndex, rewardListener);
                    }

                    @Override
                    public void onAdShow(String adId) {
                        if (winIndex[0] == index) {
                            if (rewardListener != null) {
                                rewardListener.onAdShow(adId);
                            }
                        }
                    }

                    @Override
                    public void onAdClick(String adId) {
                        if (winIndex[0] == index) {
                            if (rewardListener != null) {
                                rewardListener.onAdClick(adId);
                            }
                        }
                    }

                    @Override
                    public void onAdClose(String adId) {
                        if (winIndex[0] == index) {
                            if (rewardListener != null) {
                                rewardListener.onAdClose(adId);
                            }
                        }
                    }

                    @Override
                    public void onRewarded(String adId, String customData) {
                        if (winIndex[0] == index) {
                            if (rewardListener != null) {
                                rewardListener.onReward(adId);
                            }
                        }
                    }

                    @Override
                    public void onVideoCached(String adId) {
                        if (winIndex[0] == index) {
                            if (rewardListener != null) {
                                rewardListener.onVideoCached(adId);
                            }
                        }
                    }

                    @Override
                    public void onVideoComplete(String adId) {
                        if (winIndex[0] == index) {
                            if (rewardListener != null) {
                                rewardListener.onVideoComplete(adId);
                            }
                        }
                    }

                    @Override
                    public void onError(String adId, int code, String msg) {
                        if (rewards[index] == null) {
                            rewards[index] = new AdException(code, msg);
                            ids[index] = adId;
                            pickBestRewardVideo(activity, rewards, ids, winIndex, rewardListener);
                        } else {
                            if (winIndex[0] == index) {
                                if (rewardListener != null) {
                                    rewardListener.onError(adId, code, msg);
                                }
                            }
                        }
                    }

                });
            }
        }

    }

    /**
     * Loads one bidding source, with true as the bidding flag passed to the platform. A timeout is
     * posted after the configured timeout. When it fires it sets the shared timeout flag seen by
     * the platform load, clears rewardLoading, reports -10006 and calls the callback while the
     * Activity is alive. RewardLoader receives the task and relays results.
     */
    public final void loadRewardVideoProvider(final AdSettings.AdSource provider, final Activity activity, final String adId, final String sid,
                                     final String customData, final RewardVideoLoadCallback callback) {
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        // A one-element array lets this flag be set inside the task and still be read by the
        // platform call that was given the same array.
        final boolean[] timeout = new boolean[]{false};
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, StringCodec.decode("") + provider.getProviderName() + "" + adId);
                timeout[0] = true;
                rewardLoading = false;
                String msg = StringCodec.decode("");
                EventReporter.getInstance().report(adId, AdType.REWARD_VIDEO, sid, provider.getProviderName(), provider.getPlacementId(), 4, -10006, msg);
                if (callback != null && ActivityUtils.isAlive(activity)) {
                    callback.onError(adId, -10006, msg);
                }
            }
        };
        AdSettings config = ConfigManager.getInstance().getConfig();
        mainHandler.postDelayed(timeoutTask, config.getTimeout());
        adProvider.loadRewardVideoAd(activity, provider, true, timeout, adId,
                adConfig.getUserId(), new RewardLoader(this, provider, adId, timeoutTask, sid, callback, activity, customData));

    }

    /**
     * Waterfall load of one source chosen by resolveProvider, with false as the bidding flag. A
     * lookup failure clears rewardLoading and reports through the callback. Unlike the bidding
     * path, a timeout here also goes through reportError. retryable, retryCount and retryDeadline
     * are passed on to CachedRewardLoader.
     */
    public final void loadRewardVideoCached(final Activity activity, final String adId, final String sid,
                                       final String customData, final RewardVideoLoadCallback callback, int retryCount, long retryDeadline) {
        final AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.REWARD_VIDEO, sid);
        } catch (AdException e) {
            if (callback != null && ActivityUtils.isAlive(activity)) {
                callback.onError(adId, e.getCode(), e.getMessage());
            }
            rewardLoading = false;
            return;
        }

        final boolean[] timeout = new boolean[]{false};
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, StringCodec.decode("") + provider.getProviderName() + "" + adId);
                timeout[0] = true;
                rewardLoading = false;
                String msg = StringCodec.decode("");
                reportError(AdType.REWARD_VIDEO, sid, provider, adId, -10006, msg);
                EventReporter.getInstance().report(adId, AdType.REWARD_VIDEO, sid, provider.getProviderName(), provider.getPlacementId(), 4, -10006, msg);
                if (callback != null && ActivityUtils.isAlive(activity)) {
                    callback.onError(adId, -10006, msg);
                }
            }
        };
        AdSettings config = ConfigManager.getInstance().getConfig();
        mainHandler.postDelayed(timeoutTask, config.getTimeout());
        final boolean[] retryable = new boolean[]{true};
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadRewardVideoAd(activity, provider, false, timeout, adId,
                adConfig.getUserId(), new CachedRewardLoader(this, provider, adId, retryable, timeoutTask, sid, callback, activity, customData, retryCount, retryDeadline));

    }

    /**
     * Does nothing until every slot is non-null, then picks the highest value, using ECPM when
     * positive and base ECPM otherwise. Example: slot values 30 (base), 50 (ECPM) and an
     * AdException give winner index 1 and maxECPM 50. Winners with a positive ECPM get a win
     * notice. Losers with a positive ECPM get a loss notice with the winning value and reason 1.
     * Only the winner is shown.
     */
    public final void pickBestRewardVideo(Activity activity, Object[] rewards, String[] ids, int[] winIndex, RewardVideoAdListener rewardListener) {
        for (Object object : rewards) {
            if (object == null) {
                return;
            }
        }
        int maxECPM = -1;
        for (int i = 0; i < rewards.length; i++) {
            Object object = rewards[i];
            if (object instanceof AdProvider.RewardVideoAd) {
                AdProvider.RewardVideoAd ad = (AdProvider.RewardVideoAd) object;
                int ecpm;
                if (ad.getECPM() > 0) {
                    ecpm = ad.getECPM();
                } else {
                    ecpm = ad.getBaseEcpm();
                }
                // Strict > means the lower index wins a tie, and a value of -1 or lower can never
                // win.
                if (ecpm > maxECPM) {
                    winIndex[0] = i;
                    maxECPM = ecpm;
                }
            }
        }
        if (winIndex[0] >= 0) {
            for (int i = 0; i < rewards.length; i++) {
                Object object = rewards[i];
                if (object instanceof AdProvider.RewardVideoAd) {
                    AdProvider.RewardVideoAd ad = (AdProvider.RewardVideoAd) object;
                    if (winIndex[0] == i) {
                        if (ad.getECPM() > 0) {
                            //最好的一个
                            ad.sendWinNotification(maxECPM);
                        }
                        ad.show(activity);
                    } else {
                        if (ad.getECPM() > 0) {
                            //失败
                            ad.sendLossNotification(maxECPM, 1, "");
                        }
                    }
                }
            }
        }
        if (rewardListener != null) {
            if (winIndex[0] >= 0) {
                rewardListener.onAdLoad(ids[winIndex[0]]);
            } else {
                // With no winner, no slot holds an ad, so the last slot (the waterfall) must hold
                // an AdException. Its code and message become the listener's error.
                AdException e = (AdException) rewards[rewards.length - 1];
                rewardListener.onError(ids[rewards.length - 1], e.getCode(),
                        e.getMessage());
            }
        }
    }

    /**
     * @param activity  当前的 Activity 对象
     * @param sid       广告版位标识
     * @param listener  广告回调接口
     */
    public void startWebActivity(final Activity activity, final String sid, final WebListener listener) {

            // Opens the web page configured for sid after start-up. A missing page map or entry
            // yields -10013, and a dead Activity opens nothing.
            runIfInitialized(activity, null, listener, new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isAlive(activity)) {
                        Map<String, WebPageConfig> map = ConfigManager.getInstance().getConfig().getWebPages();
                        if (map != null && map.get(sid) != null) {
                            WebPageConfig data = map.get(sid);
                            WebActivity.startActivity(activity, data);
                        } else {
                            if (listener != null) {
                                listener.onError(null, -10013, StringCodec.decode(""));
                            }
                        }
                    }
                }
            }, null);

    }

    /**
     * Returns null when the settings or the float map are missing or sid has no entry.
     * getFloatView then reports -10013.
     */
    public final FloatViewConfig findFloatViewConfig(String sid) {
        AdSettings config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            return null;
        }
        Map<String, FloatViewConfig> map = config.getFloatViews();
        if (map == null || map.get(sid) == null) {
            return null;
        }
        return map.get(sid);
    }

    /**
     *  开屏广告
     * @param activity         调用广告接口的activity
     * @param sid              开屏广告位id
     * @param container        广告容器
     * @param timeout          超时时间
     * @param splashAdListener 广告回调接口
     */
    public void loadSplashAd(final Activity activity, final String sid, final ViewGroup container,
                             int timeout, final SplashAdListener splashAdListener) {
        // Same as the full overload with no custom logo.
        loadSplashAd(activity, sid, container, null, timeout, splashAdListener);
    }

    /**
     * 开屏广告（可自定义logo）
     * @param activity         调用广告接口的activity
     * @param sid              开屏广告位id
     * @param container        广告容器
     * @param customLogo       自定义logo视图
     * @param timeout          超时时间
     * @param splashAdListener 广告回调接口
     */
    public void loadSplashAd(final Activity activity, final String sid, final ViewGroup container,
                             final View customLogo, int timeout, final SplashAdListener splashAdListener) {
        // Captured before the init wait, so SplashLoader receives the moment of the call rather
        // than the moment start-up finished.
        long startTime = System.currentTimeMillis();
        String adId = AdIds.generate();
        // Checked before start-up so a missing container fails at once with -10002.
        if (container == null && splashAdListener != null) {
            if (ActivityUtils.isAlive(activity)) {
                splashAdListener.onError(adId, -10002, StringCodec.decode(""));
            }
            return;
        }
        runIfInitialized(activity, adId, splashAdListener, new SplashLoader(this,startTime,timeout,splashAdListener,activity,adId,sid,container,customLogo), null);

    }

    /**
     * Resolves one splash source and gives it the time left until endTime. The timeout is posted
     * 200 ms later than that. Example: endTime 3000 ms ahead gives the platform 3000 ms and fires
     * the timeout at 3200 ms with -10005. ChainAdListener gets the retry count, deadline and views
     * so the chain can go on after a failure.
     */
    public final void loadSplashInternal(final Activity activity, final String adId, final String sid,
                    final ViewGroup container, final View customLogo, final long endTime,
                    final SplashLoadCallback callback, final int retryCount, final long retryDeadline) {
        final AdSettings.AdSource provider;
        try {
            provider = resolveProvider(activity, AdType.SPLASH, sid);
        } catch (AdException e) {
            if (callback != null && ActivityUtils.isAlive(activity)) {
                callback.onError(adId, e.getCode(), e.getMessage());
            }
            return;
        }
        final boolean[] timeout = new boolean[]{false};
        //超时任务
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, StringCodec.decode("") + provider.getProviderName() + "");
                timeout[0] = true;
                if (callback != null && ActivityUtils.isAlive(activity)) {
                    callback.onError(adId, -10005, StringCodec.decode(""));
                }
            }
        };
        // When endTime has already passed this is negative, so the platform gets a negative budget
        // and the timeout posts with a delay below 200 ms.
        final int remaining = (int) (endTime - System.currentTimeMillis());
        mainHandler.postDelayed(timeoutTask, remaining + 200L);
        final boolean[] retryable = new boolean[]{true};
        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadSplashAd(activity, provider, false, container, customLogo, remaining,
                new ChainAdListener(
                        this, provider, retryable, adId, sid, timeout, timeoutTask, callback,activity,
                        retryCount,retryDeadline,container,customLogo,endTime
                ));
    }

    /**
     * Same selection as pickBestRewardVideo over splash slots. It waits for every slot, picks the
     * highest ECPM (falling back to base ECPM) with ties going to the lower index, and sends win
     * and loss notices where ECPM is positive. The winner is shown in wrap. With no ad in any
     * slot, the last slot's AdException goes to the listener.
     */
    public final void pickBestSplash(Activity activity, ViewGroup wrap, Object[] ads, String[] ids, int[] winIndex, SplashAdListener listener) {
        for (Object object : ads) {
            if (object == null) {
                return;
            }
        }
        int maxECPM = -1;
        for (int i = 0; i < ads.length; i++) {
            Object object = ads[i];
            if (object instanceof AdProvider.SplashAd) {
                AdProvider.SplashAd ad = (AdProvider.SplashAd) object;
                int ecpm;
                if (ad.getECPM() > 0) {
                    ecpm = ad.getECPM();
                } else {
                    ecpm = ad.getBaseEcpm();
                }
                if (ecpm > maxECPM) {
                    winIndex[0] = i;
                    maxECPM = ecpm;
                }
            }
        }
        if (winIndex[0] >= 0) {
            for (int i = 0; i < ads.length; i++) {
                Object object = ads[i];
                if (object instanceof AdProvider.SplashAd) {
                    AdProvider.SplashAd ad = (AdProvider.SplashAd) object;
                    if (winIndex[0] == i) {
                        if (ad.getECPM() > 0) {
                            //最好的一个
                            ad.sendWinNotification(maxECPM);
                        }
                        ad.show(activity, wrap);
                    } else {
                        if (ad.getECPM() > 0) {
                            //失败
                            ad.sendLossNotification(maxECPM, 1, "");
                        }
                    }
                }
            }
        }
        if (listener != null) {
            if (winIndex[0] >= 0) {
                listener.onAdLoad(ids[winIndex[0]]);
            } else {
                AdException e = (AdException) ads[ads.length - 1];
                listener.onError(ids[ads.length - 1], e.getCode(),
                        e.getMessage());
            }
        }
    }

    /**
     * Bidding variant, with true as the bidding flag. There is no retry chain, and EcpmAdListener
     * relays the result. The timeout fires 200 ms after the remaining budget, as in
     * loadSplashInternal.
     */
    public final void loadSplashProvider(final AdSettings.AdSource provider, final Activity activity, final String adId, final String sid,
                                final ViewGroup container, final View customLogo, long endTime,
                                final SplashLoadCallback callback) {
        final boolean[] timeout = new boolean[] { false };
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, StringCodec.decode("") + provider.getProviderName() + "");
                timeout[0] = true;
                //超时错误
                if (callback != null && ActivityUtils.isAlive(activity)) {
                    callback.onError(adId, -10005, StringCodec.decode(""));
                }
            }

        };
        //超时任务
        final int remaining = (int) (endTime - System.currentTimeMillis());
        mainHandler.postDelayed(timeoutTask, remaining + 200L);

        AdProvider adProvider = adProviders.get(provider.getProviderName());
        assert adProvider != null;
        adProvider.loadSplashAd(activity, provider, true, container, customLogo, remaining,
                new EcpmAdListener(
                        this, provider, adId, sid, timeout, timeoutTask, callback, activity
                ));
    }

    /**
     * Walks the request order and takes the first remaining ad from that pick's list. Picks whose
     * list is null or empty are skipped, so the result may be shorter than ids. Example: ids [A,
     * B, A] with A: [a1, a2] and B: [] give [a1, a2]. It empties the given lists and clears
     * results.
     */
    public final <T> List<T> mergeResults(List<Pair<String, AdSettings.AdSource>> ids, Map<Pair<String, AdSettings.AdSource>, List<T>> results) {
        List<T> result = new ArrayList<T>(ids.size());
        //循环所有的广告请求顺序，保证结果按照请求的顺序返回
        for (Pair<String, AdSettings.AdSource> key : ids) {
            List<T> value = results.get(key);
            if (value != null && !value.isEmpty()) {
                //每次从对应平台的结果中取第一个
                result.add(value.remove(0));
            }
        }
        results.clear();
        return result;
    }

    /**
     * 请求原生模板广告
     *
     * @param activity 当前的 Activity 对象
     * @param sid      广告版位标识
     * @param width    广告的宽度
     * @param loadSize 请求的广告数量
     * @param listener 广告回调接口
     */
    public void loadNativeExpressAd(final Activity activity, final String sid,
                                    final float width, final int loadSize, final NativeExpressAdListener listener) {
        // Results can only be delivered through the listener, so a null listener drops the request
        // before start-up.
        if (listener == null) {
            return;
        }
        runIfInitialized(activity, null, listener, new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isAlive(activity)) {
                    loadNativeExpressInternal(activity, sid, width, loadSize, listener);
                }
            }
        }, null);
    }

    /**
     * Same grouping, merge and threading as loadDrawVideoInternal, using the NATIVE_EXPRESS slot
     * type and the given width. Close events are forwarded but not reported.
     */
    public final void loadNativeExpressInternal(final Activity activity, final String sid,
                                           final float width, final int loadSize, final NativeExpressAdListener listener) {

        final Map<Pair<String, AdSettings.AdSource>, Integer> countMap = new HashMap<Pair<String, AdSettings.AdSource>, Integer>();
        final List<Pair<String, AdSettings.AdSource>> ids = new ArrayList<Pair<String, AdSettings.AdSource>>();
        for (int i = 0; i < loadSize; i++) {
            AdSettings.AdSource provider;
            try {
                provider = resolveProvider(activity, AdType.NATIVE_EXPRESS, sid);
            } catch (AdException e) {
                if (ActivityUtils.isAlive(activity)) {
                    listener.onError(null, e.getCode(), e.getMessage());
                }
                return;
            }
            Pair<String, AdSettings.AdSource> key = Pair.create(provider.getProviderName(), provider);
            ids.add(key);
            Integer value = countMap.get(key);
            if (value == null) {
                value = 1;
            } else {
                value++;
            }
            countMap.put(key, value);
        }
        // Each key maps to its group's ads, or to null after a whole-group failure. The merge runs
        // once every group has answered.
        final Map<Pair<String, AdSettings.AdSource>, List<NativeExpressAd>> results = new HashMap<Pair<String, AdSettings.AdSource>, List<NativeExpressAd>>(countMap.size());
        for (Map.Entry<Pair<String, AdSettings.AdSource>, Integer> entry : countMap.entrySet()) {
            final Pair<String, AdSettings.AdSource> key = entry.getKey();
            int loadNum = entry.getValue();
            AdProvider adProvider = adProviders.get(key.first);
            assert adProvider != null;
            adProvider.loadNativeExpressAd(activity, key.second, width, loadNum, new AdProvider.NativeExpressAdCallback() {
                @Override
                public void onAdLoad(List<NativeExpressAd> value) {
                    Logger.debug(TAG, StringCodec.decode("") + key.first + "" + value.size());
                    EventReporter.getInstance().report(null, AdType.NATIVE_EXPRESS, sid, key.first, key.second.getPlacementId(), 6, 0, null);
                    results.put(key, value);
                    if (results.size() == countMap.size()) {
                        final List<NativeExpressAd> result = mergeResults(ids, results);
                        if (ActivityUtils.isAlive(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAdLoad(result);
                                }
                            });
                        } else {
                            // Merged ads for a closed Activity are destroyed, as no caller will
                            // receive them.
                            for (NativeExpressAd ad : result) {
                                ad.destroy();
                            }
                        }
                    }
                }

                @Override
                public void onAdShow(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    EventReporter.getInstance().report(adId, AdType.NATIVE_EXPRESS, sid, key.first, key.second.getPlacementId(), 1, 0, null);
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdShow(adId);
                            }
                        });
                    }
                }

                @Override
                public void onAdClick(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    EventReporter.getInstance().report(adId, AdType.NATIVE_EXPRESS, sid, key.first, key.second.getPlacementId(), 2, 0, null);
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdClick(adId);
                            }
                        });
                    }
                }

                @Override
                public void onAdClose(final String adId) {
                    Logger.debug(TAG, StringCodec.decode(""));
                    if (ActivityUtils.isAlive(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdClose(adId);
                            }
                        });
                    }
                }

                @Override
                public void onError(final String adId, final int code, final String msg) {
                    final String message = sanitizeId(msg);
                    Logger.debug(TAG, StringCodec.decode("") + key.first + StringCodec.decode("") + code + StringCodec.decode("") + message);
                    reportError(AdType.NATIVE_EXPRESS, sid, key.second, adId, code, msg);
                    EventReporter.getInstance().report(adId, AdType.NATIVE_EXPRESS, sid, key.first, key.second.getPlacementId(), 4, code, msg);
                    // A null adId marks a failed group load that counts toward completion. A
                    // non-null adId is an error on a delivered ad and is forwarded at once.
                    if (adId == null) {
                        results.put(key, null);
                        if (results.size() == countMap.size()) {
                            final List<NativeExpressAd> result = mergeResults(ids, results);
                            if (ActivityUtils.isAlive(activity)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!result.isEmpty()) {
                                            listener.onAdLoad(result);
                                        } else {
                                            listener.onError(null, code, message);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        if (ActivityUtils.isAlive(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(adId, code, message);
                                }
                            });
                        }
                    }
                }

            });
        }
    }


    /**
     * Error callback shared by every listener. adId is null for multi-ad loads, fragment pages,
     * float views and web pages, where no single request id exists.
     */
    public interface BaseListener {

        void onError(String adId, int code, String msg);

    }

    /**
     * Receives the result of initSdk. Both methods are called from the config callback, or at once
     * when start-up is already complete.
     */
    public interface InitListener {

        void onSuccess();

        void onFailure();

    }


    /**
     * Banner events, with onAdLoad also handing over a handle to control the banner.
     */
    public interface BannerAdListener extends BaseListener {

        void onAdLoad(String adId, BannerAd ad);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdClose(String adId);

    }

    /**
     * Handle given with onAdLoad to change auto-refresh and release the banner.
     */
    public interface BannerAd {

        void setRefreshInterval(int interval);

        void destroy();

    }

    /**
     * Events for both the normal and the full-screen interstitial requests.
     */
    public interface InterstitialAdListener extends BaseListener {

        void onAdLoad(String adId);

        void onAdShow(String adId);

        void onAdClose(String adId);

        void onAdClick(String adId);

    }

    /**
     * Splash events. onAdLoad receives the id of the slot that won when several sources are
     * compared.
     */
    public interface SplashAdListener extends BaseListener {

        void onAdLoad(String adId);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdDismiss(String adId);

    }

    /**
     * In bidding mode only the winning source's events reach this listener, and onAdLoad carries
     * that source's id.
     */
    public interface RewardVideoAdListener extends BaseListener {

        /**
         * 广告请求完成
         * @param adId
         */
        void onAdLoad(String adId);
        /**
         * 广告展示
         * @param adId
         */
        void onAdShow(String adId);
        /**
         * 广告点击
         * @param adId
         */
        void onAdClick(String adId);
        /**
         * 广告关闭
         * @param adId
         */
        void onAdClose(String adId);
        /**
         * 视频缓存成功
         * @param adId
         */
        void onVideoCached(String adId);
        /**
         * 视频播放完成
         * @param adId
         */
        void onVideoComplete(String adId);
        /**
         * 获得奖励
         * @param adId
         */
        void onReward(String adId);

    }

    /**
     * Internal per-source reward callback. onAdLoaded hands over the loaded ad without showing it,
     * so the caller decides between showing it at once and comparing it first.
     */
    public interface RewardVideoLoadCallback {

        void onAdLoaded(String adId, AdProvider.RewardVideoAd videoAd);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdClose(String adId);

        void onRewarded(String adId, String customData);

        void onVideoCached(String adId);

        void onVideoComplete(String adId);

        void onError(String adId, int code, String msg);

    }

    /**
     * Internal per-source splash callback, mirroring RewardVideoLoadCallback, so that loaded
     * splash ads can be compared before one is shown.
     */
    public interface SplashLoadCallback {

        void onAdLoaded(String adId, AdProvider.SplashAd provider);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdDismiss(String adId);

        void onError(String adId, int code, String msg);

    }


    /**
     * Ad returned by loadNativeExpressAd, rendered into a caller container. The SDK destroys such
     * ads itself only when the Activity is gone at delivery.
     */
    public interface NativeExpressAd {

        String getId();

        void render(ViewGroup wrap);

        void destroy();
    }

    /**
     * onAdLoad receives the merged list in request order. It runs on the UI thread, as do the
     * other events.
     */
    public interface NativeExpressAdListener extends BaseListener {

        void onAdLoad(List<NativeExpressAd> ads);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdClose(String adId);

    }

    /**
     * Video ad returned by loadDrawVideoAd. Playback is driven by the caller through these
     * methods.
     */
    public interface DrawVideoAd {

        String getId();

        String getImgUrl();

        int getVideoDuration();

        void render(ViewGroup wrap);

        void startVideo();

        void pauseVideo();

        void resumeVideo();

        void stopVideo();

        void destroy();

    }


    /**
     * Entry ad handed over in DrawVideoEntryListener.onLoad for rendering into a container.
     */
    public interface DrawVideoEntry {

        String getId();

        void render(ViewGroup wrap);
    }


    public interface DrawVideoAdListener extends BaseListener {

        void onAdLoad(List<DrawVideoAd> ads);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onVideoStart(String adId);

        void onVideoPause(String adId);

        void onVideoResume(String adId);

        void onVideoComplete(String adId);

    }

    public interface DrawVideoEntryListener extends BaseListener {
        void onLoad(String adId, DrawVideoEntry ad);

        void onClick(String adId, int satisfied);
    }

    /**
     * For page events the platform's loadSize is passed as the int argument. For onVideoError,
     * loadSize and play time arrive as what and extra.
     */
    public interface DrawVideoListener extends BaseListener {

        void onVideoStart(String adId, int code);

        void onVideoPause(String adId, int code);

        void onVideoResume(String adId, int code);

        void onVideoComplete(String adId, int code);

        void onVideoError(String adId, int what, int extra);

        void onVideoShow(String adId, int code);

    }

    /**
     * Only errors are relayed for the list page.
     */
    public interface DrawVideoListListener extends BaseListener {

    }

    /**
     * Only errors are relayed for the horizontal video page.
     */
    public interface HorizontalVideoListener extends BaseListener {

    }

    /**
     * Events from the floating view. Lookup and init failures arrive through onError with a null
     * adId.
     */
    public interface FloatViewListener extends BaseListener {

        void onShow();

        void onClick();

        void onClose();

    }

    /**
     * Only errors reach this listener, such as code -10013 for a sid with no configured page.
     */
    public interface WebListener extends BaseListener {

    }


}
