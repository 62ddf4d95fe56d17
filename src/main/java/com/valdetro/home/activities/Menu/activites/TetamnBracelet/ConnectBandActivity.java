package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import androidx.appcompat.app.AppCompatActivity;

public class ConnectBandActivity extends AppCompatActivity {
}
