/*
 * Verifies a six-digit OTP for the patient whose ID and mobile number onCreate reads from the
 * "Patient" preferences. A five-minute countdown gates the resend link. ToPatientForm checks the
 * pin, posts it with the language, device id, OS type and notification token, saves the returned
 * access token, and opens RegisterForm, passing on extras that this screen itself received. When
 * the id_type extra is 1 or 2, it also stores the name, gender, birth date and token from the
 * reply through SharedP. ResendOtp sends a resend request, disables the link and restarts the
 * countdown, and onDestroy cancels the timer, so CountDownOtp must have run before it.
 */
package com.valdetro.home.activities.Auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.Register.RegisterForm;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.Patient;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class otpPage extends AppCompatActivity {
    TextView OtpTimer;
    TextView ResendotpText;
    PinEntryEditText pinEntryEditText;
    TextView otpErrorMessageTextView;
    Boolean isPinEmpty;
    Global global=new Global();
    SharedPreferences sharedPref;
    ProgressDialog pd;
    JSONObject json;
    String ok;
    SharedP sharedP;
    String otpErrorMessage;
    int testotp;
    ImageView SeconedStepRegister;
    String language;
    String id_number;
    String mobile_number;
    /**
     * Holds the countdown started most recently, and onDestroy cancels only this one. A resend
     * replaces it, normally after the previous one has finished, because the link becomes
     * clickable only in onFinish.
     */
    CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_page);
        getSupportActionBar().hide();
        pd=new ProgressDialog(this);
        OtpTimer=findViewById(R.id.OtptTimer);
        ResendotpText=findViewById(R.id.resend);
        pinEntryEditText =findViewById(R.id.OtpField);
        otpErrorMessageTextView=findViewById(R.id.otpErrorMessage);
        SeconedStepRegister=findViewById(R.id.SeconedStepRegister);
        // The link stays disabled until the first countdown finishes.
        ResendotpText.setClickable(false);
        sharedP=new SharedP(getApplicationContext());
        language=sharedP.getLanguage();

        // Only "en" swaps the step image; any other language keeps the image set in the layout.
        if(language.equals("en"))
        {
            SeconedStepRegister.setImageResource(R.drawable.seconedstepregisteren);
        }

        SharedPreferences idShare=getSharedPreferences("Patient", Context.MODE_PRIVATE);
        // Missing values fall back to the literal string "null", which would then be sent in the
        // requests below.
        id_number=idShare.getString("id_number","null");
        System.out.println("id_number: : : "+id_number);
        mobile_number=idShare.getString("mobile_number","null");
        // This replaces the language read from SharedP a few lines up. ReSendOtpCall sends this
        // stored value, while ToPatientForm reads sharedP.getLanguage() afresh.
        language=idShare.getString("language","null");


        // The countdown starts as soon as the screen opens, matching the disabled resend link.
        CountDownOtp();



        System.out.println("symptoms in otp: "+getIntent().getStringExtra("symptoms"));

    }


    public void CountDownOtp()
    {
        // Five-minute countdown before the OTP can be resent
        timer = new CountDownTimer(300000L, 1000L) {

            @Override
            public void onTick(long millis) {
                // Minutes come first, then the seconds left over. For example, 125000 ms gives 2
                // minutes and 125 − 120 = 5 seconds, shown as "2:5", because %d does not pad.
                OtpTimer.setText(String.format("%d:%d",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
            }

            @Override
            public void onFinish() {
                // Resending becomes possible only once the full countdown has elapsed.
                ResendotpText.setClickable(true);
            }

        }.start();

    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise run on, holding this screen, after it is gone.
        timer.cancel();
        super.onDestroy();
    }

    private boolean isEmpty(EditText etText) {

        // Trims first, so a pin made only of spaces counts as empty.
        return etText.getText().toString().trim().length() <= 0;
    }


    public void ResendOtp(View v)
    {
        // The request is asynchronous, so the link is disabled and the countdown restarted at
        // once, whatever the server later answers.
        ReSendOtpCall();
        ResendotpText.setClickable(false);
        CountDownOtp();

    }

    public void  ReSendOtpCall()
    {
        // Built from the ID, number and language read in onCreate.
        Patient patient=new Patient(id_number,mobile_number,language);
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final Api api = retrofit.create(Api.class);
        final Call<ResponseBody> callAsync = api.resend_otp(patient);

        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The result is only logged; the screen shows nothing for a successful or failed
                // resend. Only a request that never reached the server shows an error.
                if (response.code() == 200) {

                    try {

                        JSONObject resendJson = new JSONObject(response.body().string());
                        // This writes the shared field ok that ToPatientForm also uses.
                        // ToPatientForm resets ok to null before parsing, so a leftover value here
                        // does not affect it.
                        ok = resendJson.getString("ok");
                        Log.e("TAG", "response 33: " +resendJson  );


                    } catch (JSONException e) {

                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if ("true".equals(ok)) {
                        Log.e("Fill code ", "response 33: " );

                    }
                    else
                    {
                        Log.e("TAG", "con not get response " );
                    }
                }
                else {
                    Log.e("TAG", "con not get response "  );

                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No progress dialog is shown for a resend, so there is none to dismiss here.
                otpErrorMessageTextView.setVisibility(View.VISIBLE);
                otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));
            }



        });
    }

    public void ToPatientForm(View v)
    {
        // Clears an earlier error before the pin is checked again.
        otpErrorMessageTextView.setVisibility(View.GONE);
        Log.e("Fill code ", "response 33: ");
        isPinEmpty = isEmpty(pinEntryEditText);
        // The length check uses the untrimmed text, so exactly six characters must be present.
        if (!isPinEmpty && pinEntryEditText.getText().toString().length()==6 ) {

            JsonObject postParam = new JsonObject();
            postParam.addProperty("id_number",id_number);
            // The pin is sent as a number, so leading zeros are lost; for example, "012345" is
            // sent as 12345.
            postParam.addProperty("otp",Integer.valueOf(pinEntryEditText.getText().toString()));
            postParam.addProperty("language", sharedP.getLanguage());
            postParam.addProperty("device_id", sharedP.getDeviceId());
            postParam.addProperty("os_type",1);
            postParam.addProperty("notification_token",sharedP.getNotificationToken());
            System.out.println("FinalObject: "+postParam);




            // The dialog cannot be dismissed by the user; both callbacks below dismiss it.
            pd.setCancelable(false);
            pd.show();
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.app.example")

                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            final Api api = retrofit.create(Api.class);
            final Call<ResponseBody> callAsync = api.verifyOtp(postParam);

            callAsync.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd.dismiss();
                    if (response.code() == 200) {
                        // Reset so that a value left by an earlier reply or a resend cannot decide
                        // this outcome.
                        ok = null;
                        otpErrorMessage = getResources().getString(R.string.ErrorHasOccured);
                        try {
                            json = new JSONObject(response.body().string());
                            // Here "ok" is read before the message, so a reply without "ok" throws
                            // before the message is taken, and the generic error shows.
                            ok = json.getString("ok");
                            if (!json.isNull("message")) {
                                otpErrorMessage = json.getString("message");

                            }
                            // getString never returns null, so equals is called on a real string.
                            // If data.access_token is missing, the throw happens after ok is
                            // already "true", and the success branch below still runs.
                            if(ok.equals("true"))
                            {
                                SharedPreferences.Editor editor=getSharedPreferences("Patient", Context.MODE_PRIVATE).edit();

                                editor.putString("access_token",json.getJSONObject("data").getString("access_token"));

                                editor.apply();
                                Log.e("data to access tokeb: ", "response 33: ");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if ("true".equals(ok)) {
                            try {
                                System.out.println("data: "+json.getJSONObject("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Both branches start the same RegisterForm intent; they differ only
                            // in what they store and forward.
                            final Intent intent = new Intent(getApplicationContext(), RegisterForm.class);
                            try {

                                // getIntExtra falls back to 0, so a missing id_type takes this
                                // first branch. Only 1 or 2 take the second branch.
                                if(getIntent().getIntExtra("id_type",0)!=1&& getIntent().getIntExtra("id_type",0)!=2)
                                {
                                    // Extras this screen did not receive are forwarded as null.
                                    intent.putExtra("LastVisitedCountries",getIntent().getIntegerArrayListExtra("LastVisitedCountries"));
                                    intent.putExtra("entry_date",getIntent().getStringExtra("entry_date"));
                                    intent.putExtra("direct_contact_date",getIntent().getStringExtra("direct_contact_date"));
                                    startActivity(intent);
                                }
                                else
                                {
                                    System.out.println("data yaqeen: "+json.getJSONObject("data"));
                                    System.out.println("id_type id_type: "+getIntent().getIntExtra("id_type",0));

                                    // If any of these fields is missing, a JSONException is thrown
                                    // and caught below, where an error shows and no screen is started.
                                    sharedP.setFirstName(json.getJSONObject("data").getString("first_name"));
                                    sharedP.setLastName(json.getJSONObject("data").getString("last_name"));
                                    sharedP.setGender(json.getJSONObject("data").getString("gender"));
                                    sharedP.setDateOfBirth(json.getJSONObject("data").getString("date_of_birth"));
                                    // The token is stored through SharedP here, as well as under
                                    // "access_token" in the "Patient" preferences above.
                                    sharedP.setToken(json.getJSONObject("data").getString("access_token"));
                                    intent.putExtra("id_type",getIntent().getIntExtra("id_type",0));
                                    intent.putExtra("LastVisitedCountries",getIntent().getIntegerArrayListExtra("LastVisitedCountries"));
                                    intent.putExtra("entry_date",getIntent().getStringExtra("entry_date"));
                                    intent.putExtra("direct_contact_date",getIntent().getStringExtra("direct_contact_date"));
                                    intent.putExtra("needs_medical_test",getIntent().getBooleanExtra("needs_medical_test",false));
                                    // When this screen got no patient_type_id, 3 is forwarded.
                                    intent.putExtra("patient_type_id",getIntent().getIntExtra("patient_type_id",3));
                                    intent.putExtra("symptoms",getIntent().getStringExtra("symptoms"));

                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any JSON failure in either branch ends here, so no screen is
                                // started and the generic error shows.
                                otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));
                                otpErrorMessageTextView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // otpErrorMessage holds the server's message taken from the parse
                            // above, or the generic error when the reply has none.
                            otpErrorMessageTextView.setText(otpErrorMessage);
                            otpErrorMessageTextView.setVisibility(View.VISIBLE);
                        }

                    } else {

                        // Any status other than 200 shows the generic error, and the body is not
                        // read.
                        otpErrorMessageTextView.setVisibility(View.VISIBLE);
                        otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));


                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    Log.e("TAG", "OnFail: "+t.getMessage());
                    otpErrorMessageTextView.setVisibility(View.VISIBLE);
                    otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));
                }


            });


        }
        else {

            // Reached when the pin is empty or is not exactly six characters, and no request is
            // sent.
            otpErrorMessageTextView.setVisibility(View.VISIBLE);
            otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorMessagePatintForm));
        }



    }
}
