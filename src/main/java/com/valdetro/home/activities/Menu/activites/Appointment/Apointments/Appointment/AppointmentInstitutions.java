/*
 * Lists the clinics near the user's current location and lets the user pick one before booking an
 * appointment. onCreate asks for location permission and calls getMyLocation, which reads the last
 * known fix or requests live updates whose callback calls it again. A fix is sent to
 * getAllInstitutionsByLocation, which posts the coordinates with the stored token and fills four
 * parallel lists that InstitutionsAdapter draws as rows. A tapped row sets the selection fields
 * and the highlight. AppointmentInstitutionsNext saves that selection through SharedP and opens
 * AvailableAppointments; errors show a dialog leading back to CountDownPage.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppointmentInstitutions extends AppCompatActivity {
    ListView CloseTestInstitutionList;
    InstitutionsAdapter adapter;
    /**
     * Four parallel lists: index i in each list belongs to the same clinic.
     * getAllInstitutionsByLocation clears and refills all four together, and the adapter reads all
     * four by row position.
     */
    ArrayList<String> ClinicName = new ArrayList<>();
    ArrayList<Double> ClinicDistance = new ArrayList<>();
    ArrayList<Integer> ClinicId = new ArrayList<>();
    ArrayList<String> ClinicAddress = new ArrayList<>();

    /**
     * Shown, non-cancelable, while the clinic request is open; both onResponse and onFailure
     * dismiss it.
     */
    ProgressDialog pd;

    SharedP sharedP;
    Global global;

    /**
     * Read once in initView and sent with every getClinics request.
     */
    String token;
    FusedLocationProviderClient fusedLocationProviderClient;

    private LocationRequest locationRequest;
    protected Location mLastLocation;

    /**
     * Both stay 0.0 until a fix is stored; onRestart treats 0.0 as no fix yet.
     */
    double curentLatitude, currentLongtiude;
    /**
     * Kept in a field so onRequestPermissionsResult can close the permission dialog that
     * getMyLocation opened.
     */
    AlertDialog locationSettingDialog;
    /**
     * Written by the parse step in onResponse and read by the branch after it.
     */
    JSONObject json;
    String ok, message;

    /**
     * "-1" is the no-selection value that AppointmentInstitutionsNext checks for. A
     * SelectedInstitutionPosition of -1 means no row is highlighted.
     */
    String SelectedInstitutionId = "-1", SelectedInstitutionName = "", SelectedInstitutionAddress = "";
    int SelectedInstitutionPosition = -1;

    /**
     * Gets the updates that getMyLocation requests when no cached fix exists. Updates keep
     * arriving until onDestroy removes this callback, and each non-empty result runs the location
     * lookup and the clinic request again.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                // the most recent location is the last one in the list
                Location location = locationList.get(locationList.size() - 1);
                Log.i("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;
                getMyLocation();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_institutions);
        getSupportActionBar().hide();

        initView();

        // checkPermission only starts an asynchronous request. So getMyLocation, called right
        // after, can still see missing permissions on first launch and show its settings dialog;
        // onRequestPermissionsResult then closes that dialog and runs getMyLocation again.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        checkPermission();
        getMyLocation();

        // When Global reports device location as off, the user is also offered the system location
        // settings.
        if(!global.isLocationEnabled(AppointmentInstitutions.this)){
            MoveUserToLocationSetting();
        }

        // Registers the row click listener now; rows exist only after the clinic reply sets the
        // adapter, so a click always finds adapter set.
        handleSelectedInstitution();
    }

    /**
     * Runs on the UI thread and is skipped while the activity is finishing, because a dialog
     * cannot be shown for a finishing window. The dialog can't be cancelled, so the user must pick
     * either location settings or the way back to AppointmentInstructions.
     */
    public void MoveUserToLocationSetting() {
        AppointmentInstitutions.this.runOnUiThread(new Runnable() {
            public void run() {

                if (!AppointmentInstitutions.this.isFinishing()) {

                    new AlertDialog.Builder(AppointmentInstitutions.this)
                            .setTitle("")
                            .setMessage("Turn On Location Services to Allow \u062a\u0637\u0645\u0646 to Determine Your Location")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.GoToSetting),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), null);

                                        }
                                    }).setNegativeButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getApplicationContext(), AppointmentInstructions.class);
                            startActivity(i);
                        }
                    })
                            .show();
                }
            }
        });

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen, for example from the settings page, retries the lookup only
        // when a coordinate is still 0.0; a fix already stored is kept. A real fix lying exactly
        // on the equator or the prime meridian also counts as missing here.
        if (currentLongtiude == 0.0 || curentLatitude == 0.0)
            getMyLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run before getMyLocation and getAllInstitutionsByLocation, which use pd, token, global
     * and the list view set here.
     */
    public void initView() {
        sharedP = new SharedP(getApplicationContext());
        token = sharedP.getToken();
        CloseTestInstitutionList = findViewById(R.id.CloseTestInstitutionList);
        pd = new ProgressDialog(this);
        global = new Global();
    }

    /**
     * Needs both fine and coarse location granted. With them, the coordinates come from the cached
     * last location or from live updates; without either one, a dialog offers this app's settings
     * page or a return to CountDownPage.
     */
    private void getMyLocation() {
        System.out.println("inside my getMyLocation");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("Permision is null");
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            // getLastLocation gives null when no fix is cached. In that case permissions are
            // requested again and location updates are requested; mLocationCallback runs this
            // method again with the first fix. Coordinates are stored only from a non-null location.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onComplete(@NonNull Task task) {
                    if (task.isSuccessful()) {
                        Location location = (Location) task.getResult();
                        if (location == null) {
                            System.out.println("Location is null");
                            checkPermission();
                            // High accuracy is asked for because there is no cached fix to fall
                            // back on.
                            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            fusedLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
                        }
                        else {
                                curentLatitude = location.getLatitude();
                                currentLongtiude = location.getLongitude();

                                getAllInstitutionsByLocation(curentLatitude, currentLongtiude);
                            }


                        }
                    }
                });

        } else {
            System.out.println("else of my getMyLocation");
            // Stored so onRequestPermissionsResult can close it; setCancelable is applied after
            // show, on the dialog that show returns.
            locationSettingDialog = new AlertDialog.Builder(this)

                    .setTitle("")
                    .setMessage(getResources().getString(R.string.AllowLocationForNerbyClinics))

                    .setPositiveButton(getResources().getString(R.string.GoToSetting),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // The package URI opens this app's own details page, where
                                    // location permission can be granted by hand.
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.valdetro.home")));
                                }
                            })

                    .setNegativeButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getApplicationContext(), CountDownPage.class);
                            startActivity(i);
                        }
                    })
                    .show();
            locationSettingDialog.setCancelable(false);
        }
    }

    /**
     * The answer to checkPermission's request. The settings dialog that getMyLocation showed
     * while the request was open is closed, and getMyLocation runs again: with the permission
     * it loads the clinics, without it it shows the dialog once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one checkPermission uses. When no dialog is showing, because
        // permissions were already granted when getMyLocation ran, nothing is run again here.
        if (requestCode == 1 && locationSettingDialog != null && locationSettingDialog.isShowing()) {
            locationSettingDialog.dismiss();
            getMyLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates requested by getMyLocation end with the screen.
        fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
    }


    /**
     * On API 23 and up, all three location permissions are requested together if any one of them
     * is missing. Below API 23 nothing is requested.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);

            }
    }


    /**
     * A tap records the position for the highlight and copies id, name and address from the tapped
     * row's own text views, not from the lists.
     */
    public void handleSelectedInstitution() {
        CloseTestInstitutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                SelectedInstitutionPosition = position;
                // Redraws the rows so getView paints only the new SelectedInstitutionPosition in
                // the highlight colour.
                adapter.notifyDataSetChanged();

                TextView SelectedInstitutionId_txt = view.findViewById(R.id.InstitutionId);
                TextView SelectedInstitutionName_txt = view.findViewById(R.id.InstitutionName);
                TextView SelectedInstitutionAddress_txt = view.findViewById(R.id.InstitutionAddress);

                // The id text was written by getView from ClinicId, so it holds the clinic id as
                // decimal digits.
                SelectedInstitutionId = SelectedInstitutionId_txt.getText().toString();
                SelectedInstitutionName = SelectedInstitutionName_txt.getText().toString();
                SelectedInstitutionAddress = SelectedInstitutionAddress_txt.getText().toString();


                System.out.println("SelectedInstitutionId: " + SelectedInstitutionId);
                System.out.println("SelectedInstitutionName: " + SelectedInstitutionName);
                System.out.println("SelectedInstitutionAddress: " + SelectedInstitutionAddress);

                String ItemValue = CloseTestInstitutionList.getItemAtPosition(position).toString();
            }
        });
    }


    /**
     * Clears the lists first, so a repeated lookup, such as one from a later location update,
     * replaces the rows instead of appending duplicates. The body is a JSON object with latitude
     * and longitude, sent with the token.
     */
    public void getAllInstitutionsByLocation(double latitude, double longitude) {

        ClinicName.clear();
        ClinicDistance.clear();
        ClinicId.clear();
        ClinicAddress.clear();

        JsonObject LocationObject = new JsonObject();
        LocationObject.addProperty("latitude", latitude);
        LocationObject.addProperty("longitude", longitude);

        System.out.println("LocationObject: " + LocationObject);

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.booking-service.example").addConverterFactory(GsonConverterFactory.create()).build();

        Api api = retrofit.create(Api.class);

        pd.setCancelable(false);
        // Not cancelable, so the user cannot act on the screen until a callback dismisses it.
        pd.show();

        Call<ResponseBody> call = api.getClinics(LocationObject, token);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                pd.dismiss();

                if (response.code() == 200) {

                    // Defaults for a body that cannot be read: ok stays "false" and the generic
                    // error goes to NoClinicsAvailable. If ok is read but the message key is
                    // missing, ok keeps the server's value and message keeps the generic text.
                    ok = "false";
                    message = getResources().getString(R.string.ErrorHasOccured);
                    try {

                        // The body can be read only once, so it is parsed here and the branches
                        // below read json.
                        json = new JSONObject(response.body().string());
                        ok = json.getString("ok");
                        message = json.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // ok is compared as the string "true", not as a JSON boolean.
                    if (ok.equals("true")) {

                        try {

                            System.out.println("data: " + json.getJSONArray("data"));

                            // Each entry needs clinic_id, name, distance and address. A missing
                            // key throws into the catch below, before the adapter is set, and the
                            // error dialog is shown. Entries added up to that point stay in the
                            // lists but are not shown.
                            if (!json.getJSONArray("data").equals(null)) {
                                for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                                    JSONObject c = json.getJSONArray("data").getJSONObject(i);
                                    int clinic_id = c.getInt("clinic_id");
                                    String name_c = c.getString("name");
                                    double distance_c = c.getDouble("distance");
                                    String address_c = c.getString("address");

                                    System.out.println("clinic_id: " + clinic_id);

                                    ClinicId.add(clinic_id);
                                    ClinicName.add(name_c);
                                    ClinicAddress.add(address_c);

                                    ClinicDistance.add(distance_c);

                                }

                                // The adapter holds these same list objects, and each reply builds
                                // a new adapter over them.
                                adapter = new InstitutionsAdapter(getApplicationContext(), ClinicId, ClinicName, ClinicDistance, ClinicAddress);

                                CloseTestInstitutionList.setAdapter(adapter);


                            }
                        } catch (Exception e) {
                            NoClinicsAvailable(getResources().getString(R.string.ErrorHasOccured));
                        }
                    } else {

                        NoClinicsAvailable(message);

                        Log.e("ok is false", "response 33: " + ok);
                    }


                } else {

                    // Any status other than 200, including other 2xx codes, is treated as a
                    // failure.
                    Log.e("can not get response", "response 33: ");

                    NoClinicsAvailable(getResources().getString(R.string.ErrorHasOccured));
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("onFailure", "response 33: " + t.getMessage());

                pd.dismiss();
                NoClinicsAvailable(getResources().getString(R.string.ErrorHasOccured));

            }
        });
    }

    /**
     * Its only button leads to CountDownPage, and the dialog can't be cancelled, so an error
     * always leaves this screen.
     */
    public void NoClinicsAvailable(String errorDescription) {

        new AlertDialog.Builder(AppointmentInstitutions.this)

                .setTitle("")
                .setMessage(errorDescription)

                .setPositiveButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getApplicationContext(), CountDownPage.class);
                        startActivity(i);
                    }
                })
                .show().setCancelable(false);
    }

    /**
     * With no row chosen (id "-1") only a log line is printed. Otherwise the selection is saved to
     * SharedP, the id is parsed as an int there, and the same id goes as a String in the clinic_id
     * extra. The View parameter is not used.
     */
    public void AppointmentInstitutionsNext(View view) {

        if (SelectedInstitutionId.equals("-1")) {

            System.out.println("Please Select one");
        } else {
            sharedP.setinstitutionNameInfo(SelectedInstitutionName);
            sharedP.setinstitutionAddressInfo(SelectedInstitutionAddress);
            sharedP.setinstitutionID(Integer.valueOf(SelectedInstitutionId));


            Intent i = new Intent(getApplicationContext(), AvailableAppointments.class);
            i.putExtra("clinic_id", SelectedInstitutionId);
            startActivity(i);

        }
    }


    /**
     * Inner class, so getView reads the activity's SelectedInstitutionPosition for the highlight.
     */
    public class InstitutionsAdapter extends ArrayAdapter<String> {
        ArrayList<String> ClinicName;
        ArrayList<Double> ClinicDistance;
        ArrayList<String> ClinicAddress;
        ArrayList<Integer> ClinicId;
        Context context;
        String[] rDescription;
        ArrayList<String> Name, Reltive;
        SharedP sharedP;

        InstitutionsAdapter(Context c, ArrayList<Integer> ClinicIds, ArrayList<String> ClinicNames, ArrayList<Double> ClinicDistances, ArrayList<String> ClinicAddresses) {
            // The row count comes from ClinicNames, so the other three lists must be at least as
            // long, since getView indexes them by the same position.
            super(c, R.layout.institutionsrows, R.id.InstitutionName, ClinicNames);
            this.context = c;
            sharedP = new SharedP(getContext());
            ClinicId = ClinicIds;
            ClinicAddress = ClinicAddresses;
            ClinicName = ClinicNames;
            ClinicDistance = ClinicDistances;


            System.out.println("ArrayList of ClinicId: " + ClinicIds);
            System.out.println("ArrayList of ClinicName: " + ClinicNames);
            System.out.println("ArrayList of ClinicDistance: " + ClinicDistances);
            System.out.println("ArrayList of ClinicAddress: " + ClinicAddresses);
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @SuppressLint({"ViewHolder", "InflateParams", "ResourceAsColor", "SetTextI18n", "UseCompatLoadingForDrawables"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row instead of reusing convertView. Unselected rows
            // therefore always start from the layout's default colours, and the highlight never
            // needs resetting.
            View row = layoutInflater.inflate(R.layout.institutionsrows, parent, false);

            TextView myName = row.findViewById(R.id.InstitutionName);
            TextView myAddress = row.findViewById(R.id.InstitutionAddress);
            TextView myDistance = row.findViewById(R.id.InstitutionDistance);
            TextView myId = row.findViewById(R.id.InstitutionId);

            RelativeLayout RelativeBackground = row.findViewById(R.id.AppointmentInsitiuationRelative);


            myName.setText(ClinicName.get(position));
            myAddress.setText(ClinicAddress.get(position));

            myId.setText(String.valueOf(ClinicId.get(position)));


            // The stored number is printed unchanged; only the unit suffix differs. For example,
            // 2.5 shows as "2.5" plus the Km string, and 0.0 shows as "0.0" plus the m string.
            if (ClinicDistance.get(position) > 0.0) {
                myDistance.setText(String.valueOf(ClinicDistance.get(position)) +getResources().getString(R.string.Km));
            }
            else {
                myDistance.setText(String.valueOf(ClinicDistance.get(position)) +getResources().getString(R.string.m));}

            // highlight the selected row
            if (SelectedInstitutionPosition == position){
               RelativeBackground.setBackgroundColor(Color.parseColor("#1DB5B0"));

                myName.setTextColor(Color.WHITE);
                myAddress.setTextColor(Color.WHITE);
                myDistance.setTextColor(Color.WHITE);
            }

            return row;
        }
    }


    /**
     * super finishes this screen; FLAG_ACTIVITY_CLEAR_TOP then removes any activities above an
     * existing AppointmentInstructions in the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i = new Intent(getApplicationContext(), AppointmentInstructions.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
