/*
 * Tests the five ad view managers from AdPackage as React Native's host drives them: a view is
 * created by its manager with a React tag, optionally attached to the activity content, and given
 * a "src" prop; the events it sends to JS through RCTEventEmitter are then read back as "tag event
 * extras" lines. Loads are answered by the GdtProvider stub on the main looper, so each step
 * settles the clock before checking. The tests cover each view's events, one ad per view, dropping
 * a view that is loaded or still loading, and re-attaching a view.
 */
package com.mob.adsdk.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.mob.adsdk.SdkTestBase;
import com.mob.adsdk.example.ReactTestHost;
import com.mob.adsdk.example.ShadowArguments;
import com.mob.adsdk.reactlibrary.view.ContainerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The five ad views as React Native's host drives them: "src" set as JS does, "onEvent" back. */
@Config(shadows = {ShadowArguments.class, ShadowArguments.ShadowReactBridge.class})
public class AdViewManagersTest extends SdkTestBase {
    private ReactTestHost host;
    private List<ViewManager> managers;

    @Before
    public void createManagers() {
        // ContainerView re-posts its frame callback each frame: with Robolectric's free-running vsync
        // the main looper would never be idle, so frames run only as the clock advances (settle()).
        ShadowChoreographer.setPaused(true);
        host = new ReactTestHost(app);
        host.context.onHostResume(activity);
        // All the managers AdPackage provides, found by name through manager().
        managers = new AdPackage().createViewManagers(host.context);
        // The SDK is initialised before every test, so a src can start a load at once.
        init("demo");
    }

