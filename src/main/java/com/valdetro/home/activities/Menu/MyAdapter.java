/*
 * Inflates one menu row per position from parallel title and icon arrays. Titles go to
 * ArrayAdapter, so getItemAtPosition returns them. The HomeLocation sentinel row gets a
 * language-specific background image, a blank title and the icon in its slot.
 */
package com.valdetro.home.activities.Menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdetro.home.R;
import com.valdetro.home.global.SharedP;

class MyAdapter extends ArrayAdapter<String> {
    Context context;
    int [] rImgs;
    String [] rTitle;
    String [] rDescription;
    SharedP sharedP;

    MyAdapter(Context c, String [] title, int [] imgs){
        super(c, R.layout.menurows, R.id.MenuTitle, title);
        this.context=c;
        this.rTitle=title;
        this.rImgs=imgs;
    }

    /**
     * A new row is inflated on every call and convertView is ignored, so rows are never reused.
     */
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater layoutInflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=layoutInflater.inflate(R.layout.menurows,parent,false);
        sharedP = new SharedP(getContext());
        ImageView images=row.findViewById(R.id.MenuImage);
        TextView mTitle=row.findViewById(R.id.MenuTitle);

        if(rTitle[position].equals("HomeLocation")){

                if(sharedP.getLanguage().equals("en"))
                    row.setBackgroundResource(R.drawable.locateisolationnowen);
                else
                    row.setBackgroundResource(R.drawable.locateisolationnow);
        }

        images.setImageResource(rImgs[position]);
        if(rTitle[position].equals("HomeLocation")){

            // A space replaces the sentinel text, so only the background image reads on that row.
            mTitle.setText(" ");
        }else
        mTitle.setText(rTitle[position]);



        return row;
    }
}
