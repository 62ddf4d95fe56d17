/*
 * Looks for a Bluetooth LE band whose advertised name yields the wanted code, and returns its
 * address to the caller. onCreate either starts an external scanner app and continues in
 * onActivityResult, or takes the typed code. scan then starts a BLE scan with a timeout posted on
 * mHandler. A matching result, the timeout or any missing piece ends in done, which cancels the
 * timer, stops the scan, closes the dialog, sets the result and finishes. mScanner doubles as the
 * scanning flag: done clears it, and results that arrive after that are ignored.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;

/**
 * Finds the band of a code: typed ("barcode" extra) or scanned ("isBarcode" true, read by a
 * barcode-scanner app). Returns result 1 with SENSOR_ID (the band's address), SENSOR_NAME and
 * ACTION_MODE, or 0 when no band with that code answers within SCAN_PERIOD.
 */
public class ConnectBandActivity extends AppCompatActivity {

    private final static String TAG = "[" + ConnectBandActivity.class.getSimpleName() + "]";

    /**
     * In milliseconds: ten seconds of scanning before giving up.
     */
    static final long SCAN_PERIOD = 10000;
    /**
     * Request code that ties the scanner app's reply to onActivityResult.
     */
    private static final int SCAN_CODE = 49374;

    private String mCode;
    private BluetoothLeScanner mScanner = null;
    private final Handler mHandler = new Handler();
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // Not cancelable, so the user waits for a match or for the timeout.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.BraceletSearching));
        pd.setCancelable(false);

        if (getIntent().getBooleanExtra("isBarcode", false)) {
            try {
                startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No barcode scanner");
                done(0, null);
            }
        } else {
            // Typed path: the code comes from the extra, and the scan starts at once.
            scan(getIntent().getStringExtra("barcode"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_CODE) {
            // A cancelled scanner, missing data or a missing SCAN_RESULT each return 0 to the
            // caller.
            if (resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
                scan(data.getStringExtra("SCAN_RESULT"));
            } else {
                done(0, null);
            }
        }
    }

    private void scan(String code) {
        // Trimmed so that stray spaces from typing or scanning don't break the case-insensitive
        // match.
        mCode = code.trim();
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // No adapter, or no LE scanner (getBluetoothLeScanner gives null while Bluetooth is off),
        // ends with result 0 before the dialog shows.
        mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            done(0, null);
            return;
        }
        pd.show();
        // The timeout is posted before the scan starts. done removes it on a match, so it fires
        // only when nothing matched within SCAN_PERIOD.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "No band with code " + mCode);
                done(0, null);
            }
        }, SCAN_PERIOD);
        mScanner.startScan(mScanCallback);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Devices without a name map to an empty id, which never matches.
            String name = result.getDevice().getName();
            String braceletId = name == null ? "" : Sensor.braceletId(name);
            // Requires a live scan and a non-empty id equal to the code, ignoring case. For
            // example, a code typed as " ab12 " matches a band whose id is "AB12".
            if (mScanner != null && !braceletId.isEmpty() && braceletId.equalsIgnoreCase(mCode)) {
                Intent data = new Intent();
                data.putExtra("SENSOR_ID", result.getDevice().getAddress());
                data.putExtra("SENSOR_NAME", name);
                // ACTION_MODE is always 0 from this activity.
                data.putExtra("ACTION_MODE", 0);
                done(1, data);
            }
        }
    };

    private void done(int resultCode, Intent data) {
        // Cancels the pending timeout so it can't call done a second time after a match.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
        // Guarded because done can run before the dialog was ever shown, e.g. when no scanner
        // exists.
        if (pd.isShowing()) pd.dismiss();
        setResult(resultCode, data);
        finish();
    }
}
