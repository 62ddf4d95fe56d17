/*
 * Shows the pending appointment stored in SharedP, asks whether the tester will bring a companion,
 * and books the slot on the server. onCreate applies the saved language, then initViews binds the
 * views and the radio listener, while setTexts fills a one-row list and creates the progress
 * dialog. The reserve button goes through ReserveAppointment, whose confirmation dialog calls
 * Reserve. Reserve sends the clinic, the date-time and the companion choice with the stored token.
 * The reply leads to a success dialog that moves on to NextAppointments, a refusal dialog back to
 * AppointmentInstitutions, or an inline error text.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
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

public class AppointmentReservationInformation extends AppCompatActivity {
    /**
     * Boxed so it can stay null until a radio button is checked; the listener sets it, and Reserve
     * sends it as it stands.
     */
    Boolean has_companion=null;
    RadioGroup TestCompanionQuestionRadioGroup;
    ListView AppointmentReservationList;
    TextView ErrorMessageAppointmentResrevationInformatio;
    /**
     * These seven lists run in parallel: setTexts puts exactly one value in each, so the adapter
     * sees a single row at index 0.
     */
    ArrayList<String> TesterNamelist=new ArrayList<>();
    ArrayList<String> institutionNameInfolist=new ArrayList<>();
    ArrayList<String> institutionAddressInfolist=new ArrayList<>();
    ArrayList<String> TestDatelist=new ArrayList<>();
    ArrayList<String> TestTimelist=new ArrayList<>();
    ArrayList<String> TesterIdTypelist=new ArrayList<>();
    ArrayList<String> TesterIdNumberlist=new ArrayList<>();
    TextView  TesterName, institutionNameInfo, institutionAddressInfo, TestDate, TestTime;
    SharedP sharedP;
    ProgressDialog pd;
    JSONObject json;
    /**
     * ok and message are reset on every 200 reply; qr and google_map_link are set only on a
     * successful one and are then handed to NextAppointments.
     */
    String ok,message,qr,google_map_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView so that the strings the
        // layout inflates come out in the language saved in SharedP.
        sharedP = new SharedP(getApplicationContext());
        Locale locale = new Locale(sharedP.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_reservation_information);
        getSupportActionBar().hide();
        System.out.println("Language: "+sharedP.getLanguage());
        initViews();
        setTexts();
    }
    public void initViews(){
        TestCompanionQuestionRadioGroup  = findViewById(R.id.TestCompanionQuestionRadioGroup);
        AppointmentReservationList=findViewById(R.id.AppointmentReservationList);
        ErrorMessageAppointmentResrevationInformatio=findViewById(R.id.ErrorMessageAppointmentResrevationInformatio);
        setTestAttendantQuestionRadioGroupListiner();
    }

    /**
     * Must run after initViews, because it needs the bound list view; it also creates pd, which
     * Reserve shows, so Reserve can only work once onCreate has finished.
     */
    public  void setTexts(){
        TesterNamelist.add(sharedP.getFirstName());
        institutionNameInfolist.add(sharedP.getinstitutionNameInfo());
        institutionAddressInfolist.add(sharedP.getinstitutionAddressInfo());
        TestDatelist.add(sharedP.getTestDate());
        TestTimelist.add(sharedP.getTestTime());
        TesterIdTypelist.add(sharedP.getIdType());
        TesterIdNumberlist.add(sharedP.getIdNumber());

        // Argument order matters: id type, id number, name, institution name, institution address,
        // date, time, each a one-entry list.
        AppointmentReservationList.setAdapter(new AppointmentInformationMyAdapter(getApplicationContext(),TesterIdTypelist,TesterIdNumberlist, TesterNamelist, institutionNameInfolist, institutionAddressInfolist, TestDatelist, TestTimelist));
        pd = new ProgressDialog(this);
    }

    public void setTestAttendantQuestionRadioGroupListiner(){
        TestCompanionQuestionRadioGroup.setOnCheckedChangeListener
                (new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any other checked id, such as -1 when the group is cleared, leaves
                        // has_companion unchanged.
                        switch (checkedId) {
                            case R.id.NoTestCompanionQuestionRadio:
                                System.out.println("NoTestCompanionQuestionRadio: ");
                                has_companion = false;
                                break;
                            case R.id.YesTestCompanionQuestionRadio:
                                System.out.println("YesTestCompanionQuestionRadio: ");
                                has_companion = true;
                                break;
                        }
                    }
                });
    }
    /**
     * Click handler for the reserve button; it hides any earlier error and asks for confirmation.
     * Only the Yes button goes on to Reserve, while Back just closes the dialog.
     */
    public void  ReserveAppointment(View view){
        ErrorMessageAppointmentResrevationInformatio
                .setVisibility(View.GONE);
        JsonObject AppointmentObject = new JsonObject();
        AppointmentObject.addProperty("clinic_id", Integer.valueOf(sharedP.getinstitutionID()));
        AppointmentObject.addProperty("appointment_datetime", sharedP.getTestDate()+" "+sharedP.getTestTime()+":00");
        System.out.println("AppointmentObject: "+AppointmentObject);
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.AddAppointmentConfirmation))
                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Reserve();
                    }})
                .setNegativeButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Runs after the user confirms; it hides the error line, builds the request body from SharedP
     * and has_companion, shows the progress dialog and sends the call asynchronously, so the
     * result arrives in the callback below.
     */
    public void  Reserve(){
                ErrorMessageAppointmentResrevationInformatio
                        .setVisibility(View.GONE);
        JsonObject AppointmentObject = new JsonObject();
        // Integer.valueOf throws NumberFormatException if the stored institution id is not a whole
        // number, before any request is made.
        AppointmentObject.addProperty("clinic_id", Integer.valueOf(sharedP.getinstitutionID()));
        // Joins the stored date and time with a space and adds seconds, so a test time of "09:30"
        // ends the value as "09:30:00".
        AppointmentObject.addProperty("appointment_datetime", sharedP.getTestDate()+" "+sharedP.getTestTime()+":00");
        AppointmentObject.addProperty("has_companion", has_companion);
        System.out.println("AppointmentObject: "+AppointmentObject);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.clinic-booking.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // Not cancelable, so the user cannot leave mid-request; onResponse and onFailure each
        // dismiss it first.
        pd.setCancelable(false);
        pd.show();
        Call<ResponseBody> call = api.reserveAppointment(AppointmentObject, sharedP.getToken()  );
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                // Only HTTP 200 is read as a reply; any other status shows the generic error
                // inline instead of a dialog.
                if (response.code() == 200) {
                    // If the body cannot be read or parsed, these defaults send the flow to the
                    // refusal dialog with the generic error text.
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                        message = json.getString("message");
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }

                    // ok is compared as a string, so only the exact text "true" counts as success.
                    if( ok.equals("true") ) {
                        System.out.println("json reserve: "+json);
                        try{
                            // All three values come from the nested data object. If any read
                            // throws, the catch only prints it and AppointmentSuccssfullyReserved
                            // is not reached, though an appointment id stored before the failure
                            // stays saved.
                            sharedP.setAppointmentId(json.getJSONObject("data").getString("appointment_id"));
                            qr=json.getJSONObject("data").getString("qRcode");
                            google_map_link=json.getJSONObject("data").getString("google_map_link");
                            AppointmentSuccssfullyReserved(message);
                        }catch (Exception e){
                            System.out.println("INDIDE CATCH!!: "+e.getMessage());

                        }

                    }
                    else{
                        // The server's own message (or, for a reply that could not be read, the
                        // generic error) is shown, and its button returns to the institution list.
                        showWhyCantReserveMessage(message);
                        System.out.println("message: "+message);
                        Log.e("ok is false","response 33: "+ok);
                    }
                }else{
                    // Non-200 replies reuse the inline error line that Reserve hid at its start.
                    ErrorMessageAppointmentResrevationInformatio
                            .setVisibility(View.VISIBLE);
                    ErrorMessageAppointmentResrevationInformatio
                            .setText(getResources().getString(R.string.ErrorHasOccured));
                    Log.e("can not get response","response 33: "+response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures land here; the progress dialog is closed and the
                // same inline error is shown.
                Log.e("onFailure","response 33: "+t.getMessage());
                pd.dismiss();
                ErrorMessageAppointmentResrevationInformatio
                        .setVisibility(View.VISIBLE);
                ErrorMessageAppointmentResrevationInformatio
                        .setText(getResources().getString(R.string.ErrorHasOccured));
            }
        });
    }

    /**
     * Shows the server's reason. The dialog is made non-cancelable after show, so the only way out
     * is the Back button, which opens AppointmentInstitutions.
     */
    public void showWhyCantReserveMessage(String message){
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message)
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), AppointmentInstitutions.class);
                        startActivity(intent);
                    }
                })
                .show().setCancelable(false);
    }

    /**
     * Success dialog, also non-cancelable; its OK button carries the companion choice, QR code and
     * map link from the reply into NextAppointments as extras.
     */
    public void AppointmentSuccssfullyReserved(String message){
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message)
                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), NextAppointments.class);
                        intent.putExtra("has_companion", has_companion);
                        intent.putExtra("qr_code", qr);
                        intent.putExtra("google_map_link", google_map_link);
                        startActivity(intent);
                    }
                })
                .show().setCancelable(false);
    }

}
