/*
 * Turns the symptom checkboxes of the third risk-assessment screen into a list of integer codes
 * and passes it to RiskAssmentFourthStep. onCreate applies the stored language, inflates the
 * layout and binds the eleven checkboxes through initViews. The click handler RiskAssmentThirdStep
 * clears the list, refills it through handleSymptomsAnswers and starts the next screen. The
 * contact and travel answer lists received in this activity's intent are forwarded under the same
 * keys, so each step carries the earlier answers along.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

import java.util.ArrayList;
import java.util.Locale;

public class RiskAssementThirdStep extends AppCompatActivity {

    CheckBox RiskSymptomFeverCheckBox, RiskSymptomCoughCheckBox, RiskSymptomSoreThroatCheckBox, RiskSymptomShortnessBreathCheckBox
            , RiskSymptomChillsCheckBox, RiskSymptomConfusionCheckBox, RiskSymptomNauseaCheckBox, RiskSymptomRunnyNoseCheckBox
            , RiskSymptomLossTasteCheckBox, RiskSymptomRednessEyesCheckBox, RiskSymptomHeadacheCheckBox;

    /**
     * Codes of the checked symptoms, 1 for fever through 11 for headache; it is a field, so it
     * must be emptied before each rebuild.
     */
    ArrayList <Integer> RiskSymptomsAnswers=new ArrayList<>();
    SharedP sharedP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //sharedP
        sharedP =new SharedP(getApplicationContext());
        // The locale from the stored language is applied before super.onCreate and setContentView
        // so the layout inflated below resolves its strings in that language.
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assement_thirdstep);
        getSupportActionBar().hide();

        System.out.println("getIntent() HaveCotactedAnswers:  "+getIntent().getIntegerArrayListExtra("HaveCotactedAnswers"));
        System.out.println("getIntent() HaveCotactedAnswers:  "+getIntent().getIntegerArrayListExtra("HaveTraveledAnswers"));
        initViews();

    }
    public void initViews(){
        RiskSymptomFeverCheckBox =findViewById(R.id.RiskSymptomFeverCheckBox) ;
        RiskSymptomCoughCheckBox =findViewById(R.id.RiskSymptomCoughCheckBox) ;
        RiskSymptomSoreThroatCheckBox =findViewById(R.id.RiskSymptomSoreThroatCheckBox) ;
        RiskSymptomShortnessBreathCheckBox =findViewById(R.id.RiskSymptomShortnessBreathCheckBox) ;
        RiskSymptomChillsCheckBox =findViewById(R.id.RiskSymptomChillsCheckBox) ;
        RiskSymptomConfusionCheckBox =findViewById(R.id.RiskSymptomConfusionCheckBox) ;
        RiskSymptomNauseaCheckBox =findViewById(R.id.RiskSymptomNauseaCheckBox) ;
        RiskSymptomRunnyNoseCheckBox =findViewById(R.id.RiskSymptomRunnyNoseCheckBox) ;
        RiskSymptomLossTasteCheckBox =findViewById(R.id.RiskSymptomLossTasteCheckBox) ;
        RiskSymptomRednessEyesCheckBox =findViewById(R.id.RiskSymptomRednessEyesCheckBox) ;
        RiskSymptomHeadacheCheckBox =findViewById(R.id.RiskSymptomHeadacheCheckBox) ;

    }
    /**
     * Appends one code per checked box in a fixed order, so the list comes out ascending: fever
     * and headache checked gives [1, 11], and nothing checked gives an empty list, which is
     * forwarded as is since no check is made here. initViews must have run first or the checkbox
     * fields are null.
     */
    public void handleSymptomsAnswers(){
        //risk assment
        if(RiskSymptomFeverCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(1);
        }
        if(RiskSymptomCoughCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(2);
        }
        if(RiskSymptomSoreThroatCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(3);
        }
        if(RiskSymptomShortnessBreathCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(4);
        }
        if(RiskSymptomChillsCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(5);
        }
        if(RiskSymptomConfusionCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(6);
        }
        if(RiskSymptomNauseaCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(7);
        }
        if(RiskSymptomRunnyNoseCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(8);
        }
        if(RiskSymptomLossTasteCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(9);
        }
        if(RiskSymptomRednessEyesCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(10);
        }
        if(RiskSymptomHeadacheCheckBox.isChecked()) {
            RiskSymptomsAnswers.add(11);
        }
    }

    public void RiskAssmentThirdStep(View view) {

        // Without this, pressing the button a second time, for example after coming back from the
        // next screen, would append the codes again and turn [1, 11] into [1, 11, 1, 11].
        RiskSymptomsAnswers.clear();
        handleSymptomsAnswers();

        System.out.println("RiskSymptomsAnswers: "+RiskSymptomsAnswers);

        Intent intent=new Intent(getApplicationContext(),RiskAssmentFourthStep.class);
        // getIntegerArrayListExtra returns null when the extra is absent, so a missing earlier
        // list is passed on as null rather than failing here.
        intent.putExtra("HaveCotactedAnswers",getIntent().getIntegerArrayListExtra("HaveCotactedAnswers"));
        intent.putExtra("HaveTraveledAnswers",getIntent().getIntegerArrayListExtra("HaveTraveledAnswers"));
        intent.putExtra("RiskSymptomsAnswers",RiskSymptomsAnswers);
        startActivity(intent);
    }
}
