/*
 * Hosts the contacts screen as two tabs, add and list, backed by a ViewPager whose adapter is
 * sized from the tab count. Tab labels depend on the stored language, and a custom asset font is
 * applied by walking the tab views after they are created. Tab selection and page swipes are
 * linked both ways, and the screen opens on the second page. Back always launches the main menu
 * instead of finishing.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.MenuList;
import com.valdetro.home.activities.Menu.activites.PatientContacts.adapter.PagerContactsAdapter;
import com.valdetro.home.activities.Menu.activites.PatientContacts.fragments.AddContactTab;
import com.valdetro.home.activities.Menu.activites.PatientContacts.fragments.ListContactsTab;
import com.valdetro.home.global.SharedP;

public class TestActivityTabs extends AppCompatActivity implements AddContactTab.OnFragmentInteractionListener, ListContactsTab.OnFragmentInteractionListener {

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tabs);
        getSupportActionBar().hide();
        SharedP sharedP = new SharedP(getApplicationContext());
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setInlineLabel(true);

        // Any stored language other than "en" gets the non-English labels.
        if (sharedP.getLanguage().equals("en")) {
            tabLayout.addTab(tabLayout.newTab().setText("Add Contact").setIcon(R.drawable.addcontacticon));
            tabLayout.addTab(tabLayout.newTab().setText("List Contacts").setIcon(R.drawable.contactlisticon));
        }
        else{
            tabLayout.addTab(tabLayout.newTab().setText("إضافة مخالط").setIcon(R.drawable.addcontacticon));
            tabLayout.addTab(tabLayout.newTab().setText("قائمة المخالطين").setIcon(R.drawable.contactlisticon));
        }
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#28B7B3"));
        // Selected and unselected text share one color, so only the indicator marks the current
        // tab.
        tabLayout.setTabTextColors(Color.parseColor("#28B7B3"), Color.parseColor("#28B7B3"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Must run after the tabs are added, because it styles only the tab views that exist at
        // the time of the call.
        setCustomFont();

        final ViewPager viewPager = findViewById(R.id.pager);
        final PagerContactsAdapter adapter = new PagerContactsAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // This listener moves the tab indicator when the page is swiped; the tab listener below
        // does the reverse.
        viewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Index 1 is the second tab added, so the screen opens on the list page and the page
        // listener selects the matching tab.
        viewPager.setCurrentItem(1);

    }

    /**
     * Relies on the tab layout's first child being the strip holding one view group per tab; every
     * TextView inside each tab gets the font, while icons are left as they are.
     */
    public void setCustomFont()
    {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabLCount = vg.getChildCount();
        for (int i = 0; i < tabLCount; i++)
        {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(i);
            int tabChildCount = vgTab.getChildCount();
            for (int j = 0; j < tabChildCount; j++)
            {
                View tabViewChild = vgTab.getChildAt(j);
                if (tabViewChild instanceof TextView)
                {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(getAssets(),"dinarabicbold.ttf"));
                }
            }
        }
    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.locationicon);

    }

    @Override
    public void onBackPressed() {
        // Super is not called, so this activity is not finished and stays under the menu in the
        // back stack.
        startActivity(new Intent(this, MenuList.class));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
