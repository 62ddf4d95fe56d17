package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The bracelet entry, from the menu and from TetamnBracelet's restart: opens TetamnBracelet. */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TetamnBracelet.class));
        finish();
    }
}
