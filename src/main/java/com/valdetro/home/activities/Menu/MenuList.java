/*
 * Shows the app's main menu as a list of titled icons, and opens a screen, document or action for
 * the tapped row. onCreate picks one of four parallel title and icon arrays from two stored flags:
 * booking allowed, and home location set. The click listener maps positions back to actions using
 * the same booking flag. Appointments and the language change call the server through Retrofit,
 * and their callbacks share the json, ok and message fields. Stored preferences in sharedP supply
 * the language and token, and hold the values handed to later screens.
 */
package com.valdetro.home.activities.Menu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.activities.Location.activities.LocateHomeIsolation;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentDescription;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.NextAppointments;
import com.valdetro.home.activities.Menu.activites.PatientContacts.activity.TestActivityTabs;
import com.valdetro.home.activities.Menu.activites.Promotions;
import com.valdetro.home.activities.Menu.activites.TestResult;
import com.valdetro.home.activities.Menu.activites.TetamnBracelet.SplashActivity;
import com.valdetro.home.global.DeviceInformation;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MenuList extends AppCompatActivity {

    public static final String PRIVACYANDPOLICY_STAGING_EN = "https://content.app.example/en/privacypolicy.pdf";
    public static final String PRIVACYANDPOLICY_STAGING_AR = "https://content.app.example/ar/privacypolicy.pdf";
    public static final String TERMSANDCONDITION_STAGING_EN = "https://content.app.example/en/terms&conditions.pdf";
    public static final String TERMSANDCONDITION_STAGING_AR = "https://content.app.example/ar/terms&conditions.pdf";
    public static final String USERMANUAL_STAGING_AR = "https://content.app.example/ar/UserManual.pdf";
    public static final String USERMANUAL_STAGING_EN = "https://content.app.example/en/UserManual.pdf";

    ListView listView;
    /**
     * Row titles. Index i of mTitle pairs with index i of images and with case i of the click
     * switch, so the three must change together.
     */
    String mTitle[];
    /**
     * Drawable ids, one per row. The HomeLocation row gets a transparent colour, so only its
     * background image shows.
     */
    int images[];
    Global global;

    //Declaration of JsonObject, boolean ok in String, error message and progress dialog
    JSONObject json;
    /**
     * Holds the reply's ok value as text and is compared against the string true, not parsed as a
     * boolean.
     */
    String ok;
    /**
     * Last server message. ChangeUserLanguage only overwrites it when the reply has one, so it can
     * carry a value from an earlier reply.
     */
    String message;
    /**
     * One progress dialog, reused for each appointment lookup. It is shown before the request and
     * dismissed in both callbacks.
     */
    ProgressDialog pd;

    Boolean is_eligible;
    Boolean has_assessed_risk;
    SharedP sharedP;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedP = new SharedP(getApplicationContext());
        // The stored language goes into the default locale and the base resources before
        // setContentView, so the layout and every getString below come out in that language.
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_menu_list);
        getSupportActionBar().hide();

        global = new Global();
        pd = new ProgressDialog(this);

        System.out.println("getReminingDays = "+sharedP.getReminingDays());

        // Two flags give four menus. Booking allowed adds Appointment at position 2, and a missing
        // home location appends the HomeLocation sentinel last: position 9 with booking, 8
        // without.
        if (sharedP.getIsBookingAllowedd()) {

            // Without a home location an extra "HomeLocation" entry is appended
            if (sharedP.getHasHomeLocation().equals("false")) {

                // Nine titles plus the literal HomeLocation. The sentinel is not a resource string
                // because the adapter and the click listener both look for that exact text.
                mTitle = new String[]{getResources().getString(R.string.Contacts), getResources().getString(R.string.TetamnBraclet),
                        getResources().getString(R.string.AppointmentHeader), getResources().getString(R.string.TestResultCovid), getResources().getString(R.string.Promotions),
                        getResources().getString(R.string.UserManual), getResources().getString(R.string.TermsAndCondition), getResources().getString(R.string.PrivcyPolicy), getResources().getString(R.string.ChangeLanguageArabicEnglish), "HomeLocation"};
                images = new int[]{R.drawable.ic_menucontact, R.drawable.ic_menutetamnbraclet, R.drawable.ic_appointmentcalandaricon, R.drawable.ic_testresulticon,
                        R.drawable.ic_promotionsicon, R.drawable.ic_menuusermanual, R.drawable.menucondisitions, R.drawable.menuprivacy, R.drawable.ic_languageicon, android.R.color.transparent};

            } else {

                mTitle = new String[]{getResources().getString(R.string.Contacts), getResources().getString(R.string.TetamnBraclet),
                        getResources().getString(R.string.AppointmentHeader), getResources().getString(R.string.TestResultCovid), getResources().getString(R.string.Promotions),
                        getResources().getString(R.string.UserManual), getResources().getString(R.string.TermsAndCondition), getResources().getString(R.string.PrivcyPolicy), getResources().getString(R.string.ChangeLanguageArabicEnglish)};
                images = new int[]{R.drawable.menucontact, R.drawable.ic_menutetamnbraclet, R.drawable.ic_appointmentcalandaricon, R.drawable.ic_testresulticon,
                        R.drawable.ic_promotionsicon, R.drawable.ic_menuusermanual, R.drawable.menucondisitions, R.drawable.menuprivacy, R.drawable.ic_languageicon};
            }
        } else {

            // Remove appointment

            if (sharedP.getHasHomeLocation().equals("false")) {

                // Same lists without Appointment, so every later entry moves up one position. The
                // click switch's second branch follows this order.
                mTitle = new String[]{getResources().getString(R.string.Contacts), getResources().getString(R.string.TetamnBraclet),
                        getResources().getString(R.string.TestResultCovid), getResources().getString(R.string.Promotions),
                        getResources().getString(R.string.UserManual), getResources().getString(R.string.TermsAndCondition), getResources().getString(R.string.PrivcyPolicy), getResources().getString(R.string.ChangeLanguageArabicEnglish), "HomeLocation"};
                images = new int[]{R.drawable.ic_menucontact, R.drawable.ic_menutetamnbraclet, R.drawable.ic_testresulticon,
                        R.drawable.ic_promotionsicon, R.drawable.ic_menuusermanual, R.drawable.menucondisitions, R.drawable.menuprivacy, R.drawable.ic_languageicon, android.R.color.transparent};

            } else {
                mTitle = new String[]{getResources().getString(R.string.Contacts), getResources().getString(R.string.TetamnBraclet),
                        getResources().getString(R.string.TestResultCovid), getResources().getString(R.string.Promotions),
                        getResources().getString(R.string.UserManual), getResources().getString(R.string.TermsAndCondition), getResources().getString(R.string.PrivcyPolicy), getResources().getString(R.string.ChangeLanguageArabicEnglish)};
                images = new int[]{R.drawable.menucontact, R.drawable.ic_menutetamnbraclet, R.drawable.ic_testresulticon,
                        R.drawable.ic_promotionsicon, R.drawable.ic_menuusermanual, R.drawable.menucondisitions, R.drawable.menuprivacy, R.drawable.ic_languageicon};

            }
        }

        listView = findViewById(R.id.listView);
        MyAdapter adapter = new MyAdapter(this, mTitle, images);

        listView.setAdapter(adapter);
        // The listener reads titles through the adapter, so it is attached only after the arrays
        // and adapter above exist.
        handleListViewListiner();

    }


    /**
     * Routes a tap by position, except the HomeLocation row. That row is matched by its title text
     * first, so its index (9 or 8) never reaches the switches.
     */
    public void handleListViewListiner() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //here we will handle all click listiner

                if (listView.getItemAtPosition(i).toString().equals("HomeLocation")) {
                    System.out.println(listView.getItemAtPosition(i).toString());
                    openLocationActivity();
                } else {

                    // The flag is read again here and must match the value used in onCreate, or a
                    // position runs the neighbouring action. For example, position 3 is test
                    // results with booking allowed, but promotions without it.
                    if (sharedP.getIsBookingAllowedd()) {
                        switch (i) {
                            case 0:
                                openContactsActivity();
                                break;
                            case 1:
                                openTetamnBracletActivity();
                                break;
                            case 2:
                                openAppointmentsActivity();
                                break;
                            case 3:
                                openTestResultActivity();
                                break;
                            case 4:
                                openPromotionsActivity();
                                break;
                            case 5:
                                openUserManual();
                                break;
                            case 6:
                                openTermsAndConditions();
                                break;
                            case 7:
                                openPrivcyPolicy();
                                break;
                            case 8:
                                ChangeUserLanguage();
                                break;
                        }
                    } else {

                        switch (i) {
                            case 0:
                                openContactsActivity();
                                break;
                            case 1:
                                openTetamnBracletActivity();
                                break;
                            case 2:
                                openTestResultActivity();
                                break;
                            case 3:
                                openPromotionsActivity();
                                break;
                            case 4:
                                openUserManual();
                                break;
                            case 5:
                                openTermsAndConditions();
                                break;
                            case 6:
                                openPrivcyPolicy();
                                break;
                            case 7:
                                ChangeUserLanguage();
                                break;
                        }


                    }
                }
            }
        });
    }


    //////////////////////
    // Contacts
    //////////////////////

    public void openContactsActivity() {
        Intent intent = new Intent(getApplicationContext(), TestActivityTabs.class);
        startActivity(intent);
    }


    //////////////////////
    // Bracelet
    //////////////////////

    public void openTetamnBracletActivity() {
        // The flag is stored before the splash screen starts, so it is in place when that activity
        // runs.
        sharedP.setShowWaitingActivity(true);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(intent);
    }

    //////////////////////
    // Appointments
    //////////////////////
    public void openAppointmentsActivity() {

        // A fresh Retrofit client with the Gson converter is built on each tap. The call returns a
        // raw ResponseBody, which is parsed by hand below.
        Api EligibilityApi = new Retrofit.Builder().baseUrl("https://api.app.example").addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);

        // The user cannot dismiss the dialog, so the menu stays blocked until one of the callbacks
        // dismisses it.
        pd.setCancelable(false);
        pd.show();

        // The stored token goes with the request. Retrofit delivers these callbacks on the Android
        // main thread, so they may touch dialogs and start activities.
        EligibilityApi.checkEligibility(sharedP.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                pd.dismiss();
                if (response.code() == 200) {

                    // A body that cannot be read or lacks ok counts as a refusal, and a refusal
                    // without a message shows the generic error, not what an earlier reply left.
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {
                        // Fields are read in order. A reply with ok but no message keeps the real
                        // ok and the generic message.
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                        message = json.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ok.equals("true")) {

                        try {
                            System.out.println("json " + json);

                            // isNull is true for an absent or null appointment, and either sends
                            // the user to the description screen. A present appointment must carry
                            // all seven fields, or getString throws into the catch below and no
                            // screen opens.
                            if (!json.getJSONObject("data").isNull("appointment")) {
                                String patient_name = json.getJSONObject("data").getJSONObject("appointment").getString("patient_name");
                                String test_start_date = json.getJSONObject("data").getJSONObject("appointment").getString("start_date");
                                String institution_name = json.getJSONObject("data").getJSONObject("appointment").getString("clinic");
                                String institution_address = json.getJSONObject("data").getJSONObject("appointment").getString("address");
                                String appointment_id = json.getJSONObject("data").getJSONObject("appointment").getString("appointment_id");
                                String qr_code = json.getJSONObject("data").getJSONObject("appointment").getString("qr_code");
                                String google_map_link = json.getJSONObject("data").getJSONObject("appointment").getString("google_map_link");


                                System.out.println("qr: " + qr_code);

                                // start_date is split at T, so a value shaped like
                                // YYYY-MM-DDThh:mm:ss gives date YYYY-MM-DD and time hh:mm:ss. A
                                // value with no T makes separated[1] throw, which the catch below
                                // handles.
                                String[] separated = test_start_date.split("T");
                                String date = separated[0];
                                String time = separated[1];


                                // The appointment details are stored in shared preferences, not
                                // passed in the intent. Only the QR code, map link and companion
                                // flag travel as extras.
                                sharedP.setFirstName(patient_name);
                                sharedP.setAppointmentId(appointment_id);
                                sharedP.setinstitutionAddressInfo(institution_address);
                                sharedP.setinstitutionNameInfo(institution_name);
                                sharedP.setTestDate(date);
                                sharedP.setTestTime(time);
                                Intent i = new Intent(MenuList.this.getApplicationContext(), NextAppointments.class);
                                i.putExtra("qr_code", qr_code);
                                i.putExtra("google_map_link", google_map_link);
                                // The companion answer, when the reply has one, shows on the appointment's row.
                                if (!json.getJSONObject("data").getJSONObject("appointment").isNull("has_companion")) {
                                    i.putExtra("has_companion", json.getJSONObject("data").getJSONObject("appointment").getBoolean("has_companion"));
                                }
                                startActivity(i);
                            } else {
                                System.out.println("Inside else");
                                Intent i = new Intent(MenuList.this.getApplicationContext(), AppointmentDescription.class);
                                startActivity(i);
                            }


                        } catch (Exception e) {
                            // Any parsing failure is only printed. The progress dialog is already
                            // dismissed and the user stays on the menu.
                            System.out.println("INDIDE CATCH!!: " + e.getMessage());

                        }
                    } else {
                        System.out.println("message: " + message);
                        Log.e("ok is false", "response 33: " + ok);
                        // Shows the server's refusal message, or the generic one set above, in the
                        // Back dialog.
                        UnEligibleToReserveAppointment(message);
                    }
                } else {
                    // Any status other than 200 shows the generic error, whatever the body holds.
                    UnEligibleToReserveAppointment(getResources().getString(R.string.ErrorHasOccured));
                    Log.e("can not get response", "response 33: " + response.code());
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
                // Network failure also dismisses the progress dialog before showing the generic
                // error, so the screen does not stay blocked.
                pd.dismiss();

                UnEligibleToReserveAppointment(getResources().getString(R.string.ErrorHasOccured));
            }
        });


    }


    //////////////////////
    // Test result
    //////////////////////

    public void openTestResultActivity() {
        Intent intent = new Intent(getApplicationContext(), TestResult.class);
        startActivity(intent);
    }

    //////////////////////
    // Promotions
    //////////////////////

    public void openPromotionsActivity() {
        Intent intent = new Intent(getApplicationContext(), Promotions.class);
        startActivity(intent);
    }


    //////////////////////
    // User manual
    //////////////////////

    public void openUserManual() {

        // Any language other than ar falls back to the English document. The URL is handed to
        // whatever app handles ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (sharedP.getLanguage().equals("ar")) {

            intent.setData(Uri.parse(global.USERMANUAL_AR));
        } else {

            intent.setData(Uri.parse(global.USERMANUAL_EN));

        }

        startActivity(intent);
    }


    //////////////////////
    // Terms and conditions
    //////////////////////

    public void openTermsAndConditions() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same language rule as the user manual: only ar picks the Arabic document.
        if (sharedP.getLanguage().equals("ar")) {


            intent.setData(Uri.parse(global.TERMSANDCONDITION_AR));
        } else {


            intent.setData(Uri.parse(global.TERMSANDCONDITION_EN));
        }

        startActivity(intent);


    }

    //////////////////////
    // Privacy policy
    //////////////////////


    public void openPrivcyPolicy() {
        System.out.println("openPrivcyPolicy");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same language rule as the user manual and the terms.
        if (sharedP.getLanguage().equals("ar")) {

            intent.setData(Uri.parse(global.PRIVACYANDPOLICY_AR));

        } else {

            intent.setData(Uri.parse(global.PRIVACYANDPOLICY_EN));
        }
        startActivity(intent);

    }


    ////////////////////////////
    // Open lcoation activity
    ///////////////////////////

    public void openLocationActivity() {
        Intent intent = new Intent(getApplicationContext(), LocateHomeIsolation.class);
        startActivity(intent);
    }

    ///////////////////////////
    // Change language
    ///////////////////////////

    public void ChangeUserLanguage() {

        // Toggles the language: en becomes ar, and any other stored value, ar included, becomes
        // en.
        String langToLoad = (sharedP.getLanguage().equals("en")) ? "ar" : "en";

        new DeviceInformation(null, null, 1);
        // A null Number makes Gson store an explicit JSON null rather than skip the key, so the
        // Device object is sent with all three keys present.
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("identifier", (Number) null);
        jsonObject.addProperty("notification_token", (Number) null);
        jsonObject.addProperty("device_type", (Number) null);


        // Every profile field except language is sent as null, so the new language is the only
        // real value in the request.
        com.google.gson.JsonObject FinalObject = new com.google.gson.JsonObject();
        FinalObject.addProperty("first_name", (String) null);
        FinalObject.addProperty("last_name", (String) null);
        FinalObject.addProperty("language", langToLoad);
        FinalObject.addProperty("date_of_birth", (String) null);
        FinalObject.addProperty("nationality_id", (Number) null);


        FinalObject.add("Device", jsonObject);

        System.out.println("FinalObject: " + FinalObject);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api ChangeLanguageApi = retrofit.create(Api.class);


        // The token authorises this call too. No progress dialog is shown here, unlike the
        // appointment lookup, so the menu stays usable while it runs.
        ChangeLanguageApi.updateLanguage(FinalObject, sharedP.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                System.out.println("code: " + String.valueOf(response.code()));
                if (response.code() == 200) {

                    // A body that cannot be read, or lacks ok, leaves the language as it is.
                    ok = "false";
                    try {
                        json = new JSONObject(response.body().string());

                        // message is replaced only when present, so it may keep a value from an
                        // earlier reply.
                        if (json.has("message"))
                            message = json.getString("message");

                        ok = json.getString("ok");
                        Log.e("TAG", "response 33: " + ok);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (ok.equals("true")) {

                        // The stored language is flipped with the same rule as langToLoad, so it
                        // ends up as the value just sent to the server.
                        if (sharedP.getLanguage().equals("en"))
                            sharedP.setLanguage("ar");
                        else
                            sharedP.setLanguage("en");


                        // CountDownPage is started after the change. This menu was built under the
                        // old locale and is not recreated here.
                        Intent i = new Intent(getApplicationContext(), CountDownPage.class);

                        startActivity(i);

                    } else {
                        // A refusal only prints the message. The user sees no dialog and the
                        // stored language stays unchanged.
                        System.out.println("Mesage:" + message);
                    }


                } else {
                    // Non-200 replies are only logged, and nothing changes on screen.
                    Log.w("Error: ", "Status not ok. ");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged as well, and the language stays as it was.
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
            }
        });


    }


    ////////////////////////////////
    // Alert dialog with a back button
    ////////////////////////////////

    public void UnEligibleToReserveAppointment(String message) {

        // Builds a dialog with no title, the given text and a single Back button. The parameter
        // shadows the message field, so the dialog shows exactly the text passed in.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("");
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(getString(R.string.Back), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Cancelling only closes the dialog, and the user stays on the menu.
                dialog.cancel();

            }
        });

        alertDialog.show();


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default, and CountDownPage is then started
        // in its place.
        super.onBackPressed();

        Intent i = new Intent(MenuList.this, CountDownPage.class);
        startActivity(i);
    }
}
