/*
 * Collects a national ID and phone number, checks for a connection and for non-empty input, then
 * posts both with the app language to the patient registration endpoint. The phone number is built
 * from the CountryCodePicker's code, which onCreate reads first and the picker's change listener
 * then keeps current, so SendOtpToPatient uses whatever country is selected when the button is
 * tapped. Login takes a View, as a click handler does, and routes to the no-network screen, the
 * field error or SendOtpToPatient. When the reply's "ok" is "true", the ID and built number are
 * written to the "Patient" preferences and LoginOTP opens; any other reply shows a message in
 * errorMessage.
 */
package com.valdetro.home.activities.Auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.valdetro.home.R;
import com.valdetro.home.activities.NoNetworkPage;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.Network.Api;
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

public class LoginPage extends AppCompatActivity {
    Button loginbutton;
    EditText Nid;
    EditText PhoneNumber;
    String country_code;
    ProgressDialog pd;
    TextView TermsAndCondition;
    TextView PrivcyPolicy;
    Boolean bo;
    TextView errorMessage;
    Boolean isNidEmpty;
    Boolean isPhoneNumberEmpty;
    String message;
    String ok;
    JSONObject json;
    SharedP sharedP;
    public static final String TERMSANDCONDITION_STAGING_EN="https://content.app.example/en/terms&conditions.pdf";
    public static final String TERMSANDCONDITION_STAGING_AR="https://content.app.example/ar/terms&conditions.pdf";
    public static final String PRIVACYANDPOLICY_STAGING_EN="https://content.app.example/en/privacypolicy.pdf";
    public static final String PRIVACYANDPOLICY_STAGING_AR="https://content.app.example/ar/privacypolicy.pdf";
    String language;
    String mobile_number;
    SharedPreferences idShare;
    String notification_token;
    String device_id;
    String accountNotExistEN="This Account does not exist";
    String accountNotExistAR="لم يتم العثور على هذا الحساب";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        getSupportActionBar().hide();
        pd=new ProgressDialog(this);
        sharedP=new SharedP(getApplicationContext());

        Button Button=findViewById(R.id.login);
        errorMessage=findViewById(R.id.errorMessage);

