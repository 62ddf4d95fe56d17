/*
 * Holds the state that the bracelet screens and SensorService share while the process lives.
 * onCreate loads the band list from a JSON array in preferences, and each add or remove rewrites
 * the whole array, so the order of the list is also the order it is saved in. SensorService puts
 * itself in mService while it exists. The bracelet screen reports whether it is in front through
 * activityResumed and activityPaused, and the alarm player lives here so any component can stop
 * it.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.valdetro.home.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app: keeps the registered bands (saved in the "Sensors" preferences, so they survive a
 * restart), the running SensorService, whether TetamnBracelet is in front, and the disconnect alarm.
 */
public class HeyTongApp extends Application {

    public boolean mAppLaunched;

    /**
     * Set by SensorService.onCreate and cleared by its onDestroy; null while no service instance
     * exists.
     */
    SensorService mService = null;
    MediaPlayer mAlarm = null;
    private boolean mActivityVisible = false;
    /**
     * Positions in this list are the indexes that getSensor and removeSensor take.
     */
    private final ArrayList<Sensor> mSensors = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A missing key yields "[]", so a first launch starts with no bands.
            JSONArray saved = new JSONArray(preferences().getString("sensors", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject sensor = saved.getJSONObject(i);
                mSensors.add(new Sensor(sensor.getString("id"), sensor.getString("name"), sensor.getInt("mode")));
            }
        } catch (JSONException e) {
            // A malformed entry ends the load; bands read before it stay in the list.
            e.printStackTrace();
        }
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("Sensors", Context.MODE_PRIVATE);
    }

    private void saveSensors() {
        JSONArray saved = new JSONArray();
        try {
            for (Sensor sensor : mSensors) {
                saved.put(new JSONObject().put("id", sensor.getSensorId()).put("name", sensor.getSensorName())
                        .put("mode", sensor.getActionMode()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        preferences().edit().putString("sensors", saved.toString()).apply();
    }

    public SensorService getService() { return mService; }

    public int getSensorCount() { return mSensors.size(); }

    /**
     * Returns the list itself, so SensorService and the adapter see later adds and removes.
     */
    public ArrayList<Sensor> getAllSensors() { return mSensors; }

    public Sensor getSensor(int index) { return mSensors.get(index); }

    public void addSensor(String sensorId, String sensorName, int actionMode) {
        mSensors.add(new Sensor(sensorId, sensorName, actionMode));
        saveSensors();
    }

    public Sensor removeSensor(int index) {
        // An index outside 0..size-1 throws here, before anything is saved.
        Sensor sensor = mSensors.remove(index);
        saveSensors();
        return sensor;
    }

    public void activityPaused() { mActivityVisible = false; }

    public void activityResumed() { mActivityVisible = true; }

    boolean isActivityVisible() { return mActivityVisible; }

    /** Plays the disconnect alarm, over and over when loop is true, until stopAlarm2. */
    public void startAlarm2(boolean loop) {
        // Releasing any earlier player first keeps two alarms from playing at once.
        stopAlarm2();
        mAlarm = MediaPlayer.create(this, R.raw.reconnectbraclet);
        mAlarm.setLooping(loop);
        mAlarm.start();
    }

    public void stopAlarm2() {
        // With no alarm playing this does nothing; nulling the field turns repeat calls into
        // no-ops.
        if (mAlarm != null) {
            mAlarm.stop();
            mAlarm.release();
            mAlarm = null;
        }
    }
}
