/*
 * Shows the user's next appointment, built from values kept in SharedP plus the launching intent,
 * and lets the user cancel it or request a new QR code. onCreate applies the stored language,
 * reads the QR text, map link and companion answer from the intent, then setTexts builds one-item
 * lists and hands them to NextAppointmentInformationMyAdapter. The layout's buttons call
 * CancelAppointment(View) and ReGenerateQR(View); both post a JSON body with the stored token
 * through Retrofit, and their callbacks share the ok, message and json fields and the progress
 * dialog pd. Every error path, and a successful cancel, ends at a dialog whose button opens
 * CountDownPage.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NextAppointments extends AppCompatActivity {

    ListView NextAppointmentReservationList;
    Button ReGenerateQR;

    /**
     * Overwritten by each response handler with defaults before parsing, so values from an earlier
     * call never decide a later one.
     */
    String ok;
    String message;

    JSONObject json;
    ProgressDialog pd;

    ArrayList<String> TesterNamelist = new ArrayList<>();
    ArrayList<String> institutionNameInfolist = new ArrayList<>();
    ArrayList<String> institutionAddressInfolist = new ArrayList<>();
    ArrayList<String> TestDatelist = new ArrayList<>();
    ArrayList<String> TestTimelist = new ArrayList<>();
    ArrayList<String> institutionMapLocationlist = new ArrayList<>();
    ArrayList<String> TesterIdTypelist = new ArrayList<>();
    ArrayList<String> TesterIdNumberlist = new ArrayList<>();

    /**
     * Base64 QR image text from the intent; null, empty or the literal text "null" makes the
     * regenerate button visible.
     */
    String qr;
    String google_map_link;
    private String CancelReason = "";

    SharedP sharedP;

    /**
     * The false default is replaced in onCreate by the intent extra, which is null when absent.
     */
    Boolean has_companion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedP = new SharedP(getApplicationContext());

        // Applied before super.onCreate and setContentView so the inflated layout and later
        // getString calls use the stored language.
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_appointments);

        getSupportActionBar().hide();

        sharedP = new SharedP(getApplicationContext());

        initViews();


        try {
            // getStringExtra returns null when the extra is missing, so qr may still be null after
            // this.
            qr = getIntent().getStringExtra("qr_code");
        }catch (Exception e){
            System.out.println("Exception: " + e.getMessage());
        }

        try {
            google_map_link = getIntent().getStringExtra("google_map_link");
        }catch (Exception e){
            System.out.println("Exception: " + e.getMessage());
        }

        // Sent by AppointmentReservationInformation; absent (null) when the answer is not known.
        has_companion = (Boolean) getIntent().getSerializableExtra("has_companion");


        setTexts();
    }

    /**
     * Function ini take responsibilty of initilize layout XML views to java views.
     */
    public void initViews() {

        NextAppointmentReservationList = findViewById(R.id.NextAppointmentReservationList);
        ReGenerateQR = findViewById(R.id.ReGenerateQR);

    }


    public void setTexts() {

        // Any missing form of the QR text, including the literal string "null", reveals the button
        // for requesting a new code.
        if(qr == null || qr == ""|| qr.isEmpty()|| TextUtils.isEmpty(qr)|| qr.equals("null")){
            System.out.println("EMPTY");
            ReGenerateQR.setVisibility(View.VISIBLE);
        }

        // Each list receives exactly one item, so the adapter shows a single row for the stored
        // appointment.
        TesterNamelist.add(sharedP.getFirstName());
        institutionNameInfolist.add(sharedP.getinstitutionNameInfo());
        institutionAddressInfolist.add(sharedP.getinstitutionAddressInfo());
        TestDatelist.add(sharedP.getTestDate());
        TestTimelist.add(sharedP.getTestTime());
        TesterIdTypelist.add(sharedP.getIdType());
        TesterIdNumberlist.add(sharedP.getIdNumber());
        // Null when the intent carried no link; the adapter's click handler then fails inside its
        // own try block.
        institutionMapLocationlist.add(google_map_link);

        System.out.println("TestDatelist: " + TestDatelist);

        NextAppointmentInformationMyAdapter nextAppointmentInformationMyAdapter = new NextAppointmentInformationMyAdapter
                (getApplicationContext(), TesterIdTypelist, TesterIdNumberlist, TesterNamelist, institutionNameInfolist, institutionAddressInfolist, TestDatelist, TestTimelist, has_companion, qr, institutionMapLocationlist);
        System.out.println("adapter: " + nextAppointmentInformationMyAdapter.getCount());
        NextAppointmentReservationList.setAdapter(nextAppointmentInformationMyAdapter);

        // Created once here and reused by both network calls, which call pd.show(); setTexts runs
        // in onCreate, so pd exists before either button can be pressed.
        pd = new ProgressDialog(NextAppointments.this);

    }

    /**
     * onclick button
     */
    public void CancelAppointment(View view) {

        // Asks for a cancellation reason in a dialog with an error line above a text box; only a
        // non-blank reason leads to the network call.
        AlertDialog.Builder builder = new AlertDialog.Builder(NextAppointments.this);
        builder.setTitle(getResources().getString(R.string.AppointmentCancelReason));
        final LinearLayout layout = new LinearLayout(NextAppointments.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Set up the input
        final EditText input = new EditText(NextAppointments.this);
        // Caps the typed reason at 100 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        final TextView errorMessage = new TextView(NextAppointments.this);
        errorMessage.setText("");
        layout.addView(errorMessage);
        layout.addView(input);
        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CancelReason = input.getText().toString();
                System.out.println("m_Text: " + CancelReason);

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only once the dialog is shown, so this must follow show();
        // replacing its click listener stops the dialog from closing by itself, so a blank reason
        // keeps it open with the error visible.
        Button OkButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        OkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss only once a reason has been entered.
                CancelReason = input.getText().toString();
                // A reason of only spaces counts as blank: "  " trims to "" and matches the empty
                // pattern.
                if (CancelReason.trim().matches("")) {
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(getResources().getString(R.string.AppointmentCancelReasonErrorMessage));
                    errorMessage.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    Typeface typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.ddregular);
                    errorMessage.setTypeface(typeface);
                } else {
                    dialog.dismiss();
                    CancelAppointment();
                }

            }
        });
    }

    /**
     * Requests a new QR code for the stored appointment id; on success it shows the code in the
     * visible row and hides this button.
     */
    public void ReGenerateQR(View view) {
        // Set up a Retrofit instance and create the API object

        JsonObject gsonObject = new JsonObject();

        gsonObject.addProperty("appointment_id", sharedP.getAppointmentId());

        Retrofit retrofitReGenerateQR = new Retrofit


                .Builder()
                .baseUrl("https://api.appointments.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api apiReGenerateQR = retrofitReGenerateQR.create(Api.class);

        pd.setCancelable(false);
        pd.show();

        Call<ResponseBody> reGenerateQR = apiReGenerateQR.ReGenerateQR(gsonObject, sharedP.getToken());
        reGenerateQR.enqueue(new Callback<ResponseBody>() {
            // Stays null when the reply has no data.qRcode.
            String newQr;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                pd.dismiss();

                // Only HTTP 200 is parsed; any other code goes straight to the generic error
                // dialog.
                if (response.code() == 200) {


                    // The defaults make any parse failure fall through to the error dialog: newQr
                    // is read first, so a reply without data.qRcode throws before ok is read and
                    // ok stays "false".
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {
                        // string() consumes the response body, so it can be read only once.
                        json = new JSONObject(response.body().string());

                        newQr = json.getJSONObject("data").getString("qRcode");

                        ok = json.getString("ok");
                        message = json.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // getString turns a JSON boolean true into "true", so either a boolean or a
                    // string value passes this test.
                    if ("true".equals(ok)) {
                        try{
                            // Finds the image view inside the list row currently on screen. The
                            // adapter gets the new qr string too, for the rows it builds again.
                            ((NextAppointmentInformationMyAdapter) NextAppointmentReservationList.getAdapter()).qr = newQr;
                            ImageView appointment_qr = findViewById(R.id.AppointmentQRCode);
                            // If decoding throws, the catch skips hiding the button, so the user
                            // can request a code again.
                            byte[] decodedString = Base64.decode(newQr.getBytes(), Base64.DEFAULT);
                            Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            appointment_qr.setImageBitmap(decodeByte);
                            appointment_qr.setVisibility(View.VISIBLE);
                            ReGenerateQR.setVisibility(View.GONE);
                        }
                        catch(Exception e)
                        {  System.out.println("inside catch: " + e.getMessage());}

                        System.out.println("newQr:: " + newQr);


                    } else {
                        // When ok is not "true", the server's message is shown in a dialog that
                        // returns to the count-down page; a reply that could not be read shows the
                        // generic error instead.
                        showWhyCantCance(message);
                        System.out.println("message: " + message);
                        Log.e("ok is false", "response 33: " + ok);
                    }
                } else {
                    Log.e("can not get response", "response 33: " + response.code());

                    showWhyCantCance(getResources().getString(R.string.ErrorHasOccured));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
                // Called when no HTTP response arrived; pd must be dismissed here too or it would
                // stay on screen, since it was made non-cancelable.
                pd.dismiss();

                showWhyCantCance(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    /**
     * Posts the stored appointment id as ref_number with CancelReason; the caller ensures the
     * reason is non-blank before this runs.
     */
    public void CancelAppointment() {

        System.out.println("Cancel reason: " + CancelReason);
        System.out.println("Cancel ref_number: " + sharedP.getAppointmentId());

        // Set up a Retrofit instance and create the API object

        JsonObject gsonObject = new JsonObject();

        gsonObject.addProperty("ref_number", sharedP.getAppointmentId());
        gsonObject.addProperty("cancellation_reason", CancelReason);

        Retrofit retrofitcancelAppointment = new Retrofit


                .Builder()
                .baseUrl("https://api.appointments.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api apicancelAppointment = retrofitcancelAppointment.create(Api.class);

        pd.setCancelable(false);
        pd.show();

        Call<ResponseBody> cancelAppointment = apicancelAppointment.cancelAppointment(gsonObject, sharedP.getToken());
        cancelAppointment.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                if (response.code() == 200) {


                    // Same defaults as in ReGenerateQR: a reply that cannot be read leaves ok
                    // "false" and shows the generic error.
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                        message = json.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if ("true".equals(ok)) {

                        // On success the server's message is shown, and confirming opens
                        // CountDownPage.
                        new AlertDialog.Builder(NextAppointments.this)
                                .setTitle("")
                                .setMessage(message)
                                .setPositiveButton(
                                        getString(R.string.Back),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent intent = new Intent(getApplicationContext(), CountDownPage.class);
                                                startActivity(intent);
                                            }
                                        }).show();


                    } else {
                        showWhyCantCance(message);
                        System.out.println("message: " + message);
                        Log.e("ok is false", "response 33: " + ok);
                    }
                } else {
                    Log.e("can not get response", "response 33: " + response.code());

                    showWhyCantCance(getResources().getString(R.string.ErrorHasOccured));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());
                pd.dismiss();

                showWhyCantCance(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    // Shows a message in a dialog and returns to the count-down page on confirm
    public void showWhyCantCance(String errorMessage) {

        // Used for server refusals and errors alike; the dialog is cancelable by default, so
        // dismissing it with the back key leaves the user on this screen.
        new AlertDialog.Builder(NextAppointments.this)
                .setTitle("")
                .setMessage(errorMessage)
                .setPositiveButton(
                        getString(R.string.Back),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(getApplicationContext(), CountDownPage.class);
                                startActivity(intent);
                            }
                        }).show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes this screen by default; CountDownPage is then started
        // explicitly instead of relying on whatever activity lies beneath.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), CountDownPage.class);
        startActivity(intent);
    }
}
