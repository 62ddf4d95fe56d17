/*
 * Shows a six-digit code entry screen with a countdown, and signs the user in when the server
 * accepts the code. initViews reads the id number, mobile number and language from SharedP and
 * starts a five-minute timer. Resend only becomes tappable when that timer finishes. ResendOtp
 * posts the same identity again and restarts the timer. ToCountDownPage posts the entered code
 * with device details and, on an ok reply, stores the access token and opens CountDownPage. Both
 * network callbacks write the shared ok field, and all failures surface in one error TextView.
 */
package com.valdetro.home.activities.Auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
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

public class LoginOTP extends AppCompatActivity {
    /**
     * Written by both the resend and the verify callbacks, so it holds the "ok" flag of whichever
     * reply was parsed last.
     */
    boolean ok = false;
    /**
     * Replaced by each call to CountDownOtp; onDestroy cancels only the timer held here at that
     * moment.
     */
    CountDownTimer timer;
    Global global;
    ProgressDialog pd;
    PinEntryEditText pinEntryEditText;
    TextView ResendotpText, OtpTimer, otpErrorMessageTextView;
    String otpErrorMessage;
    Boolean isPinEmpty;
    String id_number, mobile_number, language;
    SharedP sharedP;
    JSONObject json;
    SharedPreferences sharedPref;
    int testotp;

    public LoginOTP() {
        global = new Global();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_otp);
        getSupportActionBar().hide();

        initViews();

    }

    public void initViews() {

        pd = new ProgressDialog(this);
        OtpTimer = findViewById(R.id.OtptTimer);
        ResendotpText = findViewById(R.id.resend);
        pinEntryEditText = findViewById(R.id.OtpField);
        otpErrorMessageTextView = findViewById(R.id.otpErrorMessage);
        // Resend stays locked until the first countdown's onFinish unlocks it.
        ResendotpText.setClickable(false);

        sharedP = new SharedP(getApplicationContext());

        language = sharedP.getLanguage();
        id_number = sharedP.getIdNumber();
        mobile_number = sharedP.getMobileNumber();
        language = sharedP.getLanguage();

        System.out.println("id_number: : : " + id_number);
        System.out.println("mobile_number: : : " + mobile_number);
        System.out.println("language: : : " + language);
        CountDownOtp();
    }

    // Five-minute countdown before the code can be resent
    public void CountDownOtp() {
        timer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long l) {

                // Splits the remaining milliseconds into whole minutes and leftover seconds. With
                // 125000 ms left, minutes is 2 and seconds is 125 - 120 = 5, shown as 2:5.
                OtpTimer.setText(String.format("%d:%d"
                        , TimeUnit.MILLISECONDS.toMinutes(l)
                        , TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
            }

            @Override
            public void onFinish() {

                // The only place resend is unlocked, so a new code can be asked for only after a
                // full countdown.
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
        // Trimmed first, so input made only of spaces counts as empty.
        return etText.getText().toString().trim().length() <= 0;
    }

    /**
     * Click handler for the resend text. It sends the request, locks resend again, and starts a
     * fresh countdown that replaces the timer field.
     */
    public void ResendOtp(View view) {
        ReSendOtpCall();
        ResendotpText.setClickable(false);
        CountDownOtp();

    }

    public void ReSendOtpCall() {

        // The request body below is built by hand from the same three values.
        Patient patient = new Patient(id_number, mobile_number, language);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id_number", id_number);
        jsonObject.addProperty("mobile_number", mobile_number);


        // Language is read from SharedP again here rather than taken from the field set in
        // initViews.
        jsonObject.addProperty("language", sharedP.getLanguage());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        Call<ResponseBody> callAsync = api.resend_otp(jsonObject);


        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override

            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A status other than 200 is only logged, and the user sees no message on that
                // path.
                if (response.code() == 200) {

                    try {
                        JSONObject json = new JSONObject(response.body().string());

                        // If parsing throws before this line, the check below reads whatever value
                        // ok last held, possibly from a verify reply.
                        ok = json.getBoolean("ok");

                        Log.e("TAG", "response 33: " + json);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (ok) {

                        Log.e("Fill code ", "response 33: ");


                    } else {
                        Log.e("TAG", "con not get response ");
                    }

                } else {
                    Log.e("TAG", "con not get response ");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // For resend, only a transport failure shows the user an error.
                otpErrorMessageTextView.setVisibility(View.VISIBLE);
                otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));
            }

        });

    }

    /**
     * Click handler that verifies the code. Input must be non-blank and exactly six characters,
     * otherwise the form error text is shown and nothing is sent.
     */
    public void ToCountDownPage(View view) {

        otpErrorMessageTextView.setVisibility(View.GONE);
        Log.e("Fill code ", "response 33: ");
        isPinEmpty = isEmpty(pinEntryEditText);
        if (!isPinEmpty && pinEntryEditText.getText().toString().length() == 6) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id_number", id_number);
            // Sent as a JSON number, so a code such as 012345 goes out as 12345.
            jsonObject.addProperty("otp", Integer.valueOf(pinEntryEditText.getText().toString()));
            jsonObject.addProperty("language", sharedP.getLanguage());
            jsonObject.addProperty("device_id", sharedP.getDeviceId());
            jsonObject.addProperty("os_type", 1);
            jsonObject.addProperty("notification_token", sharedP.getNotificationToken());

            // The dialog can't be cancelled, so it stays up until a callback dismisses it. Both
            // onResponse and onFailure dismiss it first.
            pd.setCancelable(false);

            pd.show();


            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.app.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Api api = retrofit.create(Api.class);

            Call<ResponseBody> callAsync = api.verifyOtp(jsonObject);


            callAsync.enqueue(new Callback<ResponseBody>() {
                @Override

                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd.dismiss();
                    System.out.println("esponse.code(): " + response.code());
                    if (response.code() == 200) {


                        // Default shown on a rejected code unless the reply carries its own
                        // message.
                        otpErrorMessage = getResources().getString(R.string.ErrorHasOccured);
                        try {
                            json = new JSONObject(response.body().string());

                            ok = json.getBoolean("ok");
                            // A reply without "message" keeps the generic error text.
                            if (!json.isNull("message")) {
                                otpErrorMessage = json.getString("message");
                            }


                            if (ok) {
                                // Success path: the token comes from data.access_token. A missing
                                // field throws and lands in the catch, so no screen change
                                // happens.
                                sharedP.setToken(json.getJSONObject("data").getString("access_token"));
                                sharedP.setIsPatientFormCompleted("Yes");
                                Intent intent = new Intent(getApplicationContext(), CountDownPage.class);
                                startActivity(intent);
                            } else {
                                otpErrorMessageTextView.setText(otpErrorMessage);
                                otpErrorMessageTextView.setVisibility(View.VISIBLE);

                            }


                        } catch (JSONException e) {
                            // A malformed body ends here after the dialog is already gone, so the
                            // user gets no message.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than 200 shows the generic error, regardless of the
                        // body.
                        otpErrorMessageTextView.setVisibility(View.VISIBLE);
                        otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.dismiss();
                    Log.e("TAG", "OnFail: " + t.getMessage());

                    otpErrorMessageTextView.setVisibility(View.VISIBLE);
                    otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));

                }

            });

        } else {
            // Shown for a blank pin or one whose length is not six.
            otpErrorMessageTextView.setVisibility(View.VISIBLE);
            otpErrorMessageTextView.setText(getResources().getString(R.string.ErrorMessagePatintForm));


        }
    }

}
