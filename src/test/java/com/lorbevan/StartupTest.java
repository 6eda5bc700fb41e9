/*
 * Robolectric tests of what MainActivity shows at startup: the Wi-Fi warning, the splash dialog
 * that follows it, the content fragment chosen after that, and the playback notification with its
 * redirect to notification settings. Dialogs are found by fragment tag, and shade() reads what was
 * posted through the system NotificationManager. Each test calls idle() after a dismiss or resume
 * before it asserts on what comes next.
 */
package com.lorbevan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.CheckedTextView;

import androidx.fragment.app.DialogFragment;

import com.lorbevan.notifications.ClearNotificationsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import app.remote.PlayerWebFragment;
import discovery.DiscoveryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

    /**
     * Returns null when no fragment with that tag is present, which the tests use to show that a
     * dialog was not opened.
     */
    private DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private ShadowNotificationManager shade() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void firstRunShowsSplashThenDiscoveryWithPlaybackNotification() {
        MainActivity activity = launch();
        DialogFragment splash = dialog(activity, "SplashScreenInfoDialogFragment");
        assertTrue(splash.getDialog().isShowing());
        // The check row writes the show-notification-settings flag.
        CheckedTextView check = splash.getDialog().findViewById(android.R.id.text1);
        // The row starts checked, and one click clears shouldShowNotificationSettings.
        assertTrue(check.isChecked());
        check.performClick();
        assertFalse(app.shouldShowNotificationSettings());
        // No content fragment exists while the splash is up; DiscoveryFragment appears only after
        // it is dismissed.
        assertNull(content(activity));

        splash.dismiss();
        idle();

        assertTrue(content(activity) instanceof DiscoveryFragment);
        // The single notification has exactly three actions, ordered previous, play/pause, next,
        // and startup also starts ClearNotificationsService.
        Notification notification = shade().getAllNotifications().get(0);
        assertEquals(3, notification.actions.length);
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Play/Pause", notification.actions[1].title.toString());
        assertEquals("Next", notification.actions[2].title.toString());
        assertEquals(ClearNotificationsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedPlayerOpensPlayerUi() {
        storePlayers("Player [Kitchen] [stand-in]");
        MainActivity activity = launchWithoutSplash();
        // With a player stored, startup goes straight to PlayerWebFragment instead of discovery.
        assertTrue(content(activity) instanceof PlayerWebFragment);
    }

    @Test
    public void withoutWifiWarnsAndDismissingGoesOn() {
        setWifi(false);
        MainActivity activity = launch();
        DialogFragment warning = dialog(activity, "WifiWarningDialog");
        assertTrue(warning.getDialog().isShowing());
        // The warning comes first, and the splash is only added once the warning is dismissed.
        assertNull(dialog(activity, "SplashScreenInfoDialogFragment"));

        warning.dismiss();
        idle();

        assertTrue(dialog(activity, "SplashScreenInfoDialogFragment").getDialog().isShowing());
    }

    @Test
    public void channelTurnedOffRedirectsToNotificationSettingsOnce() {
        launchWithoutSplash();
        // The first launch starts no activity. The first pause/resume opens the app's notification
        // settings, and a second one does not, while exactly one notification stays posted.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.pause().resume();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        controller.pause().resume();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(1, shade().getAllNotifications().size());
    }
}
