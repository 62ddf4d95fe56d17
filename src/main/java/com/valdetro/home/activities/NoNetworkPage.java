package com.valdetro.home.activities;

import androidx.appcompat.app.AppCompatActivity;

public class NoNetworkPage extends AppCompatActivity {
}
