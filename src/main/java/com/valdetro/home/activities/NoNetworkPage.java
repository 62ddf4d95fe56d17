package com.valdetro.home.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.global.Global;

/**
 * Offline screen, opened by LoginPage and CountDownPage when no Wi-Fi or mobile network is
 * connected. Its button checks the network again and, once connected, returns to the screen
 * underneath, the one that opened it.
 */
public class NoNetworkPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network_page);
        getSupportActionBar().hide();
    }

    public void TryAgain(View view) {
        if (new Global().isInternetAvailable(getApplicationContext())) {
            finish();
        }
    }
}
