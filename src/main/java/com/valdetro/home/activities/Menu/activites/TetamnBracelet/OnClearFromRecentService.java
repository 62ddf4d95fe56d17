package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started by the dashboard while a band is registered: when the app's task is removed, it stops the alarm and itself. */
public class OnClearFromRecentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ((HeyTongApp) getApplication()).stopAlarm2();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
