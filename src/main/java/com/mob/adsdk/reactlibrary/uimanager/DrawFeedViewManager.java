/*
 * Embeds an AdSdk draw video fragment in a ContainerView and forwards its playback events to
 * JavaScript. setSrc asks the SDK for the fragment once per view, records it, and waits for a
 * global layout in which the view has a parent. It then places the fragment in the view through
 * the activity's support fragment manager. Dropping the view removes the fragment from the
 * fragment manager that holds it, then clears the view.
 */
package com.mob.adsdk.reactlibrary.uimanager;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.mob.adsdk.AdSdk;
import com.mob.adsdk.reactlibrary.view.ContainerView;

import java.util.HashMap;
import java.util.Map;

public class DrawFeedViewManager extends BaseAdViewManager {

    /**
     * Holds a fragment from the first src until the view is dropped. onError does not remove the
     * entry, so after an error a new src does not request another fragment.
     */
    private final Map<ContainerView, Fragment> mDrawVideoFragments = new HashMap<>();

    @Override
    public void onDropViewInstance(ContainerView view) {
        // The view's fragment leaves the activity with the view, which ends its playback.
        Fragment drawVideoFragment = mDrawVideoFragments.remove(view);
        // A view dropped before its layout listener fired has a fragment that was never added, so
        // there is nothing to remove. A commit that allows state loss runs at once and does not
        // throw if the activity state is already saved.
        if (drawVideoFragment != null && drawVideoFragment.isAdded()) {
            drawVideoFragment.getParentFragmentManager().beginTransaction().remove(drawVideoFragment).commitNowAllowingStateLoss();
        }
        super.onDropViewInstance(view);
    }

    @ReactProp(name = "src")
    public void setSrc(final ContainerView view, ReadableMap src) {
        // One fragment per view. A src change is ignored while one is held.
        if (!mDrawVideoFragments.containsKey(view)) {
            String unitId = src.getString("unitId");
            // The current activity must be a FragmentActivity; otherwise this cast throws.
            final FragmentActivity activity = (FragmentActivity) ((ReactContext) view.getContext()).getCurrentActivity();
            final Fragment drawVideoFragment = AdSdk.getInstance().getDrawVideoFragment(activity, unitId, new AdSdk.DrawVideoListener() {

                @Override
                public void onVideoShow(String id, int position) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    // The SDK's position is passed to JavaScript under the key videoType.
                    map.putInt("videoType", position);
                    map.putString("event", "onVideoShow");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoStart(String id, int position) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putInt("videoType", position);
                    map.putString("event", "onVideoStart");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoPause(String id, int position) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putInt("videoType", position);
                    map.putString("event", "onVideoPause");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoResume(String id, int position) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putInt("videoType", position);
                    map.putString("event", "onVideoResume");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoComplete(String id, int position) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putInt("videoType", position);
                    map.putString("event", "onVideoComplete");
                    receiveEvent(view, map);
                }

                @Override
                public void onVideoError(String id, int position, int code) {
                    WritableMap map = Arguments.createMap();
                    map.putString("id", id);
                    map.putInt("videoType", position);
                    map.putString("event", "onVideoError");
                    map.putInt("code", code);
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
            // Recorded before the fragment is attached, so a drop that comes first still finds and
            // forgets it.
            mDrawVideoFragments.put(view, drawVideoFragment);
            // A fragment can be placed in the view only once the view is in the activity's
            // hierarchy. Layout passes that happen before the view has a parent are skipped.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getParent() != null) {
                        // Removing the listener first means the fragment is added only once,
                        // however many layouts follow.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The container is the view with the view's own id. Replace adds the
                        // fragment there and removes any fragment already added to that container.
                        activity.getSupportFragmentManager().beginTransaction().replace(view.getId(), drawVideoFragment).commitNowAllowingStateLoss();
                    }
                }
            });
        }
    }

    @Override
    public String getName() {
        // Name under which JavaScript requires this component.
        return "DrawFeedView";
    }

}
