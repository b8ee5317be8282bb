/*
 * Exercises the SDK's page views. The draw, horizontal and draw-list video pages are
 * ContainerFragments holding a network fragment or showing an error view. The float view shows
 * itself and opens a page, and the web slot starts WebActivity. Pages are committed into fresh
 * containers with commitNow, so their views exist as soon as add returns; started activities are
 * read back from Robolectric's queue.
 */
package com.mob.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mob.adsdk.activity.WebActivity;
import com.mob.adsdk.widget.ContainerFragment;

import org.junit.Test;

import adcore.config.WebPageConfig;
import adcore.provider.gdt.GdtProvider;

/** The video pages in ContainerFragment (and its retry), the float view, the web page. */
public class PagesTest extends SdkTestBase {

    /**
     * commitNow attaches the fragment at once; the cast expects the SDK to have returned a
     * ContainerFragment.
     */
    private ContainerFragment add(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(container().getId(), fragment).commitNow();
        return (ContainerFragment) fragment;
    }

    private String startedPage() {
        // Takes the next started activity off the queue, so each call sees a newer one. Returns
        // its class name followed by the page URL from the WebPageConfig extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName() + " "
                + ((WebPageConfig) intent.getSerializableExtra(WebActivity.EXTRA_PAGE_CONFIG)).getUrl();
    }

    @Test
    public void videoPagesShowTheNetworksFragmentOrTheErrorView() {
        init("demo");
        // With init done, each page's network fragment is in place and visible as soon as it is
        // added.
        ContainerFragment draw = add(sdk.getDrawVideoFragment(activity, "p1", listener(AdSdk.DrawVideoListener.class)));
        ContainerFragment horizontal = add(sdk.getHorizontalVideoFragment(activity, "h1", listener(AdSdk.HorizontalVideoListener.class)));
        for (ContainerFragment page : new ContainerFragment[]{draw, horizontal}) {
            assertTrue(page.childFragment instanceof GdtProvider.AdFragment);
            assertTrue(page.childFragment.getView().isShown());
        }
        assertEquals("[onVideoShow, onVideoStart]", calls.toString());
        // The two pages together make two calls; only p1's single load event is then awaited.
        await(() -> events("p1").size() == 1);
        assertEquals("[6:0]", events("p1").toString());

        // An unknown slot shows the error view, whose text carries the error code, and the
        // listener receives the same code.
        ContainerFragment unknown = add(sdk.getHorizontalVideoFragment(activity, "zz", listener(AdSdk.HorizontalVideoListener.class)));
        assertTrue(unknown.errorView.isShown());
        assertTrue(unknown.errorTextView.getText().toString().contains("-10011"));
        assertEquals("[onVideoShow, onVideoStart, onError -10011]", calls.toString());
    }

    @Test
    public void aPageRemovedBeforeInitEndsLoadsNothing() {
        // init runs with no listener and no wait, so the page is added before initState reaches 2.
        sdk.init(app, new AdConfig.Builder().appId("demo").userId("u1").build(), null);
        ContainerFragment draw = add(sdk.getDrawVideoFragment(activity, "p1", listener(AdSdk.DrawVideoListener.class)));
        activity.getSupportFragmentManager().beginTransaction().remove(draw).commitNow();
        await(() -> sdk.initState == 2);
        // The removed page never gets a network fragment, and its listener is never called.
        assertNull(draw.childFragment);
        assertEquals("[]", calls.toString());
    }

    @Test
    public void aTapOnTheErrorViewRetries() {
        // With the server unreachable, init fails and the list page shows its error view with
        // -10000.
        setServerUrl("http://127.0.0.1:1");
        init("demo");
        ContainerFragment list = add(sdk.getDrawVideoListFragment(activity, "p1", listener(AdSdk.DrawVideoListListener.class)));
        await(() -> list.errorView.isShown());
        assertEquals("[onError -10000]", calls.toString());

        setServerUrl(server.baseUrl());
        // With the server restored, tapping the error view loads again, and the error view is then
        // GONE.
        list.errorView.performClick();
        await(() -> list.childFragment != null);
        assertTrue(list.childFragment.getView().isShown());
        assertEquals(View.GONE, list.errorView.getVisibility());
    }

    @Test
    public void floatViewShowsTheServersImageAndOpensItsPage() {
        init("demo");
        View view = sdk.getFloatView(activity, "f1", 10, listener(AdSdk.FloatViewListener.class));
        container().addView(view);
        // The float view for f1 is returned at once but is awaited until onShow before it is
        // checked.
        await(() -> calls.contains("onShow"));
        assertTrue(view.isShown());
        view.performClick();
        // A tap on the view starts WebActivity on the server's /page.html.
        assertEquals(WebActivity.class.getName() + " " + server.baseUrl() + "/page.html", startedPage());
        ((ViewGroup) view).getChildAt(1).performClick();
        // Child 1 closes the float view: it leaves its parent and the listener gets onClose.
        assertNull(view.getParent());
        // An unknown slot answers -10013 at once, with no await.
        sdk.getFloatView(activity, "zz", 10, listener(AdSdk.FloatViewListener.class));
        assertEquals("[onShow, onClick, onClose, onError -10013]", calls.toString());
    }

    @Test
    public void webPageSlotOpensWebActivity() {
        init("demo");
        sdk.startWebActivity(activity, "w1", listener(AdSdk.WebListener.class));
        assertEquals(WebActivity.class.getName() + " " + server.baseUrl() + "/page.html", startedPage());
        // zz starts no page and answers -10013 instead.
        sdk.startWebActivity(activity, "zz", listener(AdSdk.WebListener.class));
        assertEquals("[onError -10013]", calls.toString());
    }
}
