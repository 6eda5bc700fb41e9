package app.res;

import android.app.NotificationChannel;

public abstract class ChannelFactory {
    /**
     * which is the channel id, label its visible name and priority its importance level.
     */
    public static NotificationChannel buildChannel(String which, CharSequence label, int priority){
        return new NotificationChannel(which,
                label,
                priority);
    }
}
