/*
 * Shows the appointment instructions in the language stored in SharedP, then, on Next, asks the
 * server whether the user may book. The reply's is_eligible and has_assessed_risk flags send the
 * user to RiskAssessment or to AppointmentInstitutions, or keep them here behind a dialog with the
 * server's message.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment.RiskAssessment;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppointmentInstructions extends AppCompatActivity {

    ImageView AppointmentInstructionsImage;
    ProgressDialog pd;
    SharedP sharedP;

    JSONObject json;
    String ok, message;

    /**
     * Boxed Booleans filled from the reply's data object; the comparisons below unbox them.
     */
    Boolean is_eligible;

    Boolean has_assessed_risk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SharedP is created before super.onCreate so the stored locale is applied before the
        // layout is inflated in that language.
        sharedP = new SharedP(getApplicationContext());

        Locale myLocale = new Locale(sharedP.getLanguage());

        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_instructions);
        getSupportActionBar().hide();

        pd = new ProgressDialog(this);

        AppointmentInstructionsImage = findViewById(R.id.AppointmentInstructionsImage);

        // Only "en" swaps the picture; any other language keeps the image set in the layout.
        if(sharedP.getLanguage().equals("en")){
            AppointmentInstructionsImage.setImageResource(R.drawable.instructionsappointmentnewen);
        }
    }


    /**
     * Shows a non-cancelable progress dialog, then calls checkEligibility with the stored token;
     * the View parameter is not used.
     */
    public void AppointmentInstructionsNext(View view) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.booking-service.example").addConverterFactory(GsonConverterFactory.create()).build();

        Api api = retrofit.create(Api.class);

        pd.setCancelable(false);
        pd.show();
        Call<ResponseBody> call = api.checkEligibility(sharedP.getToken());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                pd.dismiss();
                if (response.code() == 200) {

                    // Defaults for a body that cannot be read, which leads to the generic error
                    // dialog below.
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

                    // When ok is not "true", the server message (or, for a reply that could not
                    // be read, the generic error) is shown and the user stays here.
                    if (ok.equals("true")) {
                        try {

                            System.out.println("json " + json);

                            // If data or either key is missing, the catch below only prints. No
                            // dialog opens and the user stays on this screen.
                            is_eligible = json.getJSONObject("data").getBoolean("is_eligible");

                            has_assessed_risk = json.getJSONObject("data").getBoolean("has_assessed_risk");

                            // An unassessed user always goes to RiskAssessment, whatever
                            // is_eligible says. An assessed but ineligible user stays here and is
                            // shown the server's message.
                            if(has_assessed_risk == false){
                                Intent intent = new Intent(getApplicationContext(), RiskAssessment.class);
                                startActivity(intent);
                            }

                            else if(is_eligible == true && has_assessed_risk == true){
                                Intent intent = new Intent(getApplicationContext(), AppointmentInstitutions.class);
                                startActivity(intent);
                            }

                            else {
                                UnEligibleToReserveAppointment(message);
                            }

                        } catch (Exception e) {
                           System.out.println("INDIDE CATCH!!: " + e.getMessage());
                        }
                    } else {

                        System.out.println("message: " + message);

                        Log.e("ok is false", "response 33: " + ok);

                        UnEligibleToReserveAppointment(message);

                    }


                } else {

                    // Any status other than 200 shows the generic error.
                    Log.e("can not get response", "response 33: " + response.code());
                    UnEligibleToReserveAppointment(getResources().getString(R.string.ErrorHasOccured));

                }
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
                pd.dismiss();
                UnEligibleToReserveAppointment(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    /**
     * The Back button only closes the dialog, so the user stays on the instructions screen and can
     * try Next again.
     */
    public void UnEligibleToReserveAppointment(String Description){

        new AlertDialog.Builder(this)

                .setTitle("")
                .setMessage(Description)

                .setPositiveButton(getString(R.string.Back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .show();
    }
}
