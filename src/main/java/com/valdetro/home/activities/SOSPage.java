/*
 * Builds a JSON body from the checked radio button and the typed phone number, posts it through
 * the shared RetrofitClient with the stored token, and holds a non-cancelable progress dialog
 * until a callback dismisses it. A 200 reply shows the server's message text. Any other status, an
 * unreadable body or a network failure shows the generic error string.
 */
package com.valdetro.home.activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.global.Network.RetrofitClient;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "I need help": sends the kind of help (sos_type 1 for worse symptoms, 2 for other help, 0 when
 * none is chosen) and the number to call back, then shows the server's answer.
 */
public class SOSPage extends AppCompatActivity {

    RadioGroup SOSTypeRadioGroup;
    EditText SOSContactMobileNumber;
    TextView SOSMessage;
    ProgressDialog pd;
    SharedP sharedP;
    /**
     * Text for SOSMessage, reset to the error string on every reply.
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView so the inflated layout uses
        // the saved language.
        sharedP = new SharedP(getApplicationContext());
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_page);
        getSupportActionBar().hide();

        SOSTypeRadioGroup = findViewById(R.id.SOSTypeRadioGroup);
        SOSContactMobileNumber = findViewById(R.id.SOSContactMobileNumber);
        SOSMessage = findViewById(R.id.SOSMessage);
        pd = new ProgressDialog(SOSPage.this);
    }

    public void SendHelp(View view) {
        int sos_type = 0;
        // With nothing checked the id is -1, which matches no case, so sos_type stays 0.
        switch (SOSTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.SOSSymptomsRadio:
                sos_type = 1;
                break;
            case R.id.SOSOtherHelpRadio:
                sos_type = 2;
                break;
        }
        // The fields of Patient(int sos_type, String contact_mobile_number).
        JsonObject help = new JsonObject();
        help.addProperty("sos_type", sos_type);
        // Sent as typed with no check; an empty field sends "".
        help.addProperty("contact_mobile_number", SOSContactMobileNumber.getText().toString());

        // The user cannot dismiss the dialog, so the button under it cannot start a second request
        // while one is pending.
        pd.setCancelable(false);
        pd.show();
        RetrofitClient.getInstance().getApi().sendHelp(help, sharedP.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                message = getResources().getString(R.string.ErrorHasOccured);
                // Only 200 counts: a 201 reply still shows the error string.
                if (response.code() == 200) {
                    try {
                        // A body without a "message" key throws JSONException, leaving the error
                        // text in place.
                        message = new JSONObject(response.body().string()).getString("message");
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.w("Error: ", "Status not 200. " + response.code());
                }
                SOSMessage.setText(message);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached for network failures, so the same error text shows as for a bad status.
                pd.dismiss();
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                SOSMessage.setText(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }
}
