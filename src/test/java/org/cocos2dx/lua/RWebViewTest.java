/*
 * Robolectric tests of RWebView, a web view that attaches itself to the activity's decor view when
 * it is built. Links followed through its WebViewClient load in place, rcallback: links open a new
 * overlay or remove this one, and the close button removes it when clicked. Each helper call makes
 * the client claim the URL, then idles the main looper so that any work RWebView posted has run
 * before the checks.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RWebViewTest {

    /**
     * Setting up the activity creates its window, so the decor view exists before RWebView
     * attaches to it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

    /**
     * This assumes the button is the first child of the overlay's first child, so a change to
     * RWebView's layout breaks these tests.
     */
    private static View closeButton(RWebView overlay) {
        return ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
    }

    private static void follow(RWebView overlay, String url) {
        WebViewClient client = shadowOf(overlay).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(overlay, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayLoadsLinksInPlaceAndItsCloseButtonRemovesIt() {
        RWebView overlay = new RWebView(activity);
        assertSame(decor, overlay.getParent());
        assertEquals(View.INVISIBLE, closeButton(overlay).getVisibility());

        // An ordinary https link is loaded by this same overlay, which stays attached.
        follow(overlay, "https://events.example/page2");
        assertEquals("https://events.example/page2", shadowOf(overlay).getLastLoadedUrl());
        assertSame(decor, overlay.getParent());

        overlay.setCloseBtnVisible(true);
        assertEquals(View.VISIBLE, closeButton(overlay).getVisibility());
        closeButton(overlay).performClick();
        // The click's effect is checked only after the looper has run, in case the removal is
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, decor.indexOfChild(overlay));
    }

    @Test
    public void callbackLinksOpenTheFacebookPageInANewOverlayAndClose() {
        RWebView overlay = new RWebView(activity);
        follow(overlay, "rcallback:facebookhomepage:https%3A%2F%2Fwww.facebook.com%2Fgamepage");

        // The new overlay is taken from the decor's last child, on top of the first, and its close
        // button starts visible.
        RWebView page = (RWebView) decor.getChildAt(decor.getChildCount() - 1);
        assertNotSame(overlay, page);
        assertEquals("https://www.facebook.com/gamepage", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, closeButton(page).getVisibility());

        // closewebview removes only the overlay whose client got the link, and the Facebook page
        // stays open.
        follow(overlay, "rcallback:closewebview");
        assertEquals(-1, decor.indexOfChild(overlay));
        assertSame(decor, page.getParent());
    }

    @Test
    public void callbackLinksWithTooFewPartsAreIgnored() {
        RWebView overlay = new RWebView(activity);
        int children = decor.getChildCount();
        // Each link is still claimed by the client, but none adds a child or detaches the overlay.
        for (String link : new String[] {"rcallback:", "rcallback:facebookhomepage", "rcallback:facebookapprequest:42"}) {
            follow(overlay, link);
        }
        assertEquals(children, decor.getChildCount());
        assertSame(decor, overlay.getParent());
    }
}
