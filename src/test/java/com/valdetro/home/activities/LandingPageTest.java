/*
 * Robolectric tests of the landing page, TetamnMainPage, and the update page it can open. A test
 * backend is started per test, sometimes seeded with an older current version, to check whether a
 * configuration request leads to the update screen. Other tests click the page's buttons and check
 * the intents it starts, including document links chosen by the stored language.
 */
package com.valdetro.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.LoginPage;
import com.valdetro.home.activities.Auth.Register.RegisterSurvery;
import com.valdetro.home.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * Writes the language into the "Patient" preferences the page reads.
     */
    private static void setLanguage(String language) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Patient", Context.MODE_PRIVATE)
                .edit().putString("language", language).commit();
    }

    /**
     * Counts configuration requests in the backend log so a test can wait for one made after a
     * given point.
     */
    private static int configurationRequests() throws Exception {
        return (int) Backend.log().stream().filter(line -> line.contains("POST /Common/configuration")).count();
    }

    @Test
    public void anOlderVersionOpensTheUpdatePageWhoseButtonGoesToTheStore() throws Exception {
        Backend.start(Backend.dataWith("current_version", "1.8"));
        TetamnMainPage page = Robolectric.buildActivity(TetamnMainPage.class).setup().get();
        // The configuration reply arrives asynchronously, so the test waits until some activity
        // start is queued.
        Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(UpdateAppPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        UpdateAppPage update = Robolectric.buildActivity(UpdateAppPage.class).setup().get();
        update.findViewById(R.id.UpdateAppNowButton).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update button opens the store listing for this package with a VIEW intent.
        assertEquals("market://details?id=com.valdetro.home", store.getDataString());
    }

    @Test
    public void theCurrentVersionStaysOnTheLandingPage() throws Exception {
        Backend.start();
        int before = configurationRequests();
        TetamnMainPage page = Robolectric.buildActivity(TetamnMainPage.class).setup().get();
        Backend.waitFor(() -> {
            try {
                return configurationRequests() > before;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // No start can be waited for, so after the request is seen the test lets 500 ms pass
        // before asserting nothing was started.
        long settle = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > settle);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void termsAndPrivacyOpenTheDocumentInTheStoredLanguage() {
        Backend.start();
        Global global = new Global();
        setLanguage("ar");
        TetamnMainPage page = Robolectric.buildActivity(TetamnMainPage.class).setup().get();
        page.findViewById(R.id.TermsAndCondition).performClick();
        // The Arabic terms document comes from Global's constants.
        assertEquals(global.TERMSANDCONDITION_AR, shadowOf(page).getNextStartedActivity().getDataString());

        // The language is changed after the page was built, yet the privacy link follows it, so
        // the language is read on each click.
        setLanguage("en");
        page.findViewById(R.id.PrivcyPolicy).performClick();
        Intent privacy = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(global.PRIVACYANDPOLICY_EN, privacy.getDataString());
    }

    @Test
    public void loginAndCreateAccountOpenTheirScreens() {
        Backend.start();
        TetamnMainPage page = Robolectric.buildActivity(TetamnMainPage.class).setup().get();
        page.findViewById(R.id.MainPageLoginButton).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.MainPageCreateAccountButton).performClick();
        assertEquals(RegisterSurvery.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
