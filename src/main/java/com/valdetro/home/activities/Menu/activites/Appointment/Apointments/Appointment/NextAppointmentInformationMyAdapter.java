/*
 * Renders appointment rows for a ListView, reading each position from several parallel string
 * lists given by the caller, while the QR text and the companion answer are shared by every row.
 * The constructor first switches the default locale and resources to the language stored in
 * SharedP, so every getString call in getView returns text in that language. getView inflates a
 * fresh row, fills its text fields, gives the map icon a click listener that opens the row's link,
 * and decodes the Base64 QR text into the image. Rows are not enabled as list items, so only views
 * inside a row, such as the map icon, react to taps.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

import java.util.ArrayList;
import java.util.Locale;

class NextAppointmentInformationMyAdapter extends ArrayAdapter<String> {

    /**
     * Every list is read by position, so each must hold at least as many items as TesterNamelist,
     * whose size the superclass uses as the row count.
     */
    ArrayList<String> TesterNamelist;
    ArrayList<String> institutionNameInfolist;
    ArrayList<String> institutionAddressInfolist;
    ArrayList<String> TestDatelist;
    ArrayList<String> TestTimelist;
    ArrayList<String> TesterIdTypelist;
    ArrayList<String> TesterIdNumberlist;
    ArrayList<String> ClinicLocation;
    Context context;
    /**
     * Base64 text of one QR image used for every row; NextAppointments replaces it after
     * regenerating a code.
     */
    String qr;
    /**
     * Field initializers run after the super constructor call, so getContext() already returns the
     * context passed in.
     */
    SharedP sharedP = new SharedP(getContext());

    Boolean has_companion;

    NextAppointmentInformationMyAdapter(Context c, ArrayList<String> TesterIdTypelist, ArrayList<String> TesterIdNumberlist, ArrayList<String> TesterNamelist, ArrayList<String> institutionNameInfolist, ArrayList<String> institutionAddressInfolist, ArrayList<String> TestDatelist, ArrayList<String> TestTimelist, Boolean has_companion, String qrCode, ArrayList<String> google_map_link) {

        // TesterNamelist is the backing list, so its size sets getCount(); getView fills every
        // field itself rather than relying on the default text view binding.
        super(c, R.layout.nextappointmentitemlist, R.id.TesterNameTestList, TesterNamelist);

        Locale locale = new Locale(sharedP.getLanguage());
        // Locale.setDefault is process-wide, not limited to this adapter.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

        this.context = c;
        this.TestTimelist = TestTimelist;
        this.TesterNamelist = TesterNamelist;
        this.institutionNameInfolist = institutionNameInfolist;
        this.institutionAddressInfolist = institutionAddressInfolist;
        this.TestDatelist = TestDatelist;
        this.has_companion = has_companion;
        this.qr = qrCode;
        this.TesterIdTypelist = TesterIdTypelist;
        this.TesterIdNumberlist = TesterIdNumberlist;
        this.ClinicLocation=google_map_link;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Codes 1 to 5 each select a string resource; any other code leaves idType empty, so the
        // id line reads as " - " followed by the number.
        String idType="";
        if(TesterIdTypelist.get(position).equals("1")){
           idType =getContext().getResources().getString(R.string.NationalID);
        }else if(TesterIdTypelist.get(position).equals("2")){
            idType = getContext().getResources().getString(R.string.ResidentID);
        }else if(TesterIdTypelist.get(position).equals("3")){
            idType = getContext().getResources().getString(R.string.Passport);
        }else if(TesterIdTypelist.get(position).equals("4")){
            idType =getContext().getResources().getString(R.string.GCCID);
        }else if(TesterIdTypelist.get(position).equals("5")){
            idType = getContext().getResources().getString(R.string.BorderID);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over between positions.
        View row = layoutInflater.inflate(R.layout.nextappointmentitemlist, parent, false);
        TextView TestTimeTestList = row.findViewById(R.id.TestTimeTestList);
        TextView TesterNameTestList = row.findViewById(R.id.TesterNameTestList);
        TextView institutionNameInfo = row.findViewById(R.id.institutionNameInfoTestList);
        TextView institutionAddressInfo = row.findViewById(R.id.institutionAddressInfoTestList);
        TextView TestDate = row.findViewById(R.id.TestDateTestList);
        TextView HasCompanionValue = row.findViewById(R.id.HasCompanionValue);
        ImageView AppointmentQRCode =  row.findViewById(R.id.AppointmentQRCode);
        TextView  TesterIdTestList= row.findViewById(R.id.TesterIdTestList);
        ImageView  institutionMapLocationTestList= row.findViewById(R.id.institutionMapLocationTestList);


        System.out.println("TestTimeText: " + TestTimelist.get(position));
        // Show only hours and minutes of the test time
        String[] timeArr = TestTimelist.get(position).split(":");
        // The time must contain at least one colon, e.g. "09:30:00" becomes "09:30"; a time
        // without one makes timeArr[1] throw.
        String TestTimeText = timeArr[0] + ":" + timeArr[1];

        TestDate.setText(TestDatelist.get(position));
        TestTimeTestList.setText(TestTimeText);
        TesterNameTestList.setText(TesterNamelist.get(position));
        institutionNameInfo.setText(institutionNameInfolist.get(position));
        institutionAddressInfo.setText(institutionAddressInfolist.get(position));
        TesterIdTestList.setText(idType + " - " + TesterIdNumberlist.get(position));
        // The companion answer shows only when one was given; null keeps the line hidden.
        if (has_companion != null) {
            HasCompanionValue.setText(getContext().getResources().getString(R.string.AppointmentCompanionQuestion) + " "
                    + getContext().getResources().getString(has_companion ? R.string.AppointmentCompanionYes : R.string.AppointmentCompanionNo));
            HasCompanionValue.setVisibility(View.VISIBLE);
        }

        // Read here so the click listener captures this row's own link.
        String map = ClinicLocation.get(position);

        institutionMapLocationTestList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri gmmIntentUri = Uri.parse(map);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // NextAppointments passes the application context, and starting an activity
                    // from a non-activity context requires FLAG_ACTIVITY_NEW_TASK; setPackage
                    // limits the intent to the maps app, so if it is absent startActivity throws
                    // and the catch below swallows it.
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    context.startActivity(mapIntent);

                }catch (Exception e){
                    System.out.println("inside catch location");
                }
            }
        });

        try{
            // A null qr throws here and is caught, leaving the image at its layout visibility; the
            // same QR is decoded for every row.
            byte[] decodedString = Base64.decode(qr.getBytes(), Base64.DEFAULT);
            Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            AppointmentQRCode.setImageBitmap(decodeByte);
            AppointmentQRCode.setVisibility(View.VISIBLE);
        }
        catch(Exception e)
        {  System.out.println("inside catch: " + e.getMessage()); }

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows cannot be selected as list items; child views with their own listeners, like the
        // map icon, still receive clicks.
        return false;
    }
}
