/*
 * Shows the appointment description screen with its action bar hidden, and moves on to the
 * appointment instructions screen when the next handler runs.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;

public class AppointmentDescription extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_description);
        getSupportActionBar().hide();
    }

    /**
     * The public (View) signature is the form a layout onClick attribute needs, and each call
     * opens the instructions screen on top of this one.
     */
    public void AppointmentDesriptionNext(View view) {
        Intent intent = new Intent(getApplicationContext(), AppointmentInstructions.class);
        startActivity(intent);
    }
}
