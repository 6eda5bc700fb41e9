/*
 * An empty hook: initialize() does nothing, so calling it changes nothing about channel creation.
 */
package app.res;

/**
 * Called by MainActivity just before the playback notification channel is created; the channel
 * needs no preparation beyond what MainActivity does itself.
 */
public abstract class NotificationChannelSupport {
    public static void initialize() {
    }
}
