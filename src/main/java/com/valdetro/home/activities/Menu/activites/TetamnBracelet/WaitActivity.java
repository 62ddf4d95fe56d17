/*
 * Starts SensorService every time it is created, so the dashboard's silent open still starts
 * monitoring. When the screen is shown, it binds to the service, lists the app's live band list
 * through SensorAdapter, and redraws the list on each of the three sensor broadcasts. Removing a
 * band updates the app's saved list, closes that band's connection, and clears the has-band flag
 * when none remain.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

import java.util.Locale;

/**
 * The monitoring screen: the registered bands, kept up to date by SensorService. Opened with
 * getShowWaitingActivity() false (by the dashboard), it only starts the service and closes.
 */
public class WaitActivity extends AppCompatActivity {

    private HeyTongApp mApp;
    /**
     * Null until onServiceConnected and after the service disconnects, so removeSensor checks it.
     */
    private SensorService mService = null;
    private SensorAdapter mSensorAdapter;
    private SharedP sharedP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedP = new SharedP(getApplicationContext());
        mApp = (HeyTongApp) getApplication();
        Intent serviceIntent = new Intent(this, SensorService.class);
        // A started service keeps running after this activity finishes, unlike a bound one.
        startService(serviceIntent);
        if (!sharedP.getShowWaitingActivity()) {
            finish();
            return;
        }

        // The saved language is applied before the layout is inflated so its strings load in that
        // language.
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_wait);
        getSupportActionBar().hide();

        // The adapter gets the live list, so a redraw shows whatever SensorService changed in each
        // Sensor.
        mSensorAdapter = new SensorAdapter(mApp, this, mApp.getAllSensors());
        ((ListView) findViewById(R.id.sensor_list)).setAdapter(mSensorAdapter);

        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GATT_CONNECTED");
        filter.addAction("ACTION_GATT_DISCONNECTED");
        filter.addAction("ACTION_SENSOR_BATTERY");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSensorReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only on the path that bound and registered; the early-finish path
        // must skip unbindService, which throws for a connection that was never bound.
        if (mSensorAdapter != null) {
            unbindService(mServiceConnection);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSensorReceiver);
        }
        super.onDestroy();
    }

    /** Forgets the band at this position; with none left, the patient no longer has a band. */
    public void removeSensor(int position) {
        Sensor sensor = mApp.removeSensor(position);
        if (mService != null) {
            mService.removeSensor(sensor.getSensorId());
        }
        mSensorAdapter.notifyDataSetChanged();
        // Counts after the removal, so removing the only band clears the flag.
        if (mApp.getSensorCount() == 0) {
            sharedP.setHasTetamnBand(false);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((SensorService.LocalBinder) rawBinder).getService();
            // Runs initialize again so bands added while unbound get a connection.
            mService.initialize();
            mSensorAdapter.setDataSet(mService.getSensorList());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    private final BroadcastReceiver mSensorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws every row; which band changed is not read from the intent.
            mSensorAdapter.notifyDataSetChanged();
        }
    };
}
