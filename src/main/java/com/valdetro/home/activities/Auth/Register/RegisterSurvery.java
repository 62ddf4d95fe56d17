package com.valdetro.home.activities.Auth.Register;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterSurvery extends AppCompatActivity {
}
