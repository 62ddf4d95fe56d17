package com.valdetro.home.activities.Menu.activites.PatientContacts.fragments;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<String> {
    public MyAdapter(Context context, ArrayList<String> names, ArrayList<String> relations) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
