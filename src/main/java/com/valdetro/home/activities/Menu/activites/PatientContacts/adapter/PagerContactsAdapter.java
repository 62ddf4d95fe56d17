package com.valdetro.home.activities.Menu.activites.PatientContacts.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class PagerContactsAdapter extends FragmentStatePagerAdapter {
    private final int numOfTabs;

    public PagerContactsAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
