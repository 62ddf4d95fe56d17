package com.valdetro.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

/**
 * The launcher: the patient picks Arabic or English, then goes on to the dashboard when the
 * patient's form is completed, else to the landing page.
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
        if (sharedP.getIsPatientFormCompleted().equals("Yes")) {
            startActivity(new Intent(this, CountDownPage.class));
        } else {
            startActivity(new Intent(this, TetamnMainPage.class));
        }
        finish();
    }
}
