/*
 * Second questionnaire step: asks whether the user travelled and, on Yes, which of four situations
 * apply. The radio listener shows or hides the checkbox group and unticks the boxes on No, so
 * hidden ticks can't be sent. The continue handler validates the answer and turns it into codes: 1
 * for No, 2 to 5 for ticked boxes. It then starts RiskAssementThirdStep with the contact answers
 * received from the previous step plus these codes.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdetro.home.R;

import java.util.ArrayList;

public class RiskAssmentSecondStep extends AppCompatActivity {

    RadioGroup RiskHaveYouTraveledRadioGroup;
    RadioButton YesRiskHaveYouTraveledRadio, NoRiskHaveYouTraveledRadio;
    CheckBox RiskOutsideKingdomCheckBox, RiskMixWithPeopleCheckBox
            , RiskNotHealthPracticionerCheckBox ,RiskHealthPracticionerCheckBox;
    TextView RiskAssmentSecondStepMessage;
    /**
     * Container that holds the four follow-up checkboxes; it is visible only while Yes is
     * selected.
     */
    ConstraintLayout YesRiskHaveYoutraveledConstCheckBox;
    /**
     * Refilled on each press of continue and passed to the next step under the key
     * "HaveTraveledAnswers".
     */
    ArrayList <Integer> HaveTraveledAnswers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assment_second_step);
        getSupportActionBar().hide();


        initViews();
        handleRiskHaveYouTraveledRadioGroup();

        System.out.println("getIntent() HaveCotactedAnswers:  "+getIntent().getIntegerArrayListExtra("HaveCotactedAnswers"));
    }// end onCreate


    public void initViews(){
        YesRiskHaveYoutraveledConstCheckBox = findViewById(R.id.YesRiskHaveYoutraveledConstCheckBox);
        RiskHaveYouTraveledRadioGroup = findViewById(R.id.RiskHaveYouTraveledRadioGroup);
        YesRiskHaveYouTraveledRadio = findViewById(R.id.YesRiskHaveYouTraveledRadio);
        NoRiskHaveYouTraveledRadio = findViewById(R.id.NoRiskHaveYouTraveledRadio);


        RiskOutsideKingdomCheckBox = findViewById(R.id.RiskOutsideKingdomCheckBox);
        RiskMixWithPeopleCheckBox = findViewById(R.id.RiskMixWithPeopleCheckBox);
        RiskNotHealthPracticionerCheckBox = findViewById(R.id.RiskNotHealthPracticionerCheckBox);
        RiskHealthPracticionerCheckBox = findViewById(R.id.RiskHealthPracticionerCheckBox);
        RiskAssmentSecondStepMessage = findViewById(R.id.RiskAssmentSecondStepMessage);

    }
    /**
     * Answering No unticks all four boxes as well as hiding them, so switching from Yes to No
     * can't leave stale codes behind. Any other id changes nothing.
     */
    public void handleRiskHaveYouTraveledRadioGroup(){
        RiskHaveYouTraveledRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.NoRiskHaveYouTraveledRadio:
                        //reset otherCheckBox Question in the side  effect
                        RiskOutsideKingdomCheckBox.setChecked(false);
                        RiskMixWithPeopleCheckBox.setChecked(false);
                        RiskNotHealthPracticionerCheckBox.setChecked(false);
                        RiskHealthPracticionerCheckBox.setChecked(false);
                        YesRiskHaveYoutraveledConstCheckBox.setVisibility(View.GONE);

                        break;
                    case R.id.YesRiskHaveYouTraveledRadio:
                        YesRiskHaveYoutraveledConstCheckBox.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Appends codes 2 to 5 in a fixed order, e.g. outside the kingdom plus mixing with people
     * gives [2, 3]; code 1 is kept for the No answer.
     */
    public void HaveTraveledCheckedAnswers (){
        if(RiskOutsideKingdomCheckBox.isChecked()){
            HaveTraveledAnswers.add(2);
        }
        if(RiskMixWithPeopleCheckBox.isChecked()){
            HaveTraveledAnswers.add(3);
        }
        if(RiskNotHealthPracticionerCheckBox.isChecked()){
            HaveTraveledAnswers.add(4);
        }
        if(RiskHealthPracticionerCheckBox.isChecked()){
            HaveTraveledAnswers.add(5);
        }
    }



    /**
     * Clearing first keeps a second press from duplicating codes. Validation needs a radio choice
     * and, for Yes, at least one ticked box; either failure shows the message and stays here.
     */
    public void RiskAssmentSecondStep(View view) {
        RiskAssmentSecondStepMessage.setVisibility(View.GONE);

        HaveTraveledAnswers.clear();

        //Check if Radio button not answered, and is required
        if(!((YesRiskHaveYouTraveledRadio.isChecked() || NoRiskHaveYouTraveledRadio.isChecked()) )){
            RiskAssmentSecondStepMessage.setVisibility(View.VISIBLE);
            RiskAssmentSecondStepMessage.setText(getResources().getString(R.string.ErrorMessagePatintForm));
            return;
        }


        if(YesRiskHaveYouTraveledRadio.isChecked()){
            System.out.println("Clicked");
            HaveTraveledCheckedAnswers();
        }
        else{
            // No sends the single code [1].
            HaveTraveledAnswers.add(1);
        }


        //Check if none checkboxes selected when answered yes
        if(YesRiskHaveYouTraveledRadio.isChecked() && HaveTraveledAnswers.isEmpty()){
            System.out.println(getResources().getString(R.string.ErrorMessagePatintForm));
            RiskAssmentSecondStepMessage.setVisibility(View.VISIBLE);
            RiskAssmentSecondStepMessage.setText(getResources().getString(R.string.ErrorMessagePatintForm));
            return;
        }

        System.out.println("HaveTraveledAnswers: "+HaveTraveledAnswers);

        // Move to Next Intent
        Intent intent = new Intent(getApplicationContext(), RiskAssementThirdStep.class);
        // The contact list is passed through unchanged; if the extra was absent it is forwarded as
        // null, which the final step replaces with an empty list.
        intent.putExtra("HaveCotactedAnswers", getIntent().getIntegerArrayListExtra("HaveCotactedAnswers"));
        intent.putExtra("HaveTraveledAnswers", HaveTraveledAnswers);
        startActivity(intent);

    }

}// end class
