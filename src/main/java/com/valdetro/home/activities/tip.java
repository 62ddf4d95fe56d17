/*
 * Displays the text passed in the "content" extra and offers a button to CountDownPage. Without
 * that extra, the body keeps its layout default.
 */
package com.valdetro.home.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;

public class tip extends AppCompatActivity {
    TextView TipBody;
    String t;
    SharedPreferences idShare;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip);


        TipBody = findViewById(R.id.TipBody);
        idShare = getSharedPreferences("Patient", Context.MODE_PRIVATE);

        getSupportActionBar().hide();
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("content")) {



                    // The tip text comes only from the launching intent's "content" extra.
                    TipBody.setText(intent.getExtras().getString("content"));



                }
        }
}
    }

    /**
     * Opens CountDownPage without finishing this screen, so back returns to the tip.
     */
    public void GoToDashboard (View v){
        Intent intent= new Intent(this, CountDownPage.class);
        startActivity(intent);
    }
    }
