package com.mob.adsdk.reactlibrary.uimanager;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.mob.adsdk.AdSdk;
import com.mob.adsdk.reactlibrary.view.ContainerView;

import java.util.HashMap;
import java.util.Map;

/**
 * The manager keeps one ad reference per view, so each BannerAdView tracks its own banner.
 */
public class BannerAdViewManager extends BaseAdViewManager {

    /**
     * A view is a key from its first src until it is dropped; its value stays null until its
     * banner loads.
     */
    private final Map<ContainerView, AdSdk.BannerAd> mBannerAds = new HashMap<>();

    /**
     * Destroys the view's SDK ad with the view and forgets the view.
     */
    @Override
    public void onDropViewInstance(ContainerView view) {
        AdSdk.BannerAd bannerAd = mBannerAds.remove(view);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap src) {
        // A src change is ignored while the view's banner is loading or held.
        if (!mBannerAds.containsKey(view)) {
            mBannerAds.put(view, null);
            String unitId = src.getString("unitId");
            int width = src.getInt("width");
            int height = src.getInt("height");
            Activity activity =  ((ReactContext) view.getContext()).getCurrentActivity();
            AdSdk.getInstance().loadBannerAd(activity, unitId, view, width, height, new AdSdk.BannerAdListener() {

                @Override
                public void onAdLoad(String id, AdSdk.BannerAd ad) {
                    // A view dropped while its banner loaded sends nothing; the banner goes at once.
                    if (!mBannerAds.containsKey(view)) {
                        ad.destroy();
                        return;
                    }
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onAdLoad");
                    receiveEvent(view, map);
                    ad.setRefreshInterval(30); // 刷新间隔30秒
                    // Stored only after a successful load, so onDropViewInstance has something to
                    // destroy.
                    mBannerAds.put(view, ad);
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
                    // With no banner held, a later src loads again.
                    if (mBannerAds.get(view) == null) {
                        mBannerAds.remove(view);
                    }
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
