/*
 * Runs the patient registration form: it collects name, birth date, gender, nationality and
 * isolation choice, then sends them to the server and opens LocateHomeIsolation when the reply's
 * "ok" is "true". onCreate applies the stored language, binds the views, fills in and locks fields
 * from stored identity data, and starts asynchronous loads of nationalities and regions. Choosing
 * a region then loads that region's quarantine locations. Each server list is kept as two parallel
 * ArrayLists, display names for a spinner and ids at the same index, and a spinner's selected text
 * is turned back into an id by scanning the names. The field ok is shared by every network
 * callback, so it holds whatever the most recently parsed reply said.
 */
package com.valdetro.home.activities.Auth.Register;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.Location.activities.LocateHomeIsolation;
import com.valdetro.home.global.DeviceInformation;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterForm extends AppCompatActivity {
    EditText FirstName,FamiltyName;
    TextView QuarntineLocationTest,
    ErrorMessageTextView,hospitalizing, housing;
    RadioButton HomeIsolationRadio,QuarantiveIsolationRadio,MaleRadio,FemaleRadio;
    Button PatientFormNext;
    ConstraintLayout constraintLayoutTraveled
            ,LocationAndRegionConst,IsolationTypeConst;
    Button DateOfBirth;
    /**
     * The "Patient" preferences file, read for the language, notification_token and access_token
     * and written with isPatientFormCompleted on success; both onCreate and initViews assign it
     * from the same file.
     */
    SharedPreferences idShare;
    /**
     * Shown as non-cancelable while the update request runs and dismissed in both of that
     * request's callbacks.
     */
    ProgressDialog pd;
    /**
     * Created in DateOfBirthLisitner after the click listener is set; the click handler reads this
     * field only when a click happens, so by then it is already assigned.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    SharedP sharedP;
    ImageView ThirdStepRegister;

    //Spiners
    Spinner NationalitySpiner,RegionSpinner,QuarntineLocationSpinner;
    /**
     * Parallel to ids: Nationalities.get(i) is the display name of nationality ids.get(i).
     * getAllNationality appends to both in the same step, and every lookup depends on the two
     * lists keeping equal size and order.
     */
    ArrayList<String> Nationalities = new ArrayList<>();
    ArrayList<Integer>ids=new ArrayList<>();

    /**
     * Parallel to RegionsIds in the same way: a name and its id are appended together, so they
     * share an index.
     */
    ArrayList<String> Regions = new ArrayList<>();
    ArrayList<Integer>RegionsIds=new ArrayList<>();

    /**
     * Parallel to QuarntineLocationId. getQuarntineLocationByRigonId clears both before each
     * region's request, while getAllQuarntineLocations appends without clearing.
     */
    ArrayList<String> QuarntineLocation = new ArrayList<>();
    ArrayList<Integer>QuarntineLocationId=new ArrayList<>();
    /**
     * The latest request made by getQuarntineLocationByRigonId. It is kept so that the next region
     * choice can cancel it before its reply arrives; it stays null until the first region is
     * chosen.
     */
    Call<ResponseBody> QuarntineLocationCall;

    /**
     * The Selected* strings hold the spinner's display text, not ids; they are converted to ids by
     * name lookup. Gender and missing preference values use the literal text "null" rather than a
     * null reference.
     */
    String notification_token,android_id
            ,SelectedQuarntineLocation,SelectedRegion,SelectedNationality
            ,first_name,last_name, Gender
            ,date_of_birth,ok,ErrorMessage,language;


    /**
     * quarantine_type codes used here: 0 when no isolation radio is checked, 1 for the quarantine
     * radio, 2 for the home radio, and 3 forced for patient types 2 and 3. quarntine_location is 0
     * whenever no location applies.
     */
    int region_id,quarantine_type, nationality_id,quarntine_location;




    @Override
    protected void onCreate(Bundle savedInstanceState) {


            super.onCreate(savedInstanceState);
            // The language is read and applied to the default Locale and the resource
            // configuration before setContentView. This order is required so the layout's strings
            // inflate in that language; for example, a stored "ar" loads the Arabic resources.
            idShare = getSharedPreferences("Patient", Context.MODE_PRIVATE);
            language = idShare.getString("language", "null");
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            // Created once here and reused for every submission of the form.
            pd=new ProgressDialog(this);
            sharedP = new SharedP(getApplicationContext());
            setContentView(R.layout.activity_register_form);
            getSupportActionBar().hide();//hide support action bar
            initViews();
            // Reads the language through SharedP rather than idShare. Only "en" swaps in the
            // English step image; any other value keeps the image set by the layout.
            if (sharedP.getLanguage().equals("en")) {
                ThirdStepRegister.setImageResource(R.drawable.thirdstepregisteren);
            }


            // Both the click listener and the date-set listener are installed before the user can
            // tap the birth date button.
            DateOfBirthLisitner();
            //get all nationalities and regions
            getAllNationality();
            getAllRegions();
            //disable fields if National patient
            if(sharedP.getIdType().equals("1") || sharedP.getIdType().equals("2"))
            {
               handleYaqeenData();
            }
            //hide field if patient type id 2 or 3
            if(sharedP.getPatientTypeId() ==2 || sharedP.getPatientTypeId() ==3 )
            {
                IsolationTypeConst.setVisibility(View.GONE);
                quarantine_type = 3;
                quarntine_location = 0;
            }

    }
    /**
     * Must run after setContentView, because findViewById searches the layout that has already
     * been inflated. It also reads the device identifiers that UpdatePationInfo later sends.
     */
    public void initViews(){
            DateOfBirth = findViewById(R.id.DateOfBirthField);
            FirstName =  findViewById(R.id.firstnamefield);
            FamiltyName = findViewById(R.id.lastnamefield);
            QuarntineLocationTest = findViewById(R.id.QuarntineLocationTest);
            constraintLayoutTraveled = findViewById(R.id.onclickyesradio);
            HomeIsolationRadio = findViewById(R.id.HomeIsolationRadio);
            QuarantiveIsolationRadio = findViewById(R.id.QuarntineIsolationRadio);
            MaleRadio = findViewById(R.id.MaleRadio);
            FemaleRadio = findViewById(R.id.FemaleRadio);
            PatientFormNext = findViewById(R.id.Next);
            idShare = getSharedPreferences("Patient", Context.MODE_PRIVATE);
            NationalitySpiner=findViewById(R.id.NationalityField);
            RegionSpinner=findViewById(R.id.RegionSpinner);
            QuarntineLocationSpinner=findViewById(R.id.QuarntineLocationSpinner);
            ErrorMessageTextView=findViewById(R.id.ErrorMessage);
            hospitalizing=findViewById(R.id.hospitalizing);
            housing=findViewById(R.id.housing);

            // Falls back to the text "null" when no token is stored. Together with the ANDROID_ID
            // read below, it goes into the DeviceInformation sent with the form.
            notification_token = idShare.getString("notification_token", "null");
            android_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.w("notification_token: ,", notification_token);

        // The Next button's background is wrapped so that DrawableCompat can tint it with
        // colorForm.
        Drawable drawable = DrawableCompat.wrap(PatientFormNext.getBackground());
        DrawableCompat.setTint(drawable,getResources().getColor(R.color.colorForm));
        PatientFormNext.setBackgroundDrawable(drawable);
            LocationAndRegionConst = findViewById(R.id.LocationAndRegionConst);
            IsolationTypeConst = findViewById(R.id.IsolationTypeConst);
            ThirdStepRegister = findViewById(R.id.ThirdStepRegister);
    }

    public void handleYaqeenData(){
       // fill in and lock the name, birth date and gender fields from the stored data
       // (id_type 1 or 2); the nationality spinner is locked only for id_type 1
        System.out.println("");
        // All three of first name, last name and gender must differ from the text "null". The date
        // of birth is not checked and is copied as it is. A gender other than "M" or "F" leaves
        // both radios unchecked and enabled, while the names and date are still locked.
        if(!sharedP.getFirstName().equals("null") && !sharedP.getLastName().equals("null") && !sharedP.getGender().equals("null"))
        {
            FirstName.setText(sharedP.getFirstName());
            FamiltyName.setText(sharedP.getLastName());
            DateOfBirth.setText(sharedP.getDateOfBirth());
            if(sharedP.getGender().equals("M"))
            {
                MaleRadio.setChecked(true);
                FemaleRadio.setEnabled(false);
                MaleRadio.setEnabled(false);
            }
            else  if(sharedP.getGender().equals("F"))
            {
                FemaleRadio.setChecked(true);
                FemaleRadio.setEnabled(false);
                MaleRadio.setEnabled(false);
            }

            //always disable data
            FirstName.setEnabled(false);
            FamiltyName.setEnabled(false);
            DateOfBirth.setEnabled(false);
            if (sharedP.getIdType().equals("1")){
                //disable nationality only if user is national
                NationalitySpiner.setEnabled(false);
            }



        }
        else
        {
            System.out.println("data is null");
        }

    }
    public void DateOfBirthLisitner(){

        DateOfBirth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog opens seven years before today, and that same moment is set as
                    // its maximum. As a result, the latest birth date that can be picked is seven
                    // years ago.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR, -7);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog dialog = new DatePickerDialog(
                            RegisterForm.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            mDateSetListener, year, month, dayOfMonth);
                    dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                    dialog.show();
                }
            });

            mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, so 1 is added here. Month and day are then
                    // zero-padded into a year-MM-dd string; for example, day 5 of month index 2
                    // becomes "-03-05" after the year.
                    month = month + 1;
                    String dat = String.valueOf(dayOfMonth);
                    String mon = String.valueOf(month);
                    if (dayOfMonth < 10) {
                        dat = "0" + dayOfMonth;
                    }
                    if (month < 10) {
                        mon = "0" + month;
                    }
                    String date = year + "-" + (mon) + "-" + dat;
                    DateOfBirth.setText(date);
                }
            };
    }

        /**
         * Trims before measuring, so a field holding only spaces counts as empty.
         */
        private boolean isEmpty(EditText etText) {
            return etText.getText().toString().trim().length() <= 0;
        } // check if edext is empty
        /**
         * Compares the button text with "" exactly, with no trimming, unlike the EditText overload
         * above.
         */
        private boolean isEmpty(Button Button){
        if(Button.getText().toString().equals("")){
            return true;
        }
        else {
            return false;
        }
        } // check if Button is empty

      /**
       * Writes the code into the quarantine_type field and also returns it. The home radio is
       * checked first, so it wins if both radios report checked.
       */
      private int QuarantineType(){
        if(HomeIsolationRadio.isChecked() ){
            quarantine_type = 2;
        }
        else if(QuarantiveIsolationRadio.isChecked()){
            quarantine_type = 1;
        }
        else{
            quarantine_type = 0;
        }
    return quarantine_type;
     }
      /**
       * Shows the region and location section. housing is made INVISIBLE, which keeps its space in
       * the layout.
       */
      public void QuarntineIsolationRadio(View view){

                housing.setVisibility(View.INVISIBLE);
                LocationAndRegionConst.setVisibility(View.VISIBLE);
                hospitalizing.setVisibility(View.VISIBLE);

    }
      /**
       * GONE removes the region and location section from the layout entirely, while hospitalizing
       * only turns INVISIBLE and keeps its space.
       */
      public void HomeIsolationRadio( View view){

                hospitalizing.setVisibility(View.INVISIBLE);
                housing.setVisibility(View.VISIBLE);
                LocationAndRegionConst.setVisibility(View.GONE);

            }
    /**
     * The "null" text returned when neither radio is checked is what RegisterFormNext tests to
     * reject the form.
     */
    public String getGender(){
        if(MaleRadio.isChecked()){
             return "M";
        }
        else if(FemaleRadio.isChecked()){

            return "F";
        }
        else {
            return "null";

        }
    }

    public void getAllNationality(){

            // A new Retrofit instance is built on every call. The request is enqueued, and
            // Retrofit on Android delivers the callback on the main thread, which is why the
            // spinner can be filled directly in onResponse.
            Retrofit retro = new Retrofit.Builder()
                    .baseUrl("https://api.service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retro.create(Api.class);

           Call<ResponseBody> callAsync = api.getNationalities();
            callAsync.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // Only HTTP 200 is parsed. Any other code only logs, and the spinner stays
                    // empty.
                    if (response.code() == 200) {
                        try {
                            // The body is read once with string(). Each loop pass then looks up
                            // data.nationalities again in the parsed object. When the stored
                            // language is "ar" the Arabic name is used; every other value,
                            // including a missing one, uses the English name.
                            JSONObject object = new JSONObject(response.body().string());
                            ok = object.getString("ok");
                            for (int i = 0; i < object.getJSONObject("data").getJSONArray("nationalities").length() ; i++) {
                                JSONObject Nationality = object.getJSONObject("data").getJSONArray("nationalities").getJSONObject(i);
                                String nationality_name ="";
                                if (idShare.getString("language","null").equals("ar")){
                                     nationality_name = Nationality.optString("nationality_ar") ;
                                }
                                else // if language is English
                                {
                                    nationality_name = Nationality.optString("nationality_en") ;
                                }

                                // The id arrives as text and is parsed to an int. The name and id
                                // are then appended together, which keeps the two lists aligned.
                                int id= Integer.parseInt(Nationality.optString("id"));
                                String is_blacklist = Nationality.optString("is_blacklist");
                                Nationalities.add(nationality_name);// add name of Nationality to the list
                                ids.add(id);// add id to list to get the ids later, the ids and the names matches each other since they are added at the same index
                                Log.e("id is: ", "response 33: "+nationality_name+id );
                            }
                            //add Nationalities[] to the Spinner
                            setListToNationalitySpinner();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // ok is only logged and does not decide whether the spinner was filled. It
                        // is also the shared field that the other callbacks overwrite.
                        if("true".equals(ok))
                        {
                            Log.e("TAG", "response 33: " + ok);
                        }
                        else
                        {
                            Log.e("ok is false", "response 33: " + ok);
                        }
                    }
                    else
                    {
                        Log.e("can not get response", "response 33: ");
                    }

                }
                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                    Log.e("onFailure", "response 33: "+t.getMessage());
                }

            });
        }
    //getting all regions
    public void getAllRegions(){

        // Follows the same pattern as getAllNationality, but reads data.regions with name_ar and
        // name_en into Regions and RegionsIds.
        Retrofit retro = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retro.create(Api.class);

        Call<ResponseBody> callAsync = api.getRegions();
        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        ok = object.getString("ok");
                        Log.e("TAG", "response 33: " + object.getJSONObject("data").getJSONArray("regions"));
                        for (int i = 0; i < object.getJSONObject("data").getJSONArray("regions").length() ; i++) {
                            JSONObject regions = object.getJSONObject("data").getJSONArray("regions").getJSONObject(i);
                            String regions_name ;
                            // Arabic names are used when the stored language is "ar", otherwise
                            // the English names.
                            if (idShare.getString("language","null").equals("ar")){
                                regions_name = regions.optString("name_ar") ;
                            }
                            else // if language is English
                            {
                                regions_name = regions.optString("name_en") ;
                            }

                            int id= Integer.parseInt(regions.optString("id"));


                            Regions.add(regions_name);// add name of region to the list
                            RegionsIds.add(id);// add id to list to get the ids later, the ids and the names matches each other since they are added at the same index

                        }
                        // Attaching this adapter also installs the listener that loads quarantine
                        // locations whenever a region is selected.
                        setListRegionsSpinner();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if("true".equals(ok))
                    {
                        Log.e("TAG", "response 33: " + ok);
                    }
                    else
                    {
                        Log.e("ok is false", "response 33: " + ok);
                    }
                }
                else
                {
                    Log.e("can not get response", "response 33: ");
                }

            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: "+t.getMessage());
            }

        });
    }
    //get all QuarntineLocation BY Rigon ID
    public void getQuarntineLocationByRigonId(int region_id){
        // Both lists are emptied before the new request, so the location names from the previous
        // region are gone even if this request fails.
        QuarntineLocation.clear();
        QuarntineLocationId.clear();
        System.out.println("getQuarntineLocationByRigonId: "+region_id);

        Retrofit retro = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retro.create(Api.class);

        // A region picked while the previous one's locations are on their way cancels that request,
        // so the cleared lists get only this region's locations.
        if (QuarntineLocationCall != null)
        {
            QuarntineLocationCall.cancel();
        }
        Call<ResponseBody> callAsync = api.getQuarntineLocations(region_id);
        // Remembered so that the next call can cancel this one. A cancelled Retrofit call reports
        // through onFailure, which only logs.
        QuarntineLocationCall = callAsync;
        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // Parsed the same way as the other lists, but from
                        // data.quarantine_locations.
                        JSONObject object = new JSONObject(response.body().string());
                        ok = object.getString("ok");
                        Log.e("TAG", "response 33: " + object.getJSONObject("data").getJSONArray("quarantine_locations"));
                            if(!object.getJSONObject("data").getJSONArray("quarantine_locations").equals(null))
                            {
                                for (int i = 0; i < object.getJSONObject("data").getJSONArray("quarantine_locations").length() ; i++) {
                                    JSONObject QuarntineLocation = object.getJSONObject("data").getJSONArray("quarantine_locations").getJSONObject(i);
                                    String quarantine_location_name ;
                                    if (idShare.getString("language","null").equals("ar")){
                                        quarantine_location_name = QuarntineLocation.optString("name_ar") ;
                                    }
                                    else // if language is English
                                    {
                                        quarantine_location_name = QuarntineLocation.optString("name_en") ;
                                    }
                                    int id= Integer.parseInt(QuarntineLocation.optString("id"));
                                    // The field is qualified with RegisterForm.this because the
                                    // local JSONObject named QuarntineLocation hides it inside
                                    // this loop.
                                    RegisterForm.this.QuarntineLocation.add(quarantine_location_name);// add name of quarantine location to the list
                                    QuarntineLocationId.add(id);// add id to list to get the ids later, the ids and the names matches each other since they are added at the same index
                                    Log.e("id is: ", "response 33: "+quarantine_location_name+id );
                                }
                                // A new adapter over the refilled list is attached for each
                                // region's reply, replacing the previous one.
                                setListToQuarntineLocationSpinnerSpinner();
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if("true".equals(ok))
                    {
                        Log.e("TAG", "response 33: " + ok);
                    }
                    else
                    {
                        Log.e("ok is false", "response 33: " + ok);
                    }
                }
                else
                {
                    Log.e("can not get response", "response 33: ");
                }

            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                // Also reached when a newer region choice has cancelled this request.
                Log.e("onFailure", "response 33: "+t.getMessage());
            }

        });
    }

    //get All Quarntine Locations
    public void getAllQuarntineLocations(){

        // Fetches locations with no region filter. It appends to the same lists without clearing
        // them, so running it after a region load would mix the two sets.
        Retrofit retro = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retro.create(Api.class);

        Call<ResponseBody> callAsync = api.getQuarntineLocations();
        callAsync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        ok = object.getString("ok");
                            if(!object.getJSONObject("data").getJSONArray("quarantine_locations").equals(null))
                            {
                                for (int i = 0; i < object.getJSONObject("data").getJSONArray("quarantine_locations").length() ; i++) {
                                   JSONObject QuarntineLocation = object.getJSONObject("data").getJSONArray("quarantine_locations").getJSONObject(i);
                                    String quarantine_location_name ;
                                    if (idShare.getString("language","null").equals("ar")){
                                        quarantine_location_name = QuarntineLocation.optString("name_ar") ;
                                    }
                                    else // if language is English
                                    {
                                        quarantine_location_name = QuarntineLocation.optString("name_en") ;
                                    }

                                    int id= Integer.parseInt(QuarntineLocation.optString("id"));


                                    // Qualified for the same reason as in the region-based loader:
                                    // the local JSONObject hides the field.
                                    RegisterForm.this.QuarntineLocation.add(quarantine_location_name);// add name of quarantine location to the list
                                    QuarntineLocationId.add(id);// add id to list to get the ids later, the ids and the names matches each other since they are added at the same index
                                   Log.e("id is: ", "response 33: "+quarantine_location_name+id );
                             }
                                setListToQuarntineLocationSpinnerSpinner();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if("true".equals(ok))
                    {
                        Log.e("TAG", "response 33: " + ok);
                    }
                    else
                    {
                        Log.e("ok is false", "response 33: " + ok);
                    }
                }
                else
                {
                    Log.e("can not get response", "response 33: ");
                }

            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: "+t.getMessage());
            }

        });
    }

    public void setListToNationalitySpinner(){

        //create ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Nationalities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        NationalitySpiner.setAdapter(adapter);// set the Adapter to the Spinner
        NationalitySpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//Spinner on Item Selected Listener
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the display text is stored; RegisterFormNext later turns it into
                // nationality_id by scanning Nationalities.
                SelectedNationality = NationalitySpiner.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.w("onNothingSelected: ", " 33: ");
            }
        });
    }
    //setListRegionsSpinner
    public void setListRegionsSpinner(){

        //create ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Regions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        RegionSpinner.setAdapter(adapter);// set the Adapter to the Spinner
        RegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//Spinner on Item Selected Listener
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected name is mapped to its id by scanning the list without breaking. If
                // two regions share a name, each match starts a location load and cancels the one
                // before it, so the last match's locations are the ones kept.
                SelectedRegion = RegionSpinner.getSelectedItem().toString();
                for (int i = 0; i < Regions.size() ; i++) {
                    if(SelectedRegion.equals(Regions.get(i))){
                        int region_id = RegionsIds.get(i);
                        //when user select a region call getQuarntineLocationByRigonId
                        getQuarntineLocationByRigonId(RegionsIds.get(i));
                        Log.w("index of selected is: ","response 33: "+ i+region_id );
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.w("onNothingSelected: ", " 33: ");
            }
        });
    }
    //setListToQuarntineLocationSpinnerSpinner
    public void setListToQuarntineLocationSpinnerSpinner(){
        //create ArrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, QuarntineLocation);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        QuarntineLocationSpinner.setAdapter(adapter);// set the Adapter to the Spinner
        QuarntineLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//Spinner on Item Selected Listener
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the display text is stored; RegisterFormNext maps it back to an id through
                // QuarntineLocationId.
                SelectedQuarntineLocation = QuarntineLocationSpinner.getSelectedItem().toString();

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.w("onNothingSelected", "onNothingSelected" );
            }
        });
    }

    /**
     * Gathers every input into the fields, resolves the names to ids, validates, and only then
     * calls UpdatePationInfo. Nothing is sent while the error message is showing.
     */
    public void RegisterFormNext(View v){


        ErrorMessageTextView.setVisibility(View.GONE);

             first_name = FirstName.getText().toString();
             last_name = FamiltyName.getText().toString();
             date_of_birth = DateOfBirth.getText().toString();
            // Patient types 2 and 3 ignore the radios. Other types take the radio code, which is 0
            // when neither radio is checked.
            if(sharedP.getPatientTypeId() ==2 || sharedP.getPatientTypeId() ==3 )
            {
                quarantine_type = 3;
                quarntine_location = 0;

            }
            else
            {
                quarantine_type = QuarantineType();
            }

            Gender = getGender();


             // This 0 can still be overwritten by the location lookup below whenever
             // SelectedQuarntineLocation is set, which is why UpdatePationInfo resets it again.
             if(HomeIsolationRadio.isChecked()){
              quarntine_location=0;
             }
             // With no selection yet, nationality_id keeps its previous value, which starts at 0.
             // The scan does not break, so among duplicate names the last index's id is used.
             if(SelectedNationality != null)
             {
                 for (int i = 0; i < Nationalities.size() ; i++) {
                     if(SelectedNationality.equals(Nationalities.get(i))){
                         nationality_id = ids.get(i);
                         Log.w("index of selected is: ","response 33: "+ i+nationality_id );
                     }
                 }
             }


        // Same name-to-id scan for the location. The last duplicate wins, and with no selection
        // quarntine_location keeps its current value.
        if(SelectedQuarntineLocation != null)
        {
            for (int i = 0; i < QuarntineLocation.size() ; i++) {
                if(SelectedQuarntineLocation.equals(QuarntineLocation.get(i))){
                    quarntine_location = QuarntineLocationId.get(i);
                    Log.w("index of selected is: ","response 33: "+ i+quarntine_location );
                }


            }
        }


        Log.w("first_name: ","response 33: "+ date_of_birth.trim().length() );
        ErrorMessageTextView.setVisibility(View.GONE);
        // getGender returns the literal "null", so the reference comparison matches it. For
        // example, names filled in but the date button still blank shows the form error and sends
        // nothing.
        if (isEmpty(FirstName) || isEmpty(FamiltyName) || isEmpty(DateOfBirth) || Gender=="null" )
             {
                 Log.w("REQUIRED ", " 33: PLEASE FILL THEM ALL");
                 ErrorMessageTextView.setText(getString(R.string.ErrorMessagePatintForm));
                 ErrorMessageTextView.setVisibility(View.VISIBLE);
             }

        else{
            // A patient of type 1 with neither isolation radio checked has type 0 and gets the
            // same message as for missing fields.
            if (quarantine_type == 0){
                ErrorMessageTextView.setText(getString(R.string.ErrorMessagePatintForm));
                ErrorMessageTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                UpdatePationInfo();
            }
    }

    }

    public void UpdatePationInfo(){
            // Logs every value about to be sent, including the intent extras passed in by the
            // previous screen.
            System.out.println("first_name: "+ first_name);
            System.out.println("last_name: "+ last_name);
            System.out.println("date_of_birth: "+ date_of_birth);
            System.out.println("Gender: "+ Gender);
            System.out.println("SelectedNationality: "+ SelectedNationality);
            System.out.println("quarantine_type: "+ quarantine_type);
            System.out.println("quarntine_location: "+ quarntine_location);
            System.out.println("SelectedQuarntineLocation: "+ SelectedQuarntineLocation);
            System.out.println("LastVisitedCountries: "+ getIntent().getIntegerArrayListExtra("LastVisitedCountries"));
            System.out.println("android_id: "+ android_id);
            System.out.println("notification_token: "+ notification_token);
            System.out.println("entry_date: "+ getIntent().getStringExtra("entry_date"));
            System.out.println("direct_contact_date: "+ getIntent().getStringExtra("direct_contact_date"));
            // Repeated here because the location lookup in RegisterFormNext may have replaced the
            // 0 set there.
            if(HomeIsolationRadio.isChecked()){
                quarntine_location=0;
            }

            // Built from the ANDROID_ID and notification token read in initViews; Gson serializes
            // it under "Device" below.
            DeviceInformation Device = new DeviceInformation(android_id,notification_token, 1);



        JsonArray LastVisitedCountries;
            try
            {
                Gson gson = new Gson();
                // Gson turns a missing extra into JsonNull, and the cast to JsonArray then throws.
                // The catch returns before the dialog or the request, so nothing is sent and no
                // message is shown.
                LastVisitedCountries = (JsonArray) gson.toJsonTree(getIntent().getIntegerArrayListExtra("LastVisitedCountries"));
            }
            catch (Exception e)
            {
                System.out.println("ERROR");
                return;
            }


            // The key names, including the capitalized "Gender", are exactly what the request body
            // carries. nationality_id is 0 if no nationality was ever selected.
            JsonObject data = new JsonObject();
            data.addProperty("first_name", first_name);
            data.addProperty("last_name", last_name);
            data.addProperty("Gender", Gender);
            data.addProperty("date_of_birth", date_of_birth);
            data.addProperty("nationality_id", nationality_id);
            data.addProperty("entry_date", getIntent().getStringExtra("entry_date"));
            data.addProperty("direct_contact_date", getIntent().getStringExtra("direct_contact_date"));
            data.addProperty("quarantine_type", quarantine_type);
            data.addProperty("quarantine_location_id", quarntine_location);
            // The medical-test flag, patient type and symptoms come from SharedP rather than from
            // this form.
            data.addProperty("needs_medical_test", sharedP.getisNeedsMedicalTest());
            data.addProperty("patient_type_id",sharedP.getPatientTypeId());
            data.addProperty("has_symptoms", sharedP.getSymptoms());
            data.add("last_visited_country", LastVisitedCountries);
            Gson gson = new Gson();
            data.add("Device", gson.toJsonTree(Device));
            // Non-cancelable, so the form cannot be touched again until one of the callbacks
            // dismisses the dialog.
            pd.setCancelable(false);
            pd.show();
            Log.w("test", String.valueOf(data));
            Retrofit retro = new Retrofit.Builder()
                    .baseUrl("https://api.service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            Api api = retro.create(Api.class);

            // The stored access_token is passed as given, falling back to the text "null" when
            // absent, together with "application/json".
            Call<ResponseBody> register = api.updatePatient(data, idShare.getString("access_token", "null"),"application/json");

            register.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // Dismissed first, so every branch below runs with the dialog already closed.
                    pd.dismiss();

                    // The error body is read and discarded. A non-successful reply then falls
                    // through to the generic error shown in the else branch below.
                    if (!response.isSuccessful())
                        {
                            try {
                                String errorBody = response.errorBody().string();
                            } catch (IOException e) {
                                Log.e("BookingPresenter", "Exception");
                            }

                        }


                        if (response.isSuccessful() && response.code() == 200) //if response is success
                                 {
                                    // The shared ok field is reset so that a "true" left over from
                                    // a list load cannot count as success. ErrorMessage is preset
                                    // so that a failed parse still has text to show.
                                    ok = null;
                                    ErrorMessage = getResources().getString(R.string.ErrorHasOccured);
                                    try {
                                        JSONObject object = new JSONObject(response.body().string());
                                        ok = object.getString("ok");
                                        ErrorMessage = object.getString("message");
                                        Log.e("JSON: ", "response 33: " + response.code());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    catch (JSONException e) {
                                    e.printStackTrace();
                                    }
                                    // Only the exact text "true" counts as success; a missing
                                    // field leaves ok null and takes the else branch.
                                    if("true".equals(ok))  // if the user information  is correct
                                    {
                                        // The completion flag is written with apply, which saves
                                        // in the background, and the next screen is started. This
                                        // activity is not finished, so it stays on the back stack.
                                        SharedPreferences.Editor editor = getSharedPreferences("Patient", Context.MODE_PRIVATE).edit();
                                        editor.putString("isPatientFormCompleted","Yes");// mark the patient form as completed
                                        editor.apply();

                                        // go to the next page
                                        Intent intent = new Intent(getApplicationContext(), LocateHomeIsolation.class);//specify same name of the activity
                                        startActivity(intent);
                                    }
                                    else // if ok is false
                                    {

                                        // When ok is false, the server's "message" text is shown
                                        // as it is, or the generic error when the reply has none.
                                        ErrorMessageTextView.setVisibility(View.VISIBLE);
                                        ErrorMessageTextView.setText(ErrorMessage);
                                        Log.w("OK is False: ", " Response OK is False");

                                    }

                                }
                                else//if response is not successful
                                        {

                                            // Reached for any non-2xx reply and for a 2xx code
                                            // other than 200.
                                            Log.w("Error: ", "Unable to get Response: " + response.code() );

                                            ErrorMessageTextView.setVisibility(View.VISIBLE);
                                            ErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));
                                        }

                        }
                                @Override
                                        public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                                                // Covers network errors and cancellation.
                                                // String.valueOf turns a null message into "null"
                                                // text for the log, and the generic error is shown.
                                                Log.w("onFailure: ",String.valueOf(t.getMessage()));
                                                pd.dismiss();
                                                ErrorMessageTextView.setVisibility(View.VISIBLE);
                                                ErrorMessageTextView.setText(getResources().getString(R.string.ErrorHasOccured));

                                        }

                });

        }


}
