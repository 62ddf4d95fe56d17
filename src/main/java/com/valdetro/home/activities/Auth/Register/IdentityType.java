/*
 * Collects one identity document for registration (national ID, resident ID, passport, GCC ID or
 * border ID), plus a birth date where that type needs one and a phone number with a country code.
 * The radio group sets id_type, and every later step reads it: which fields are shown, which are
 * checked when Next is pressed, and which values go into the request. A Hijri picker fills the
 * national birth date and stores its Gregorian form in HijriToGreg, while a Gregorian picker fills
 * the resident date. Registerv2 posts the chosen values as JSON through Retrofit. On a reply whose
 * "ok" reads "true", it saves the ID, phone and type in SharedP and opens otpPage, passing on the
 * extras this screen was started with.
 */
package com.valdetro.home.activities.Auth.Register;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.otpPage;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.alhazmy13.hijridatepicker.date.hijri.HijriDatePickerDialog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the Hijri picker's own listener, so national-date picks arrive in onDateSet below, while
 * resident picks go through the separate Gregorian listener built in handleDates.
 */
public class IdentityType extends AppCompatActivity implements HijriDatePickerDialog.OnDateSetListener {



    /**
     * Shown as non-cancelable while the registration call runs and dismissed in both the response
     * and failure callbacks, which blocks further input until the server answers.
     */
    ProgressDialog pd;

    TextView IdentityTyperrorMessage,NationalUserNeedsToBeYears,ResidentUserNeedsToBeYears;
    RadioButton NationalIdTypeRadio,RasidentIdTypeRadio,PasportTypeRadio,GCCIdTypeRadio,BoardersIdTypeRadio;
    RadioGroup IdTypesRadioGroup;
    EditText NationalIdTypeField,RasidentlIdTypeField,PasportTypeField,GCCIdTypeField,BoardersdTypeField;
    Button  IdintityTypesNextButton,NationalIdTypeDateField , RasidentDateTypeField;
    ImageView SeconedStepRegister;
    ConstraintLayout NationalConst,ResidentConst,PassportConst,GCCConst,BorderConst;
    CountryCodePicker country_pickerNational,country_pickerPassport,country_pickerResident,country_pickerBorder,country_pickerGCC;
    EditText ResidentIDPhoneNumberField,PassportPhoneNumberField,GCCIDPhoneNumberField,BorderIDPhoneNumberField,NationalIDPhoneNumberField;
    /**
     * Values copied from the form on each Next press: every type's inputs are read, but only the
     * selected type's values reach the request. HijriToGreg stays null until a Hijri date has been
     * picked.
     */
    String NationalId,NationalIdTypeDate,NationalIDPhoneNumber,RasidentId
            ,RasidentDateType,ResidentIDPhoneNumber,Pasport
            ,PassportPhoneNumber,GCCId,GCCIDPhoneNumber
            ,BoardersId,BorderIDPhoneNumber,HijriToGreg,PhoneNumber;

    /**
     * Dialing codes as returned by the pickers, without a plus sign; the plus is prepended when
     * PhoneNumber is built.
     */
    String CountryCodeResident,CountryCodePassport,CountryCodeNational,CountryCodeGCC,CountryCodeBorder,CountryCode;
    /**
     * 0 means no type chosen (the int default before any radio is checked); 1 to 5 are national,
     * resident, passport, GCC and border. The number is sent to the server and saved as a string.
     */
    int id_type;
    HijriDatePickerDialog dpd;
    DatePickerDialog.OnDateSetListener NationalDateSetListener;
    DatePickerDialog.OnDateSetListener ResidnetDateSetListener;
    /**
     * Set when the Hijri picker opens and read in onDateSet to choose which date button receives
     * the picked text.
     */
    String whichDateisClicked;

    /**
     * Request values chosen in IdentityTypesNext from the per-type fields; types without a birth
     * date send empty strings.
     */
    String mobile_number,date_of_birth_hijri,id_number;
    String date_of_birth_gregorian;

    JSONObject json;

    /**
     * ok and message are filled from the server reply. language comes from SharedP and is sent
     * with the request.
     */
    String message,ok ,language;

