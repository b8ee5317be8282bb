/*
 * Sends ad events to the server's /event endpoint as string parameters. It needs setConfig for the
 * app and user ids and register for the application context; until both have run, every report is
 * dropped silently. report is the short form, with an empty extra and no ecpm. Each request gets a
 * fresh logFailure callback, so a refused or failed report is only logged at debug level on the
 * main looper and is never retried.
 */
package adcore.core;

import android.content.Context;
import android.os.Looper;

import com.mob.adsdk.AdConfig;

import adcore.http.HttpCallback;
import adcore.http.HttpRequest;
import adcore.http.HttpResponse;
import adcore.log.Logger;
import adcore.model.ApiResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告事件上报：1展示，2点击，4错误，5视频播放完成，6加载成功，7获得奖励，9奖励校验失败
 */
public class EventReporter {

    public static final String TAG = "EventReporter";
    public static final EventReporter INSTANCE = new EventReporter();

    //上报失败只记日志
    public static HttpCallback<ApiResponse> logFailure() {
        return new HttpCallback<ApiResponse>(Looper.getMainLooper()) {
            @Override
            public void onResponse(HttpRequest request, HttpResponse<ApiResponse> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0) {
                    Logger.debug(TAG, "report refused: " + response.code());
                }
            }

            @Override
            public void onFailure(HttpRequest request, Throwable t) {
                Logger.debug(TAG, "report failed: " + t);
            }
        };
    }

    public AdConfig config;
    public Context context;

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void register(Context context) {
        this.context = context.getApplicationContext();
    }

    public void report(String adId, String slotType, String sid, String providerName, String placementId,
                       int event, int code, String message) {
        reportWithEcpm(adId, slotType, sid, providerName, placementId, event, code, message, "", null);
    }

    public void reportWithEcpm(String adId, String slotType, String sid, String providerName, String placementId,
                               int event, int code, String message, String extra, Integer ecpm) {
        if (context == null || config == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("appId", config.getAppId());
        params.put("userId", config.getUserId());
        params.put("adId", adId);
        params.put("slotType", slotType);
        params.put("sid", sid);
        params.put("provider", providerName);
        params.put("placementId", placementId);
        params.put("event", String.valueOf(event));
        params.put("code", String.valueOf(code));
        params.put("message", message);
        params.put("extra", extra);
        // A null ecpm keeps the key with a null value, while 120 is sent as "120".
        params.put("ecpm", ecpm == null ? null : String.valueOf(ecpm));
        new HttpRequest(context, "/event", params).enqueue(logFailure());
    }
}
