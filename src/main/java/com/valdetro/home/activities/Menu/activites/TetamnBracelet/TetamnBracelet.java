/*
 * Lets the user pair a bracelet sensor and then watches its link state. A scan or a typed code
 * opens ConnectBandActivity under request code 77. On result 1, onActivityResult turns the
 * returned sensor name into a bracelet ID and checks it with a remote API through Retrofit. When
 * the reply carries ok "true", the sensor is added to the app's list, the ID is posted for the
 * patient and WaitActivity opens. service_init starts and binds SensorService and registers a
 * local receiver, and onDestroy undoes both. Intents carrying an ACTION_TYPE extra drive the
 * connected, disconnected-alarm and restart-prompt paths, and the network callbacks share the ok,
 * message, json and isBraceletValid fields.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.activites.TetamnBracelet.Network.EasyJsonMap;
import com.valdetro.home.activities.Menu.activites.TetamnBracelet.Network.GetHttp;
import com.valdetro.home.global.DeviceInformation;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TetamnBracelet extends AppCompatActivity {

    /**
     * Log tag in the form "[TetamnBracelet]", built from the class name.
     */
    private final static String TAG = "[" + TetamnBracelet.class.getSimpleName() + "]";

    /**
     * Starts as whatever the application object holds, which may be null, and is replaced by the
     * bound service in onServiceConnected.
     */
    private SensorService mService = null;
    private HeyTongApp mApp = null;


    /**
     * Backs the wallet_list ListView. Its data set is replaced with the service's sensor list once
     * the binding completes.
     */
    private SensorAdapter mSensorAdapter = null;
    /**
     * Holds the ACTION_TYPE extra of the latest intent seen by CheckIntent, or null when that
     * intent had no extras. Non-null means onCreateByIntent must run.
     */
    private String mActionType = null;

    /**
     * Set only by restartApp and finishApp. onDestroy reads it to decide whether SensorService is
     * stopped as well as unbound.
     */
    private boolean mServiceShutdown = false;

    private Button scanButton = null;
    private Button selfInputButton = null;

    private ConstraintLayout mainLayout;

    /**
     * Created once in onCreate and reused for every disconnect event, so its message, button and
     * listener are overwritten each time.
     */
    private AlertDialog mDlgDisconnected = null;
    /**
     * True while the disconnect dialog is showing. This lets an ACTION_GATT_CONNECTED broadcast
     * dismiss the dialog and stop the alarm only when one is up.
     */
    private boolean mDlgDisconnectedOn = false;

    /**
     * Keeps the sensor name across the storage-permission request so onRequestPermissionsResult
     * can replay onCreateByIntent with it.
     */
    private String mSenserNameForPermission = "";

    /**
     * Null until the first bracelet check answers, then true or false according to the last
     * reply's ok field.
     */
    Boolean isBraceletValid = null;

    /**
     * Shared by the network callbacks: ok and message hold the last parsed reply, and the sensor
     * fields hold the values returned by ConnectBandActivity.
     */
    String message, ok, sensorName, sensorId;
    int actionMode;

    SharedP sharedP;
    JSONObject json;

    /**
     * Set from a non-empty SCAN_CODE result and consumed and cleared by SaveQR.
     */
    private String currentQRCode;


    /**
     * Activity Life Cycle Management
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The stored language is applied to the base context before setContentView, so the
        // layout's strings are inflated in that locale.
        super.onCreate(savedInstanceState);

        sharedP = new SharedP(getApplicationContext());
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_tetamn_bracelet);
        getSupportActionBar().hide();
        // The application object is cast to HeyTongApp, which holds the sensor list, the alarm and
        // the launch flag used throughout.
        mApp = (HeyTongApp) getApplication();
        Log.d(TAG, "onCreateMain mApp=" + (mApp == null ? "NULL" : mApp));
        mService = mApp.getService();
        Log.d(TAG, "onCreateMain mService=" + (mService == null ? "NULL" : mService));

        mainLayout = findViewById(R.id.mainLayout);

        scanButton = findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(TetamnBracelet.this, ConnectBandActivity.class);
                newIntent.putExtra("isBarcode", true);
                startActivityForResult(newIntent, 77);
            }
        });

        selfInputButton = findViewById(R.id.selfInputButton);
        selfInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfInputAlertView();
            }
        });

        // Set UI on/off according to the number of Sensors
        if (mApp.getSensorCount() >= 1) {
            // With at least one sensor already paired, the scan and manual-entry buttons are
            // hidden; onResume shows them again when the count drops to zero.
            showAddSensor(false);
        }

        mSensorAdapter = new SensorAdapter(mApp, this, mApp.getAllSensors());
        ((ListView) findViewById(R.id.wallet_list)).setAdapter(mSensorAdapter);
        // Only an empty dialog is made here. onCreateByIntent fills in its message and button when
        // a disconnect arrives.
        mDlgDisconnected = new AlertDialog.Builder(this).create();

        Log.d(TAG, "onCreate() - mAppLaunched=" + mApp.mAppLaunched);
        mApp.mAppLaunched = true;
        Log.d(TAG, "onCreate() - mAppLaunched=" + mApp.mAppLaunched);

        // The service is bound and the receiver registered before the launch intent is handled, so
        // broadcasts sent during that handling are caught.
        service_init();

        Intent receivedIntent = getIntent();
        CheckIntent(receivedIntent);

        // mActionType is non-null only when CheckIntent found extras, so extras cannot be null on
        // the next line.
        if (mActionType != null) {
            Bundle extras = receivedIntent.getExtras();
            onCreateByIntent(extras.getString("SENSOR_ID"));
        }

        // An already-paired bracelet skips this screen's setup and goes straight to WaitActivity.
        // This activity stays in the back stack.
        if(mApp.getSensorCount() > 0){
            System.out.println("mApp.getSensorCount(): "+mApp.getSensorCount());
            startActivity(new Intent(TetamnBracelet.this, WaitActivity.class));
            System.out.println("Sucess to mApp.getSensorCount(): "+mApp.getSensorCount());

            sharedP.setHasTetamnBand(true);
        }


    }

    /**
     * Builds a non-cancelable dialog with a text field for typing the bracelet code. Confirm hands
     * the code to ConnectBandActivity under the same request code 77 as a scan, and Back just
     * dismisses.
     */
    private void selfInputAlertView() {
        final EditText et = new EditText(TetamnBracelet.this);
        final AlertDialog.Builder altBldr = new AlertDialog.Builder(TetamnBracelet.this);

        altBldr.setTitle(getResources().getString(R.string.TetamnBraclet))
                .setMessage(getResources().getString(R.string.EnterBracletCode))
                .setCancelable(false)
                .setView(et)
                .setPositiveButton(getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String str = et.getText().toString();

                        // A code of at least five characters is passed on with isBarcode false.
                        // Anything shorter shows a toast, and the dialog's button closes it
                        // without opening another screen.
                        if (str != null && str.length() >= 5) {

                            Intent newIntent = new Intent(TetamnBracelet.this, ConnectBandActivity.class);
                            newIntent.putExtra("isBarcode", false);
                            newIntent.putExtra("barcode", str);
                            startActivityForResult(newIntent, 77);

                        } else {
                            Toast.makeText(TetamnBracelet.this, getResources().getString(R.string.BraceletSixAreRequried), Toast.LENGTH_SHORT).show();
                        }
                    }
                })

                .setNegativeButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dlg = altBldr.create();
        dlg.show();
    }

    /**
     * Connected only stops the running animation and leaves the background resource as it was.
     * Disconnected sets a dark red background and starts the blink animation from
     * R.anim.blink_animation.
     */
    public void startBlinkingAnimation(boolean isConnected){
        if(isConnected == true) {
            System.out.println("Inside startBlinkingAnimation isConnected");
            mainLayout.clearAnimation();
        }else{
        System.out.println("Inside else startBlinkingAnimation isConnected");
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink_animation);
            mainLayout.setBackgroundResource(android.R.color.holo_red_dark);
            mainLayout.startAnimation(anim);

        }
    }


    /**
     * onStart, onStop and onRestart only log, so they mark lifecycle order in logcat.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "On onStart.. ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "On onStop.. ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "On onRestart.. ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "On onPause.. ");
        // Tells the application this screen is no longer in front. onResume reports the opposite.
        mApp.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume.. ");
        mApp.activityResumed();
        // Redraws the rows so battery or state changes made while paused show up.
        mSensorAdapter.notifyDataSetChanged();

        // Set UI on/off according to the number of Sensors
        if (mApp.getSensorCount() == 0) {
            showAddSensor(true);
        }
    }

    /**
     * Mirrors service_init. Unbinding always happens, but the service is stopped only after
     * restartApp or finishApp has set mServiceShutdown, so a plain close leaves it running.
     */
    @Override
    protected void onDestroy() {
        System.out.println("Inside onDestroy");
        unbindService(mServiceConnection);
        if (mServiceShutdown) stopService(new Intent(this, SensorService.class));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(SensorStatusChangeReceiver);
        Log.d(TAG, "Main Activity Stopped, with service=" + mServiceShutdown);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent delivered to the running activity is handled like the launch intent, so
        // connection events reach a screen that already exists.
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent..........");
        CheckIntent(intent);

        if (mActionType != null) {
            Bundle extras = intent.getExtras();
            onCreateByIntent(extras.getString("SENSOR_ID"));
        }
    }

    /**
     * A null intent leaves mActionType as it was. An intent without extras resets it to null, so a
     * plain launch never replays an earlier event.
     */
    private void CheckIntent(Intent receivedIntent) {
        if (receivedIntent == null) return;
        Bundle extras = receivedIntent.getExtras();
        if (extras != null) {
            mActionType = extras.getString("ACTION_TYPE");
            Log.e(TAG, "Created by intent() .........." + mActionType);
        } else {
            mActionType = null;
            Log.e(TAG, "Created by user..........");
        }
    }

    /**
     * Needs mActionType to be non-null; both callers check it first. Without READ_EXTERNAL_STORAGE
     * on API 23 and up, it stores the name, requests the permission with code 21 and returns. The
     * grant callback calls it again.
     */
    private void onCreateByIntent(String senserName) {
        // If not granted Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onCreateByIntent().1: NO PERMISSION so Request Permission");
                mSenserNameForPermission = senserName;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 21);
                return;
            } else {
                Log.d(TAG, "onCreateByIntent().2: HAS PERMISSION already GRANTED");
            }
        } else {
            Log.d(TAG, "onCreateByIntent().3: HAS Permission in MANIFEST");
        }

        // Check the Intent WHO created me - Broadcast Receiver
        Log.d(TAG, "onCreateByIntent(): Sensor=" + senserName + ", ActionType=" + mActionType);
        // "ACTION_GATT_CONNECTED" only stops the blinking. The event types are matched as plain
        // strings taken from the intent extra.
        if (mActionType.equals("ACTION_GATT_CONNECTED")) {
            Log.d(TAG, "onCreateByIntent() - ACTION_GATT_CONNECTED");
            startBlinkingAnimation(true);
        } else if (mActionType.equals("ACTION_GATT_DISCONNECTED")) {
            Log.d(TAG, "onCreateByIntent() - ACTION_GATT_DISCONNECTED");
            // These window flags show the screen over the lock screen, turn the display on and
            // keep it on, so the disconnect alarm is seen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mSensorAdapter.notifyDataSetInvalidated();
            mDlgDisconnected.setMessage("disconnect");

            // Both the button and the dismiss listener stop the alarm and clear the flag. Closing
            // the dialog any way, including through the receiver, therefore ends the alarm.
            mDlgDisconnected.setButton(AlertDialog.BUTTON_NEUTRAL, "ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mDlgDisconnected.dismiss();
                    mDlgDisconnectedOn = false;
                    mApp.stopAlarm2();
                }
            });
            mDlgDisconnected.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDlgDisconnected.dismiss();
                    mDlgDisconnectedOn = false;
                    mApp.stopAlarm2();
                }
            });
            mDlgDisconnected.show();
            mDlgDisconnectedOn = true;
            // The dialog is shown and the flag set before the alarm starts, so a connect broadcast
            // that arrives next can undo both.
            mApp.startAlarm2(true);

            startBlinkingAnimation(false);

        } else if (mActionType.equals("ACTION_DATA_AVAILABLE")) {
            Log.d(TAG, "onCreateByIntent() - ACTION_DATA_AVAILABLE");

        } else if (mActionType.equals("ACTION_GATT_STATUS")) {
            // The Handler is created on the main thread and uses its looper, so the prompt appears
            // about 100 ms later on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(needRestart, 100);
        }
    }

    /**
     * Non-cancelable prompt: the positive button schedules a restart after 2000 ms, and the
     * negative button cancels and calls finishApp. Either path sets mServiceShutdown.
     */
    Runnable needRestart = new Runnable() {
        @Override
        public void run() {
            final AlertDialog.Builder altBldr = new AlertDialog.Builder(TetamnBracelet.this);
            altBldr.setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    restartApp(2000);
                }
            }).setNegativeButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finishApp();
                }
            });

            AlertDialog alert = altBldr.create();
            alert.setTitle("");
            alert.setMessage("");
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.show();
        }
    };

    /**
     * Service connection and event management
     */

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The binder is cast to SensorService.LocalBinder, so it works only for a service in the
        // same process.
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((SensorService.LocalBinder) rawBinder).getService();

            Log.d(TAG, "onServiceConnected mService= " + (mService == null ? "NULL" : mService));
            // If initialize returns false, finish is called, but the rest of this method still
            // runs before the activity goes away.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TetamnBracelet.this);
            sp.getBoolean("KEY_SERVICE_ON", false);

            // Update SensorList and UI Layout when initialized OK
            ArrayList<Sensor> sensorList = mService.getSensorList();
            if (sensorList != null) {
                Log.d(TAG, "Sensor List Length is " + sensorList.size());
                mSensorAdapter.setDataSet(sensorList);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only logs. mService keeps the last reference after the binding drops.
            Log.d(TAG, "Service disconnected");
        }
    };

    /**
     * This Broadcast Receiving Function Sensor Connect Event Processing
     */
    private final BroadcastReceiver SensorStatusChangeReceiver = new BroadcastReceiver() {
        // Runs for the eight actions in makeGattUpdateIntentFilter but acts on two of them.
        // Battery and connect events refresh the list on the UI thread. Disconnect events are
        // handled through the ACTION_TYPE intent path instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String actionType = intent.getStringExtra("ACTION_TYPE");
            final String actionSender = intent.getStringExtra("SENSOR_ID");

            Log.w(TAG, "TetamnBracelet Broadcast Receiver: Action=" + action + ", Type=" + actionType + ", ID=" + actionSender);

            if (action.equals("ACTION_SENSOR_BATTERY")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w(TAG, "Broadcast Receiver. Action=" + action);
                        mSensorAdapter.notifyDataSetChanged();
                    }
                });

            } else if (action.equals("ACTION_GATT_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w(TAG, "Broadcast Receiver. Action=" + action);
                        mSensorAdapter.notifyDataSetChanged();

                        startBlinkingAnimation(true);

                        // A reconnect closes the disconnect dialog only if it is showing, and
                        // stops the alarm that onCreateByIntent started.
                        if (mDlgDisconnectedOn) {
                            mDlgDisconnected.dismiss();
                            mDlgDisconnectedOn = false;
                            mApp.stopAlarm2();
                        }
                    }
                });

            } else {
                Log.d(TAG, "Broadcast Receiver. Action NOT handled=" + action);
            }
        }
    };

    /**
     * startService comes before bindService so the service outlives the unbind in onDestroy.
     * BIND_AUTO_CREATE creates it if needed. The receiver uses LocalBroadcastManager, so only
     * broadcasts from inside the app arrive.
     */
    private void service_init() {
        Intent bindIntent = new Intent(this, SensorService.class);
        startService(bindIntent);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(SensorStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 77 handles pairing results, where 1 means paired and 0 means failed. Request 79
        // with result 78 stores a scanned code. Request 56 uses 4 to restart, 5 to finish, and
        // logs two alarm preferences otherwise.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult - Request=" + requestCode + ", Result=" + resultCode + ".............");

        System.out.println("Inside onActivityResult");

        if (requestCode == 77) {

            if (resultCode == 1) {

                sensorId = data.getStringExtra("SENSOR_ID");
                sensorName = data.getStringExtra("SENSOR_NAME");
                // The action mode defaults to 0 when the extra is absent.
                actionMode = data.getIntExtra("ACTION_MODE", 0);
                String braceletId = "";
                System.out.println("Sensorn: " + sensorName);

                // The bracelet ID is the part after the first "-" plus the next two ":"-separated
                // fields. For example, "AB-CD:EF:GH" splits into "AB-CD", "EF" and "GH", giving
                // "CD"+"EF"+"GH" = "CDEFGH". A name with too few parts throws, which is caught,
                // and braceletId stays "".
                try {
                    String[] arrOfStr = sensorName.split(":");
                    String first = arrOfStr[0];
                    String[] remPartAry = first.split("-");
                    String remPrt = remPartAry[1];
                    braceletId = remPrt + arrOfStr[1] + arrOfStr[2];
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }

                System.out.println("isBraceletValid: " + isBraceletValid);

                // Api to check whether the QR is valid or not.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.example")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                // Retrofit builds a new client on each result. The check call sends the stored
                // token and the derived ID.
                Api api = retrofit.create(Api.class);
                Call<ResponseBody> call = api.checkBracelet(sharedP.getToken(), braceletId);

                // enqueue returns at once, and Retrofit calls onResponse or onFailure later on the
                // main thread, so the UI calls inside them run on the UI thread.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        System.out.println("response.code(): " + response.code());
                        if (response.code() == 200) {
                            // ok and message are activity fields. A body that cannot be read or
                            // lacks ok counts as a refusal, and a refusal without a message shows
                            // the generic error, not what an earlier response left in them.
                            ok = "false";
                            message = getResources().getString(R.string.ErrorHasOccured);
                            try {
                                json = new JSONObject(response.body().string());
                                ok = json.getString("ok");
                                message = json.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Only an ok of "true" adds the sensor. The order is: add to the app,
                            // post the ID for the patient, refresh the list, hide the add buttons
                            // when this is the first sensor, then open WaitActivity.
                            if (ok.equals("true")) {
                                System.out.println("ok true");
                                isBraceletValid = true;
                                mApp.addSensor(sensorId, sensorName, actionMode);

                                addBraceletCodeToPatient(sensorName);

                                mSensorAdapter.notifyDataSetInvalidated();

                                // Set UI on/off according to the number of Sensors
                                if(mApp.getSensorCount() == 1){
                                    showAddSensor(false);
                                }

                                // Reads the last entry of getAllSensors to build a summary string
                                // of its ID, name and mode.
                                int index = mApp.getAllSensors().size()-1;
                                Sensor newSen = mApp.getSensor(index);
                                String log2Ui = "ID=[" + newSen.getSensorId() + "], Name=[" + newSen.getSensorName() + "], Mode=[" + newSen.getActionMode() + "]";

                                startActivity(new Intent(TetamnBracelet.this, WaitActivity.class));
                                System.out.println("Sucess to waitting");
                                sharedP.setHasTetamnBand(true);
                            } else {
                                isBraceletValid = false;
                                System.out.println("ok false");
                                System.out.println("message: " + message);
                                Log.e("ok is false", "response 33: " + ok);

                                // Shows the server's message, or the generic error that was set
                                // before parsing when the reply had none.
                                showBraceletIdInvalid(message);
                            }

                        } else {
                            Log.e("can not get response", "response 33: " + response.code());
                            // Any status other than 200, and any transport failure below, shows
                            // the generic error text.
                            showBraceletIdInvalid(getResources().getString(R.string.ErrorHasOccured));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("onFailure", "response 33: " + t.getMessage());
                        showBraceletIdInvalid(getResources().getString(R.string.ErrorHasOccured));
                    }
                });


                // Runs before the enqueued callback, so the value printed is whatever the previous
                // check left, or null.
                System.out.println("isBraceletValid: " + isBraceletValid);

            } else if (resultCode == 0) {
                // Result codes other than 1 and 0 for request 77 are ignored.
                Toast.makeText(this, getResources().getString(R.string.PairingFailed), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 79) {

            if (resultCode == 78) {

                String qrCodeString = data.getStringExtra("SCAN_CODE");
                // A null or empty scan keeps the previous currentQRCode.
                if (qrCodeString != null && !qrCodeString.equals("")) {
                    currentQRCode = qrCodeString;
                }
            }

        } else if (requestCode == 56) {

            if (resultCode == 4) {
                restartApp(2000);
            } else if (resultCode == 5) {
                finishApp();
            } else {
                SharedPreferences sp;
                sp = PreferenceManager.getDefaultSharedPreferences(TetamnBracelet.this);
                // "FAIL" is the fallback when a key is missing. The values are only logged.
                String valDiscon = sp.getString("pref_key_alarm_disconnected", "FAIL");
                String valFindme = sp.getString("pref_key_alarm_find_phone", "FAIL");
                Log.d(TAG, "Conn=" + valDiscon + ", Find=" + valFindme);
            }
        }
    }

    /**
     * Derives the bracelet ID with the same split rule as onActivityResult ("AB-CD:EF:GH" gives
     * "CDEFGH", and a malformed name gives "") and sends {"bracelet_id": id} with the stored token
     * through api.updateLanguage. The reply is only logged and changes nothing on screen.
     */
    public void addBraceletCodeToPatient(String sensorName){

        String braceletId = "";
        try {
            String[] arrOfStr = sensorName.split(":");
            String first = arrOfStr[0];
            String[] remPartAry = first.split("-");
            String remPrt = remPartAry[1];
            braceletId = remPrt + arrOfStr[1] + arrOfStr[2];
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        DeviceInformation deviceInformation = new DeviceInformation(null, null, 1);

        // Of the objects built here, only params1 is passed to the API call.
        JsonObject params = new JsonObject();
        params.addProperty("identifier", (Number) null);
        params.addProperty("notification_token", (Number) null);
        params.addProperty("device_type", (Number) null);

        JsonObject params1 = new JsonObject();
        params1.addProperty("bracelet_id", braceletId);

        System.out.println("FinalObject: "+params1);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<ResponseBody> call = api.updateLanguage(params1, sharedP.getToken());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                System.out.println("code: "+String.valueOf(response.code()));
                if(response.code() == 200) {

                    try {
                        json = new JSONObject(response.body().string());

                        // The reply's message and ok go into the shared activity fields that the
                        // check callbacks also use.
                        if(json.getString("message") != null) {
                            message = json.getString("message");
                        }
                        ok = json.getString("ok");
                        Log.e("TAG", "response 33: " + ok);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ok.equals("true")) {
                        System.out.println("message: "+message);
                    }else{
                        System.out.println("Mesage:"+message);
                    }
                }else{
                    Log.w("Error: ", "Status not ok. ");
                    System.out.println("Mesage:"+ response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Runs the same check request as onActivityResult. It records the result in isBraceletValid
     * and shows a dialog on refusal or error, but adds no sensor and starts no screen.
     */
    public void CheckBracelet(String braceletId){

        System.out.println("bracelet_id in CheckBracelet: "+braceletId);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<ResponseBody> call = api.checkBracelet(sharedP.getToken(), braceletId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                System.out.println("response.code(): " + response.code());
                if (response.code() == 200) {
                    // As in onActivityResult: an unreadable body or one without ok is a refusal.
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ok.equals("true")) {
                        System.out.println("ok true");
                        isBraceletValid = true;
                    } else {
                        isBraceletValid = false;
                        System.out.println("ok false");
                        System.out.println("message: " + message);
                        Log.e("ok is false", "response 33: " + ok);

                        showBraceletIdInvalid(message);
                    }

                } else {
                    Log.e("can not get response", "response 33: " + response.code());
                    showBraceletIdInvalid(getResources().getString(R.string.ErrorHasOccured));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
                showBraceletIdInvalid(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    /**
     * Shows msg in a dialog with an empty title and a Back button that dismisses it. setCancelable
     * is applied to the dialog after show returns it, so tapping outside or pressing back also
     * closes it.
     */
    public void showBraceletIdInvalid(String msg){
        AlertDialog.Builder alert = new AlertDialog.Builder(TetamnBracelet.this);

        alert.setTitle("")
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show().setCancelable(true);
    }



    /**
     * onRequestPermissionResult
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so the log and the check both
        // guard its length before reading index 0.
        Log.d(TAG, "onRequestPermissionsResult(): requestCode=" +
                requestCode + ", grantResult[0]=" + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : "none"));
        if (requestCode == 21) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult(): GRANTED");
                // Replays the deferred event handling with the name saved before the request.
                // mActionType still holds the type from that intent.
                onCreateByIntent(mSenserNameForPermission);
            } else {
                Log.d(TAG, "onRequestPermissionsResult(): DENIED");
            }
        }
    }

    /**
     * Functions
     */

    private void showAddSensor(boolean visible) {
        // INVISIBLE hides both buttons but keeps their layout space, so the surrounding views do
        // not shift.
        if (visible) {
            scanButton.setVisibility(View.VISIBLE);
            selfInputButton.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.INVISIBLE);
            selfInputButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the filter of eight actions registered in service_init. Only ACTION_SENSOR_BATTERY
     * and ACTION_GATT_CONNECTED lead to work in the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_SENSOR_INITIALIZE");
        intentFilter.addAction("ACTION_SENSOR_DETECTING");
        intentFilter.addAction("ACTION_GATT_DISCONNECT");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_FAILED");
        intentFilter.addAction("ACTION_GATT_CONNECTING");

        intentFilter.addAction("ACTION_SENSOR_BATTERY");

        return intentFilter;
    }

    /**
     * Schedules SplashActivity through AlarmManager to open delayMillis after now in wall-clock
     * time (RTC), then finishes with mServiceShutdown set so onDestroy also stops SensorService.
     * For example, 2000 gives a relaunch about two seconds after finish.
     */
    private void restartApp(int delayMillis) {
        Intent mStartActivity = new Intent(TetamnBracelet.this, SplashActivity.class);

        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(TetamnBracelet.this, mPendingIntentId, mStartActivity, 0);
        AlarmManager mgr = (AlarmManager) TetamnBracelet.this.getSystemService(Context.ALARM_SERVICE);

        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, mPendingIntent);

        mServiceShutdown = true;
        finish();
    }

    private void finishApp() {
        // Setting the flag before finish makes onDestroy stop SensorService as well as unbind it.
        mServiceShutdown = true;
        finish();
    }

    //Send PUSH
    private class SendPushAsync extends AsyncTask<Void, String, Void> {

        /**
         * Both maps are filled in doInBackground from the reply's msgMap and dataMap and stay null
         * if the request or parsing fails.
         */
        EasyJsonMap ejmData;
        EasyJsonMap ejmMsg;

        @Override
        protected void onPostExecute(Void aVoid) {

            // Reads RTN only when errCd is not "1", and keeps it in a local. A null map from a
            // failed request throws here, which is caught and printed.
            try {
                String rtn = "";
                String errCode = ejmMsg.getValue("errCd");
                if(!errCode.equals("1")){
                    rtn = ejmData.getValue("RTN");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Posts fixed form fields through GetHttp.getPost and parses the JSON reply. Any
            // exception in the request is swallowed, so onPostExecute is where a failure shows.
            System.out.println("Inside SendPushAsync doInBackground ");
            try {
                GetHttp gh = new GetHttp();
                List<NameValuePair> nameValPairs = new ArrayList<>();
                nameValPairs.add(new BasicNameValuePair("regId", "YOUR_FCM_REGISTRATION_TOKEN"));
                nameValPairs.add(new BasicNameValuePair("title", "Self-isolation position change"));
                nameValPairs.add(new BasicNameValuePair("msg", "band_lost_push_msg"));
                nameValPairs.add(new BasicNameValuePair("macAddr", "02:00:00:00:00:00"));
                nameValPairs.add(new BasicNameValuePair("name", "Mr.Smith"));
                nameValPairs.add(new BasicNameValuePair("type", "1"));
                JSONObject result = gh.getPost("http://asp.example/safeKorea/sendPush.do", nameValPairs, true);

                try {
                    ejmMsg = new EasyJsonMap(result.getJSONObject("msgMap"));
                    ejmData = new EasyJsonMap(result.getJSONObject("dataMap"));
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } catch (Exception ee) {
            }

            return null;
        }
    }

    //Save QR
    private class SaveQR extends AsyncTask<Void, String, Void> {

        /**
         * Filled from the reply's msgMap and dataMap. Both stay null when the request or parsing
         * fails.
         */
        EasyJsonMap ejmData;
        EasyJsonMap ejmMsg;

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reads errCd, and RTN when errCd is not "1", into locals. Exceptions, such as the
            // null maps left by a failed request, are printed.
            try {
                String rtn = "";
                String errCode = ejmMsg.getValue("errCd");
                if(!errCode.equals("1")){
                    rtn = ejmData.getValue("RTN");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared whatever the outcome, so the next run needs a new code stored through
            // request 79.
            currentQRCode = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GetHttp gh = new GetHttp();
                // The code is split on spaces: the first token is sent as user_no and the second
                // as user_name. For example, "A1 B2" gives "A1" and "B2". Fewer than two tokens,
                // or no stored code, throws, which is swallowed, and nothing is sent.
                String[] splitQRCode = currentQRCode.split(" ");

                List<NameValuePair> nameValPairs = new ArrayList<>();
                nameValPairs.add(new BasicNameValuePair("user_no", splitQRCode[0]));
                nameValPairs.add(new BasicNameValuePair("user_name", splitQRCode[1]));
                // The reply is parsed into msgMap and dataMap. A reply missing either key leaves
                // the maps null, and that surfaces in onPostExecute.
                JSONObject result = gh.getPost("http://asp.example/safeKorea/saveQR.do", nameValPairs, true);

                try {
                    ejmMsg = new EasyJsonMap(result.getJSONObject("msgMap"));
                    ejmData = new EasyJsonMap(result.getJSONObject("dataMap"));
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            } catch (Exception ee) {
            }

            return null;
        }
    }
}
