/*
 * Shows a fixed confirmation layout whose only handler moves the user on to CountDownPage.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;

public class AppointmentSuccessfullyReserved extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_successfully_reserved);
    }
    /**
     * The View parameter lets the layout bind this as a click handler; each click starts a new
     * CountDownPage activity.
     */
    public void  AppointmentSuccessfullyAgree(View view){
        Intent intent = new Intent(getApplicationContext(), CountDownPage.class);
        startActivity(intent);
    }
}
