/*
 * Collects the first registration answers and hands them on to the identity step. onCreate binds
 * the views, attaches a date picker to each of the two date buttons and starts loading the
 * countries, whose check boxes fill LastVisitedCountriesList only when the response arrives.
 * RegisterSurveryNext is the button handler: it checks the required answers, reads the ticked
 * boxes back through their tags, writes three answers to SharedP and passes everything as extras
 * to IdentityType. Each date button's own text holds its date, and an empty text means no date was
 * picked.
 */
package com.valdetro.home.activities.Auth.Register;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.valdetro.home.R;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * First registration step. It asks for the entry date, the direct-contact date, the last visited
 * countries (from Common/nationalities), whether a medical test is needed, the patient type and
 * whether there are symptoms. The last three are stored in SharedP for RegisterForm, and all of
 * them go to IdentityType as extras, which forwards them.
 */
public class RegisterSurvery extends AppCompatActivity {

    /**
     * Each text starts empty and becomes the picked date, which RegisterSurveryNext reads back as
     * the field's value.
     */
    Button EntryDateField, DirectContactDateField;
    /**
     * Read only through isChecked in RegisterSurveryNext, which counts a set as answered when any
     * one of its buttons is checked.
     */
    RadioButton NeedsMedicalTestYesRadio, NeedsMedicalTestNoRadio, SymptomsYesRadio, SymptomsNoRadio,
            PatientTypeContactRadio, PatientTypeInfectedRadio, PatientTypeRecoveredRadio;
    /**
     * getAllCountries adds one CheckBox per country here, and RegisterSurveryNext casts every
     * child to CheckBox, so no other view type may be added to it.
     */
    LinearLayout LastVisitedCountriesList;
    TextView RegisterSurveryErrorMessage;
    SharedP sharedP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_survery);
        getSupportActionBar().hide();

        sharedP = new SharedP(getApplicationContext());
        EntryDateField = findViewById(R.id.EntryDateField);
        DirectContactDateField = findViewById(R.id.DirectContactDateField);
        NeedsMedicalTestYesRadio = findViewById(R.id.NeedsMedicalTestYesRadio);
        NeedsMedicalTestNoRadio = findViewById(R.id.NeedsMedicalTestNoRadio);
        SymptomsYesRadio = findViewById(R.id.SymptomsYesRadio);
        SymptomsNoRadio = findViewById(R.id.SymptomsNoRadio);
        PatientTypeContactRadio = findViewById(R.id.PatientTypeContactRadio);
        PatientTypeInfectedRadio = findViewById(R.id.PatientTypeInfectedRadio);
        PatientTypeRecoveredRadio = findViewById(R.id.PatientTypeRecoveredRadio);
        LastVisitedCountriesList = findViewById(R.id.LastVisitedCountriesList);
        RegisterSurveryErrorMessage = findViewById(R.id.RegisterSurveryErrorMessage);

        // Both pickers are wired before the countries request goes out. The list stays empty until
        // the response arrives, and Next can be pressed meanwhile with no countries ticked.
        handleDate(EntryDateField);
        handleDate(DirectContactDateField);
        getAllCountries();
    }

    /**
     * Both dates use the Gregorian picker, up to today, and are written as yyyy-MM-dd like the
     * other dates of the registration.
     */
    public void handleDate(final Button dateField) {
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken at each click, so the picker opens on today and today is also the latest
                // date allowed.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(RegisterSurvery.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // DatePicker months are zero-based, hence month + 1: day 5 of the
                                // third month arrives as month 2 and is written as yyyy-03-05.
                                // Locale.US keeps the digits ASCII even when the default locale is
                                // Arabic.
                                dateField.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current moment so future dates can't be chosen; no lower
                // bound is set.
                dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                dialog.show();
            }
        });
    }

    /**
     * One check box per country of Common/nationalities, named in the stored language, with the
     * country id as its tag.
     */
    public void getAllCountries() {
        Retrofit retro = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retro.create(Api.class);

        // Retrofit's Android callbacks run on the main thread, so the check boxes can be added to
        // the layout directly.
        api.getNationalities().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // Expects a body of the form {"data": {"nationalities": [...]}}. A parse
                        // error or a missing key ends the loop through the catch, and the boxes
                        // added so far stay in place.
                        JSONArray countries = new JSONObject(response.body().string()).getJSONObject("data").getJSONArray("nationalities");
                        for (int i = 0; i < countries.length(); i++) {
                            JSONObject country = countries.getJSONObject(i);
                            CheckBox checkBox = new CheckBox(RegisterSurvery.this);
                            // optString gives an empty label instead of throwing when the name for
                            // the language is missing. Any language other than "ar" uses the
                            // English name.
                            checkBox.setText(country.optString(sharedP.getLanguage().equals("ar") ? "nationality_ar" : "nationality_en"));
                            // getInt throws for a missing id, which ends the loop. The tag is
                            // boxed as an Integer, the type RegisterSurveryNext casts it back to.
                            checkBox.setTag(country.getInt("id"));
                            LastVisitedCountriesList.addView(checkBox);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 answers and transport failures are only logged. The list then stays
                    // empty, and the survey can still go on with no countries.
                    Log.e("can not get response", "response 33: " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
            }
        });
    }

    /**
     * Entry date, medical test, patient type and symptoms are required; the direct-contact date
     * ("" when not chosen) and the countries (an empty list when none is ticked) are not.
     */
    public void RegisterSurveryNext(View view) {
        // Hides an error left by an earlier press before the checks run again.
        RegisterSurveryErrorMessage.setVisibility(View.GONE);
        // Requires a non-empty entry-date text and a checked button in each of the three radio
        // sets; the direct-contact date is not checked.
        if (EntryDateField.getText().toString().equals("")
                || !(NeedsMedicalTestYesRadio.isChecked() || NeedsMedicalTestNoRadio.isChecked())
                || !(SymptomsYesRadio.isChecked() || SymptomsNoRadio.isChecked())
                || !(PatientTypeContactRadio.isChecked() || PatientTypeInfectedRadio.isChecked() || PatientTypeRecoveredRadio.isChecked())) {
            RegisterSurveryErrorMessage.setVisibility(View.VISIBLE);
            RegisterSurveryErrorMessage.setText(R.string.ErrorMessagePatintForm);
            return;
        }

        // Collects the ids of the ticked boxes in list order. Ticking none gives an empty list,
        // which is still sent.
        ArrayList<Integer> LastVisitedCountries = new ArrayList<>();
        for (int i = 0; i < LastVisitedCountriesList.getChildCount(); i++) {
            CheckBox country = (CheckBox) LastVisitedCountriesList.getChildAt(i);
            if (country.isChecked()) {
                LastVisitedCountries.add((Integer) country.getTag());
            }
        }
        // Contact maps to 1, Infected to 2, and any other case to 3. The validation above
        // guarantees one of the three is checked, so 3 means Recovered.
        int patient_type_id = PatientTypeContactRadio.isChecked() ? 1 : PatientTypeInfectedRadio.isChecked() ? 2 : 3;
        // Kept as the text "true" or "false", not as a boolean, both in SharedP and in the extra.
        String symptoms = String.valueOf(SymptomsYesRadio.isChecked());

        // Written before the next screen starts, so the values are in place when later steps read
        // them.
        sharedP.setisNeedsMedicalTest(NeedsMedicalTestYesRadio.isChecked());
        sharedP.setSymptoms(symptoms);
        sharedP.setPatientTypeId(patient_type_id);

        Intent intent = new Intent(getApplicationContext(), IdentityType.class);
        intent.putIntegerArrayListExtra("LastVisitedCountries", LastVisitedCountries);
        // The dates go as the button texts: yyyy-MM-dd from the picker, or "" for a contact date
        // that was never picked.
        intent.putExtra("entry_date", EntryDateField.getText().toString());
        intent.putExtra("direct_contact_date", DirectContactDateField.getText().toString());
        intent.putExtra("needs_medical_test", NeedsMedicalTestYesRadio.isChecked());
        intent.putExtra("patient_type_id", patient_type_id);
        intent.putExtra("symptoms", symptoms);
        startActivity(intent);
    }
}
