/*
 * Registers the ad bridge with React Native: AdModule as the only native module, plus five view
 * managers, one for each ad view type that JavaScript can render. Each call builds new instances,
 * and the module receives the context it later uses for events and activity lookups.
 */
package com.mob.adsdk.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.mob.adsdk.reactlibrary.uimanager.BannerAdViewManager;
import com.mob.adsdk.reactlibrary.uimanager.DrawFeedViewManager;
import com.mob.adsdk.reactlibrary.uimanager.DrawVideoAdViewManager;
import com.mob.adsdk.reactlibrary.uimanager.DrawVideoEntryViewManager;
import com.mob.adsdk.reactlibrary.uimanager.NativeAdViewManager;

import java.util.ArrayList;
import java.util.List;

public class AdPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new AdModule(reactContext));
        return nativeModules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each manager answers to the name its getName returns, which is the name JavaScript
        // requires as a native component.
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new BannerAdViewManager());
        viewManagers.add(new NativeAdViewManager());
        viewManagers.add(new DrawVideoAdViewManager());
        viewManagers.add(new DrawVideoEntryViewManager());
        viewManagers.add(new DrawFeedViewManager());
        return viewManagers;
    }
}
