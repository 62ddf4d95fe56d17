/*
 * Lets the user pick a clinic appointment day and time, then hands the choice to the next booking
 * screen. onCreate reads clinic_id from the intent and requests the clinic's available dates,
 * which fill four parallel lists shown as a horizontal row of day cards. Tapping a card calls
 * getAvailableSlots, which asks for that date's times and fills the grid, and tapping a grid cell
 * records the time. AvailableAppointmentsNext checks that both a date and a time are set, stores
 * them through SharedP and opens AppointmentReservationInformation. Both network callbacks write
 * the shared json, ok and message fields, and the grid adapter reads TimeSlotSelectedPosition to
 * decide which cell to highlight.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valdetro.home.R;
import com.valdetro.home.global.Network.Api;
import com.valdetro.home.global.SharedP;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

public class AvailableAppointments extends AppCompatActivity {

    SharedP sharedP;
    RecyclerView AppointmentDayRecyclerView;
    GridView TimeSlotsGridView;
    private RecyclerView.Adapter mAdapter;
    MyRecyclerViewAdapter adapter;

    /**
     * Day, Date, MonthName and FullDate are parallel lists: index i in each describes the same
     * available date, and MyRecyclerViewAdapter reads all four by that index.
     */
    ArrayList<String> Day = new ArrayList<>();
    ArrayList<Integer> Date = new ArrayList<>();
    ArrayList<String> MonthName = new ArrayList<>();
    ArrayList<String> FullDate = new ArrayList<>();
    LinearLayout linearAppointment;
    TextView AvailableTimeErrorMessage;

    String token;
    ProgressDialog pd;
    /**
     * json, ok and message are reused by both network callbacks, so each response overwrites what
     * the previous one left.
     */
    JSONObject json;
    String ok;
    String message;
    String flag = "";
    String flagDateBrfore = "";
    /**
     * Parsed once from the intent and sent with both the available-days and the available-slots
     * requests.
     */
    int clinic_id;
    // flag for selected time slot
    int TimeSlotSelectedPosition = -1;
    // flag for selected available day
    int AvailiableDayflag = -1;

    ArrayList<String> TimeSlotsList = new ArrayList<>();

    GridViewSlotsAdapter TimeSlotsAdapter;
    /**
     * TimeSlotSelected and DateSelected stay empty strings until chosen, and
     * AvailableAppointmentsNext treats an empty string as not chosen.
     */
    String TimeSlotSelected = "";
    String DateSelected = "";
    /**
     * Holds the length of the last "data" array received, whether it listed days or time slots.
     */
    int sizeOFAviliableDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_appointments);

        //hides the title bar
        getSupportActionBar().hide();

        // initViews must run before the request below, because it creates the progress dialog and
        // reads the token that the request uses.
        initViews();

        // Integer.valueOf throws NumberFormatException if the extra is missing or not a plain
        // integer, so the caller must pass clinic_id as a numeric string.
        clinic_id = Integer.valueOf(getIntent().getStringExtra("clinic_id"));
        System.out.println("clinic id: "+  Integer.valueOf(getIntent().getStringExtra("clinic_id")));
        getClinicNextAvailableDay();
        handleSelectedTimeSLot();

    }

    /**
     * Parses a yyyy-MM-dd string and formats its weekday with the English locale, so the
     * comparisons below always see English names; each name is then swapped for the app's
     * localized string resource. For "2021-12-19" the formatter yields "Sunday" and the method
     * returns R.string.Sunday. An unmatched name is returned as the formatter produced it.
     */
    public String getDayName(String Date){
        java.util.Date d = null;
        String dayOfWeek = null;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd").parse(Date);   //2021-12-19 format
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(d);

        System.out.println("dayOfWeek: " + dayOfWeek);

        if (dayOfWeek.equals("Sunday")){ return getResources().getString(R.string.Sunday); }
        else if (dayOfWeek.equals("Monday")){ return getResources().getString(R.string.Monday);}
        else if (dayOfWeek.equals("Tuesday")){ return getResources().getString(R.string.Tuesday); }
        else if (dayOfWeek.equals("Wednesday")) {return getResources().getString(R.string.Wednesday); }
        else if (dayOfWeek.equals("Thursday")){ return getResources().getString(R.string.Thursday) ;}
        else if (dayOfWeek.equals("Friday")){ return getResources().getString(R.string.Friday);}
        else if (dayOfWeek.equals("Saturday")) {return getResources().getString(R.string.Saturday);}
        else {return dayOfWeek;}
    }

    /**
     * Works like getDayName but with the "MMM" pattern, which gives the English three-letter month
     * abbreviation. For "2021-12-19" it yields "Dec" and the method returns R.string.Dec.
     */
    public String getMonthName(String Date){
        java.util.Date d = null;
        String month_name = null;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd").parse(Date);   //2021-12-19 format
        } catch (ParseException e) {
            e.printStackTrace();
        }
        month_name = new SimpleDateFormat("MMM", Locale.ENGLISH).format(d);

        System.out.println("month_name: " + month_name);

        if (month_name.equals("Jan")) {
            return getResources().getString(R.string.Jan);
        } else if (month_name.equals("Feb")) {
            return getResources().getString(R.string.Feb);
        } else if (month_name.equals("Mar")) {
            return getResources().getString(R.string.Mar);
        } else if (month_name.equals("Apr")) {
            return getResources().getString(R.string.Apr);
        } else if (month_name.equals("May")) {
            return getResources().getString(R.string.May);
        } else if (month_name.equals("Jun")) {
            return getResources().getString(R.string.Jun);
        } else if (month_name.equals("Jul")) {
            return getResources().getString(R.string.Jul);
        } else if (month_name.equals("Aug")) {
            return getResources().getString(R.string.Aug);
        } else if (month_name.equals("Sep")) {
            return getResources().getString(R.string.Sep);
        } else if (month_name.equals("Oct")) {
            return getResources().getString(R.string.Oct);
        } else if (month_name.equals("Nov")) {
            return getResources().getString(R.string.Nov);
        } else if (month_name.equals("Dec")) {
            return getResources().getString(R.string.Dec);
        } else {
            return month_name;
        }


    }
    
    /**
     * Takes the third dash-separated part as the day of the month, so "2021-12-19" gives 19 and
     * "2021-03-05" gives 5. Input with fewer than three parts makes d[2] throw.
     */
    public int getDayNumber(String date){
    
        String[] d = date.split("-");
        int dayNymber = Integer.parseInt(d[2]);
        
        System.out.println("getDayNumber :" + dayNymber);

        return dayNymber;
    }

    public void initViews(){

        sharedP = new SharedP(getApplicationContext());
        token = sharedP.getToken();
        pd = new ProgressDialog(this);
        AppointmentDayRecyclerView = findViewById(R.id.AppointmentDayRecyclerView);
        TimeSlotsGridView = findViewById(R.id.TimeSlotsGridView);
        AvailableTimeErrorMessage = findViewById(R.id.AvailableTimeErrorMessage);

    }

    /**
     * Stores the tapped slot index in TimeSlotSelectedPosition, which getView uses for the
     * highlight. The saved text is read from the row's TextView, so it is the trimmed HH:mm form.
     */
    public void handleSelectedTimeSLot(){

        TimeSlotsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TimeSlotSelectedPosition = position ;
                // Re-runs getView for every cell so the tapped cell is drawn highlighted and the
                // previous one is drawn plain again.
                TimeSlotsAdapter.notifyDataSetChanged();

                TextView TimeSlotTextt = view.findViewById(R.id.TimeSlotText);
                TimeSlotSelected = TimeSlotTextt.getText().toString();

                System.out.println("TimeSlotSelected: " + TimeSlotSelected);

                String s = TimeSlotsGridView.getItemAtPosition(position).toString();

            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, then sends the token and clinic_id asynchronously;
     * the callbacks run after onCreate has finished, so the grid click listener is already
     * registered. Every failure path ends in showNoDatesAvailable, which leaves the screen.
     */
    public void getClinicNextAvailableDay(){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.booking-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        pd.setCancelable(false);
        pd.show();

        Call<ResponseBody> call = api.getClinicNextAvailableDay(token, clinic_id);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The dialog is dismissed before any branch, so it closes whether the response
                // succeeds or not.
                pd.dismiss();

                // Only HTTP 200 is parsed; any other status goes straight to the generic error
                // dialog.
                if (response.code() == 200) {

                    // These defaults are set before parsing, so a body that is not JSON or lacks
                    // "ok" falls into the else branch with the generic error text. If "ok" parses
                    // but "message" is missing, ok keeps the parsed value and message keeps the
                    // default.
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

                    // The flag is compared as text, so the server's "ok" must read exactly "true".
                    if(ok.equals("true")) {

                        try {

                            String date;
                            System.out.println("Next Day Av: " + json.getJSONArray("data").length());
                            sizeOFAviliableDays = json.getJSONArray("data").length();
                            // Each date string is converted three ways and appended to the four
                            // lists at the same index. For "2021-12-19" the lists gain the
                            // localized Sunday, 19, the localized Dec and the raw "2021-12-19",
                            // which is later sent back as desired_date.
                            for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                                date = json.getJSONArray("data").getString(i);
                                String dayName = getDayName(date);
                                String month = getMonthName(date);
                                int dayNumber = getDayNumber(date);

                                System.out.println("in JSON LOOP");
                                Day.add(dayName);
                                Date.add(dayNumber);
                                MonthName.add(month);
                                FullDate.add(date);

                                System.out.println("dayName: " + dayName);
                                System.out.println("monthName: " + month);
                                System.out.println("dayNymber: " + dayNumber);
                            }
                            
                            System.out.println("Day boo: " + Day);


                            RecyclerView AppointmentsList = findViewById(R.id.AppointmentDayRecyclerView);
                            AppointmentsList.setLayoutManager(new LinearLayoutManager(AvailableAppointments.this, RecyclerView.HORIZONTAL, false));
                            // The adapter keeps the activity's own lists rather than copies, so
                            // later changes to those lists change what the cards show.
                            AppointmentsList.setAdapter(new MyRecyclerViewAdapter(AvailableAppointments.this, Day, Date, MonthName,FullDate ));


                            System.out.println("Next Day Av: " + json);
                            System.out.println("Next Day Av: " + json.getJSONArray("data"));

                        } catch (Exception e) {
                            System.out.println("INDIDE CATCH!!: " + e.getMessage());
                        }

                    } else {
                        // if ok is false
                        System.out.println("message: " + message);
                        Log.e("ok is false", "response 33: " + ok);
                        // The server reported no usable dates, so its own message is shown in the
                        // dialog that leads back.
                        showNoDatesAvailable(message);
                    }

                } else {

                    Log.e("can not get response" , "response 33: " + response.code());
                    showNoDatesAvailable(getResources().getString(R.string.ErrorHasOccured));

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e("onFailure" , "response 33: " + t.getMessage());
                pd.dismiss();
                showNoDatesAvailable(getResources().getString(R.string.ErrorHasOccured));

            }
        });


    }

    /**
     * Non-cancelable, so the only way out is the Back button, which starts
     * AppointmentInstitutions; this activity is not finished here.
     */
    public void showNoDatesAvailable(String message){

        new AlertDialog.Builder(AvailableAppointments.this)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.Back), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {

                    Intent intentBack = new Intent(getApplicationContext(), AppointmentInstitutions.class);
                    startActivity(intentBack);

                } })
                .show()
                .setCancelable(false);

    }
    
    /**
     * Unlike showNoDatesAvailable, this dialog only closes, leaving the user on the screen to pick
     * another day.
     */
    public void showNoTimeSlotsAvailable(String message){
        
        new AlertDialog.Builder(AvailableAppointments.this)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    
                } })
                .show();

    }

    /**
     * Clears the previous time choice, the slot list and the grid before the request, so a time
     * picked for an earlier date can never be submitted with the new one.
     */
    public void getAvailableSlots(String DesiredDate , int clinic_id) {

        TimeSlotSelectedPosition = -1;
        TimeSlotSelected = "";
        TimeSlotsList.clear();
        TimeSlotsGridView.setAdapter(null);

        // The date is recorded before the request completes; if no slots arrive, TimeSlotSelected
        // stays empty and AvailableAppointmentsNext still refuses to continue.
        DateSelected = DesiredDate;

        // The request body is the JSON object {"desired_date": DesiredDate, "clinic_id":
        // clinic_id}.
        JsonObject postParam = new JsonObject();

        postParam.addProperty("desired_date", DesiredDate);
        postParam.addProperty("clinic_id", clinic_id);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.booking-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        pd.setCancelable(false);
        pd.show();

        Call<ResponseBody> call = api.getAvailableSlots(postParam, token);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                pd.dismiss();
                if (response.code() == 200) {

                    // Same defaulting as in getClinicNextAvailableDay: an unparseable body leaves
                    // ok as "false" and shows the generic error text.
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

                    if(ok.equals("true")) {

                        try {

                            String time;
                            String newTime;

                            System.out.println("getAvailableSlots SIZE: " + json.getJSONArray("data").length());
                            System.out.println("getAvailableSlots ]: " + json.getJSONArray("data"));
                            sizeOFAviliableDays = json.getJSONArray("data").length();
                            for (int i = 0; i < json.getJSONArray("data").length(); i++) {

                                time = json.getJSONArray("data").getString(i);

                                // keep only hours and minutes
                                String[] parts = time.split(":");

                                // Keeps only hours and minutes, so "09:30:00" becomes "09:30". A
                                // value with no colon makes parts[1] throw, which ends the loop
                                // and drops the remaining slots.
                                newTime = parts[0] + ":" + parts[1];

                                TimeSlotsList.add(newTime);
                                System.out.println("time: " + time);

                            }
                        }catch (Exception e){

                            System.out.println("INDIDE CATCH!!: " + e.getMessage());

                        }

                        // The adapter is built even when parsing stopped early, so the grid shows
                        // whatever slots were collected before the exception.
                        TimeSlotsAdapter = new GridViewSlotsAdapter(getApplicationContext(), TimeSlotsList );
                        TimeSlotsGridView.setAdapter(TimeSlotsAdapter);

                    } else {
                        // if ok is false
                        Log.e("ok is false", "response 33: " + message);
                        // The grid stays empty because it was cleared before the request.
                        showNoTimeSlotsAvailable(message);

                    }

                } else {

                    // A non-200 status is only logged: no dialog appears and the grid stays empty.
                    Log.e("can not get response" , "response 33: " + response.code());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Log.e("onFailure" , "response 33: " + t.getMessage());
                // A network failure is also only logged, after the progress dialog is closed.
                pd.dismiss();
            }
        });


    }


    /* ------------------------------------------ Avilibale days Recycel View *******************************************************************************/
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

        private static final String TAG = "RecyclerViewAdapter";

        ArrayList<String> AppointmentDay = new ArrayList<>();
        ArrayList<Integer> AppointmentdayNumber = new ArrayList<>();
        ArrayList<String> AppointmentMonthName = new ArrayList<>();
        ArrayList<String> FullDate = new ArrayList<>();

        /**
         * selectedItem is the highlighted card, -1 meaning none; lastSelected keeps the previous
         * one so its card can be redrawn plain.
         */
        int row_index=-1;

        private Context mContext;

        private int selectedItem = -1;
        private int lastSelected = -1;

        /**
         * AppointmentDate holds the day-of-month numbers, and all four lists must have the same
         * length because getItemCount uses AppointmentDay alone.
         */
        MyRecyclerViewAdapter(Context context, ArrayList<String> AppointmentDay, ArrayList<Integer> AppointmentDate,
                              ArrayList<String> AppointmentMonthName, ArrayList<String> FullDate  ) {

            this.AppointmentDay = AppointmentDay;
            this.AppointmentdayNumber = AppointmentDate;
            this.AppointmentMonthName = AppointmentMonthName;
            this.FullDate = FullDate;

            this.mContext = context;
            
            System.out.println("FullDate day: " + FullDate);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.availableappointmentsbydaysrow, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.AppointmentDay.setText(AppointmentDay.get(position));
            holder.AppointmentDate.setText(String.valueOf(AppointmentdayNumber.get(position)));
            holder.AppointmentMonthName.setText(AppointmentMonthName.get(position));

            //handling background rectangle

            int bg = R.drawable.ic_appointmentdayrectangle; //Unchecked
            // The unselected background and black text are assigned on every bind, so a recycled
            // holder that was once highlighted is drawn plain again unless it is the selected
            // position.
            int textColor = R.color.black;


            if(position == selectedItem) {

                bg = R.color.colorForm; //Checked
                textColor = R.color.white;
            }

            holder.AppointmentDayBox.setBackgroundResource(bg);
            holder.AppointmentDay.setTextColor(ContextCompat.getColor(mContext,textColor));
            holder.AppointmentDate.setTextColor(ContextCompat.getColor(mContext,textColor));
            holder.AppointmentMonthName.setTextColor(ContextCompat.getColor(mContext,textColor));



            //handling clicking

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both the old and the new position are refreshed, so the old card loses its
                    // highlight and the new one gains it without rebinding the whole list.
                    lastSelected = selectedItem;
                    selectedItem = position;
                    notifyItemChanged(lastSelected);
                    notifyItemChanged(selectedItem);

                    System.out.println("POSITION: " + position);
                    System.out.println("FullDate.get(position);: " + FullDate.get(position));
                    System.out.println("Day: " + holder.AppointmentDate.getText().toString()  + " Month: "
                            + holder.AppointmentMonthName.getText().toString() + " DayNumber: " +
                            holder.AppointmentDay.getText().toString() );

                    // Sends the raw yyyy-MM-dd string at this index, not the displayed texts, as
                    // the date for the slot request.
                    getAvailableSlots(FullDate.get(position), clinic_id);
                }
            });


        }

        @Override
        public int getItemCount() {
            return AppointmentDay.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

            TextView AppointmentDay,AppointmentDate,AppointmentMonthName;
            RelativeLayout AppointmentDayBox;

            ViewHolder(View itemView) {
                super(itemView);
                AppointmentDay = itemView.findViewById(R.id.AppointmentDay);
                AppointmentDate = itemView.findViewById(R.id.AppointmentDate);
                AppointmentMonthName = itemView.findViewById(R.id.AppointmentMonthName);
                AppointmentDayBox = itemView.findViewById(R.id.AppointmentDayBox);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                AppointmentDay = itemView.findViewById(R.id.AppointmentDay);
                AppointmentDate = itemView.findViewById(R.id.AppointmentDate);

                String DayNameSelected = AppointmentDay.getText().toString();

                System.out.println("Clicked: "+ DayNameSelected + ": " + AppointmentDate);
            }
        }
    }
    /* ------------------------------------------  End Avilibale days Recycel View *******************************************************************************/

    /* ------------------------------------------  TimeSlots Gridview *******************************************************************************/

    public void AvailableAppointmentsNext (View view){

        // Hides any earlier error first, so a successful tap does not leave the old message
        // visible.
        AvailableTimeErrorMessage.setVisibility(View.GONE);

        System.out.println("DateTimeSelected" + DateSelected);

        System.out.println("TimeSlotSelected" + TimeSlotSelected);

        // Both values must be non-empty; the date is set by tapping a day card and the time by
        // tapping a grid cell after the slots load.
        if (!DateSelected.equals("") && !TimeSlotSelected.equals("")){

            // The choice is stored through SharedP rather than put in the intent, so
            // AppointmentReservationInformation is expected to read it from there.
            sharedP.setTestTime(TimeSlotSelected);
            sharedP.setTestDate(DateSelected);
            Intent intentNext = new Intent(getApplicationContext(), AppointmentReservationInformation.class);
            startActivity(intentNext);

        } else  {

            AvailableTimeErrorMessage.setVisibility(View.VISIBLE);
            AvailableTimeErrorMessage.setText(getResources().getString(R.string.ErrorMessagePatintForm));
        }

    }

    /**
     * Grid adapter for the slot strings. getView inflates a fresh row on every call instead of
     * reusing convertView, so each row starts unhighlighted and only the row at
     * TimeSlotSelectedPosition gets colored. If rows are ever reused, the white text and tint must
     * be reset for unselected rows.
     */
    public class GridViewSlotsAdapter extends ArrayAdapter<String> {

        Context context;
        ArrayList<String> TimeSlots;

        GridViewSlotsAdapter(Context context, ArrayList<String>  TimeSlots) {

            // The layout and text view ids passed to ArrayAdapter let getItem and getCount work
            // from the same list that getView reads, which is what getItemAtPosition uses in the
            // click listener.
            super(context, R.layout.timeslotslistview, R.id.TimeSlotText, TimeSlots);

            this.context = context;
            this.TimeSlots = TimeSlots;

            System.out.println("ArrayList of TimeSlots: " + TimeSlots );

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            //acquiring the layoutinflator service
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //link the layout view to custom adapter
            View row = inflater.inflate(R.layout.timeslotslistview,parent, false);

            //time slot text and its box
            TextView TimeSlot = row.findViewById(R.id.TimeSlotText);
            RelativeLayout TimeSlotBoxRelative = row.findViewById(R.id.TimeSlotBoxRelative);

             // TimeSlots is the activity's TimeSlotsList itself, so position indexes the same
             // HH:mm strings that were added in getAvailableSlots.
             TimeSlot.setText(TimeSlots.get(position));

            //highlight the selected time slot
            if(TimeSlotSelectedPosition == position){
                TimeSlot.setTextColor(Color.WHITE);
                TimeSlotBoxRelative.setBackgroundTintList(getResources().getColorStateList(R.color.colorForm));
            }


            return row;

        }

    }

}
