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
 * Hosts a draw-video entry ad in a ContainerView. The manager holds each view's loaded entry.
 */
public class DrawVideoEntryViewManager extends BaseAdViewManager {

    /**
     * A view is a key from its first src until it is dropped; its value stays null until its entry
     * loads.
     */
    private final Map<ContainerView, AdSdk.DrawVideoEntry> mDrawVideoEntries = new HashMap<>();

    @Override
    public String getName() {
        return "DrawVideoEntryView";
    }

    @Override
    public void onDropViewInstance(ContainerView view) {
        // Forgets only this view; other views keep their entries.
        mDrawVideoEntries.remove(view);
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap source) {
        // Once the view's entry is loading or held, later src changes are ignored until
        // onDropViewInstance clears it.
        if (!mDrawVideoEntries.containsKey(view)) {
            mDrawVideoEntries.put(view, null);
            final String unitId = source.getString("unitId");
            Activity activity = ((ReactContext) view.getContext()).getCurrentActivity();
            AdSdk.getInstance().loadDrawVideoEntry(activity, unitId, new AdSdk.DrawVideoEntryListener() {
                @Override
                public void onLoad(String id, AdSdk.DrawVideoEntry entry) {
                    // A view dropped while its entry loaded shows and sends nothing.
                    if (!mDrawVideoEntries.containsKey(view)) {
                        return;
                    }
                    // The entry is rendered into the view before it is stored and before JS hears
                    // onLoad, so the ad is already attached when the event arrives.
                    entry.render(view);
                    mDrawVideoEntries.put(view, entry);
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
                    // With no entry held, a later src loads again.
                    if (mDrawVideoEntries.get(view) == null) {
                        mDrawVideoEntries.remove(view);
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
