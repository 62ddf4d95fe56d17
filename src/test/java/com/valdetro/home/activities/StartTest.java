/*
 * Follows the first launch: the package's launch intent must resolve to MainPage, whose language
 * buttons store en or ar. They then open TetamnMainPage in that language, or open the dashboard
 * directly when the stored form flag is Yes. The Arabic test follows the login button to
 * LoginPage, whose label must be the same Arabic text.
 */
package com.valdetro.home.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.LoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the launch intent as the system would and requires MainPage to be the entry screen
     * before building it with that intent.
     */
    private MainPage launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainPage.class, intent).setup().get();
    }

    /**
     * Takes the id of a language button, clicks it, and builds whichever TetamnMainPage the click
     * started.
     */
    private TetamnMainPage pick(int language) {
        MainPage page = launch();
        page.findViewById(language).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(TetamnMainPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TetamnMainPage.class, next).setup().get();
    }

    @Test
    public void pickingEnglishStoresItAndOpensTheLandingPageInEnglish() {
        // The choice is stored under language in the Patient preferences, and the landing button
        // then reads Login.
        TetamnMainPage landing = pick(R.id.EnglishLanguage);

        assertEquals("en", app.getSharedPreferences("Patient", Context.MODE_PRIVATE).getString("language", null));
        assertEquals("Login", ((Button) landing.findViewById(R.id.MainPageLoginButton)).getText().toString());
    }

    @Test
    public void pickingArabicShowsTheLandingPageAndLoginInArabic() {
        TetamnMainPage landing = pick(R.id.ArabicLanguage);
        // The landing page's login button and the next screen's login button must both carry this
        // same Arabic text.
        assertEquals("تسجيل الدخول", ((Button) landing.findViewById(R.id.MainPageLoginButton)).getText().toString());

        landing.findViewById(R.id.MainPageLoginButton).performClick();
        Intent login = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());
        LoginPage loginPage = Robolectric.buildActivity(LoginPage.class, login).setup().get();
        assertEquals("تسجيل الدخول", ((Button) loginPage.findViewById(R.id.loginbutton)).getText().toString());
    }

    @Test
    public void aCompletedFormOpensTheDashboardInTheChosenLanguage() {
        // With the form marked Yes, a language choice skips the landing page and starts
        // CountDownPage.
        app.getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putString("isPatientFormCompleted", "Yes").commit();
        MainPage page = launch();
        page.findViewById(R.id.ArabicLanguage).performClick();

        assertEquals("ar", app.getSharedPreferences("Patient", Context.MODE_PRIVATE).getString("language", null));
        assertEquals(CountDownPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
