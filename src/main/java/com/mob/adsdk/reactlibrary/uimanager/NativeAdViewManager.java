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
import java.util.List;
import java.util.Map;

/**
 * Shows one native express ad per load in a ContainerView and forwards its callbacks to JS as
 * events with an "event" name and an "id".
 */
public class NativeAdViewManager extends BaseAdViewManager {

    /**
     * A view is a key from its first src until it is dropped; its value stays null until its ad
     * loads.
     */
    private final Map<ContainerView, AdSdk.NativeExpressAd> mNativeAds = new HashMap<>();

    @Override
    public String getName() {
        return "NativeAdView";
    }

    @Override
    public void onDropViewInstance(ContainerView view) {
        // The view's ad is destroyed with it; other views keep theirs.
        AdSdk.NativeExpressAd nativeAd = mNativeAds.remove(view);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap source) {
        // src is ignored while the view's ad is loading or held.
        if (!mNativeAds.containsKey(view)) {
            mNativeAds.put(view, null);
            final String unitId = source.getString("unitId");
            final int width = source.getInt("width");
            Activity activity = ((ReactContext) view.getContext()).getCurrentActivity();
            // Requests a single ad, sized by the width given in the src map.
            AdSdk.getInstance().loadNativeExpressAd(activity, unitId, width, 1, new AdSdk.NativeExpressAdListener() {
                @Override
                public void onAdLoad(List<AdSdk.NativeExpressAd> ads) {
                    // A null or empty list sends no event at all, so JS gets neither onAdLoad nor
                    // onError for it, and a later src loads again.
                    if (ads != null && ads.size() != 0) {
                        // Only the first ad is used, which matches the count of 1 requested.
                        AdSdk.NativeExpressAd ad = ads.get(0);
                        // A view dropped while its ad loaded sends nothing; the ad goes at once.
                        if (!mNativeAds.containsKey(view)) {
                            ad.destroy();
                            return;
                        }
                        ad.render(view);
                        mNativeAds.put(view, ad);
                        WritableMap map = Arguments.createMap();
                        map.putString("id", ad.getId());
                        map.putString("event", "onAdLoad");
                        receiveEvent(view, map);
                    } else {
                        mNativeAds.remove(view);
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
                    // With no ad held, a later src loads again.
                    if (mNativeAds.get(view) == null) {
                        mNativeAds.remove(view);
                    }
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
