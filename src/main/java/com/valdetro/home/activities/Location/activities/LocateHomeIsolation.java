/*
 * Records where the patient is isolating. onCreate requests the fine and coarse location
 * permissions if either is missing. The SetHomeLocation button asks again, then reads the last
 * known location, and setHome posts its latitude and longitude with the stored token to the
 * location service while a blocking progress dialog shows. The reply's ok and message fields
 * decide between opening CountDownPage and showing the server's message in LocateHomeErrorMessage,
 * which also shows the no-location error and the generic error.
 */
package com.valdetro.home.activities.Location.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.Network.RetrofitClient;
import com.valdetro.home.global.SharedP;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sets the home isolation location: the patient, at home, presses the button, and the last known
 * location is posted with the token to patient/set_home. On ok the dashboard opens; otherwise the
 * server's message is shown. Opened after registration and from the menu's HomeLocation row.
 */
public class LocateHomeIsolation extends AppCompatActivity {
    FusedLocationProviderClient fusedLocationProviderClient;
    ProgressDialog pd;
    SharedP sharedP;
    TextView LocateHomeErrorMessage;
    /**
     * Set from the latest setHome reply and read right after parsing, in the same callback.
     */
    String ok, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_home_isolation);
        getSupportActionBar().hide();
        pd = new ProgressDialog(this);
        sharedP = new SharedP(getApplicationContext());
        LocateHomeErrorMessage = findViewById(R.id.LocateHomeErrorMessage);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        checkPermission();
    }

    public void checkPermission() {
        // Requests both permissions together when either one is missing; nothing here waits for
        // the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    public void SetHomeLocation(View view) {
        // Clears an earlier error before a new attempt.
        LocateHomeErrorMessage.setVisibility(View.GONE);
        // Asks again if the permission was refused before; the lookup below starts without waiting
        // for the answer.
        checkPermission();
        fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                // A failed task and a null result both count as no known location; getLastLocation
                // gives null when the device has no recent fix.
                Location location = task.isSuccessful() ? (Location) task.getResult() : null;
                if (location == null) {
                    LocateHomeErrorMessage.setVisibility(View.VISIBLE);
                    LocateHomeErrorMessage.setText(R.string.LocateHomeLocationNotFound);
                } else {
                    setHome(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    /**
     * Only latitude and longitude are sent, as {"latitude": ..., "longitude": ...}.
     */
    public void setHome(double latitude, double longitude) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("latitude", latitude);
        jsonObject.addProperty("longitude", longitude);

        // The dialog blocks the screen until a callback dismisses it, which each branch does
        // first.
        pd.setCancelable(false);
        pd.show();
        // Built on the location service's base URL, apart from RetrofitClient's shared instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitClient.REST_SERVICE_URL_LOCATION)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);

        api.setHome(jsonObject, sharedP.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                if (response.code() == 200) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        message = json.getString("message");
                        ok = json.getString("ok");
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    // ok is compared as text, so both a boolean true and the string "true" lead to
                    // the dashboard.
                    if ("true".equals(ok)) {
                        // This activity is not finished, so going back from the dashboard returns
                        // here.
                        startActivity(new Intent(getApplicationContext(), CountDownPage.class));
                    } else {
                        LocateHomeErrorMessage.setVisibility(View.VISIBLE);
                        LocateHomeErrorMessage.setText(message);
                    }
                } else {
                    // Any status other than 200 shows the generic error without reading the body.
                    LocateHomeErrorMessage.setVisibility(View.VISIBLE);
                    LocateHomeErrorMessage.setText(getResources().getString(R.string.ErrorHasOccured));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                pd.dismiss();
                LocateHomeErrorMessage.setVisibility(View.VISIBLE);
                LocateHomeErrorMessage.setText(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }
}
