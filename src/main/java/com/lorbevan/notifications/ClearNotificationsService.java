/*
 * Service that does no work of its own: binding returns one binder exposing this instance, and
 * starting it returns START_STICKY.
 */
package com.lorbevan.notifications;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ClearNotificationsService extends Service {

    /**
     * One binder per service instance, shared by every client that binds.
     */
    private final IBinder binder = new ServiceBinder(this);

    public class ServiceBinder extends Binder {

        public final Service service;

        public ServiceBinder(Service service) {
            this.service = service;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system restarts the service if it gets killed.
        return START_STICKY;
    }
}
