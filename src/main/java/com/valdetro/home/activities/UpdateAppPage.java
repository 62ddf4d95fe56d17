/*
 * Forced-update screen. It applies the saved language to the resources before inflating its
 * layout, offers a button to the store listing, and sends the app to the background on back press.
 */
package com.valdetro.home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;

import java.util.Locale;

public class UpdateAppPage extends AppCompatActivity {

    Context context;
    String appPackageName = null;

    String language;
    SharedPreferences idShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        idShare = getSharedPreferences("Patient", Context.MODE_PRIVATE);
        // Falls back to the text "null" when no language was saved under "Patient".
        language = idShare.getString("language", "null");
        getSupportActionBar().hide();
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Done before setContentView so the layout inflates with this locale's strings.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_update_app_page);
        appPackageName = this.getPackageName();


        context = UpdateAppPage.this;
    }


    public void GoToAppStore(View view) {

        // Opens the store listing through a market: URI with a fixed package id.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.valdetro.home"));
        startActivity(goToMarket);

    }
    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so back cannot leave this
        // screen for the previous one.
        moveTaskToBack(false);
    }
}
