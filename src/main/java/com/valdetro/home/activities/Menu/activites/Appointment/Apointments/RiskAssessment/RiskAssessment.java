/*
 * Runs the first risk-assessment screen: a yes/no contact question whose Yes answer reveals a
 * group of seven checkboxes, and a submit handler that turns the answers into integer codes. The
 * radio group listener shows the group on Yes and, on No, unchecks every box and hides it.
 * Checkboxes validates on submit, building [1] for No or codes 2 to 8 for the checked boxes on
 * Yes. Only when a valid list results does it start RiskAssmentSecondStep with that list under the
 * key HaveCotactedAnswers. Both error cases show the same form error message and stay on this
 * screen.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

import java.util.ArrayList;
import java.util.Locale;

public class RiskAssessment extends AppCompatActivity  {

    RadioGroup RiskHaveYouContactRadioGroup;
    RadioButton YesRiskHaveYouContactRadio,NoRiskHaveYouContactRadio;
    CheckBox RiskLiveWithContactCheckBox, RiskStayedWithContactLongTextCheckBox
            ,RiskFaceToFaceCloseTextCheckBox,
            RiskTouchedByContactTextCheckBox,RiskWorkOnHospitalTextCheckBox,RiskStayedWithContactShortTextCheckBox,
            RiskWithContactSamePlacetextCheckBox;
    /**
     * Container holding the seven contact checkboxes; its visibility is toggled by the radio group
     * listener.
     */
    ConstraintLayout YesRiskHaveYouContactConstCheckBox;
    /**
     * Answer codes: 1 alone means No, and 2 to 8 each mark one checked box under Yes; the list is
     * rebuilt from scratch on each submit.
     */
    ArrayList<Integer> HaveCotactedAnswers=new ArrayList<>();

    TextView RiskAssmentFirstStepMessage;

    SharedP sharedP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //sharedP
        sharedP =new SharedP(getApplicationContext());
        // Applied before super.onCreate and setContentView so the inflated layout picks up strings
        // for the stored language.
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_assessment);
        getSupportActionBar().hide();

        initViews();
        // Must follow initViews, since the listener it installs reads the fields bound there.
        handleRiskHaveYouContactRadioGroup();


    }
    public void initViews(){
        YesRiskHaveYouContactConstCheckBox=findViewById(R.id.YesRiskHaveYouContactConstCheckBox);
        RiskHaveYouContactRadioGroup=findViewById(R.id.RiskHaveYouContactRadioGroup);
        YesRiskHaveYouContactRadio=findViewById(R.id.YesRiskHaveYouContactRadio);
        NoRiskHaveYouContactRadio=findViewById(R.id.NoRiskHaveYouContactRadio);

        RiskLiveWithContactCheckBox=findViewById(R.id.RiskLiveWithContactCheckBox);
        RiskStayedWithContactLongTextCheckBox=findViewById(R.id.RiskStayedWithContactLongTextCheckBox);
        RiskFaceToFaceCloseTextCheckBox=findViewById(R.id.RiskFaceToFaceCloseTextCheckBox);
        RiskTouchedByContactTextCheckBox=findViewById(R.id.RiskTouchedByContactTextCheckBox);
        RiskWorkOnHospitalTextCheckBox=findViewById(R.id.RiskWorkOnHospitalTextCheckBox);
        RiskStayedWithContactShortTextCheckBox=findViewById(R.id.RiskStayedWithContactShortTextCheckBox);
        RiskWithContactSamePlacetextCheckBox=findViewById(R.id.RiskWithContactSamePlacetextCheckBox);


        RiskAssmentFirstStepMessage=findViewById(R.id.RiskAssmentFirstStepMessage);

    }
    public void handleRiskHaveYouContactRadioGroup(){
        RiskHaveYouContactRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.YesRiskHaveYouContactRadio:{

                        YesRiskHaveYouContactConstCheckBox.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.NoRiskHaveYouContactRadio:{
                        // Unchecking here means a later switch back to Yes shows an empty group
                        // instead of selections made before No was chosen; GONE also removes the
                        // group from the layout so it takes no space.
                        RiskLiveWithContactCheckBox.setChecked(false);
                        RiskStayedWithContactLongTextCheckBox.setChecked(false);
                        RiskFaceToFaceCloseTextCheckBox.setChecked(false);
                        RiskTouchedByContactTextCheckBox.setChecked(false);
                        RiskWorkOnHospitalTextCheckBox.setChecked(false);
                        RiskStayedWithContactShortTextCheckBox.setChecked(false);
                        RiskWithContactSamePlacetextCheckBox.setChecked(false);
                        YesRiskHaveYouContactConstCheckBox.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Hiding the message first clears an error left over from an earlier failed submit, and
     * clearing the list keeps repeated submits from stacking codes.
     */
    public void Checkboxes(View view) {
        //HaveYouContactAnswer

        RiskAssmentFirstStepMessage.setVisibility(View.GONE);
        HaveCotactedAnswers.clear();

        // Neither option chosen: show the error and return before any list is built or screen
        // started.
        if(!YesRiskHaveYouContactRadio.isChecked()&& !NoRiskHaveYouContactRadio.isChecked()){
            RiskAssmentFirstStepMessage.setVisibility(View.VISIBLE);
            RiskAssmentFirstStepMessage.setText(getResources().getString(R.string.ErrorMessagePatintForm));
            return;
        }
        if(YesRiskHaveYouContactRadio.isChecked()){
            HaveCotactedCheckedAnswers();
        }else{
            HaveCotactedAnswers.add(1);
        }

        // Yes with no box checked leaves the list empty and is rejected; Yes with live-with and
        // face-to-face checked instead yields [2, 4] and proceeds.
        if(YesRiskHaveYouContactRadio.isChecked() && HaveCotactedAnswers.isEmpty()){
            RiskAssmentFirstStepMessage.setVisibility(View.VISIBLE);
            RiskAssmentFirstStepMessage.setText(getResources().getString(R.string.ErrorMessagePatintForm));
            System.out.println(getResources().getString(R.string.ErrorMessagePatintForm));
            return;
        }
        System.out.println("HaveCotactedQuestionAnswers: "+HaveCotactedAnswers);
        Intent intent=new Intent(getApplicationContext(),RiskAssmentSecondStep.class);
        intent.putExtra("HaveCotactedAnswers",HaveCotactedAnswers);
        startActivity(intent);
    }

    /**
     * Appends the code of each checked box in a fixed order, so the list is ascending; it is
     * called only after Yes is checked, with the list already cleared by Checkboxes.
     */
    public void HaveCotactedCheckedAnswers(){
        //risk assment
        if(RiskLiveWithContactCheckBox.isChecked()) {
            HaveCotactedAnswers.add(2);
        }
        if(RiskStayedWithContactLongTextCheckBox.isChecked()) {
            HaveCotactedAnswers.add(3);
        }
        if(RiskFaceToFaceCloseTextCheckBox.isChecked()) {
            HaveCotactedAnswers.add(4);
        }
        if(RiskTouchedByContactTextCheckBox.isChecked()) {
            HaveCotactedAnswers.add(5);
        }
        if(RiskWorkOnHospitalTextCheckBox.isChecked()) {
            HaveCotactedAnswers.add(6);
        }
        if(RiskStayedWithContactShortTextCheckBox.isChecked()) {
            HaveCotactedAnswers.add(7);
        }
        if(RiskWithContactSamePlacetextCheckBox.isChecked()) {
            HaveCotactedAnswers.add(8);
        }

    }

}
