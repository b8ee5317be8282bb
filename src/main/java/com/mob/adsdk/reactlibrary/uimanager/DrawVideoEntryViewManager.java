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
 * Hosts a draw-video entry ad in a ContainerView. The loaded entry is held by the manager, not by
 * each view.
 */
public class DrawVideoEntryViewManager extends BaseAdViewManager {

    private AdSdk.DrawVideoEntry mDrawVideoEntry;

    @Override
    public String getName() {
        return "DrawVideoEntryView";
    }

    @Override
    public void onDropViewInstance(ContainerView view) {
        // Clearing the field lets the next src prop start a fresh load.
        mDrawVideoEntry = null;
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap source) {
        // Once an entry is held, later src changes are ignored until onDropViewInstance clears it.
        if (mDrawVideoEntry == null) {
            final String id = source.getString("unitId");
            Activity activity = ((ReactContext) view.getContext()).getCurrentActivity();
            AdSdk.getInstance().loadDrawVideoEntry(activity, id, new AdSdk.DrawVideoEntryListener() {
                @Override
                public void onLoad(String id, AdSdk.DrawVideoEntry entry) {
                    // The entry is rendered into the view before it is stored and before JS hears
                    // onLoad, so the ad is already attached when the event arrives.
                    entry.render(view);
                    mDrawVideoEntry = entry;
                    WritableMap map = Arguments.createMap();
                    map.putString("id", entry.getId());
                    map.putString("event", "onLoad");
                    receiveEvent(view, map);
                }

                @Override
                public void onClick(String id, int position) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putInt("pos", position);
                    map.putString("event", "onClick");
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
