/*
 * Runs once per scheduled period as a job. onStartJob asks the fused location client for the last
 * known location and returns true, which keeps the job open while that lookup and the upload run
 * in the background. sendLocation posts latitude, longitude, accuracy and speed to the location
 * endpoint. Every outcome ends with jobFinished(params, false), so a failed attempt is not retried
 * and only the next period tries again.
 */
package com.valdetro.home.activities.Location;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.Network.RetrofitClient;
import com.valdetro.home.global.SharedP;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The home-isolation job scheduled by Util.schedulerJob: it sends the last known location with the
 * patient's token to the location server. Without the location permission or a known location it
 * sends nothing.
 */
public class LocationJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Read when the job starts, so the upload uses the token stored at that moment.
        final String token = new SharedP(getApplicationContext()).getToken();
        LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed lookup or a null result ends the job here, since no request
                        // follows.
                        if (task.isSuccessful() && task.getResult() != null) {
                            sendLocation(params, task.getResult(), token);
                        } else {
                            jobFinished(params, false);
                        }
                    }
                });
        // true tells the system the work goes on asynchronously; the job is held until a callback
        // calls jobFinished.
        return true;
    }

    public void sendLocation(final JobParameters params, Location location, String token) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(RetrofitClient.REST_SERVICE_URL_LOCATION).addConverterFactory(GsonConverterFactory.create()).build();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("latitude", location.getLatitude());
        jsonObject.addProperty("longitude", location.getLongitude());
        // Accuracy is in meters and speed in meters per second, as Location reports them.
        jsonObject.addProperty("location_accuracy", location.getAccuracy());
        jsonObject.addProperty("speed", location.getSpeed());
        retrofit.create(Api.class).location_update(jsonObject, token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("location_update: ", "response code: " + response.code());
                // Any HTTP status, even an error, counts as done, and false asks for no retry of
                // this run.
                jobFinished(params, false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "location_update: " + t.getMessage());
                jobFinished(params, false);
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false: if the system stops the job early, this run is not rescheduled beyond the normal
        // period.
        return false;
    }
}
