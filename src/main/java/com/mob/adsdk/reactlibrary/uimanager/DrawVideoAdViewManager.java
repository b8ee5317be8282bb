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
 * Loads one draw video ad and renders it into the container view.
 */
public class DrawVideoAdViewManager extends BaseAdViewManager {

    /**
     * A view is a key from its first src until it is dropped; its value stays null until its ad
     * loads.
     */
    private final Map<ContainerView, AdSdk.DrawVideoAd> mDrawVideoAds = new HashMap<>();

    @Override
    public void onDropViewInstance(ContainerView view) {
        // Destroys the view's ad with the view; other views keep theirs.
        AdSdk.DrawVideoAd drawVideoAd = mDrawVideoAds.remove(view);
        if (drawVideoAd != null) {
            drawVideoAd.destroy();
        }
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap src) {
        // A src change is ignored while the view's ad is loading or held, so one load runs at a
        // time.
        if (!mDrawVideoAds.containsKey(view)) {
            mDrawVideoAds.put(view, null);
            String unitId = src.getString("unitId");
            Activity activity =  ((ReactContext) view.getContext()).getCurrentActivity();
            AdSdk.getInstance().loadDrawVideoAd(activity, unitId, 1, new AdSdk.DrawVideoAdListener() {

                @Override
                public void onAdLoad(List<AdSdk.DrawVideoAd> ads) {
                    // A null or empty list renders nothing and sends no event. The view is
                    // forgotten, so the next src retries. Only the first ad in the list is used.
                    if (ads != null && ads.size() != 0) {
                        AdSdk.DrawVideoAd ad = ads.get(0);
                        // A view dropped while its ad loaded sends nothing; the ad goes at once.
                        if (!mDrawVideoAds.containsKey(view)) {
                            ad.destroy();
                            return;
                        }
                        // Rendered and stored before onAdLoad is sent. The id comes from the ad
                        // because this callback has no id argument.
                        ad.render(view);
                        mDrawVideoAds.put(view, ad);
                        WritableMap map = Arguments.createMap();
                        map.putString("id", ad.getId());
                        map.putString("event", "onAdLoad");
                        receiveEvent(view, map);
                    } else {
                        mDrawVideoAds.remove(view);
                    }
                }

                @Override
                public void onAdShow(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onAdShow");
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
                public void onVideoStart(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onVideoStart");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoPause(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onVideoPause");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoResume(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onVideoResume");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoComplete(String id) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putString("event", "onVideoComplete");
                    receiveEvent(view, map);
                }

                @Override
                public void onError(String id, int code, String message) {
                    // With no ad held, a later src loads again.
                    if (mDrawVideoAds.get(view) == null) {
                        mDrawVideoAds.remove(view);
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
        return "DrawVideoAdView";
    }

}
