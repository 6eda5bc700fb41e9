/*
 * Checks that playback controls reach the player as HTTP commands. The test stores a player,
 * launches, then takes the first posted notification. Each of its actions' saved intents is handed
 * to NotificationMediaControls in turn. The commands the player received must be previous, pause
 * and next, in that order. Volume keys pressed in MainActivity must give "volume +1" and "volume
 * -1".
 */
package com.lorbevan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;

import com.lorbevan.notifications.NotificationMediaControls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCommandsTest extends AppTestSupport {

    @Test
    public void notificationActionsSendPreviousPauseNext() throws Exception {
        storePlayers("Player [Kitchen] [stand-in]");
        launchWithoutSplash();
        // The first notification posted is the playback one, holding the media actions.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        ServiceController<NotificationMediaControls> service =
                Robolectric.buildService(NotificationMediaControls.class).create();
        // Delivered one at a time: the request queue may send queued commands in any order.
        for (int i = 0; i < notification.actions.length; i++) {
            // Each delivery gets its own start id, i + 1, as a running service would see.
            service.withIntent(shadowOf(notification.actions[i].actionIntent).getSavedIntent()).startCommand(0, i + 1);
            awaitCommands(i + 1);
        }
        assertEquals(Arrays.asList("previous", "pause", "next"), player.receivedCommands());
    }

    @Test
    public void volumeKeysSendVolumeCommands() throws Exception {
        storePlayers("Player [Kitchen] [stand-in]");
        MainActivity activity = launchWithoutSplash();

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Waits for the first command before the second key, for the same ordering reason as
        // above.
        awaitCommands(1);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        assertEquals(Arrays.asList("volume +1", "volume -1"), awaitCommands(2));
    }
}
