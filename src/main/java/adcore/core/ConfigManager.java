/*
 * A shared singleton that fetches the App settings and then answers slot questions from them.
 * loadConfig stores the application context and app id and posts a /config request. On the main
 * looper it parses the data into AdSettings, keeps the result in config and hands it to the
 * callback. Later calls read that config: getSources filters a slot's sources by bidding flag and
 * by which providers are started, and selectSource rotates through the normal ones with a per-slot
 * cursor. reportError sends provider errors to /error using the stored context and app id, so it
 * does nothing until loadConfig has run.
 */
package adcore.core;

import android.content.Context;
import android.os.Looper;

import adcore.config.AdSettings;
import adcore.http.HttpCallback;
import adcore.http.HttpRequest;
import adcore.http.HttpResponse;
import adcore.log.Logger;
import adcore.model.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从服务端拉取App配置，并按配置为广告位选择广告源
 */
public class ConfigManager {

    public static final String TAG = "ConfigManager";
    public static final ConfigManager INSTANCE = new ConfigManager();

    public Context context;
    public String appId;
    public volatile AdSettings config;
    //每个广告位下一次从第几个可用广告源开始
    public final Map<String, Integer> cursors = new HashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public interface ConfigCallback {

        void onResult(AdSettings config);

    }

    /**
     * 请求配置，在主线程回调，失败时回调null
     */
    public void loadConfig(Context context, String appId, String version, final ConfigCallback callback) {
        // Only the application context is kept, so the singleton never holds the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("version", version);
        new HttpRequest(context, "/config", params).enqueue(new HttpCallback<ApiResponse>(Looper.getMainLooper()) {
            @Override
            public void onResponse(HttpRequest request, HttpResponse<ApiResponse> response) {
                ApiResponse body = response.body();
                // A failed HTTP response, a missing body, a nonzero code or missing data all give
                // the callback null. In each case config keeps whatever an earlier load stored.
                if (!response.isSuccessful() || body == null || body.getCode() != 0 || body.getData() == null) {
                    Logger.error(TAG, "config failed: " + response.code() + " " + (body == null ? "" : body.getMessage()));
                    callback.onResult(null);
                    return;
                }
                try {
                    // AdSettings throws for malformed entries, for example a slot whose value
                    // isn't an object. Catching it stops a bad payload from crashing the
                    // main-thread callback.
                    config = new AdSettings(body.getData());
                } catch (RuntimeException e) {
                    Logger.error(TAG, "config unreadable: " + e);
                    callback.onResult(null);
                    return;
                }
                callback.onResult(config);
            }

            @Override
            public void onFailure(HttpRequest request, Throwable t) {
                Logger.error(TAG, "config failed: " + t);
                callback.onResult(null);
            }
        });
    }

    public AdSettings getConfig() {
        return config;
    }

    public AdSettings.SlotInfo getSlotInfo(String sid) {
        // Returns null both before any config has loaded and for an unknown slot id.
        return config == null ? null : config.getSlotInfo(sid);
    }

    /**
     * 广告位中平台已初始化的广告源，bidding为是否取竞价广告源
     */
    public List<AdSettings.AdSource> getSources(String sid, Set<String> started, boolean bidding) {
        // Keeps the configured order. A source whose provider isn't in started is skipped, and an
        // unknown sid gives an empty list.
        List<AdSettings.AdSource> list = new ArrayList<>();
        AdSettings.SlotInfo slotInfo = getSlotInfo(sid);
        if (slotInfo != null) {
            for (AdSettings.AdSource source : slotInfo.getSources()) {
                if (source.isBidding() == bidding && started.contains(source.getProviderName())) {
                    list.add(source);
                }
            }
        }
        return list;
    }

    /**
     * 在可用的普通广告源中依次轮换选择，没有可用的返回null
     */
    public AdSettings.AdSource selectSource(Context context, String sid, Set<String> started) {
        // Example: with sources A and B and no cursor yet, index 0 picks A and stores 1. The next
        // call picks B, and the third uses index 2 mod 2 and picks A again. The cursor counts
        // calls per slot, so if the started set changes the list size, rotation continues modulo
        // the new size.
        List<AdSettings.AdSource> list = getSources(sid, started, false);
        if (list.isEmpty()) {
            return null;
        }
        // The read and the increment happen under one lock, so two concurrent selections for the
        // same slot never get the same index.
        synchronized (cursors) {
            Integer cursor = cursors.get(sid);
            int index = cursor == null ? 0 : cursor;
            cursors.put(sid, index + 1);
            return list.get(index % list.size());
        }
    }

    public List<AdSettings.AdSource> getBiddingSources(String sid, Set<String> started) {
        return getSources(sid, started, true);
    }

    /**
     * Counts only normal sources, so a slot with nothing but bidding sources gives false.
     */
    public boolean hasProviders(String sid, Set<String> started) {
        return !getSources(sid, started, false).isEmpty();
    }

    /**
     * 上报广告平台返回的错误
     */
    public void reportError(String slotType, String sid, AdSettings.AdSource provider, String adId, int code, String message) {
        // context is set only by loadConfig, so errors reported before that are dropped.
        if (context == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("slotType", slotType);
        params.put("sid", sid);
        // provider must be non-null, because its name and placement id go into the report.
        params.put("provider", provider.getProviderName());
        params.put("placementId", provider.getPlacementId());
        params.put("adId", adId);
        params.put("code", String.valueOf(code));
        params.put("message", message);
        new HttpRequest(context, "/error", params).enqueue(EventReporter.logFailure());
    }
}
