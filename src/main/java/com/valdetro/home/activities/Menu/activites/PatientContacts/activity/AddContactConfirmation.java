/*
 * Collects a new contact's details from the launching intent, shows them for confirmation, and on
 * "yes" posts them as one JSON object with the saved token. The call runs asynchronously behind a
 * non-cancelable progress dialog, which both callbacks dismiss. A reply counts as accepted only
 * when the HTTP status is 200 and the body's "ok" field reads "true". An accepted reply clears the
 * task and opens the contacts tabs; every other outcome shows a blocking dialog whose only button
 * leads to the same tabs screen.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddContactConfirmation extends AppCompatActivity {
    ProgressDialog pd;
    SharedP sharedP;
    String token;

    String ContactFullName, ContactLocation, ContactNotes, ContactDate, ContactPhoneNumber, ContactOther;

    Boolean isChildRadioAnswer, isOldRadioAnswer, isSpecialNeedsRadioAnswer, DependsRadioAnswer;

    int RelativeRadioAnswer;

    String ok, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_confirmation);
        getSupportActionBar().hide();
        pd = new ProgressDialog(this);
        sharedP = new SharedP(getApplicationContext());
        // The token is read once here and reused for every submit attempt from this screen.
        token = sharedP.getToken();
        getIntentValues();

    }

    /**
     * Absent string extras become null and are sent as such; absent flags fall back to false and
     * relation id 0, so an intent without them still produces a full request.
     */
    public void getIntentValues(){
        Intent intent = getIntent();
        ContactFullName=intent.getStringExtra("name");
        ContactOther=intent.getStringExtra("patient_relation_other");
        ContactPhoneNumber=intent.getStringExtra("mobile_number");
        ContactDate=intent.getStringExtra("contact_date");
        ContactLocation=intent.getStringExtra("contact_place");
        ContactNotes=intent.getStringExtra("remarks");
        DependsRadioAnswer=intent.getBooleanExtra("is_supported",false);
        RelativeRadioAnswer=intent.getIntExtra("patient_relation_id",0);
    }

    public void YesConfirmedAddContact(View view) {

        System.out.println("RelativeRadioAnswer: "+ RelativeRadioAnswer);
        System.out.println("ContactOther: "+ ContactOther);
        System.out.println("DependsRadioAnswer: "+ DependsRadioAnswer);
        System.out.println("ContactFullName: "+ ContactFullName);
        System.out.println("ContactLocation: "+ ContactLocation);
        System.out.println("ContactNotes: "+ ContactDate);
        System.out.println("ContactPhoneNumber: "+ ContactPhoneNumber);
        System.out.println("ContactNotes: "+ ContactNotes);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.contacts.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);

        // Each JSON key matches the intent extra name its value was read from.
        JsonObject addContactParams = new JsonObject();
        addContactParams.addProperty("name",ContactFullName);
        addContactParams.addProperty("patient_relation_id",RelativeRadioAnswer);
        addContactParams.addProperty("patient_relation_other", ContactOther);
        addContactParams.addProperty("is_supported",DependsRadioAnswer);
        addContactParams.addProperty("mobile_number",ContactPhoneNumber);
        addContactParams.addProperty("contact_date",ContactDate);
        addContactParams.addProperty("contact_place",ContactLocation);
        addContactParams.addProperty("remarks",ContactNotes);

        Log.w("FinalObject: ", String.valueOf(addContactParams));

        // Making the dialog non-cancelable stops a second submit while a request is pending.
        pd.setCancelable(false);
        pd.show();
        retrofit2.Call<ResponseBody> callAddContact = api.addContact(addContactParams,token);
        callAddContact.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                // Any 2xx other than 200 is treated the same as an HTTP error.
                if (response.isSuccessful() && response.code()==200) {
                    try {
                        // If reading or parsing the body fails, ok and message keep their earlier
                        // values (null on a first attempt), so the flow falls through to the error
                        // dialog.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        ok=jsonObject.getString("ok");
                        message=jsonObject.getString("message");
                        Log.e("JSON: ", "response 33: " + response.code());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The field is compared as text, so a JSON true and the string "true" are both
                    // accepted by the getString read above.
                    if ("true".equals(ok)){
                        Log.w("OK is TRUE: ", " Response OK is TRUE");
                        // Finishing the whole affinity before opening the tabs means back from
                        // there cannot return to this confirmation or the form behind it.
                        finishAffinity();
                        Intent intent = new Intent(getApplicationContext(), TestActivityTabs.class);
                        startActivity(intent);
                    }
                    else{
                        Log.w("OK is False: ", " Response OK is False");
                        showWhyCantAddContact(message);

                    }

                }
                else{
                    Log.w("Error: ", "Unable to get Response");
                    showWhyCantAddContact(getResources().getString(R.string.ErrorHasOccured));
                }
            }
            @Override
            public void onFailure( Call<ResponseBody> call,  Throwable t) {
                Log.w("onFailure: ", String.valueOf(t.getMessage()));
                pd.dismiss();
                showWhyCantAddContact(getResources().getString(R.string.ErrorHasOccured));
            }
        });


    }

    /**
     * The dialog is made non-cancelable after it is shown, so only the Back button closes it; that
     * button opens the tabs screen without finishing this activity.
     */
    public void showWhyCantAddContact(String whyCantAddContact){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddContactConfirmation.this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(whyCantAddContact);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getApplicationContext(), TestActivityTabs.class);
                startActivity(intent);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.show();
        alertDialog.setCancelable(false);
    }

    public void BackAndEditAddContact(View view) {
        // Uses the default back handling, which finishes this screen and returns to whatever
        // launched it.
        super.onBackPressed();
    }
}
