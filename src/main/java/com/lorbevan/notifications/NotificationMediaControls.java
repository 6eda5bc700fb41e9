/*
 * Builds three notification actions whose pending intents start this service with an action
 * string. On the service's worker thread, that action becomes a playback command sent to the host
 * and port kept by the application object. The builders and onHandleIntent agree only through the
 * three action constants, so both sides must use the same strings. Intents with no action or an
 * unknown one do nothing.
 */
package com.lorbevan.notifications;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.lorbevan.LorbeVanApplication;

import app.remote.PlaybackCommands;
import app.res.IconRes;
import app.res.StringRes;

/**
 * Intent service which takes care of the media controls presented to a user in the notification.
 */
public class NotificationMediaControls extends IntentService {
    public static final String ACTION_SKIP_PREV  = "ACTION_SKIP_PREV";
    public static final String ACTION_SKIP_FWD = "ACTION_SKIP_FWD";
    public static final String ACTION_PLAY_PAUSE = "ACTION_PLAY_PAUSE";

    public static NotificationCompat.Action createSkipForwardAction(Context context) {
        Intent intent = new Intent(context, NotificationMediaControls.class);
        intent.setAction(ACTION_SKIP_FWD);
        // All three builders pass request code 0; their pending intents stay separate because the
        // intents carry different actions, and FLAG_UPDATE_CURRENT reuses the existing one for the
        // same action.
        PendingIntent skipForwardPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = IconRes.iconFour;

        return new NotificationCompat.Action.Builder(icon, context.getString(StringRes.closeLabel), skipForwardPendingIntent).build();
    }

    public static NotificationCompat.Action createPlayPauseAction(Context context) {
        Intent intent = new Intent(context, NotificationMediaControls.class);
        intent.setAction(ACTION_PLAY_PAUSE);
        PendingIntent playPausePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = IconRes.iconTwo;

        return new NotificationCompat.Action.Builder(icon, context.getString(StringRes.noneLabel), playPausePendingIntent).build();
    }

    public static NotificationCompat.Action createSkipPrevAction(Context context) {
        Intent intent = new Intent(context, NotificationMediaControls.class);
        intent.setAction(ACTION_SKIP_PREV);
        PendingIntent skipPrevPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = IconRes.iconFive;

        return new NotificationCompat.Action.Builder(icon, context.getString(StringRes.loadingLabel), skipPrevPendingIntent).build();
    }

    public NotificationMediaControls() {
        // The name labels the worker thread; IntentService handles queued intents there one at a
        // time, in arrival order.
        super("NotificationMediaControls");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Switching on a null String throws NullPointerException, so an intent without an action
        // returns early.
        if (action == null) {
            return;
        }

        PlaybackCommands commands = PlaybackCommands.getInstance(this);
        // This cast holds only while LorbeVanApplication is the manifest's application class;
        // otherwise it throws ClassCastException.
        LorbeVanApplication app = (LorbeVanApplication) getApplication();

        // Each case reads host and port from the application at handling time, so the command goes
        // to whatever they hold then.
        switch (action) {
            case ACTION_PLAY_PAUSE:
                commands.pause(app.getHost(), app.getPort());
                break;
            case ACTION_SKIP_PREV:
                commands.skipPrevious(app.getHost(), app.getPort());
                break;
            case ACTION_SKIP_FWD:
                commands.skipNext(app.getHost(), app.getPort());
                break;
            default:
                break;
        }
    }
}
