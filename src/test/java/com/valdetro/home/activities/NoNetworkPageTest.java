/*
 * Checks that, offline, both the login button and the dashboard start NoNetworkPage, and that its
 * retry button keeps the page open until Connectivity reports a connection. The language is stored
 * first, and opensNoNetworkPage drains each activity's queue of started intents.
 */
package com.valdetro.home.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valdetro.home.Backend;
import com.valdetro.home.Connectivity;
import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.LoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkPageTest {

    /**
     * Drains every started intent and returns true if any targets NoNetworkPage, since other
     * screens may be started before it.
     */
    private static boolean opensNoNetworkPage(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NoNetworkPage.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginAndTheDashboardOpenItOfflineAndItsButtonReturnsOnceConnected() {
        Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putString("language", "en").commit();
        // Both arguments false make every screen here see no network.
        Connectivity.set(false, false);
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        login.findViewById(R.id.loginbutton).performClick();
        assertTrue(opensNoNetworkPage(login));
        CountDownPage dashboard = Robolectric.buildActivity(CountDownPage.class).setup().get();
        assertTrue(opensNoNetworkPage(dashboard));

        // Retry while still offline must leave the page open.
        NoNetworkPage page = Robolectric.buildActivity(NoNetworkPage.class).setup().get();
        page.findViewById(R.id.NoNetworkTryAgainButton).performClick();
        assertFalse(page.isFinishing());
        // The first argument true alone is enough for retry to finish the page.
        Connectivity.set(true, false);
        page.findViewById(R.id.NoNetworkTryAgainButton).performClick();
        assertTrue(page.isFinishing());
    }
}
