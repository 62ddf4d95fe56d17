package com.valdetro.home.activities.Location.activities;

import androidx.appcompat.app.AppCompatActivity;

public class LocateHomeIsolation extends AppCompatActivity {
}
