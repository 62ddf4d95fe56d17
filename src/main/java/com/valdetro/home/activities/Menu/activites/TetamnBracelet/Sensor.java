package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

public class Sensor {
    public String getSensorId() { return null; }
    public String getSensorName() { return null; }
    public int getActionMode() { return 0; }
    public boolean isConnected() { return false; }
    public int getBatteryLevel() { return 0; }
    public boolean isFindingSensor() { return false; }
}
