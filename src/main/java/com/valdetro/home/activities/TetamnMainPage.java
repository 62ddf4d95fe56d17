/*
 * Landing screen offering login, account creation and links to the terms and privacy documents. On
 * creation it posts the app version and OS type to the configuration endpoint. If the reply's ok
 * and data.needs_update are both "true", it opens UpdateAppPage. The document links choose the
 * Arabic or English address from Global by the language stored in SharedP.
 */
package com.valdetro.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.LoginPage;
import com.valdetro.home.activities.Auth.Register.RegisterSurvery;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TetamnMainPage extends AppCompatActivity {

    JSONObject json;
    private ViewPager viewPager;
    private MyPager myPager;
    private CircleIndicator circleIndicator;
    SharedP sharedP;
    Global global;
    public final static String TERMSANDCONDITION_STAGING_EN = "https://content.app.example/en/terms&conditions.pdf";
    public final static String TERMSANDCONDITION_STAGING_AR = "https://content.app.example/ar/terms&conditions.pdf";
    public final static String PRIVACYANDPOLICY_STAGING_EN = "https://content.app.example/en/privacypolicy.pdf";
    public final static String PRIVACYANDPOLICY_STAGING_AR = "https://content.app.example/ar/privacypolicy.pdf";
    TextView TermsAndCondition, PrivcyPolicy;


    /**
     * Held as strings because the reply values are read with getString and compared against the
     * text "true".
     */
    String ok;
    String needs_update;
    String isRegistrationFlexible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tetamn_main_page);
        getSupportActionBar().hide();
sharedP=new SharedP(getApplicationContext());
        global = new Global();
        // The request is asynchronous, so its callback can only run after the views below are
        // bound.
        CheckConfigration();
        TermsAndCondition = findViewById(R.id.TermsAndCondition);
        PrivcyPolicy = findViewById(R.id.PrivcyPolicy);
        handleConditionAndPrivacyLisitner();
    }

    public void handleConditionAndPrivacyLisitner() {

        TermsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Any stored language other than "ar" gets the English document.
                if (sharedP.getLanguage().equals("ar")) {
               browserIntent.setData(Uri.parse(global.TERMSANDCONDITION_AR));
                }else {
                    browserIntent.setData(Uri.parse(global.TERMSANDCONDITION_EN));
                }                startActivity(browserIntent);
            }
        });

        PrivcyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                if (sharedP.getLanguage().equals("ar")) {
                    browserIntent.setData(Uri.parse(global.PRIVACYANDPOLICY_AR));
                }
                else {
                    browserIntent.setData(Uri.parse(global.PRIVACYANDPOLICY_EN));
                }
                startActivity(browserIntent);
            }
        });
    }


/**
 * Opens the login screen. This page is not finished, so back returns here.
 */
public void LoginPage(View view) {
    Intent intent=new Intent(getApplicationContext(), LoginPage.class);
    startActivity(intent);

}
    public void CreateAccount(View view) {

        Intent intent=new Intent(getApplicationContext(), RegisterSurvery.class);
        startActivity(intent);

    }



    /**
     * Posts version_number and os_type, then reads only ok and data.needs_update from the reply.
     * Failures are just logged, and the user stays on this page.
     */
    public void CheckConfigration() {
        JsonObject jsonObject = new JsonObject();
        // The server's needs_update answer for this fixed version string decides whether the
        // update screen opens.
        jsonObject.addProperty("version_number", "1.7");
        jsonObject.addProperty("os_type", 1);


        Log.w("JSON will : ", String.valueOf(jsonObject));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        Call<ResponseBody> call = api.Config(jsonObject);


        call.enqueue(new Callback<ResponseBody>() {
            @Override

            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {

                    try {
                        json = new JSONObject(response.body().string());


                        // getString never returns null here. When "message" is absent it throws
                        // JSONException instead, which skips reading ok, so the update check below
                        // does not run.
                        if (json.getString("message") != null) {
                            // getString turns a JSON boolean into the text "true" or "false",
                            // which the comparison below relies on.
                            ok = json.getString("ok");
                        }


                        Log.e("TAG", "response 33: " + ok);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Putting the literal first means a null ok, left by a failed parse, just
                    // yields false.
                    if ("true".equals(ok)) {
                        try {


                            needs_update = json.getJSONObject("data").getString("needs_update");
                            System.out.println("needs_update: " + needs_update);

                            // Any value other than "true" leaves the user on this page.
                            if(needs_update.equals("true")){
                                Intent intent = new Intent(getApplicationContext(), UpdateAppPage.class);
                                startActivity(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                } else {
                    Log.w("Error: ", "Status not ok. ");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.w("onFailure: ", String.valueOf(t.getMessage()));

            }

        });

    }

}
