/*
 * Keeps one GATT connection per registered band, stored in mGatts by Bluetooth address and opened
 * by initialize on each start or bind. Connection callbacks find the matching Sensor in the app's
 * list and update its connected flag. On connect they discover services so the battery level can
 * be read. Each change goes through sensorEvent, which broadcasts it locally and may bring
 * TetamnBracelet forward. A disconnect is also reported to the server and shown as a notification
 * through CountDownPage when one exists.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Watches every registered band over a GATT connection: keeps each Sensor's connection and battery
 * state, tells the bracelet screens about changes, and reports a disconnect to the server.
 */
public class SensorService extends Service {

    private final static String TAG = "[" + SensorService.class.getSimpleName() + "]";

    /**
     * The Bluetooth standard Battery Service and its Battery Level characteristic.
     */
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        /**
         * Bound clients in this process get the instance itself through this binder.
         */
        SensorService getService() { return SensorService.this; }
    }

    private final IBinder mBinder = new LocalBinder();
    private HeyTongApp mApp;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * A key here means a connection is already open, which keeps initialize from opening a second
     * one to the same band.
     */
    private final HashMap<String, BluetoothGatt> mGatts = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (HeyTongApp) getApplication();
        // Lets components that do not bind reach the service through HeyTongApp.getService.
        mApp.mService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so bands registered since the last start get connected; the intent
        // is not read, so a sticky restart with a null intent works the same.
        initialize();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Closing each connection also ends its automatic reconnect.
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mGatts.clear();
        mApp.mService = null;
        super.onDestroy();
    }

    /**
     * Gets the Bluetooth adapter (false without one) and connects to every registered band not yet
     * connected; autoConnect lets each connection come back by itself when its band does.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
            if (mBluetoothAdapter == null) {
                Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
                return false;
            }
        }
        for (Sensor sensor : mApp.getAllSensors()) {
            if (!mGatts.containsKey(sensor.getSensorId())) {
                // An id that is not a valid Bluetooth address makes getRemoteDevice throw
                // IllegalArgumentException.
                mGatts.put(sensor.getSensorId(),
                        mBluetoothAdapter.getRemoteDevice(sensor.getSensorId()).connectGatt(this, true, mGattCallback));
            }
        }
        return true;
    }

    public ArrayList<Sensor> getSensorList() {
        return mApp.getAllSensors();
    }

    /** Drops the connection to a band that is no longer registered. */
    public void removeSensor(String sensorId) {
        // An unknown id finds nothing and changes nothing.
        BluetoothGatt gatt = mGatts.remove(sensorId);
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Linear search of the app's list; returns the first match, or null for a band that is no
     * longer registered.
     */
    private Sensor findSensor(String sensorId) {
        for (Sensor sensor : mApp.getAllSensors()) {
            if (sensor.getSensorId().equals(sensorId)) return sensor;
        }
        return null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Sensor sensor = findSensor(gatt.getDevice().getAddress());
            // Events from a connection whose band was removed are dropped.
            if (sensor == null) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to " + sensor.getSensorName());
                sensor.setConnected(true);
                sensorEvent("ACTION_GATT_CONNECTED", sensor);
                // Discovery ends in onServicesDiscovered, which starts the battery read.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from " + sensor.getSensorName());
                sensor.setConnected(false);
                sensorEvent("ACTION_GATT_DISCONNECTED", sensor);
                // Runs on every drop, even one that autoConnect later restores, so each drop
                // reports a violation.
                violateBracelet(sensor);
                if (CountDownPage.getInstance() != null) {
                    CountDownPage.getInstance().showNotification(getString(R.string.BraceletDisconnectedTitle),
                            getString(R.string.BraceletDisconnectedMessage));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BATTERY_SERVICE);
            // A band without the battery service or characteristic is not read, and its level
            // stays at the last value, which is 0 until a read succeeds.
            if (status == BluetoothGatt.GATT_SUCCESS && service != null && service.getCharacteristic(BATTERY_LEVEL) != null) {
                gatt.readCharacteristic(service.getCharacteristic(BATTERY_LEVEL));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Sensor sensor = findSensor(gatt.getDevice().getAddress());
            if (sensor != null && status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL.equals(characteristic.getUuid())) {
                // Battery Level is one unsigned byte at offset 0, a percentage: byte 0x55 reads as
                // 85.
                sensor.setBatteryLevel(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                sensorEvent("ACTION_SENSOR_BATTERY", sensor);
            }
        }
    };

    /**
     * Broadcasts the event to the bracelet screens, and opens TetamnBracelet with the event, which
     * its onCreate or onNewIntent handles: always for a disconnect, else when it is not in front.
     * CLEAR_TOP closes the screens above an open TetamnBracelet instead of stacking a new one.
     */
    private void sensorEvent(String action, Sensor sensor) {
        Intent intent = new Intent(action);
        // The action serves both as the broadcast's filter match and, as ACTION_TYPE, as an extra
        // that travels with the extras copied below.
        intent.putExtra("ACTION_TYPE", action);
        intent.putExtra("SENSOR_ID", sensor.getSensorId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Trace: a disconnect always opens the screen; a connect opens it only when
        // isActivityVisible is false; a battery reading never does.
        if (action.equals("ACTION_GATT_DISCONNECTED")
                || (!action.equals("ACTION_SENSOR_BATTERY") && !mApp.isActivityVisible())) {
            Intent activity = new Intent(this, TetamnBracelet.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Copies ACTION_TYPE and SENSOR_ID into the activity intent.
            activity.putExtras(intent);
            startActivity(activity);
        }
    }

    /** Reports the band's disconnect to the server; the reply is only logged. */
    private void violateBracelet(Sensor sensor) {
        JsonObject params = new JsonObject();
        // A name not in the form braceletId expects sends an empty bracelet_id.
        params.addProperty("bracelet_id", Sensor.braceletId(sensor.getSensorName()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        // The token comes from the Patient preferences and is the string "null" when none is
        // stored.
        Call<ResponseBody> call = api.violateBracelet(params, new SharedP(getApplicationContext()).getToken());
        // The call runs asynchronously; a failed report is not retried.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP status, errors included, arrives here; onFailure gets only transport or
                // conversion failures.
                Log.d(TAG, "violation reported: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "violation not reported: " + t.getMessage());
            }
        });
    }
}