    @Test
    public void bannerAdViewSendsEvents() {
        // 11 is the view's React tag, and it leads every line in viewEvents().
        ContainerView view = view("BannerAdView", 11, true);
        setSrc("BannerAdView", view, "unitId", "b1", "width", 320, "height", 50);
        assertEquals("[11 onAdLoad, 11 onAdShow]", viewEvents());
        // The stub sizes the banner from the src height: 50 dp, which is 50 px at the test
        // density.
        assertEquals(50, view.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void nativeAdViewSendsEvents() {
        ContainerView view = view("NativeAdView", 12, true);
        setSrc("NativeAdView", view, "unitId", "n1", "width", 300);
        assertEquals("[12 onAdLoad, 12 onAdShow]", viewEvents());
        // The stub gives a native express ad the src width, 300 dp, as its layout width.
        assertEquals(300, view.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void drawVideoAdViewSendsEvents() {
        ContainerView view = view("DrawVideoAdView", 13, true);
        setSrc("DrawVideoAdView", view, "unitId", "d1");
        // The stub reports show and video start a main-looper turn after render, through its
        // shown().
        assertEquals("[13 onAdLoad, 13 onAdShow, 13 onVideoStart]", viewEvents());
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void drawVideoEntryViewSendsEvents() {
        ContainerView view = view("DrawVideoEntryView", 14, true);
        setSrc("DrawVideoEntryView", view, "unitId", "e1");
        // The stub's entry view calls onClick(1); pos arrives as 1.0 because the event map's
        // number is read back as a double.
        view.getChildAt(0).performClick();
        assertEquals("[14 onLoad, 14 onClick {pos=1.0}]", viewEvents());
    }

    @Test
    public void drawFeedViewCommitsItsFragmentOnceAttached() {
        // Left unattached: this view commits its fragment only once it has a parent.
        ContainerView view = view("DrawFeedView", 15, false);
        setSrc("DrawFeedView", view, "unitId", "p1");
        assertEquals("no parent yet", "[]", viewEvents());
        // The fragment is looked up by the view's tag, which serves as its container id.
        assertNull(activity.getSupportFragmentManager().findFragmentById(15));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(15));
        // Only the fragment's show and start reach JS, though the stub fragment also calls onLoad
        // before them.
        assertEquals("[15 onVideoShow {videoType=1.0}, 15 onVideoStart {videoType=1.0}]", viewEvents());
    }

    // Each view name paired with a unit id that the stub fills.
    private static final String[][] CASES = {{"BannerAdView", "b1"}, {"NativeAdView", "n1"},
            {"DrawVideoAdView", "d1"}, {"DrawVideoEntryView", "e1"}, {"DrawFeedView", "p1"}};

    @Test
    public void secondSrcIsIgnoredWhileAnAdIsHeld() {
        int tag = 20;
        for (String[] c : CASES) {
            ContainerView view = view(c[0], ++tag, true);
            setSrc(c[0], view, "unitId", c[1], "width", 300, "height", 50);
            String events = viewEvents();
            assertTrue(events, events.contains(tag + " on"));
            // The same src again must leave the event list unchanged, because the view keeps the
            // ad it already holds.
            setSrc(c[0], view, "unitId", c[1], "width", 300, "height", 50);
            assertEquals(c[0], events, viewEvents());
        }
    }

    @Test
    public void eachViewKeepsItsOwnAdAndDropsOnlyThat() {
        int tag = 30;
        for (String[] c : CASES) {
            ContainerView first = view(c[0], ++tag, true);
            setSrc(c[0], first, "unitId", c[1], "width", 300, "height", 50);
            ContainerView second = view(c[0], ++tag, true);
            setSrc(c[0], second, "unitId", c[1], "width", 300, "height", 50);
            String events = viewEvents();
            // The tag was just incremented, so this checks that the second view got events of its
            // own.
            assertTrue(c[0] + events, events.contains(tag + " on"));
            drop(c[0], first);
            // Dropping the first view must leave the second with its single child, and for
            // DrawFeedView it must also remove the first view's fragment, found by its tag.
            assertEquals(c[0], 1, second.getChildCount());
            assertNull(c[0], activity.getSupportFragmentManager().findFragmentById(tag - 1));
        }
    }

    @Test
    public void aViewDroppedWhileLoadingGetsNothingAndBlocksNoOther() {
        int tag = 50;
        for (String[] c : CASES) {
            if (c[0].equals("DrawFeedView")) continue; // its fragment waits for a parent
            ContainerView dropped = view(c[0], ++tag, true);
            // Set without settle(), so the load is still pending when the view is dropped just
            // below.
            manager(c[0]).updateProperties(dropped, new ReactStylesDiffMap(JavaOnlyMap.of("src",
                    JavaOnlyMap.of("unitId", c[1], "width", 300, "height", 50))));
            drop(c[0], dropped);
            assertEquals(c[0], 0, dropped.getChildCount());
            ContainerView next = view(c[0], ++tag, true);
            setSrc(c[0], next, "unitId", c[1], "width", 300, "height", 50);
            assertEquals(c[0], 1, next.getChildCount());
            String events = viewEvents();
            // The regex makes sure that no onLoad or onAdLoad ever arrived for the dropped view's
            // tag.
            assertTrue(c[0] + events, events.contains(tag + " on") && !events.matches(".*" + (tag - 1) + " on(Ad)?Load.*"));
        }
    }

    @Test
    public void reattachedViewKeepsItsAdAndLaysItOut() {
        ContainerView view = view("BannerAdView", 70, true);
        setSrc("BannerAdView", view, "unitId", "b1", "width", 320, "height", 50);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Detached and settled, then reattached with new 200 x 100 layout params: the ad must stay
        // and be measured to the new size.
        content.removeView(view);
        settle();
        content.addView(view, new ViewGroup.LayoutParams(200, 100));
        settle();
        assertEquals(1, view.getChildCount());
        assertEquals(200, view.getChildAt(0).getMeasuredWidth());
        assertEquals(100, view.getChildAt(0).getMeasuredHeight());
    }

    /** As React Native unmounts a view: out of its parent, then dropped by its manager. */
    @SuppressWarnings("unchecked")
    private void drop(String name, ContainerView view) {
        ((ViewGroup) view.getParent()).removeView(view);
        manager(name).onDropViewInstance(view);
        // Lets the drop's cleanup and any pending callbacks run before the next check.
        settle();
    }

    private ContainerView view(String name, int tag, boolean attach) {
        // Built through its manager with a themed context over the host context and the test
        // activity; attaching it gives the view a parent, as mounting would.
        ContainerView view = (ContainerView) manager(name).createView(tag,
                new ThemedReactContext(host.context, activity), null, null, null);
        if (attach) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        }
        return view;
    }

    private ViewManager manager(String name) {
        for (ViewManager m : managers) {
            if (m.getName().equals(name)) return m;
        }
        // An unknown name fails the test and names the missing manager.
        throw new AssertionError(name);
    }

    @SuppressWarnings("unchecked")
    private void setSrc(String name, ContainerView view, Object... src) {
        // Wraps the key/value pairs as the "src" prop in the form JS sends it, then settles so the
        // stub's posted loads answer.
        manager(name).updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("src", JavaOnlyMap.of(src))));
        settle();
    }

    /** Lets the loads answer and ContainerView's frame callback run a few frames. */
    private static void settle() {
        // 500 ms of clock in all, with the main looper idled after each 50 ms step.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The "onEvent" events that reached JS, as "tag event[ other keys]". */
    private String viewEvents() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < host.jsCalls.size(); i++) {
            Object[] args = host.jsArgs.get(i);
            // Every JS call must be a receiveEvent whose event name is "onEvent"; anything else
            // fails the test.
            assertTrue(host.jsCalls.get(i), host.jsCalls.get(i).startsWith("RCTEventEmitter.receiveEvent[")
                    && "onEvent".equals(args[1]));
            // The TreeMap sorts the remaining keys so the extras print in a stable order; id must
            // be present and is then dropped, and event is printed right after the tag.
            Map<String, Object> m = new TreeMap<>(((ReadableMap) args[2]).toHashMap());
            assertNotNull(m.remove("id"));
            list.add(args[0] + " " + m.remove("event") + (m.isEmpty() ? "" : " " + m));
        }
        return list.toString();
    }
}
