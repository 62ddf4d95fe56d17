/*
 * Backs a list of contacts. The base ArrayAdapter holds the names and binds them to ContactName,
 * and getView also sets ContactRelation from a second list at the same position.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdetro.home.R;

import java.util.ArrayList;

/**
 * One row per contact of ListContactsTab: the name and the relation label, from index-aligned lists.
 */
public class MyAdapter extends ArrayAdapter<String> {
    ArrayList<String> rRelations;

    public MyAdapter(Context context, ArrayList<String> names, ArrayList<String> relations) {
        super(context, R.layout.contact_row, R.id.ContactName, names);
        this.rRelations = relations;
    }

    /**
     * Reuses convertView when given, otherwise inflates contact_row without attaching it, since
     * the list attaches rows itself. relations must be at least as long as names, or get throws.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.contact_row, parent, false);
        ((TextView) row.findViewById(R.id.ContactName)).setText(getItem(position));
        ((TextView) row.findViewById(R.id.ContactRelation)).setText(rRelations.get(position));
        return row;
    }
}
