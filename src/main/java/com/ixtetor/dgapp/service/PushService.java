/*
 * Puts the app into a foreground state as soon as the service is created. On Android 8.0 and
 * later, onCreate first registers a low-importance notification channel, then promotes the service
 * with a notification that shows the sync icon and the app name. onStartCommand asks the system to
 * recreate the service if it is killed. onBind returns no interface, so the service is meant to be
 * started rather than bound.
 */
package com.ixtetor.dgapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ixtetor.dgapp.R;

/**
 * 华为手机上的前台保活服务
 */
public class PushService extends Service {
    private static final String CHANNEL_ID = "push";

    @Override
    public void onCreate() {
        super.onCreate();
        // startForegroundService启动后须立即进入前台
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The id passed to startForeground must not be 0, which the platform rejects. On 8.0+ the
        // channel registered above must already exist for CHANNEL_ID.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is done per start. START_STICKY lets the system restart the service after
        // killing it, and the restart may pass a null intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
