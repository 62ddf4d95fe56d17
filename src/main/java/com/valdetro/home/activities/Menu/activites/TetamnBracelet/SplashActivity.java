package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
}
