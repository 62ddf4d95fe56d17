package com.valdetro.home.activities;

import androidx.appcompat.app.AppCompatActivity;

public class DailySurvey extends AppCompatActivity {
}
