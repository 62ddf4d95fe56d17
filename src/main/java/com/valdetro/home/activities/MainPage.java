package com.valdetro.home.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

import java.util.Locale;

/**
 * The launcher: the patient picks Arabic or English, which is applied to the resources, then goes
 * on to the dashboard when the patient's form is completed, else to the landing page.
 */
public class MainPage extends AppCompatActivity {

    SharedP sharedP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        getSupportActionBar().hide();
        sharedP = new SharedP(getApplicationContext());
    }

    public void ArabicLanguage(View view) {
        openWithLanguage("ar");
    }

    public void EnglishLanguage(View view) {
        openWithLanguage("en");
    }

    private void openWithLanguage(String language) {
        sharedP.setLanguage(language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        if (sharedP.getIsPatientFormCompleted().equals("Yes")) {
            startActivity(new Intent(this, CountDownPage.class));
        } else {
            startActivity(new Intent(this, TetamnMainPage.class));
        }
        finish();
    }
}
