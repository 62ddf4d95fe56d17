package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

public class SensorService extends Service {
    public class LocalBinder extends Binder {
        SensorService getService() { return SensorService.this; }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public boolean initialize() { return false; }

    public ArrayList<Sensor> getSensorList() { return null; }
}
