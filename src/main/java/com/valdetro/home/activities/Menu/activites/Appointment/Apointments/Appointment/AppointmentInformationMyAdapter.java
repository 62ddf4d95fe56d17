/*
 * Array adapter that draws one appointment reservation row per index from seven parallel string
 * lists. The constructor applies the saved language to the context's resources first, so the
 * labels fetched later in getView come out in that language. For each position, getView turns the
 * numeric ID type code into a localized label and fills a newly inflated row from the same index
 * of every list.
 */
package com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

import java.util.ArrayList;
import java.util.Locale;

class AppointmentInformationMyAdapter extends ArrayAdapter<String> {
    Context context;
    ArrayList<String> TestTimelist;
    ArrayList<String> TesterNamelist;
    ArrayList<String> institutionNameInfolist;
    ArrayList<String> institutionAddressInfolist;
    ArrayList<String> TestDatelist;
    ArrayList<String> TesterIdTypelist;
    ArrayList<String> TesterIdNumberlist;
    String TestTime,TesterName,institutionNameInfo,institutionAddressInfo,TestDate;
    /**
     * Field initializers run after the super constructor returns, so getContext() here already
     * yields the context passed in.
     */
    SharedP sharedP = new SharedP(getContext());
    AppointmentInformationMyAdapter(Context c, ArrayList<String> TesterIdTypelist, ArrayList<String> TesterIdNumberlist, ArrayList<String> TesterNamelist, ArrayList<String> institutionNameInfolist, ArrayList<String> institutionAddressInfolist, ArrayList<String> TestDatelist, ArrayList<String> TestTimelist){
        // Only the tester name list backs the adapter, so its size sets the row count; every other
        // list must be at least as long and share the same index order, or getView throws an
        // IndexOutOfBoundsException.
        super(c, R.layout.appointmentresrevationinformationitems,R.id.TesterNameTestList,TesterNamelist);
        // Apply the user's chosen language to the resources used by this adapter
        Locale myLocale = new Locale(sharedP.getLanguage());
        // Changes the default locale for the whole process and the configuration of the context's
        // Resources object, not anything private to this adapter.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

        this.context = c;
        this.TestTimelist = TestTimelist;
        this.TesterNamelist = TesterNamelist;
        this.institutionNameInfolist = institutionNameInfolist;
        this.institutionAddressInfolist = institutionAddressInfolist;
        this.TestDatelist = TestDatelist;
        this.TesterIdTypelist = TesterIdTypelist;
        this.TesterIdNumberlist = TesterIdNumberlist;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Codes "1" to "5" pick a localized label; any other code leaves it empty, so code "9"
        // with number 123 shows " - 123".
        String IdType = "";
        if (TesterIdTypelist.get(position).equals("1")){
            IdType = getContext().getResources().getString(R.string.NationalID);
        }else if(TesterIdTypelist.get(position).equals("2")){
            IdType = getContext().getResources().getString(R.string.ResidentID);
        }else if(TesterIdTypelist.get(position).equals("3")){
            IdType = getContext().getResources().getString(R.string.Passport);
        }else if(TesterIdTypelist.get(position).equals("4")){
            IdType = getContext().getResources().getString(R.string.GCCID);
        }else if(TesterIdTypelist.get(position).equals("5")){
            IdType = getContext().getResources().getString(R.string.BorderID);
        }
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row instead of reusing convertView; passing parent with
        // attachToRoot false gives the row the list's layout params without attaching it, since
        // the list adds the row itself.
        View v = layoutInflater.inflate(R.layout.appointmentresrevationinformationitems, parent, false);
        TextView TestTimeTxt = v.findViewById(R.id.TestTimeTestList);
        TextView TesterNameTxt = v.findViewById(R.id.TesterNameTestList);
        TextView institutionNameInfoTxt = v.findViewById(R.id.institutionNameInfoTestList);
        TextView institutionAddressInfoTxt = v.findViewById(R.id.institutionAddressInfoTestList);
        TextView TestDateTxt = v.findViewById(R.id.TestDateTestList);
        TextView TesterIdTxt = v.findViewById(R.id.TesterIdTestList);

        TestTimeTxt.setText(TestTimelist.get(position));
        TestDateTxt.setText(TestDatelist.get(position));
        TesterNameTxt.setText(TesterNamelist.get(position));
        institutionNameInfoTxt.setText(institutionNameInfolist.get(position));
        institutionAddressInfoTxt.setText(institutionAddressInfolist.get(position));
        // For example, type "3" with number A1234 gives the Passport string, a spaced dash, then
        // A1234.
        TesterIdTxt.setText(IdType+" - "+TesterIdNumberlist.get(position));
        return v;
    }
}
