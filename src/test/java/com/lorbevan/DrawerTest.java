/*
 * Checks the navigation drawer of MainActivity, which is built from the stored player list. Rows
 * show each player's label, and the header fields show the label, host and last bracket of the
 * selected player. Tapping a row switches player and replaces the PlayerWebFragment. The discovery
 * button clears the host and rescans, and the About button starts SupportCreditsActivity. The menu
 * key toggles the drawer, whose slide animation has to be stepped by hand.
 */
package com.lorbevan;

import android.view.KeyEvent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import com.lorbevan.support.SupportCreditsActivity;

import app.remote.PlayerWebFragment;
import app.res.ViewIds;
import discovery.DiscoveryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestSupport {

    /**
     * Reads a TextView's text as a String, so assertions compare plain strings.
     */
    private String text(MainActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void listsCachedPlayersByLabelAndATapSelects() {
        // Two players; the second is "Den" with "pi" in its last bracket, which the header must
        // show after the tap.
        storePlayers("Player [Kitchen] [stand-in]", "Player [Den] [pi]");
        MainActivity activity = launchWithoutSplash();
        ListView list = activity.findViewById(ViewIds.statusView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kitchen", list.getAdapter().getItem(0));
        assertEquals("Den", list.getAdapter().getItem(1));
        // The header shows the first bracketed part as label, the stored host, and the last
        // bracketed part.
        assertEquals("Kitchen", text(activity, ViewIds.extraView));
        assertEquals("127.0.0.1", text(activity, ViewIds.ipInput));
        assertEquals("stand-in", text(activity, ViewIds.countView));
        PlayerWebFragment before = (PlayerWebFragment) content(activity);

        list.performItemClick(null, 1, 0);
        idle();

        assertEquals("Player [Den] [pi]", app.getServiceName());
        assertEquals("Den", text(activity, ViewIds.extraView));
        assertEquals("pi", text(activity, ViewIds.countView));
        assertTrue(content(activity) instanceof PlayerWebFragment);
        // Selecting a player replaces the content fragment with a new instance.
        assertNotSame(before, content(activity));
    }

    @Test
    public void discoveryButtonRescansAndHighlightsTheSavedPlayerAboutButtonOpensSupport() throws Exception {
        storePlayers("Player [Kitchen] [stand-in]");
        MainActivity activity = launchWithoutSplash();
        // The discovery button opens DiscoveryFragment and clears the stored host.
        activity.findViewById(ViewIds.labelView).performClick();
        idle();
        assertTrue(content(activity) instanceof DiscoveryFragment);
        assertEquals("", app.getHost());

        // Den is found first, at another port, so Kitchen becomes row 1 of the drawer list.
        find("Player [Den] [pi]", player.getPort() + 1);
        find("Player [Kitchen] [stand-in]", player.getPort());
        idleFor(Duration.ofSeconds(5));

        // With two services found, the saved player's name stays selected.
        assertEquals("Player [Kitchen] [stand-in]", app.getServiceName());
        ListView list = activity.findViewById(ViewIds.statusView);
        // Row 1 is Kitchen; its checked state shows the saved player is highlighted among new
        // results.
        CheckedTextView row = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertTrue(row.isChecked());

        activity.findViewById(ViewIds.headerView).performClick();
        assertEquals(SupportCreditsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** DrawerLayout slides in computeScroll, which only drawing calls. */
    private void pressMenuAndSettle(MainActivity activity, DrawerLayout drawer) {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Sixty 16 ms frames, about one second, with computeScroll called after each to move the
        // drawer.
        for (int frame = 0; frame < 60; frame++) {
            idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void menuKeyTogglesTheDrawer() {
        storePlayers("Player [Kitchen] [stand-in]");
        MainActivity activity = launchWithoutSplash();
        DrawerLayout drawer = activity.findViewById(ViewIds.valueView);
        // The starting state is read rather than assumed, and the test checks that two presses
        // return to it.
        boolean open = drawer.isDrawerOpen(GravityCompat.START);

        pressMenuAndSettle(activity, drawer);
        assertEquals(!open, drawer.isDrawerOpen(GravityCompat.START));

        pressMenuAndSettle(activity, drawer);
        assertEquals(open, drawer.isDrawerOpen(GravityCompat.START));
    }
}
