/*
 * Feeds hand-built Firebase messages to the app's messaging service and checks where each one
 * leads. A click action selects a screen (survey, tip or link page) started from the service. A
 * daily survey message resets the stored answered flag and opens the survey only once the patient
 * form is marked complete. A message that opens no screen is posted as a notification instead. A
 * new push token is stored in the app's preferences.
 */
package com.valdetro.home.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.activities.DailySurvey;
import com.valdetro.home.activities.URL;
import com.valdetro.home.activities.tip;
import com.valdetro.home.global.Notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets a freshly created service over
     * the same application.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Patient", Context.MODE_PRIVATE);
    }

    /** Delivers a notification message with this click action and data content; returns the screen it started. */
    private Intent push(String clickAction, String content) {
        // The gcm.n. keys make up the message's notification part (title, click action) and
        // "gcm.n.e" marks it as a notification message. "content" becomes a data entry the service
        // reads.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Tetamn");
        message.putString("gcm.n.click_action", clickAction);
        message.putString("content", content);
        service.onMessageReceived(new RemoteMessage(message));
        // Robolectric gives null when nothing was started and removes the intent it returns, so
        // each call sees only its own message's screen.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theDailySurveyMessageOpensTheSurveyOnceTheFormIsCompleted() {
        // With the form not yet marked complete, the message opens nothing but still resets the
        // answered flag from "Yes" to "No".
        prefs().edit().putString("isSurveyAnswer", "Yes").commit();
        assertNull(push("daily_survey", null));
        assertEquals("No", prefs().getString("isSurveyAnswer", null));

        prefs().edit().putString("isPatientFormCompleted", "Yes").commit();
        Intent survey = push("daily_survey", null);
        assertEquals(DailySurvey.class.getName(), survey.getComponent().getClassName());
        // The survey is started from a service, not an activity, and Android requires NEW_TASK for
        // that.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, survey.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aTipShowsItsContentAndLeadsToTheDashboard() {
        Intent intent = push("tip", "Keep two metres away from the people you live with");
        assertEquals(tip.class.getName(), intent.getComponent().getClassName());
        // The intent the service built is fed to the tip screen, so the text travels through its
        // extras.
        tip screen = Robolectric.buildActivity(tip.class, intent).setup().get();
        assertEquals("Keep two metres away from the people you live with", ((TextView) screen.findViewById(R.id.TipBody)).getText().toString());
        screen.findViewById(R.id.TipBackToHomeButton).performClick();
        assertEquals(CountDownPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkLoadsInThePageAndAPdfGoesToAViewer() {
        // An ordinary link is loaded into the page's WebView.
        Intent intent = push("URL", "https://content.app-host.example/en/medical-help");
        assertEquals(URL.class.getName(), intent.getComponent().getClassName());
        URL page = Robolectric.buildActivity(URL.class, intent).setup().get();
        assertEquals("https://content.app-host.example/en/medical-help", shadowOf((WebView) page.findViewById(R.id.URLwebview)).getLastLoadedUrl());

        // A link ending in .pdf is not loaded; the page hands it to an external ACTION_VIEW viewer
        // instead.
        URL pdf = Robolectric.buildActivity(URL.class, push("URL", "https://content.app-host.example/en/UserManual.pdf")).setup().get();
        Intent viewer = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://content.app-host.example/en/UserManual.pdf", viewer.getDataString());
    }

    @Test
    public void aMessageThatOpensNoScreenIsShownAsANotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Preferences start empty in each test, so "daily_survey" finds the form incomplete.
        // "news" is a click action that opens no screen. Both must fall back to a notification.
        for (String clickAction : new String[]{"daily_survey", "news"}) {
            // Clearing first keeps the previous iteration's notification from passing this
            // iteration's check on id 0.
            manager.cancelAll();
            assertNull(push(clickAction, null));
            assertEquals("Tetamn", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void aNewTokenIsStoredWhereTheLoginReadsIt() {
        service.onNewToken("fcm-token-1");
        // The token is read back through SharedP, the same path the login uses.
        assertEquals("fcm-token-1", new SharedP(app).getNotificationToken());
    }
}
