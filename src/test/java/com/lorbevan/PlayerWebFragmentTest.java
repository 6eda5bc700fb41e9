/*
 * Checks PlayerWebFragment's page loading. The WebView must load the stored host and port. A
 * ViewFlipper shows child 1 while loading, 0 once a page finishes, and 2 after an error or a
 * timeout. The test plays the WebView engine's part by calling the WebViewClient callbacks
 * directly. Pull to refresh reloads the page, and a page finished before LOAD_TIMEOUT_MS keeps the
 * error child from showing.
 */
package com.lorbevan;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.remote.PlayerWebFragment;
import app.res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerWebFragmentTest extends AppTestSupport {
    private PlayerWebFragment fragment;
    private WebView webView;
    private ViewFlipper flipper;

    private void openPlayerUi() {
        storePlayers("Player [Kitchen] [stand-in]");
        fragment = (PlayerWebFragment) content(launchWithoutSplash());
        // In this layout the WebView has id ViewIds.spinnerView and the flipper ViewIds.buttonBar.
        webView = fragment.getView().findViewById(ViewIds.spinnerView);
        flipper = fragment.getView().findViewById(ViewIds.buttonBar);
    }

    @Test
    public void loadsThePlayerPageAndShowsContentOrError() {
        openPlayerUi();
        String url = "http://127.0.0.1:" + player.getPort();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Child 1 is shown while the first load is pending.
        assertEquals(1, flipper.getDisplayedChild());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, url);
        assertEquals(0, flipper.getDisplayedChild());

        // a failed load still finishes, with the engine's error page
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(webView, url);
        // An error received during the load makes the following onPageFinished show child 2
        // instead of the content.
        assertEquals(2, flipper.getDisplayedChild());

        // pull to refresh
        fragment.onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        client.onPageFinished(webView, url);
        // A finish after the reload shows content again, so the earlier error does not stick.
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void noPageWithinTheTimeoutShowsTheErrorUnlessOneFinished() {
        openPlayerUi();
        // No page finished, so the timeout shows the error child.
        idleFor(Duration.ofMillis(PlayerWebFragment.LOAD_TIMEOUT_MS));
        assertEquals(2, flipper.getDisplayedChild());

        // A second launch gives a new activity and fragment, with a new timeout.
        openPlayerUi();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        idleFor(Duration.ofMillis(PlayerWebFragment.LOAD_TIMEOUT_MS));
        // A page that finished before the timeout keeps content shown when the timer fires.
        assertEquals(0, flipper.getDisplayedChild());
    }
}
