/*
 * Final step of a risk questionnaire: it collects ticked conditions and posts them with answers
 * carried over from earlier steps, plus the device location. onCreate applies the saved language,
 * reads three answer lists from the intent and asks for the last known location in the background.
 * Confirming the dialog runs SendRiskAssmentFourthStep, which rebuilds the disease codes and the
 * four question objects, then SubmitRiskAssment wraps them with location data and posts the
 * result. The location callback fills shared fields that submission reads later, so a send made
 * before the callback arrives carries zeros. A reply with ok "true" opens AppointmentInstitutions;
 * any other outcome shows an error text on this screen.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentInstitutions;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RiskAssmentFourthStep extends AppCompatActivity {

    /**
     * Twelve condition checkboxes, each mapped to a fixed numeric code in handleDiseasesAnswers.
     */
    CheckBox RiskDiseasesAsthmaCheckBox , RiskDiseasesChronicCheckBox , RiskDiseasesRenalCheckBox
            , RiskDiseasesHeartCheckBox , RiskDiseasesDiabetesCheckBox , RiskDiseasesHypertensionCheckBox
            , RiskDiseasesCancerCheckBox , RiskDiseasesImmunodeficiencyCheckBox , RiskDiseasesimmunosuppressantsCheckBox
            , RiskDiseasesPainRelieversCheckBox, RiskDiseasesSixtyYearsOldCheckBox , RiskDiseasesObesityCheckBox;

    /**
     * Rebuilt from the checkboxes on every send, so it only reflects the state at confirmation
     * time.
     */
    ArrayList <Integer> RiskDiseasesAnswers = new ArrayList<>();
    /**
     * These three lists come from the intent in onCreate and are sent unchanged; a missing extra
     * leaves them null until SendRiskAssmentFourthStep swaps in an empty list.
     */
    ArrayList <Integer>  HaveCotactedAnswers = new ArrayList<>();
    ArrayList <Integer> HaveTraveledAnswers = new ArrayList<>();
    ArrayList <Integer> RiskSymptomsAnswers = new ArrayList<>();

    /**
     * Holds the four per-question objects in the request body; a fresh array is made on each send.
     */
    JsonArray RiskAssmentfullAnswers= new JsonArray();
    ProgressDialog pd;

    SharedP sharedP;
    /**
     * The token is read once in onCreate; ok and message are overwritten by each server reply.
     */
    String token, ok, message , language;

    FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    Location currentLocation;

    JSONObject json;
    TextView RiskAssmentMessage;

    /**
     * Written only by the location success callback; each stays 0.0 when no fix arrives.
     */
    double currentSpeed, currentLongtiude, cuurentLatitude, currentAccuracy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Built before super.onCreate so the saved language is applied to resources before the
        // layout is inflated.
        sharedP = new SharedP(getApplicationContext());
        // Change Locale
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applying the new configuration to the base context's resources makes getString and the
        // layout resolve strings in that language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assment_fourth_step);
        getSupportActionBar().hide();


        // getIntegerArrayListExtra returns null for an absent key rather than throwing, so a
        // missing list ends up as null, not in the catch.
        try{
            HaveCotactedAnswers = getIntent().getIntegerArrayListExtra("HaveCotactedAnswers");
            HaveTraveledAnswers = getIntent().getIntegerArrayListExtra("HaveTraveledAnswers");
            RiskSymptomsAnswers = getIntent().getIntegerArrayListExtra("RiskSymptomsAnswers");
        }catch (Exception e){
            System.out.println("Inside catch");
            e.getMessage();
        }

        token = sharedP.getToken();
        pd = new ProgressDialog(RiskAssmentFourthStep.this);

        System.out.println("getIntent() HaveCotactedAnswers:  "+getIntent().getIntegerArrayListExtra("HaveCotactedAnswers"));
        System.out.println("getIntent() HaveCotactedAnswers:  "+getIntent().getIntegerArrayListExtra("HaveTraveledAnswers"));
        System.out.println("getIntent() HaveCotactedAnswers:  "+getIntent().getIntegerArrayListExtra("RiskSymptomsAnswers"));


        // Must run after setContentView, because findViewById looks up views in the inflated
        // layout.
        initViews();

        // The device's last known location is sent with the answers. Without the permission, or
        // when no fix is cached, the location fields stay 0.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asynchronous: if the user confirms before this listener runs, the request goes out
            // with the zero defaults.
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        currentLocation = location;
                        cuurentLatitude = location.getLatitude();
                        currentLongtiude = location.getLongitude();
                        currentAccuracy = location.getAccuracy();
                        currentSpeed = location.getSpeed();
                    }
                }
            });
        }
    }// end onCreate

    public void initViews(){

        RiskDiseasesAsthmaCheckBox = findViewById(R.id.RiskDiseasesAsthmaCheckBox);
        RiskDiseasesChronicCheckBox = findViewById(R.id.RiskDiseasesChronicCheckBox);
        RiskDiseasesRenalCheckBox = findViewById(R.id.RiskDiseasesRenalCheckBox);
        RiskDiseasesHeartCheckBox = findViewById(R.id.RiskDiseasesHeartCheckBox);
        RiskDiseasesDiabetesCheckBox = findViewById(R.id.RiskDiseasesDiabetesCheckBox);
        RiskDiseasesHypertensionCheckBox = findViewById(R.id.RiskDiseasesHypertensionCheckBox);
        RiskDiseasesCancerCheckBox = findViewById(R.id.RiskDiseasesCancerCheckBox);
        RiskDiseasesImmunodeficiencyCheckBox = findViewById(R.id.RiskDiseasesImmunodeficiencyCheckBox);
        RiskDiseasesimmunosuppressantsCheckBox = findViewById(R.id.RiskDiseasesimmunosuppressantsCheckBox);
        RiskDiseasesPainRelieversCheckBox = findViewById(R.id.RiskDiseasesPainRelieversCheckBox);
        RiskDiseasesSixtyYearsOldCheckBox = findViewById(R.id.RiskDiseasesSixtyYearsOldCheckBox);
        RiskDiseasesObesityCheckBox = findViewById(R.id.RiskDiseasesObesityCheckBox);

        RiskAssmentMessage = findViewById(R.id.RiskAssmentMessage);
    }


    /**
     * Appends one code per ticked box in the layout's order, e.g. asthma and obesity ticked gives
     * [1, 12]. It never clears the list, so the caller must clear it first or codes repeat.
     */
    public void handleDiseasesAnswers(){

        if(RiskDiseasesAsthmaCheckBox.isChecked()){
            RiskDiseasesAnswers.add(1);
        }
        if(RiskDiseasesChronicCheckBox.isChecked()){
            RiskDiseasesAnswers.add(2);
        }
        if(RiskDiseasesRenalCheckBox.isChecked()){
            RiskDiseasesAnswers.add(3);
        }
        if(RiskDiseasesHeartCheckBox.isChecked()){
            RiskDiseasesAnswers.add(4);
        }
        if(RiskDiseasesDiabetesCheckBox.isChecked()){
            RiskDiseasesAnswers.add(5);
        }
        if(RiskDiseasesHypertensionCheckBox.isChecked()){
            RiskDiseasesAnswers.add(6);
        }
        if(RiskDiseasesCancerCheckBox.isChecked()){
            RiskDiseasesAnswers.add(7);
        }
        if(RiskDiseasesImmunodeficiencyCheckBox.isChecked()){
            RiskDiseasesAnswers.add(8);
        }
        if(RiskDiseasesimmunosuppressantsCheckBox.isChecked()){
            RiskDiseasesAnswers.add(9);
        }
        if(RiskDiseasesPainRelieversCheckBox.isChecked()){
            RiskDiseasesAnswers.add(10);
        }
        if(RiskDiseasesSixtyYearsOldCheckBox.isChecked()){
            RiskDiseasesAnswers.add(11);
        }
        if(RiskDiseasesObesityCheckBox.isChecked()){
            RiskDiseasesAnswers.add(12);
        }
    }

    /**
     * Only asks for confirmation; Yes runs SendRiskAssmentFourthStep, while Back closes the dialog
     * and nothing is sent.
     */
    public void RiskAssmentFourthStep(View view) {
        new AlertDialog.Builder(RiskAssmentFourthStep.this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.ConfirmAccOfAnswer))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        SendRiskAssmentFourthStep();
                    }
                })
                .setNegativeButton(getString(R.string.Back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }


    /**
     * Clearing and recreating first means a second confirmation, for example after an error, sends
     * a fresh set rather than doubled codes.
     */
    public void SendRiskAssmentFourthStep(){


        RiskDiseasesAnswers.clear();
        RiskAssmentfullAnswers = new JsonArray();

        handleDiseasesAnswers();

        // Null lists become empty so Gson serializes them as [] instead of the question being
        // built from null.
        if(HaveCotactedAnswers == null){
            HaveCotactedAnswers = new ArrayList<>();
        }
        if(HaveTraveledAnswers == null){
            HaveTraveledAnswers = new ArrayList<>();
        }
        if(RiskSymptomsAnswers == null){
            RiskSymptomsAnswers = new ArrayList<>();
        }

        System.out.println(" HaveCotactedAnswers:  "+HaveCotactedAnswers);
        System.out.println("HaveTraveledAnswers:  "+HaveTraveledAnswers);
        System.out.println("RiskSymptomsAnswers  "+RiskSymptomsAnswers);
        System.out.println("RiskDiseasesAnswers: "+RiskDiseasesAnswers);


        // Each question object has the same shape, e.g. contact answers [1] become
        // {"question_id":32,"remark":"","answer_values":[1],"remaining_days":n}, with n taken from
        // SharedP.
        JsonObject HaveCotactedObject = new JsonObject();
        JsonObject HaveTraveledObject = new JsonObject();
        JsonObject RiskSymptomsObject = new JsonObject();
        JsonObject RiskDiseasesObject = new JsonObject();


        //Have you had a close contact with a person with a corona virus
        JsonArray HaveCotactedA = new Gson().toJsonTree(HaveCotactedAnswers).getAsJsonArray();
        HaveCotactedObject.addProperty("question_id", 32);
        HaveCotactedObject.addProperty("remark", "");
        HaveCotactedObject.add("answer_values", HaveCotactedA);
        HaveCotactedObject.addProperty("remaining_days", sharedP.getReminingDays());

        //Have You traveld
        JsonArray HaveTraveledA = new Gson().toJsonTree(HaveTraveledAnswers).getAsJsonArray();
        HaveTraveledObject.addProperty("question_id", 33);
        HaveTraveledObject.addProperty("remark", "");
        HaveTraveledObject.add("answer_values", HaveTraveledA);
        HaveTraveledObject.addProperty("remaining_days", sharedP.getReminingDays());

        //RiskSymptoms
        JsonArray RiskSymptomsA = new Gson().toJsonTree(RiskSymptomsAnswers).getAsJsonArray();
        RiskSymptomsObject.addProperty("question_id", 34);
        RiskSymptomsObject.addProperty("remark", "");
        RiskSymptomsObject.add("answer_values", RiskSymptomsA);
        RiskSymptomsObject.addProperty("remaining_days", sharedP.getReminingDays());

        //RiskDiseases
        JsonArray RiskDiseasesA = new Gson().toJsonTree(RiskDiseasesAnswers).getAsJsonArray();
        RiskDiseasesObject.addProperty("question_id", 35);
        RiskDiseasesObject.addProperty("remark", "");
        RiskDiseasesObject.add("answer_values", RiskDiseasesA);
        RiskDiseasesObject.addProperty("remaining_days", sharedP.getReminingDays());


        // The array order is contact (32), travel (33), symptoms (34) and diseases (35).
        RiskAssmentfullAnswers.add(HaveCotactedObject);
        RiskAssmentfullAnswers.add(HaveTraveledObject);
        RiskAssmentfullAnswers.add(RiskSymptomsObject);
        RiskAssmentfullAnswers.add(RiskDiseasesObject);

        SubmitRiskAssment();
    }

    /**
     * Builds the request body from the location fields and the answers array, then posts it and
     * handles the reply in callbacks.
     */
    public void SubmitRiskAssment(){

        com.google.gson.JsonObject RiskAssmentObject = new com.google.gson.JsonObject();


        //Prepare Request Body Json object
        RiskAssmentObject.addProperty("latitude", cuurentLatitude);
        RiskAssmentObject.addProperty("longtude", currentLongtiude);
        RiskAssmentObject.addProperty("location_accuracy", currentAccuracy);
        RiskAssmentObject.addProperty("speed", currentSpeed);
        RiskAssmentObject.addProperty("question_type_id", 2);
        // RiskAssmentfullAnswers must already be filled by SendRiskAssmentFourthStep; called alone
        // it sends whatever array the field holds.
        RiskAssmentObject.add("answers", RiskAssmentfullAnswers);


        System.out.println("RiskAssmentObject: "+RiskAssmentObject);

        // The dialog cannot be dismissed by the user and stays up until onResponse or onFailure
        // dismisses it.
        pd.setCancelable(false);
        pd.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.clinic-portal.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // link Retrofit with the Api EndPoints
        final Api api = retrofit.create(Api.class);

        // The token goes in as the second argument; how it is attached to the request is decided
        // by the Api interface.
        Call<ResponseBody> callToService = api.submitRiskAssment(RiskAssmentObject, token);

        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can update views directly.
        callToService.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                pd.dismiss();
                int statusCode = response.code();

                // Failed
                if(statusCode != 200){
                    Log.w("Error: ", "Status not 200. "+statusCode);
                    RiskAssmentMessage.setVisibility(View.VISIBLE);
                    RiskAssmentMessage.setText(getResources().getString(R.string.ErrorHasOccured));

                }
                // Success
                else{
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {
                        // If parsing fails, ok and message keep the "false" and the generic
                        // error set above, so the failure branch below runs.
                        JSONObject json = new JSONObject(response.body().string());
                        ok =  json.getString("ok");
                        message = json.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only the exact string "true" counts as success; a missing field or parse
                    // error leaves ok as "false".
                    if("true".equals(ok)){
                        System.out.println("inside true");

                        // This activity is not finished, so it stays on the back stack beneath
                        // AppointmentInstitutions.
                        Intent intent = new Intent(getApplicationContext(), AppointmentInstitutions.class);
                        startActivity(intent);

                    }else{// Failed
                        // When ok is not "true", the server message is logged and shown.
                        Log.e("OK is False","response 33: "+message);
                        RiskAssmentMessage.setVisibility(View.VISIBLE);
                        RiskAssmentMessage.setText(message);

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when no HTTP response was obtained (for example a network error), so the
                // user sees the same generic error as a non-200 status.
                pd.dismiss();
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                RiskAssmentMessage.setVisibility(View.VISIBLE);
                RiskAssmentMessage.setText(getResources().getString(R.string.ErrorHasOccured));

            }
        });
    }
}
