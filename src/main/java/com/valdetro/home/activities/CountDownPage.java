/*
 * Shows the patient's quarantine dashboard. It gathers the device location, posts it with device
 * details to a dashboard endpoint through Retrofit, and renders the reply as a greeting, entry
 * date, countdown image and a list of content links. onCreate applies the stored language, checks
 * the network and location settings, and calls getMyLocation, which sends a dashboard request
 * unless the last-location task fails. onResume registers mLocationCallback for continuous
 * updates. Each update stores the coordinates and runs getMyLocation again, so every fix triggers
 * a fresh request until onDestroy removes the callback. The latitude, longtude, speed and
 * location_accuracy fields are shared by the callback, getMyLocation and the request, and reply
 * values are mirrored into SharedP and the Patient preferences.
 */
package com.valdetro.home.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.Location.Util;
import com.valdetro.home.activities.Menu.MenuList;
import com.valdetro.home.activities.Menu.activites.TetamnBracelet.OnClearFromRecentService;
import com.valdetro.home.activities.Menu.activites.TetamnBracelet.WaitActivity;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CountDownPage extends AppCompatActivity {

    ImageView CountDownIcons,LocationIcon;
    ImageView BurgerIcon;
    LinearLayout layout;
    String token;
    String notification_token;
    /**
     * test_result_type, entry_date, entry_counter and the other reply fields keep their last value
     * when a later reply lacks a key, because each is only assigned inside a try that swallows
     * JSONException.
     */
    int test_result_type;
    String entry_date;
    int entry_counter;
    TextView entry_date_text,first_name_text;
    TextView CountDownInfectedMessage;
    TextView SetLocation;
    /**
     * Holds the most recently parsed reply; onResponse reads its data object again for every key
     * after parsing.
     */
    JSONObject json;
    String message;
    boolean isBookingAllowed = false;
    boolean isRecovered = false;
    TextView isoDate ;
    LocationRequest locationRequest;
    /**
     * Last known coordinates, speed and accuracy, shared between the location callback and the
     * request; they stay 0.0 until a fix arrives, so a request sent without permission or without
     * a cached fix carries latitude 0 and longtude 0.
     */
    double latitude;
    double longtude;
    double speed;
    double location_accuracy;
    private GoogleApiClient googleApiClient;
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * has_home_location and needs_update hold reply values as strings compared with "true" and
     * "false"; org.json getString turns a JSON boolean true into "true", so either form matches.
     */
    String has_home_location;
    String needs_update;
    String ok;
    String educational_content_url;
    String first_name;
    String bracelet_id;
    String mobile_number;
    TextView OptionalQurantinePeriod;
    String errorMessage;
    String language;
    SharedPreferences idShare;
    SharedP sharedP;
    /**
     * Set in onCreate to the most recently created page, so getInstance returns null until a page
     * has been created and the latest one afterwards.
     */
    static CountDownPage instance;
    public static CountDownPage getInstance(){
        return instance;
    }
    int id_type;
    String id_number;
    String test_result_date;
    int patient_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // language falls back to the string "null" when nothing is stored; setCountDownIcon later
        // compares this field, not sharedP, with "en".
        idShare = getSharedPreferences("Patient", Context.MODE_PRIVATE);
        language = idShare.getString("language","null");
        sharedP = new SharedP(getApplicationContext());


        // The locale is applied before setContentView so that the inflated layout and later
        // getString calls use strings for the stored language.
        Locale local = new Locale(language);
        Locale.setDefault(local);
        Configuration config = new Configuration();
        config.locale = local;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // When neither a Wi-Fi nor a mobile network is connected, the page records its name under
        // Activity and opens NoNetworkPage; onCreate does not return here, so the rest of setup
        // still runs behind it.
        if (!isInternetAvailable()) {
            SharedPreferences sharedPreferences = getSharedPreferences("Patient", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Activity", "CountDownPage");
            editor.apply();
            startActivity(new Intent(getApplicationContext(),NoNetworkPage.class));
        }
        setContentView(R.layout.activity_count_down_page);
        getSupportActionBar().hide();
        instance = this ;

        // The token must be read before getMyLocation, because without location permission that
        // method sends the dashboard request synchronously and the request reads this field.
        token = idShare.getString("access_token","null");
        notification_token = idShare.getString("notification_token", "null");
        // initViews runs before getMyLocation because the reply handler writes into the views it
        // looks up.
        initViews();
        getMyLocation();
        // checkPermission runs after getMyLocation, so on a first launch without permission the
        // first request goes out with zero coordinates, and updates only start from a later
        // onResume once permission is held.
        checkPermission();
        // With location services switched off, a non-cancelable dialog offers the system location
        // settings; Cancel only dismisses it and the page carries on without updates.
        if(!isLocationEnabled(getApplicationContext())){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is skipped when the activity is already finishing, since a dialog
                    // cannot be shown on a window that is going away.
                    if(!isFinishing()) {
                        new AlertDialog.Builder(CountDownPage.this)
                                .setTitle("")
                                .setMessage("Turn On Location Services to Allow تطمن to Determine Your Location")
                                .setCancelable(false)
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent,null);
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
                    }
                }
            });
        }


        System.out.println("sharedP.getReminingDays(): "+ sharedP.getReminingDays());
        // When sharedP reports getHasTetamnBand, the waiting flag is cleared, WaitActivity is
        // opened on top without animation and OnClearFromRecentService is started; an exception
        // from either start is caught and only printed.
        if(sharedP.getHasTetamnBand()){
            System.out.println("Inside getHasTetamnBand");
            try {
                sharedP.setShowWaitingActivity(false);
                Intent intent = new Intent(this, WaitActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

            }catch (Exception e){
                System.out.println("Inside catch OnClearFromRecentService");
            }
        }
    }

    /**
     * Looks up the views that the reply handler and setCountDownIcon write to; it must run after
     * setContentView, or every lookup returns null.
     */
    public void initViews() {
        CountDownIcons = findViewById(R.id.CountDownImage);
        entry_date_text = findViewById(R.id.isolationDateText);
        first_name_text = findViewById(R.id.PatientNameDashboard);
        isoDate = findViewById(R.id.isoDate);
        BurgerIcon = findViewById(R.id.BurgerIcon);
        layout = findViewById(R.id.linear);
        OptionalQurantinePeriod = findViewById(R.id.OptionalQurantinePeriod);
        CountDownInfectedMessage = findViewById(R.id.CountDownIconMessage);
        Log.w("isSurveyAnswer: ",idShare.getString("isSurveyAnswer","null"));

    }

    /**
     * Builds a JSON body from the given location values, a fixed version_number of 1.7, os_type 1
     * and the stored device id, then posts it with the access token. The reply is handled
     * asynchronously on the main thread, where it updates fields, views and stored settings and
     * may open other pages.
     */
    public void getDashbordInformation(double latitude, double longitude, double location_accuracy, double speed) {

        Log.e("Inside Dashboard: ", "response 33: ");
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.quarantine-app.example").addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        JsonObject jsonObjectData = new JsonObject();
        jsonObjectData.addProperty("latitude", latitude);
        jsonObjectData.addProperty("longtude", longitude);
        jsonObjectData.addProperty("location_accuracy", location_accuracy);

        jsonObjectData.addProperty("speed", speed);
        jsonObjectData.addProperty("version_number","1.7");
        jsonObjectData.addProperty("os_type",1);
        jsonObjectData.addProperty("device_id",sharedP.getDeviceId());
        Log.e("FinalObject Dashboard: ", "response 33: " + jsonObjectData);

        Call<ResponseBody> call = api.getInformationDashboard(jsonObjectData, token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.e("Inside Dashboard: ", "response code: " + response.code());

                // Only HTTP 200 is parsed; any other status, like a failed call, is only logged
                // and leaves the page as it was.
                if (response.code() == 200) {

                    // A body that cannot be read or lacks ok counts as ok false, and a missing
                    // message as an empty one, not what an earlier reply left in these fields.
                    ok = "false";
                    message = "";
                    try {
                        // string() consumes the body stream, so the reply can be read only once,
                        // here.
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                        message = json.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Any ok value other than "true" goes to the else branch, where only the
                    // message Blocked has an effect.
                    if (ok.equals("true")) {
                        try {
                            System.out.println("data: " + json.getJSONObject("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // These three share one try, so if test_result_type is missing,
                            // entry_date and patient_type are not read either and keep their
                            // earlier values.
                            test_result_type = json.getJSONObject("data").getInt("test_result_type");
                            entry_date = json.getJSONObject("data").getString("entry_date");
                            patient_type = json.getJSONObject("data").getInt("patient_type");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // entry_counter is read on its own, so its absence does not stop the
                            // other keys; it stays 0 until a reply provides it, and 0 selects the
                            // day-0 image.
                            entry_counter = json.getJSONObject("data").getInt("entry_counter");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            educational_content_url = json.getJSONObject("data").getString("educational_content_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            first_name = json.getJSONObject("data").getString("first_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            mobile_number = json.getJSONObject("data").getString("mobile_number");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            has_home_location = json.getJSONObject("data").getString("has_home_location");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            needs_update = json.getJSONObject("data").getString("needs_update");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            id_type = json.getJSONObject("data").getInt("id_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            id_number = json.getJSONObject("data").getString("id_number");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            test_result_date = json.getJSONObject("data").getString("test_result_date");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            isBookingAllowed = json.getJSONObject("data").getBoolean("isBookingAllowed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The update page is opened, but processing continues, so the dashboard is
                        // still filled in behind it.
                        if (needs_update.equals("true")) {
                            Intent i = new Intent(getApplicationContext(), UpdateAppPage.class);
                            startActivity(i);
                        }

                        // A missing or unreadable survey key counts as false; every exception is
                        // caught here, not only JSONException.
                        String surveyStr = "false";
                        try {
                            surveyStr = json.getJSONObject("data").getString("survey");
                        } catch (Exception e) {
                            surveyStr = "false";
                        }
                        if (surveyStr.equals("true")) {
                            Intent i = new Intent(getApplicationContext(), DailySurvey.class);
                            startActivity(i);
                        }

                        // Earlier content rows are cleared so that each reply, which can arrive
                        // after every location update, rebuilds the list instead of appending
                        // duplicates.
                        layout.removeAllViews();

                        try {
                            // Rows are added in array order; a JSONException on any item stops the
                            // loop but keeps the rows already added.
                            for (int i = 0; i < json.getJSONObject("data").getJSONArray("educational_contents").length(); i++) {
                                int listLen = json.getJSONObject("data").getJSONArray("educational_contents").length();
                                JSONObject content = json.getJSONObject("data").getJSONArray("educational_contents").getJSONObject(i);

                                String content_name = content.getString("title");
                                String content_url = content.getString("educational_content_url");

                                LoadContentURLs(listLen, i, content_name, content_url);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The countdown image is set before the optional-period text below. For
                        // patient_type 3, setCountDownIcon hides that text view unless
                        // entry_counter is -1; then it returns early and the text set below stays
                        // visible.
                        setCountDownIcon(entry_counter,patient_type);

                        entry_date_text.setText(entry_date);
                        // The greeting follows sharedP.getLanguage(), while the day images in
                        // setCountDownIcon follow the language field read in onCreate.
                        if(sharedP.getLanguage().equals("en")) {
                            first_name_text.setText(" Hello " + first_name);
                        }
                        else {
                            first_name_text.setText(" مرحبا  " + first_name);
                        }
                        if (patient_type == 3) {
                            OptionalQurantinePeriod.setText(getResources().getString(R.string.OptionalQuarantinePeriod));

                        }
                        // Reply values are copied into sharedP; id_type is stored as its decimal
                        // string, so 2 becomes "2".
                        sharedP.setHasHomeLocation(has_home_location);
                        sharedP.setTestResultType(test_result_type);
                        sharedP.setPatientTypeId(patient_type);
                        sharedP.setFirstName(first_name);
                        sharedP.setIsBookingAllowed(isBookingAllowed);
                        sharedP.setIdType(String.valueOf(id_type));
                        sharedP.setIdNumber(id_number);
                        sharedP.setTestResultDate(test_result_date);
                        // A has_home_location of "false" swaps in the ic_burgericonnotification
                        // image, "true" calls Util.schedulerJob, and any other value does neither.
                        if (has_home_location.equals("false")) {
                            BurgerIcon.setImageResource(R.drawable.ic_burgericonnotification);
                            System.out.println("User does not have location");
                        } else if (has_home_location.equals("true")) {
                            Util.schedulerJob(getApplicationContext());

                        }
                        // remining_days and mobile_number go into the Patient file; the same
                        // editor is applied twice, and the second apply writes mobile_number.
                        SharedPreferences sharedPreferences = getSharedPreferences("Patient",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("remining_days", entry_counter);
                        editor.apply();
                        editor.putString("mobile_number", mobile_number);
                        editor.apply();

                    }
                    else {
                        // A Blocked reply removes the access token, then clears every key in the
                        // Patient file with synchronous commits before opening MainPage, so the
                        // stored language and notification token are removed as well.
                        if (message.equals("Blocked")) {

                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Patient", Context.MODE_PRIVATE);
                            sharedPreferences.edit().remove("access_token").commit();

                            sharedPreferences.edit().clear().commit();
                            Intent i = new Intent(getApplicationContext(), MainPage.class);
                            startActivity(i);
                            System.out.println("OK false");
                        }
                        System.out.println("OK false");

                    }

                } else {
                    Log.e("status: ", "response 33: " + response.code());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
            }
        });
    }

    /**
     * Chooses the status image from patient_type and entry_counter. An entry_counter of -1 leaves
     * every view untouched. Types 2 and 3 hide the date views and show fixed images chosen by
     * sharedP.getLanguage(). Any other type shows the date and a day image for counters 0 to 14,
     * picked by the language field. For example, type 1 with counter 7 and language "en" shows
     * en7, while counter 20 shows a transparent image.
     */
    public void setCountDownIcon(int entry_counter,int patient_type) {
        if(entry_counter==-1){
            return;
        }
        if(patient_type == 2){
            System.out.println("Inside infected");
            isoDate.setVisibility(View.GONE);
            entry_date_text.setVisibility(View.GONE);
            CountDownIcons.setVisibility(View.VISIBLE);

            if(sharedP.getLanguage().equals("en")) {
                CountDownIcons.setImageResource(R.drawable.countdowninfecteden);
            }
            else {
                CountDownIcons.setImageResource(R.drawable.countdowninfectedar);

            }
            // The infected message is drawn in red; the recovered branch below uses the colorForm
            // resource instead.
            CountDownInfectedMessage.setText(getResources().getString(R.string.CountDownInfectedMessage));
            CountDownInfectedMessage.setTextColor(Color.RED);


        }
        else if(patient_type == 3){
            isoDate.setVisibility(View.GONE);
            entry_date_text.setVisibility(View.GONE);
            OptionalQurantinePeriod.setVisibility(View.GONE);
            if(sharedP.getLanguage().equals("en")) {
                CountDownIcons.setImageResource(R.drawable.countdownintact);
            }
            else {
                CountDownIcons.setImageResource(R.drawable.revoceredar);

            }
            CountDownIcons.setVisibility(View.VISIBLE);
            CountDownInfectedMessage.setText(getResources().getString(R.string.CountDownRecoveredMessage));
            CountDownInfectedMessage.setTextColor(getResources().getColor(R.color.colorForm));

        }
        else{
            isoDate.setVisibility(View.VISIBLE);
            entry_date_text.setVisibility(View.VISIBLE);
            CountDownIcons.setVisibility(View.VISIBLE);

            // Any language other than "en" uses the ar images, including the "null" fallback.
            if(language.equals("en")){
                switch (entry_counter) {
                    case 0:
                        CountDownIcons.setImageResource(R.drawable.en0);
                        break;
                    case 1:
                        CountDownIcons.setImageResource(R.drawable.en1);
                        break;
                    case 2:
                        CountDownIcons.setImageResource(R.drawable.en2);
                        break;
                    case 3:
                        CountDownIcons.setImageResource(R.drawable.en3);
                        break;
                    case 4:
                        CountDownIcons.setImageResource(R.drawable.en4);
                        break;
                    case 5:
                        CountDownIcons.setImageResource(R.drawable.en5);
                        break;
                    case 6:
                        CountDownIcons.setImageResource(R.drawable.en6);
                        break;
                    case 7:
                        CountDownIcons.setImageResource(R.drawable.en7);
                        break;
                    case 8:
                        CountDownIcons.setImageResource(R.drawable.en8);
                        break;
                    case 9:
                        CountDownIcons.setImageResource(R.drawable.en9);
                        break;
                    case 10:
                        CountDownIcons.setImageResource(R.drawable.en10);
                        break;
                    case 11:
                        CountDownIcons.setImageResource(R.drawable.en11);
                        break;
                    case 12:
                        CountDownIcons.setImageResource(R.drawable.en12);

                        break;
                    case 13:
                        CountDownIcons.setImageResource(R.drawable.en13);
                        break;
                    case 14:

                        CountDownIcons.setImageResource(R.drawable.en14);
                        break;
                    // Counters above 14, or below -1, clear the image instead of keeping the
                    // previous day's image.
                    default:
                        CountDownIcons.setImageResource(android.R.color.transparent);
                        break;
                }
            } else {
                Log.w("LAN",String.valueOf(entry_counter));
                switch (entry_counter) {
                    case 0:
                        CountDownIcons.setImageResource(R.drawable.ar0);
                        break;
                    case 1:
                        CountDownIcons.setImageResource(R.drawable.ar1);
                        break;
                    case 2:
                        CountDownIcons.setImageResource(R.drawable.ar2);
                        break;
                    case 3:
                        CountDownIcons.setImageResource(R.drawable.ar3);
                        break;
                    case 4:
                        CountDownIcons.setImageResource(R.drawable.ar4);
                        break;
                    case 5:
                        CountDownIcons.setImageResource(R.drawable.ar5);
                        break;
                    case 6:
                        CountDownIcons.setImageResource(R.drawable.ar6);
                        break;
                    case 7:
                        CountDownIcons.setImageResource(R.drawable.ar7);
                        break;
                    case 8:
                        CountDownIcons.setImageResource(R.drawable.ar8);
                        break;
                    case 9:
                        CountDownIcons.setImageResource(R.drawable.ar9);
                        break;
                    case 10:
                        CountDownIcons.setImageResource(R.drawable.ar10);
                        break;
                    case 11:
                        CountDownIcons.setImageResource(R.drawable.ar11);
                        break;
                    case 12:
                        CountDownIcons.setImageResource(R.drawable.ar12);

                        break;
                    case 13:
                        CountDownIcons.setImageResource(R.drawable.ar13);
                        break;
                    case 14:
                        CountDownIcons.setImageResource(R.drawable.ar14);

                        break;
                    default:
                        CountDownIcons.setImageResource(android.R.color.transparent);
                        break;
                }
            }
        }
    }



    public void IneedHelp(View view) {
        startActivity(new Intent(getApplicationContext(), SOSPage.class));
    }

    public void BurgerIconMenu(View view) {
        startActivity(new Intent(getApplicationContext(), MenuList.class));
    }

    /**
     * Sends one dashboard request. With both fine and coarse permission it asks the fused provider
     * for the last known location, copies it into the fields when present, and sends them; a null
     * location sends the previous field values. Without either permission it sends the current
     * fields synchronously. A failed task sends nothing.
     */
    private void getMyLocation() {

        if (ContextCompat.checkSelfPermission(CountDownPage.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(CountDownPage.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(CountDownPage.this);
            fusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                Location location = (Location) task.getResult();
                                if (location == null) {
                                    getDashbordInformation(latitude, longtude, location_accuracy, speed);
                                } else {
                                    latitude = location.getLatitude();
                                    longtude = location.getLongitude();
                                    speed = location.getSpeed();
                                    location_accuracy = location.getAccuracy();
                                    getDashbordInformation(latitude, longtude, location_accuracy, speed);
                                }
                            }
                        }

                    });
        } else {
            getDashbordInformation(latitude, longtude, location_accuracy, speed);

        }
    }


    /**
     * Receives the updates registered in onResume. Each batch stores the newest fix and then calls
     * getMyLocation, which re-reads the last known location and issues a dashboard request, so the
     * request rate follows the update rate.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            // An empty batch is ignored and sends no request.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                if (location == null) {
                    return;
                }
                latitude = location.getLatitude();
                longtude = location.getLongitude();
                speed = location.getSpeed();
                location_accuracy = location.getAccuracy();
                getMyLocation();

            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing the page; with false this
        // happens only when this page is the root of its task, and otherwise the call has no
        // effect.
        moveTaskToBack(false);
    }

    /**
     * From API 23 on, asks for fine, coarse and background location together, under request code
     * 1, when any of the three is missing; below API 23 it does nothing.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
            }
        }
    }

    /**
     * Only connected networks whose type name is WIFI or MOBILE count; a device connected only
     * through Ethernet, for example, reports false.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager manager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = false;
        boolean isWifi = false;
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI"))
                if (net.isConnected())
                    isWifi = true;
            if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                if (net.isConnected())
                    is3g = true;
        }

        return isWifi || is3g;

    }

    public static Boolean isLocationEnabled(Context context)
    {
        // A LOCATION_MODE setting that cannot be read is treated as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This is new method provided in API 28
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            // This is Deprecated in API 28
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client is created on every resume, which also ensures it is set before onDestroy
        // removes the callback.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(CountDownPage.this);

        // Updates are registered only when location services are on and both fine and coarse
        // permissions are held; otherwise no updates, and so no repeated dashboard requests,
        // happen until a later resume.
        if (isLocationEnabled(CountDownPage.this)) {

            if (ContextCompat.checkSelfPermission(CountDownPage.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(CountDownPage.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // A max wait time of 0 turns off batching, so each fix is delivered as soon as it
                // is available.
                locationRequest.setMaxWaitTime(0);
                // Looper.myLooper() is the main looper here, so mLocationCallback runs on the UI
                // thread, as the views it ends up updating require.
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            }
        }
    }

    /**
     * Stops the location updates, and with them the dashboard requests, once the page is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Builds one content row in layout, showing displayed_text in a 12sp font over a rectangle
     * image; tapping the text opens the URL activity with content_url under the extra content.
     */
    public void LoadContentURLs(int listLen, final int position, String displayed_text, final String content_url) {

        LayoutInflater inflater = LayoutInflater.from(CountDownPage.this);
        // Passing layout with attachToRoot false gives the row the parent's layout parameters; the
        // explicit addView below is what attaches it.
        View view = inflater.inflate(R.layout.dynamicontent, layout, false);

        final TextView myTextView = view.findViewById(R.id.TextDynamic);
        myTextView.setTypeface(ResourcesCompat.getFont(getApplicationContext(), R.font.ddregular));
        myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        myTextView.setText(displayed_text);

        final ImageView imageView = view.findViewById(R.id.myImageView);
        imageView.setImageResource(R.drawable.recktanglecontent);


        layout.addView(view);

        myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), URL.class);
                intent.putExtra("content", content_url);
                startActivity(intent);
            }
        });


    }

    /**
     * Plays the default notification sound and the bundled reconnectbraclet sound together, then
     * posts notification id 1 on channel channel-01, so each call replaces the previous
     * notification; tapping it starts CountDownPage through a TaskStackBuilder.
     */
    public void showNotification(String title, String message){

        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.reconnectbraclet);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), sound);
        r.play();
        Uri path = Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/"+R.raw.reconnectbraclet);
        Intent resultIntent = new Intent(getApplicationContext(), CountDownPage.class);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps its first settings; on API 26 and up
            // the channel's sound settings apply rather than the builder's setSound.
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        androidx.core.app.NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setSound(path)
                .setContentText(message);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updating it in place.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT );
        mBuilder.setContentIntent(resultPendingIntent);
        // The player is released when playback completes; the listener is attached before start so
        // that no completion is missed.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
        notificationManager.notify(1, mBuilder.build());
    }

}
