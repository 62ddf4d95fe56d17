package com.valdetro.home.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.valdetro.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainPage launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainPage.class, intent).setup().get();
    }

    @Test
    public void pickingEnglishStoresItAndOpensTheLandingPage() {
        MainPage page = launch();
        page.findViewById(R.id.EnglishLanguage).performClick();

        assertEquals("en", app.getSharedPreferences("Patient", Context.MODE_PRIVATE).getString("language", null));
        assertEquals(TetamnMainPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompletedFormOpensTheDashboardInTheChosenLanguage() {
        app.getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putString("isPatientFormCompleted", "Yes").commit();
        MainPage page = launch();
        page.findViewById(R.id.ArabicLanguage).performClick();

        assertEquals("ar", app.getSharedPreferences("Patient", Context.MODE_PRIVATE).getString("language", null));
        assertEquals(CountDownPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
