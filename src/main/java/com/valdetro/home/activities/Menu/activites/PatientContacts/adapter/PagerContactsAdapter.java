/*
 * Supplies the fragments of the contacts pager. It builds a fresh fragment each time the pager
 * asks for a position, and the caller fixes the page count.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valdetro.home.activities.Menu.activites.PatientContacts.fragments.AddContactTab;
import com.valdetro.home.activities.Menu.activites.PatientContacts.fragments.ListContactsTab;

/**
 * Pages of TestActivityTabs, in the order of its tabs: 0 the add form, 1 the contacts list.
 */
public class PagerContactsAdapter extends FragmentStatePagerAdapter {
    private final int numOfTabs;

    public PagerContactsAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    /**
     * Position 0 is the add form. Every other position, including any beyond 1 if numOfTabs is
     * larger, gets a contacts list.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AddContactTab();
            default:
                return new ListContactsTab();
        }
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
