/*
 * Common base for the ad view managers. Each manager creates a ContainerView, clears it when the
 * view is dropped, and forwards ad events to JavaScript as bubbling onEvent events addressed to
 * that view.
 */
package com.mob.adsdk.reactlibrary.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.mob.adsdk.reactlibrary.view.ContainerView;

import java.util.Map;

public abstract class BaseAdViewManager extends SimpleViewManager<ContainerView> {

    @Override
    protected ContainerView createViewInstance(ThemedReactContext themedReactContext) {
        return new ContainerView(themedReactContext);
    }

    /**
     * Releases the ad's views with the view. Subclasses destroy their ad first, then call this.
     */
    @Override
    public void onDropViewInstance(ContainerView view) {
        view.removeAllViews();
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers onEvent as a bubbling event and maps it to the onEvent prop on the JavaScript
        // side.
        return MapBuilder.builder().put("onEvent", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onEvent"))).build();
    }

    /**
     * Targets the event at the view's id, so only the component that owns this view receives it.
     */
    protected void receiveEvent(View view, WritableMap map) {
        ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onEvent", map);
    }
}
