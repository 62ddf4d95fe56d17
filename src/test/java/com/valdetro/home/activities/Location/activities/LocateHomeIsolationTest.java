/*
 * Robolectric tests of the home-location screen, LocateHomeIsolation. With location permission
 * granted and a last known GPS fix, pressing the set-home button should start the dashboard. With
 * no fix, the screen should show the not-found message and send no request at all. That second
 * case is checked by comparing the backend log size before and after.
 */
package com.valdetro.home.activities.Location.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocateHomeIsolationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLastKnownLocationBecomesTheHomeAndTheDashboardOpens() throws Exception {
        Backend.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location home = new Location(LocationManager.GPS_PROVIDER);
        home.setLatitude(24.7136);
        home.setLongitude(46.6753);
        home.setTime(System.currentTimeMillis());
        // The provider is enabled and given a last known fix, so the screen can read a location
        // without waiting for an update.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, home);

        LocateHomeIsolation page = Robolectric.buildActivity(LocateHomeIsolation.class).setup().get();
        page.findViewById(R.id.SetHomeLocationButton).performClick();
        // Saving the home goes through the backend, so the test waits for the start to be queued.
        Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(CountDownPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutALocationItSaysSoAndSendsNothing() throws Exception {
        Backend.signIn(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The log size is taken before the screen exists, so any request made by building it or
        // clicking would show up.
        int lines = Backend.log().size();
        LocateHomeIsolation page = Robolectric.buildActivity(LocateHomeIsolation.class).setup().get();
        page.findViewById(R.id.SetHomeLocationButton).performClick();
        // Runs pending main-looper work so the error message is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.LocateHomeLocationNotFound), ((TextView) page.findViewById(R.id.LocateHomeErrorMessage)).getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(lines, Backend.log().size());
    }
}
