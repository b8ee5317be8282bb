package com.mob.adsdk.reactlibrary.uimanager;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.mob.adsdk.AdSdk;
import com.mob.adsdk.reactlibrary.view.ContainerView;

import java.util.List;

/**
 * Shows one native express ad per load in a ContainerView and forwards its callbacks to JS as
 * events with an "event" name and an "id".
 */
public class NativeAdViewManager extends BaseAdViewManager {

    private AdSdk.NativeExpressAd mNativeAd;

    @Override
    public String getName() {
        return "NativeAdView";
    }

    @Override
    public void onDropViewInstance(ContainerView view) {
        // The ad is destroyed before the reference is dropped, so the next src prop loads a new
        // one.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap source) {
        // src is ignored while an ad is held. A load still in flight does not count as held.
        if (mNativeAd == null) {
            final String id = source.getString("unitId");
            final int width = source.getInt("width");
            Activity activity = ((ReactContext) view.getContext()).getCurrentActivity();
            // Requests a single ad, sized by the width given in the src map.
            AdSdk.getInstance().loadNativeExpressAd(activity, id, width, 1, new AdSdk.NativeExpressAdListener() {
                @Override
                public void onAdLoad(List<AdSdk.NativeExpressAd> ads) {
                    // A null or empty list sends no event at all, so JS gets neither onAdLoad nor
                    // onError for it.
                    if (ads != null && ads.size() != 0) {
                        // Only the first ad is used, which matches the count of 1 requested.
                        AdSdk.NativeExpressAd ad = ads.get(0);
                        ad.render(view);
                        mNativeAd = ad;
                        WritableMap map = Arguments.createMap();
                        map.putString("id", ad.getId());
                        map.putString("event", "onAdLoad");
                        receiveEvent(view, map);
                    }
                }

                @Override
                public void onAdShow(String adId) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", adId);
                    map.putString("event", "onAdShow");
                    receiveEvent(view, map);
                }

                @Override
                public void onAdClose(String adId) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", adId);
                    map.putString("event", "onAdClose");
                    receiveEvent(view, map);
                }

                @Override
                public void onAdClick(String adId) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", adId);
                    map.putString("event", "onAdClick");
                    receiveEvent(view, map);
                }

                @Override
                public void onError(String id, int errCode, String errMsg) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onError");
                    map.putInt("code", errCode);
                    map.putString("message", errMsg);
                    receiveEvent(view, map);
                }
            });
        }
    }

}
