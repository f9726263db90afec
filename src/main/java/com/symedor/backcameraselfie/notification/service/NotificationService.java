/*
 * A started service with no binding that does nothing when started. It only asks the system to
 * restart it if it is killed.
 */
package com.symedor.backcameraselfie.notification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's started service. HomeScreen starts it once; the system keeps it running and restarts
 * it when it is killed.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On such a restart the intent is null; nothing here reads it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
