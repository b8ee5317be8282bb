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
 * Loads one draw video ad and renders it into the container view.
 */
public class DrawVideoAdViewManager extends BaseAdViewManager {

    private AdSdk.DrawVideoAd mDrawVideoAd;

    @Override
    public void onDropViewInstance(ContainerView view) {
        // Destroys the ad with the view and clears the field, so a later src loads again.
        if (mDrawVideoAd != null) {
            mDrawVideoAd.destroy();
            mDrawVideoAd = null;
        }
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap src) {
        // A src change is ignored while an ad is held. The field is set only after a successful
        // load.
        if (mDrawVideoAd == null) {
            String unitId = src.getString("unitId");
            Activity activity =  ((ReactContext) view.getContext()).getCurrentActivity();
            AdSdk.getInstance().loadDrawVideoAd(activity, unitId, 1, new AdSdk.DrawVideoAdListener() {

                @Override
                public void onAdLoad(List<AdSdk.DrawVideoAd> ads) {
                    // A null or empty list renders nothing and sends no event. mDrawVideoAd stays
                    // null, so the next src retries. Only the first ad in the list is used.
                    if (ads != null && ads.size() != 0) {
                        AdSdk.DrawVideoAd ad = ads.get(0);
                        // Rendered and stored before onAdLoad is sent. The id comes from the ad
                        // because this callback has no id argument.
                        ad.render(view);
                        mDrawVideoAd = ad;
                        WritableMap map = Arguments.createMap();
                        map.putString("id", ad.getId());
                        map.putString("event", "onAdLoad");
                        receiveEvent(view, map);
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
