package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import androidx.appcompat.app.AppCompatActivity;

public class WaitActivity extends AppCompatActivity {
    public void removeSensor(int position) {
    }
}
