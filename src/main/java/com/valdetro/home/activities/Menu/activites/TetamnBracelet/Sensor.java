package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

/**
 * A registered band: its Bluetooth address (id), advertised name and action mode, which are kept,
 * and the state SensorService reports while it watches the band.
 */
public class Sensor {

    private final String mSensorId;
    private final String mSensorName;
    private final int mActionMode;
    private boolean mConnected = false;
    private int mBatteryLevel = 0;
    private boolean mFinding;

    public Sensor(String sensorId, String sensorName, int actionMode) {
        mSensorId = sensorId;
        mSensorName = sensorName;
        mActionMode = actionMode;
    }

    /**
     * The bracelet id the server knows, by TetamnBracelet's rule: "X-AA:BB:CC" gives "AABBCC", and
     * a name of another form gives "".
     */
    public static String braceletId(String sensorName) {
        try {
            String[] arrOfStr = sensorName.split(":");
            return arrOfStr[0].split("-")[1] + arrOfStr[1] + arrOfStr[2];
        } catch (Exception e) {
            return "";
        }
    }

    public String getSensorId() { return mSensorId; }
    public String getSensorName() { return mSensorName; }
    public int getActionMode() { return mActionMode; }
    public boolean isConnected() { return mConnected; }
    public void setConnected(boolean connected) { mConnected = connected; }
    public int getBatteryLevel() { return mBatteryLevel; }
    public void setBatteryLevel(int batteryLevel) { mBatteryLevel = batteryLevel; }
    public boolean isFindingSensor() { return mFinding; }
}
