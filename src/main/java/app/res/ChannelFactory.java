/*
 * Wraps the NotificationChannel constructor, so a channel is built from an id, a name and an
 * importance level in one static call.
 */
package app.res;

import android.app.NotificationChannel;

public abstract class ChannelFactory {
    /**
     * label is the channel's visible name.
     */
    public static NotificationChannel buildChannel(String channelId, CharSequence label, int importance){
        return new NotificationChannel(channelId,
                label,
                importance);
    }
}
