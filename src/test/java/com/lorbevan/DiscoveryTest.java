/*
 * Drives the first-run discovery screen through scan results. With no stored players, MainActivity
 * opens on DiscoveryFragment and announce feeds the scan. One player found connects straight away
 * to PlayerWebFragment and stores its host and port. Two players are listed and a tap picks one.
 * None found shows the footer with a scan button that starts another window.
 * DiscoveredServiceCache is checked to hold every service found.
 */
package com.lorbevan;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.PlayerWebFragment;
import app.res.ViewIds;
import discovery.DiscoveredServiceCache;
import discovery.DiscoveryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AppTestSupport {

    @Test
    public void onePlayerFoundConnectsAtOnce() throws Exception {
        MainActivity activity = launchWithoutSplash();
        assertTrue(content(activity) instanceof DiscoveryFragment);

        // One name, then the scan window ends, so exactly one service is reported.
        announce("Player [Kitchen] [stand-in]");

        assertTrue(content(activity) instanceof PlayerWebFragment);
        assertEquals("127.0.0.1", app.getHost());
        assertEquals(player.getPort(), app.getPort());
        assertEquals(1, DiscoveredServiceCache.getInstance(app).getServices().size());
    }

    @Test
    public void severalPlayersAreListedAndATapConnects() throws Exception {
        MainActivity activity = launchWithoutSplash();
        announce("Player [Kitchen] [stand-in]", "Player [Den] [stand-in]");

        View view = content(activity).getView();
        // With more than one service found, the buttons are shown and no connection is made until
        // a row is tapped.
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.dialogButtonLayoutId).getVisibility());
        ListView list = view.findViewById(ViewIds.menuView);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second announced player, "Den".
        list.performItemClick(null, 1, 0);
        idle();

        assertEquals("Player [Den] [stand-in]", app.getServiceName());
        assertTrue(content(activity) instanceof PlayerWebFragment);
        assertEquals(2, DiscoveredServiceCache.getInstance(app).getServices().size());
    }

    @Test
    public void nothingFoundShowsEmptyViewAndScanButtonScansAgain() throws Exception {
        MainActivity activity = launchWithoutSplash();
        // No names: the window just ends with an empty list.
        announce();

        View view = content(activity).getView();
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.footerLayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(ViewIds.progressBar).getVisibility());

        view.findViewById(ViewIds.scanButtonId).performClick();
        idle();
        // The progress bar coming back shows a new scan is running, which the next announce
        // answers.
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.progressBar).getVisibility());

        announce("Player [Kitchen] [stand-in]");
        assertTrue(content(activity) instanceof PlayerWebFragment);
    }
}
