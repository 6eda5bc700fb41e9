/*
 * Robolectric tests of the dialogs that add, edit and delete players, each driving a dialog on a
 * live activity and then reading the shadow toast and DiscoveredServiceCache that its button left
 * behind. fill types the label, IP and port, and clickForToast clicks a button and blocks until
 * the toast that ends the connection probe appears. Adding goes through the support screen's
 * ManualConfiguration fragment, and editing goes through the ManualUpdate fragment that a long
 * press on a drawer row opens. Entries are read back by index, so the tests depend on the cache
 * keeping its order.
 */
package com.lorbevan;

import android.app.Dialog;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lorbevan.support.SupportCreditsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import app.res.StringRes;
import app.res.ViewIds;
import discovery.DiscoveredServiceCache;
import net.veltavo.ServiceInfoParser;
import player.PlayerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServiceDialogsTest extends AppTestSupport {

    /**
     * Every call overwrites all three fields, so a second fill replaces the first one's text
     * instead of adding to it; the label goes into the field found as hostInput.
     */
    private void fill(Dialog dialog, String label, String ip, String port) {
        ((EditText) dialog.findViewById(ViewIds.hostInput)).setText(label);
        ((EditText) dialog.findViewById(ViewIds.ipInput)).setText(ip);
        ((EditText) dialog.findViewById(ViewIds.portInput)).setText(port);
    }

    /** Clicks the button and waits for the toast that ends the probe. */
    private void clickForToast(Dialog dialog, int buttonId, int expectedMessage) throws Exception {
        // Without the reset, a toast left from an earlier click would end the wait at once, and
        // the assertion would compare stale text.
        ShadowToast.reset();
        dialog.findViewById(buttonId).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(expectedMessage), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The add dialog is reached from the support screen: clicking groupView adds the fragment
     * tagged ManualConfiguration, which is looked up only after idle().
     */
    private Dialog openAddDialog() {
        SupportCreditsActivity activity = Robolectric.setupActivity(SupportCreditsActivity.class);
        activity.findViewById(ViewIds.groupView).performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ManualConfiguration")).getDialog();
    }

    /**
     * The cache is fetched again on every call, so each assertion sees the list as the last click
     * left it.
     */
    private List<NsdServiceInfo> cached() {
        return DiscoveredServiceCache.getInstance(app).getServices();
    }

    @Test
    public void addingAReachablePlayerSavesAndSelectsIt() throws Exception {
        Dialog dialog = openAddDialog();
        fill(dialog, "Kitchen", "127.0.0.1", String.valueOf(player.getPort()));
        clickForToast(dialog, ViewIds.connectButton, StringRes.connectSuccessMessage);

        // The stored service name is built from the label, so parseServiceName gives back
        // "Kitchen", and the entry keeps the port that was typed; the app's host and port also
        // switch to the new player.
        assertEquals(1, cached().size());
        assertEquals("Kitchen", ServiceInfoParser.parseServiceName(cached().get(0).getServiceName()).label);
        assertEquals(player.getPort(), cached().get(0).getPort());
        assertEquals("127.0.0.1", app.getHost());
        assertEquals(player.getPort(), app.getPort());

        // the same label again is refused
        clickForToast(dialog, ViewIds.connectButton, StringRes.invalidIpMessage);
        // The count is still 1, so a refused add writes nothing to the cache.
        assertEquals(1, cached().size());
    }

    /**
     * 70000 is above the highest TCP port, 65535, and gets connectFailedMessage, while an in-range
     * port that nothing listens on gets invalidPortMessage.
     */
    @Test
    public void invalidInputAndUnreachablePortAreRefused() throws Exception {
        Dialog dialog = openAddDialog();
        fill(dialog, "Kitchen", "127.0.0.1", "70000");
        clickForToast(dialog, ViewIds.connectButton, StringRes.connectFailedMessage);

        int closedPort;
        // Binding port 0 makes the OS pick a free port, and the socket closes at once, which
        // leaves a port that is very likely closed when the dialog probes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        fill(dialog, "Kitchen", "127.0.0.1", String.valueOf(closedPort));
        clickForToast(dialog, ViewIds.connectButton, StringRes.invalidPortMessage);
        // Neither refusal caches anything.
        assertEquals(0, cached().size());
    }

    /**
     * The long-click listener is called directly with a null row view, so it must work without
     * one; position picks which stored player the ManualUpdate fragment edits.
     */
    private DialogFragment longPressDrawerRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(ViewIds.statusView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ManualUpdate");
    }

    @Test
    public void editSavesAtTheSamePositionAndDeleteRemoves() throws Exception {
        storePlayers("Player [Kitchen] [stand-in]", "Player [Den] [pi]", "Player [Hall] [Player]");
        MainActivity activity = launchWithoutSplash();
        DialogFragment edit = longPressDrawerRow(activity, 1);
        Dialog dialog = edit.getDialog();
        assertEquals("Den", ((EditText) dialog.findViewById(ViewIds.hostInput)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) dialog.findViewById(ViewIds.ipInput)).getText().toString());
        assertEquals(String.valueOf(player.getPort()),
                ((EditText) dialog.findViewById(ViewIds.portInput)).getText().toString());

        // a label that another player has is refused, and the edited player stays
        ((EditText) dialog.findViewById(ViewIds.hostInput)).setText("Hall");
        clickForToast(dialog, ViewIds.saveButton, StringRes.invalidIpMessage);
        assertEquals(3, cached().size());
        // The full service name, detail included, is compared, which shows that the refused save
        // left that entry entirely as it was.
        assertEquals("Player [Den] [pi]", cached().get(1).getServiceName());
        ((EditText) dialog.findViewById(ViewIds.hostInput)).setText("Den");

        try (PlayerStandIn other = new PlayerStandIn(0)) {
            ((EditText) dialog.findViewById(ViewIds.portInput)).setText(String.valueOf(other.getPort()));
            clickForToast(dialog, ViewIds.saveButton, StringRes.editSuccessMessage);
            // The edited entry stays at index 1 instead of moving to the end, and it carries the
            // new port.
            assertEquals(3, cached().size());
            assertEquals("Den", ServiceInfoParser.parseServiceName(cached().get(1).getServiceName()).label);
            assertEquals(other.getPort(), cached().get(1).getPort());
        }
        // Dismissing and idling first means the tag lookup after the next long press finds the new
        // fragment.
        edit.dismiss();
        idle();

        edit = longPressDrawerRow(activity, 0);
        clickForToast(edit.getDialog(), ViewIds.deleteButton, StringRes.deleteMessage);
        idle();
        // Deleting row 0 (Kitchen) moves Den to index 0, and the dialog removes itself: no
        // ManualUpdate fragment is left and the old one is no longer added.
        assertEquals(2, cached().size());
        assertEquals("Den", ServiceInfoParser.parseServiceName(cached().get(0).getServiceName()).label);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ManualUpdate"));
        assertFalse(edit.isAdded());
    }

    /**
     * State is saved while the dialog for row 1 is up, and a new MainActivity is built from that
     * Bundle; the delete on the restored dialog still removes Den, not Kitchen.
     */
    @Test
    public void editDialogRestoredAfterTheProcessEndedDeletesItsOwnPlayer() {
        storePlayers("Player [Kitchen] [stand-in]", "Player [Den] [pi]");
        longPressDrawerRow(launchWithoutSplash(), 1);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle();
        Dialog dialog = ((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("ManualUpdate")).getDialog();
        // This click uses no clickForToast: the cache is read right after performClick, so the
        // delete has already written it by the time the click returns.
        dialog.findViewById(ViewIds.deleteButton).performClick();
        assertEquals(1, cached().size());
        assertEquals("Player [Kitchen] [stand-in]", cached().get(0).getServiceName());
    }
}