        language=sharedP.getLanguage();
        device_id= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);


        TermsAndCondition=findViewById(R.id.TermsAndCondition);

        PrivcyPolicy=findViewById(R.id.PrivcyPolicy);

        loginbutton=findViewById(R.id.loginbutton);
        Nid=findViewById(R.id.nid);
        PhoneNumber=findViewById(R.id.PhoneNumber);
        CountryCodePicker country_picker=findViewById(R.id.country_picker);
        // The picker's default code is read here so that country_code is set before the text
        // watcher compares it on the first keystroke.
        country_code = country_picker.getSelectedCountryCode();
        Log.w("noti token: ",country_code);
        idShare=getSharedPreferences("Patient", Context.MODE_PRIVATE);
        // When no token is stored, the value is the four-letter string "null" rather than a null
        // reference.
        notification_token=idShare.getString("notification_token","null");
        System.out.println("SELECTED: "+country_code);
        PhoneNumber.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saudi numbers are entered without their leading zero
                if(country_code.equals("966"))
                {
                    if(PhoneNumber.getText().toString().startsWith("0"))
                    {
                        // setText fires this watcher again on the new text, so every leading zero
                        // is stripped in turn, for example "00512" becomes "0512" and then "512".
                        PhoneNumber.setText(PhoneNumber.getText().toString().substring(1));
                    }
                }



            }
        });


        country_picker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Changing the country does not re-run the zero strip on text that is already
                // typed; only later edits are checked against the new code.
                country_code = country_picker.getSelectedCountryCode();

                System.out.println(country_code);
            }


        });

    }

    public void Login(View v)
    {
        Global global=new Global();
        if(!isInternetAvailable())
        {
            final Intent intent= new Intent(getApplicationContext(),NoNetworkPage.class);
            startActivity(intent);
            return;
        }
        // Both fields are checked before the request is built, so an empty field never reaches the
        // server.
        isNidEmpty = isEmpty(Nid);
        isPhoneNumberEmpty = isEmpty(PhoneNumber);
        if (isNidEmpty || isPhoneNumberEmpty) {

            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.ErrorMessagePatintForm);

        } else {

            SendOtpToPatient();
        }

    }

    private boolean isEmpty(EditText etText) {

        // The text is trimmed first, so a field holding only spaces counts as empty.
        return etText.getText().toString().trim().length() <= 0;
    }

    public void SendOtpToPatient()
    {
        // For example, code 966 and typed "512345678" give "+966512345678". The typed text is used
        // as it stands, untrimmed and with nothing inserted.
        mobile_number="+"+country_code+PhoneNumber.getText().toString();
        // Hides an error left over from an earlier attempt before the new request goes out.
        errorMessage.setVisibility(View.GONE);
        JsonObject postParam = new JsonObject();
        postParam.addProperty("id_number", Nid.getText().toString());
        postParam.addProperty("mobile_number", mobile_number);
        postParam.addProperty("language", language);



        Log.w("JSON will : ", String.valueOf(postParam));


        // The dialog cannot be dismissed by the user; onResponse and onFailure each dismiss it.
        pd.setCancelable(false);
        pd.show();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final Api api = retrofit.create(Api.class);
        Call<ResponseBody> callAsync = api.registerPatient(postParam);

        // The call runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can update views directly.
        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                if (response.code() == 200) {

                    // Resetting both values keeps an earlier reply from leaking into this one, and
                    // the generic error stays unless the reply carries its own message.
                    ok = null;
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {

                        // A response body can be read only once, so the parsed object is kept in
                        // json.
                        json = new JSONObject(response.body().string());

                        if (!json.isNull("message")) {

                            // The message is read before "ok", so a server message survives even
                            // if reading "ok" then throws.
                            message = json.getString("message");

                        }

                        // getString throws JSONException when "ok" is absent and otherwise returns
                        // its string form, so a JSON true becomes "true". A throw leaves ok null,
                        // which leads to the error branch.
                        ok = json.getString("ok");
                        Log.e("TAG", "response 33: " +ok);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The literal is compared against ok, so a null ok falls through to the error
                    // branch without throwing.
                    if ("true".equals(ok)) {

                        // These are the same keys that otpPage reads back from the "Patient"
                        // preferences.
                        SharedPreferences.Editor editor=getSharedPreferences("Patient", Context.MODE_PRIVATE).edit();
                        editor.putString("id_number",Nid.getText().toString());
                        editor.putString("mobile_number",mobile_number);
                        editor.apply();
                        Intent intent= new Intent(getApplicationContext(),LoginOTP.class);
                        startActivity(intent);
                        Log.e("TAG", "response 33: " + ok);

                    } else {
                        errorMessage.setVisibility(View.VISIBLE);
                        errorMessage.setText(message);

                    }

                } else {

                    // Any status other than 200 shows the generic error, and the body is not read.
                    Log.w("Error: ", "Status not 200. ");
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(getResources().getString(R.string.ErrorHasOccured));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // String.valueOf turns a null message into "null" for the log call.
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                pd.dismiss();
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(getResources().getString(R.string.ErrorHasOccured));
            }


        });

    }

    public boolean isInternetAvailable()
    {
        boolean isAvailable=false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Only networks whose type name is WIFI or MOBILE and that are connected count, so other
        // network types leave the result false.
        NetworkInfo []info = cm.getAllNetworkInfo();


        boolean wifiConnected=false;
        boolean mobileConnected=false;

        for(NetworkInfo networkInfo:info){
            if(networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if(networkInfo.isConnected())
                    wifiConnected=true;
            if(networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if(networkInfo.isConnected())
                    mobileConnected=true;
        }
        // One connected network of either type is enough.
        if(wifiConnected||mobileConnected)
        {
            return true;

        }
        else
        {
            return false;
        }


    }

}