    SharedP sharedP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_type);
        getSupportActionBar().hide();

        pd = new ProgressDialog(IdentityType.this);

        // Must run before the next line, because initViews creates sharedP and binds every view
        // that the handlers below attach to.
        initViews();

        language = sharedP.getLanguage();
        // Only "en" swaps the step image; any other language keeps the image set in the layout.
        if (language.equals("en")) {
            SeconedStepRegister.setImageResource(R.drawable.seconedstepregisteren);

        }

        handleDates();
        handleRadiosClicked();


        System.out.println("getIntent().getStringExtra(\"symptoms\"): "+getIntent().getStringExtra("symptoms"));


    }

    /**
     * Public with a View parameter, matching the shape of an XML onClick handler; opens the Hijri
     * picker for the national birth date.
     */
    public void NationalIdTypeDateButton(View view) {
        UmmalquraCalendar now = new UmmalquraCalendar();
        // Opens on today's Umm al-Qura date. Like Calendar, UmmalquraCalendar's month is
        // zero-based, which the picker receives unchanged.
        dpd =HijriDatePickerDialog.newInstance( this,now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));
        // Only the year range is limited, from 1359 through the current Hijri year minus seven.
        // Month and day inside the last allowed year are not restricted here.
        dpd.setMinYear(1359);
        dpd.setMaxYear(now.get(Calendar.YEAR)-7);
        dpd.show(getFragmentManager(), "HijriDatePickerDialog");

        // Setting this after show() is enough, since onDateSet can only fire after the user
        // confirms a date in the dialog.
        whichDateisClicked = "National";

    }

    /**
     * Creates sharedP and binds all views. Every other method here assumes these fields are set,
     * so it runs first in onCreate.
     */
    public void initViews(){
        sharedP= new SharedP(getApplicationContext());

        IdTypesRadioGroup = findViewById(R.id.IdTypesRadioGroup);
        NationalIdTypeRadio = findViewById(R.id.NationalIdTypeRadio);
        RasidentIdTypeRadio = findViewById(R.id.RasidentIdTypeRadio);
        PasportTypeRadio = findViewById(R.id.PasportTypeRadio);
        GCCIdTypeRadio = findViewById(R.id.GCCIdTypeRadio);
        BoardersIdTypeRadio = findViewById(R.id.BoardersIdTypeRadio);


        NationalIdTypeField = findViewById(R.id.NationalIdTypeField);
        NationalIDPhoneNumberField = findViewById(R.id.NationalIDPhoneNumber);
        BoardersdTypeField = findViewById(R.id.BoardersdTypeField);
        BorderIDPhoneNumberField = findViewById(R.id.BorderIDPhoneNumber);
        RasidentlIdTypeField = findViewById(R.id.RasidentlIdTypeField);
        ResidentIDPhoneNumberField = findViewById(R.id.ResidentIDPhoneNumber);
        PasportTypeField = findViewById(R.id.PasportTypeField);
        PassportPhoneNumberField = findViewById(R.id.PassportPhoneNumber);
        GCCIdTypeField = findViewById(R.id.GCCIdTypeField);
        GCCIDPhoneNumberField = findViewById(R.id.GCCIDPhoneNumber);

        NationalIdTypeDateField = findViewById(R.id.NationalIdTypeDateField);
        RasidentDateTypeField = findViewById(R.id.RasidentDateTypeField);

        IdintityTypesNextButton = findViewById(R.id.IdintityTypesNextButton);

        SeconedStepRegister = findViewById(R.id.SeconedStepRegister);

        NationalConst = findViewById(R.id.NationalConst);
        ResidentConst = findViewById(R.id.ResidentConst);
        PassportConst = findViewById(R.id.PassportConst);
        GCCConst = findViewById(R.id.GCCConst);
        BorderConst = findViewById(R.id.BorderConst);

        country_pickerNational = findViewById(R.id.country_pickerNationalID);
        country_pickerPassport = findViewById(R.id.country_pickerPassport);
        country_pickerResident = findViewById(R.id.country_pickerResidentID);
        country_pickerBorder = findViewById(R.id.country_pickerBorderID);
        country_pickerGCC = findViewById(R.id.country_pickerGCCID);

        IdentityTyperrorMessage = findViewById(R.id.IdentityTyperrorMessage);
        NationalUserNeedsToBeYears = findViewById(R.id.NationalUserNeedsToBeYears);
        ResidentUserNeedsToBeYears = findViewById(R.id.ResidentUserNeedsToBeYears);

    }
    public void handleDates(){
        NationalDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                month = month + 1;
                String smonth= String.valueOf(month);
                String sday = String.valueOf(day);
                if (day < 10) {
                    sday = "0" + day;
                }
                if (month < 10) {
                    smonth = "0" + month;
                }
                String date =  year + "-" + smonth + "-" + sday;
                NationalIdTypeDateField.setText(date);
            }
        };

        // The click handler reads the ResidnetDateSetListener field when it is clicked, not when
        // it is created, so assigning that field further down in this method still takes effect.
        RasidentDateTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the initial and the latest selectable date are the current day moved back
                // seven years, so no date later than that can be picked.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -7);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        IdentityType.this,android.R.style.Theme_Holo_Light_Dialog_MinWidth,ResidnetDateSetListener,year,month,dayOfMonth);
                datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        // Writes the Gregorian resident birth date into the button text, which IdentityTypesNext
        // later sends as date_of_birth_gregorian.
        ResidnetDateSetListener= new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added before zero-padding: month
                // index 2 and day 5 become "03" and "05", giving year-03-05.
                month = month + 1;
                String smonth= String.valueOf(month);
                String sday = String.valueOf(day);
                if (day < 10) {
                    sday = "0" + day;
                }
                if (month < 10) {
                    smonth = "0" + month;
                }
                String date =  year + "-" + smonth + "-" + sday;
                RasidentDateTypeField.setText(date);
            }
        };
    }

    /**
     * Each selection shows only that type's inputs, hides the other types' inputs, tints the Next
     * button and records id_type. Visibility alone decides what the user can fill; validation
     * relies on id_type.
     */
    public void handleRadiosClicked(){

        IdTypesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The resident case leaves the national date button hidden, and the other three
                // cases hide both date buttons. Only types 1 and 2 ever collect a birth date.
                switch (checkedId){
                    case R.id.NationalIdTypeRadio:
                        setClickableButtonColor();
                        NationalIdTypeField.setVisibility(View.VISIBLE);
                        NationalIdTypeDateField.setVisibility(View.VISIBLE);
                        NationalConst.setVisibility(View.VISIBLE);
                        NationalUserNeedsToBeYears.setVisibility(View.VISIBLE);


                        RasidentlIdTypeField.setVisibility(View.GONE);
                        RasidentDateTypeField.setVisibility(View.GONE);
                        PasportTypeField.setVisibility(View.GONE);
                        GCCIdTypeField.setVisibility(View.GONE);
                        BoardersdTypeField.setVisibility(View.GONE);

                        ResidentConst.setVisibility(View.GONE);
                        PassportConst.setVisibility(View.GONE);
                        GCCConst.setVisibility(View.GONE);
                        BorderConst.setVisibility(View.GONE);
                        ResidentUserNeedsToBeYears.setVisibility(View.GONE);

                        id_type = 1;
                        break;
                    case R.id.RasidentIdTypeRadio:
                        setClickableButtonColor();
                        RasidentlIdTypeField.setVisibility(View.VISIBLE);
                        RasidentDateTypeField.setVisibility(View.VISIBLE);
                        ResidentConst.setVisibility(View.VISIBLE);
                        ResidentUserNeedsToBeYears.setVisibility(View.VISIBLE);

                        NationalIdTypeField.setVisibility(View.GONE);
                        NationalIdTypeDateField.setVisibility(View.GONE);
                        PasportTypeField.setVisibility(View.GONE);
                        GCCIdTypeField.setVisibility(View.GONE);
                        BoardersdTypeField.setVisibility(View.GONE);

                        NationalConst.setVisibility(View.GONE);
                        PassportConst.setVisibility(View.GONE);
                        GCCConst.setVisibility(View.GONE);
                        BorderConst.setVisibility(View.GONE);
                        NationalUserNeedsToBeYears.setVisibility(View.GONE);

                        id_type =2;
                        break;
                    case R.id.PasportTypeRadio:
                        setClickableButtonColor();
                        PasportTypeField.setVisibility(View.VISIBLE);
                        PassportConst.setVisibility(View.VISIBLE);
                        NationalIdTypeField.setVisibility(View.GONE);
                        NationalIdTypeDateField.setVisibility(View.GONE);
                        RasidentlIdTypeField.setVisibility(View.GONE);
                        RasidentDateTypeField.setVisibility(View.GONE);
                        GCCIdTypeField.setVisibility(View.GONE);
                        BoardersdTypeField.setVisibility(View.GONE);

                        NationalConst.setVisibility(View.GONE);
                        ResidentConst.setVisibility(View.GONE);
                        GCCConst.setVisibility(View.GONE);
                        BorderConst.setVisibility(View.GONE);
                        ResidentUserNeedsToBeYears.setVisibility(View.GONE);
                        NationalUserNeedsToBeYears.setVisibility(View.GONE);

                        id_type =3;
                        break;
                    case R.id.GCCIdTypeRadio:
                        setClickableButtonColor();
                        GCCIdTypeField.setVisibility(View.VISIBLE);
                        GCCConst.setVisibility(View.VISIBLE);
                        BoardersdTypeField.setVisibility(View.GONE);
                        PasportTypeField.setVisibility(View.GONE);
                        RasidentlIdTypeField.setVisibility(View.GONE);
                        RasidentDateTypeField.setVisibility(View.GONE);
                        NationalIdTypeField.setVisibility(View.GONE);
                        NationalIdTypeDateField.setVisibility(View.GONE);

                        NationalConst.setVisibility(View.GONE);
                        PassportConst.setVisibility(View.GONE);
                        ResidentConst.setVisibility(View.GONE);
                        BorderConst.setVisibility(View.GONE);
                        ResidentUserNeedsToBeYears.setVisibility(View.GONE);
                        NationalUserNeedsToBeYears.setVisibility(View.GONE);

                        id_type =4;
                        break;
                    case R.id.BoardersIdTypeRadio:
                        setClickableButtonColor();
                        BoardersdTypeField.setVisibility(View.VISIBLE);
                        BorderConst.setVisibility(View.VISIBLE);
                        GCCIdTypeField.setVisibility(View.GONE);
                        PasportTypeField.setVisibility(View.GONE);
                        RasidentlIdTypeField.setVisibility(View.GONE);
                        RasidentDateTypeField.setVisibility(View.GONE);
                        NationalIdTypeField.setVisibility(View.GONE);
                        NationalIdTypeDateField.setVisibility(View.GONE);

                        NationalConst.setVisibility(View.GONE);
                        PassportConst.setVisibility(View.GONE);
                        GCCConst.setVisibility(View.GONE);
                        ResidentConst.setVisibility(View.GONE);
                        ResidentUserNeedsToBeYears.setVisibility(View.GONE);
                        NationalUserNeedsToBeYears.setVisibility(View.GONE);

                        id_type =5;
                        break;
                    // Reached for any id outside the five radios, such as -1 when the group's
                    // check is cleared. Next then does nothing.
                    default:
                        id_type = 0 ;
                        break;

                }
            }
        });
    }

    /**
     * Trimmed, so text made only of spaces counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        return etText.getText().toString().trim().length() <= 0;
    }
    /**
     * Untrimmed exact match, so a date button counts as filled as soon as it shows any text at
     * all.
     */
    private boolean isEmpty(Button button) {
        if(button.getText().toString().equals("")){
        return true;
    }
           return false;}


    /**
     * Wraps the current background and tints it with colorForm. It runs on every selection change
     * with the same colour, so repeated calls leave the look unchanged.
     */
    public void  setClickableButtonColor(){
        Drawable drawable = DrawableCompat.wrap(IdintityTypesNextButton.getBackground());
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.colorForm));
        IdintityTypesNextButton.setBackgroundDrawable(drawable);
    }

    /**
     * Handler for the Next button: it validates the selected type's fields, copies the form into
     * the request fields, then calls Registerv2 only if validation passed.
     */
    public void IdentityTypesNext(View view) {

        // Clears any error from an earlier attempt before this one is checked.
        IdentityTyperrorMessage.setVisibility(View.GONE);
        System.out.println("id_type: " + id_type);

        switch (id_type){
            // With no type selected, Next returns silently and shows no error message.
            case 0 :
                return;
                case 1 :

                    // The national and resident types also require their date button to show text.
                    // The passport, GCC and border types need only the ID and the phone number.
                    if(isEmpty(NationalIdTypeField)||isEmpty(NationalIdTypeDateField)||isEmpty(NationalIDPhoneNumberField)){

                        IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                        IdentityTyperrorMessage.setText(R.string.ErrorMessagePatintForm);
                        return;
                    }

                    break;
            case 2:
                if(isEmpty(RasidentlIdTypeField)||isEmpty(RasidentDateTypeField)||isEmpty(ResidentIDPhoneNumberField)){

                    IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                    IdentityTyperrorMessage.setText(R.string.ErrorMessagePatintForm);
                    return;
                }

                break;
            case 3:
                if(isEmpty(PasportTypeField)||isEmpty(PassportPhoneNumberField)){
                    IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                    IdentityTyperrorMessage.setText(R.string.ErrorMessagePatintForm);
                    return;
                }

                break;
            case 4:
                if(isEmpty(GCCIdTypeField)||isEmpty(GCCIDPhoneNumberField)){
                    IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                    IdentityTyperrorMessage.setText(R.string.ErrorMessagePatintForm);
                    return;
                }
                break;
            case 5:
                if(isEmpty(BoardersdTypeField)||isEmpty(BorderIDPhoneNumberField)){
                    IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                    IdentityTyperrorMessage.setText(R.string.ErrorMessagePatintForm);
                    return;
                }
                break;
        }


        System.out.println("Pass: " + id_type);

        // All five types' fields are read whether visible or not. Hidden fields simply produce
        // values that the switch below ignores.
        NationalId = NationalIdTypeField.getText().toString();
        NationalIDPhoneNumber = NationalIDPhoneNumberField.getText().toString();
        CountryCodeNational = country_pickerNational.getSelectedCountryCode();


        RasidentId = RasidentlIdTypeField.getText().toString();
        ResidentIDPhoneNumber = ResidentIDPhoneNumberField.getText().toString();
        CountryCodeResident = country_pickerResident.getSelectedCountryCode();

        Pasport = PasportTypeField.getText().toString();
        PassportPhoneNumber = PassportPhoneNumberField.getText().toString();
        CountryCodePassport = country_pickerPassport.getSelectedCountryCode();

        GCCId = GCCIdTypeField.getText().toString();
        GCCIDPhoneNumber = GCCIDPhoneNumberField.getText().toString();
        CountryCodeGCC = country_pickerGCC.getSelectedCountryCode();

        BoardersId = BoardersdTypeField.getText().toString();
        BorderIDPhoneNumber = BorderIDPhoneNumberField.getText().toString();
        CountryCodeBorder = country_pickerBorder.getSelectedCountryCode();


        NationalIdTypeDate = NationalIdTypeDateField.getText().toString();
        RasidentDateType = RasidentDateTypeField.getText().toString();


        // Chooses the request values for the selected type. Cases 0 and unknown values cannot
        // reach here, because the earlier switch returns for 0 and the radios set only 0 to 5.
        switch (id_type){
            case 1:// If Nationl ID
                 id_number = NationalId;
                 date_of_birth_hijri = NationalIdTypeDate;
                 // The Gregorian form comes from HijriToGreg, which onDateSet fills at the same
                 // moment it writes the national date button text that validation required.
                 date_of_birth_gregorian = HijriToGreg;
                 // The typed number is used as entered, untrimmed: picker code "44" and field
                 // "12345" give "+4412345".
                 PhoneNumber = "+" + CountryCodeNational + NationalIDPhoneNumber;

                System.out.println("NationalId: " + NationalId);
                System.out.println("NationalIdTypeDate: " + NationalIdTypeDate);
                System.out.println("NatPhoneNumber: " + PhoneNumber);
                break;
            case 2://If Reasedint ID
                id_number = RasidentId;
                date_of_birth_gregorian = RasidentDateType;
                // Resident users have only a Gregorian date, so the Hijri field is sent as an
                // empty string.
                date_of_birth_hijri = "";
                PhoneNumber = "+" + CountryCodeResident + ResidentIDPhoneNumber;

                System.out.println("RasidentId: " + RasidentId);
                System.out.println("RasidentDateType: " + RasidentDateType);
                System.out.println("ResPhoneNumber: " + PhoneNumber);
                break;
            case 3://If Pasport ID
                id_number = Pasport;
                PhoneNumber = "+" + CountryCodePassport + PassportPhoneNumber;
                // Passport, GCC and border registrations send both birth-date fields as empty
                // strings.
                date_of_birth_hijri = "";
                date_of_birth_gregorian = "";

                System.out.println("Pasport: " + Pasport);
                System.out.println("ResPhoneNumber: " + PhoneNumber);
                System.out.println("PasPhoneNumber: " + PhoneNumber);
                break;
            case 4://If GCC ID
                id_number = GCCId;
                date_of_birth_hijri = "";
                date_of_birth_gregorian = "";
                PhoneNumber = "+" + CountryCodeGCC + GCCIDPhoneNumber;

                System.out.println("GCCId: " + GCCId);
                System.out.println("GCCPhoneNumber: " + PhoneNumber);
                break;
            case 5://If Border ID
                id_number = BoardersId;
                date_of_birth_hijri = "";
                date_of_birth_gregorian = "";
                PhoneNumber = "+" + CountryCodeBorder + BorderIDPhoneNumber;

                System.out.println("BoardersId: " + BoardersId);
                System.out.println("BordPhoneNumber: " + PhoneNumber);
                break;
        }

                Registerv2();
    }

    /**
     * Builds the JSON body from the fields prepared in IdentityTypesNext and sends it
     * asynchronously. The outcome is handled entirely in the callbacks.
     */
    public void Registerv2(){
        IdentityTyperrorMessage.setVisibility(View.GONE);

        // id_type is added as a JSON number. The other five properties are strings, and empty
        // strings are sent as they are.
        JsonObject FinalObject = new JsonObject();
        FinalObject.addProperty("id_number", id_number);
        FinalObject.addProperty("id_type", id_type);
        FinalObject.addProperty("date_of_birth_hijri", date_of_birth_hijri);
        FinalObject.addProperty("date_of_birth_gregorian", date_of_birth_gregorian);
        FinalObject.addProperty("mobile_number", PhoneNumber);
        FinalObject.addProperty("language", language);



        System.out.println("FinalObject: " + FinalObject);

        // Non-cancelable, so back presses cannot hide the dialog while the call is pending.
        pd.setCancelable(false);
        pd.show();

            // A new Retrofit instance and Api proxy are built on every call. The Gson converter
            // handles the JsonObject body, and the reply is read raw as ResponseBody.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.app-backend.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            //creating our api
            Api api = retrofit.create(Api.class);

            Call<ResponseBody> callAsync = api.registerV2(FinalObject);

            //making the call
            callAsync.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    System.out.println("code: " + String.valueOf(response.code()));
                    pd.dismiss();

                    // Only HTTP 200 has its body read. Any other status shows the generic error
                    // text.
                    if (response.code() == 200) {


                        // Both values are reset on every reply so that an earlier attempt cannot
                        // carry over. If the body cannot be read or "ok" is missing, the exception
                        // is caught, ok stays null, and the error branch runs.
                        ok = null;
                        message = getResources().getString(R.string.ErrorHasOccured);
                        try {
                            // A reply without "message" keeps the generic error text.
                            json = new JSONObject(response.body().string());
                            if (!json.isNull("message")) {
                                message = json.getString("message");
                            }
                            // Android's JSONObject.getString converts non-string values, so a
                            // boolean true and the string "true" both end up as "true".
                            ok = json.getString("ok");
                            Log.e("TAG", "response 33: " + ok);


                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }


                        // Registration continues only when "ok" is the string "true"; otherwise the
                        // server's message, or the generic error, is shown.
                        if ("true".equals(ok)) {


                            // Stored before otpPage starts, so the next screen can read the
                            // registration identity from SharedP.
                            sharedP.setIdNumber(id_number);
                            sharedP.setMobileNumber(PhoneNumber);
                            sharedP.setIdType(String.valueOf(id_type));



                            System.out.println("LastVisitedCountries: "+getIntent().getIntegerArrayListExtra("LastVisitedCountries"));

                            // Passes on this screen's incoming extras. If they are absent,
                            // needs_medical_test falls back to false, patient_type_id to 3, and
                            // the other extras to null.
                            Intent intent = new Intent(getApplicationContext(), otpPage.class);

                            System.out.println("needs_medical_test: "+getIntent().getBooleanExtra("needs_medical_test",false));
                            intent.putExtra("id_type", id_type);
                            intent.putExtra("LastVisitedCountries", getIntent().getIntegerArrayListExtra("LastVisitedCountries"));
                            intent.putExtra("entry_date", getIntent().getStringExtra("entry_date"));
                            intent.putExtra("direct_contact_date",getIntent().getStringExtra("direct_contact_date"));
                            intent.putExtra("needs_medical_test", getIntent().getBooleanExtra("needs_medical_test",false));
                            intent.putExtra("patient_type_id", getIntent().getIntExtra("patient_type_id",3));
                            intent.putExtra("symptoms", getIntent().getStringExtra("symptoms"));

                            // This activity is not finished, so going back from otpPage returns to
                            // the filled form.
                            startActivity(intent);

                        } else {

                            IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                            IdentityTyperrorMessage.setText(message);
                        }

                    } else {

                        // Any non-200 status takes this branch, and the body is not read.
                        Log.w("Error: ", "Status not 200. ");

                        IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                        IdentityTyperrorMessage.setText(getResources().getString(R.string.ErrorHasOccured));
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // The Throwable's message can be null; String.valueOf logs it as the text
                    // "null" instead of throwing.
                    Log.w("onFailure: ", String.valueOf(t.getMessage()));
                    pd.dismiss();
                    IdentityTyperrorMessage.setVisibility(View.VISIBLE);
                    IdentityTyperrorMessage.setText(getResources().getString(R.string.ErrorHasOccured));
                }
            });

        }



    @Override
    public void onDateSet(HijriDatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        System.out.println("HELLO: "+ dayOfMonth);
        // A new UmmalquraCalendar starts at the current instant, and only year, month and day are
        // replaced. The time of day stays, but only the date part is formatted.
        Calendar orgDate = new UmmalquraCalendar();
        orgDate.set(Calendar.YEAR,year);
        orgDate.set(Calendar.MONTH, monthOfYear);
        orgDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // SimpleDateFormat uses its own default-locale calendar, so the same instant comes out as
        // a Gregorian yyyy-MM-dd string.
        SimpleDateFormat gregFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        HijriToGreg = gregFormat.format(orgDate.getTime());

       orgDate.getTime();


        System.out.println("DARE YEAR: " + date_of_birth_gregorian);

        // The picker's month is zero-based and is converted only after the conversion above: month
        // index 0 and day 9 become "01" and "09".
        monthOfYear = monthOfYear + 1;
        String smonth= String.valueOf(monthOfYear);
        String sday = String.valueOf(dayOfMonth);
        if (dayOfMonth < 10) {
            sday = "0" + dayOfMonth;
        }
        if (monthOfYear < 10) {
            smonth = "0" + monthOfYear;
        }
        String date =  year + "-" + smonth + "-" + sday;

        // whichDateisClicked was set to "National" when the picker opened, so the national button
        // receives the text. Any other value sends it to the resident button.
        if (whichDateisClicked.equals("National")) {
            NationalIdTypeDateField.setText(date);
        }else {
            RasidentDateTypeField.setText(date);
        }
    }
}
