package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.Application;

import java.util.ArrayList;

public class HeyTongApp extends Application {
    public boolean mAppLaunched;

    public SensorService getService() { return null; }
    public int getSensorCount() { return 0; }
    public ArrayList<Sensor> getAllSensors() { return new ArrayList<>(); }
    public Sensor getSensor(int index) { return null; }
    public void addSensor(String sensorId, String sensorName, int actionMode) { }
    public void activityPaused() { }
    public void activityResumed() { }
    public void startAlarm2(boolean loop) { }
    public void stopAlarm2() { }
}
