package com.mob.adsdk.reactlibrary.uimanager;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.mob.adsdk.AdSdk;
import com.mob.adsdk.reactlibrary.view.ContainerView;

/**
 * The manager keeps one ad reference, so one banner is tracked across all BannerAdView instances.
 */
public class BannerAdViewManager extends BaseAdViewManager {

    private AdSdk.BannerAd mBannerAd;

    /**
     * Destroys the SDK ad with the view and clears the field, so a later src can load a new
     * banner.
     */
    @Override
    public void onDropViewInstance(ContainerView view) {
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap src) {
        // A src change is ignored while a banner is held. mBannerAd is set only in onAdLoad, so a
        // src update before that starts another load.
        if (mBannerAd == null) {
            String unitId = src.getString("unitId");
            int width = src.getInt("width");
            int height = src.getInt("height");
            Activity activity =  ((ReactContext) view.getContext()).getCurrentActivity();
            AdSdk.getInstance().loadBannerAd(activity, unitId, view, width, height, new AdSdk.BannerAdListener() {

                @Override
                public void onAdLoad(String id, AdSdk.BannerAd ad) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onAdLoad");
                    receiveEvent(view, map);
                    ad.setRefreshInterval(30); // 刷新间隔30秒
                    // Stored only after a successful load, so onDropViewInstance has something to
                    // destroy.
                    mBannerAd = ad;
                }

                @Override
                public void onAdShow(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onAdShow");
                    receiveEvent(view, map);
                }

                @Override
                public void onAdClose(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onAdClose");
                    receiveEvent(view, map);
                }

                @Override
                public void onAdClick(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onAdClick");
                    receiveEvent(view, map);
                }

                @Override
                public void onError(String id, int code, String message) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onError");
                    map.putInt("code", code);
                    map.putString("message", message);
                    receiveEvent(view, map);
                }
            });
        }
    }

    @Override
    public String getName() {
        return "BannerAdView";
    }

}
