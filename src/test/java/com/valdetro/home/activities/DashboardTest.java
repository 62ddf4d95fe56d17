/*
 * Robolectric tests of the countdown dashboard, run against a local test backend that each test
 * starts fresh in setUp. The tests sign in, set shared preferences under "Patient", grant location
 * and simulate fixes, then build CountDownPage. They check what it shows and stores, which screens
 * it starts, and what the backend log records. Location posts are checked by searching that log,
 * and screen starts by draining the intents the activity fired. Any test whose wait could miss an
 * absent event first lets a fixed half second pass, then asserts that nothing happened.
 */
package com.valdetro.home.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.Connectivity;
import com.valdetro.home.R;
import com.valdetro.home.activities.Location.LocationJobService;
import com.valdetro.home.activities.Location.Util;
import com.valdetro.home.global.SharedP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the same "Patient" preferences file the app writes, so tests can seed values such as
     * the language and read back what the page stored.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("Patient", Context.MODE_PRIVATE);
    }

    /**
     * Builds a GPS fix stamped with the current time and pushes it through the shadow location
     * manager, which hands it to any registered listeners. A later call delivers a second update
     * to the same listeners.
     */
    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Checked exceptions from reading the log are rethrown as AssertionError, so this can be
     * called inside the lambdas given to Backend.waitFor.
     */
    private static boolean logged(String text) {
        try {
            return Backend.log().stream().anyMatch(line -> line.contains(text));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The screens started so far, oldest first (the permission request aside). */
    static List<String> started(android.app.Activity activity) {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes the most recently started intent. Inserting at
        // index 0 therefore turns newest-first removal into oldest-first order, and the loop ends
        // with the queue empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as the permission request, are skipped.
            if (intent.getComponent() != null) {
                names.add(0, intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /** Waits until the activity has started this screen; returns the screens it started meanwhile. */
    static List<String> waitForStart(android.app.Activity activity, Class<?> screen) {
        // started() drains the queue on every poll, so names are gathered across polls; otherwise
        // screens seen in an earlier poll would be lost from the returned list.
        List<String> names = new ArrayList<>();
        Backend.waitFor(() -> {
            names.addAll(started(activity));
            return names.contains(screen.getName());
        });
        return names;
    }

    @Before
    public void setUp() {
        // Runs before every test, so backend state and log do not carry over from one test to the
        // next.
        Backend.start();
        Connectivity.set(true, true);
    }

    @Test
    public void showsTheReplyStoresItAndPostsAgainOnEachLocationUpdate() throws Exception {
        Backend.signIn(app);
        // Permissions and the first fix are set before the page is built, so its location request
        // can succeed as soon as it starts.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locate(24.7136, 46.6753);
        CountDownPage page = Robolectric.buildActivity(CountDownPage.class).setup().get();
        TextView greeting = page.findViewById(R.id.PatientNameDashboard);
        // The greeting is filled in only when the reply arrives, so the test waits for non-empty
        // text before checking anything that depends on the reply.
        Backend.waitFor(() -> greeting.getText().length() > 0);

        String id = prefs().getString("id_number", null);
        // The location post is matched by its log line, which carries the stored id_number and the
        // coordinates just simulated.
        assertTrue(logged("Dashboard location of " + id + ": {'latitude': 24.7136, 'longitude': 46.6753"));
        assertEquals(" Hello Test", greeting.getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                ((TextView) page.findViewById(R.id.isolationDateText)).getText().toString());
        assertEquals(R.drawable.en14, shadowOf(((ImageView) page.findViewById(R.id.CountDownImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_burgericonnotification, shadowOf(((ImageView) page.findViewById(R.id.BurgerIcon)).getDrawable()).getCreatedFromResId());
        SharedP sharedP = new SharedP(app);
        assertEquals("Test", sharedP.getFirstName());
        assertEquals("false", sharedP.getHasHomeLocation());
        assertEquals(14, sharedP.getReminingDays());
        // Only the daily survey was started, so the page started no other screen on this reply.
        assertEquals(List.of(DailySurvey.class.getName()), started(page));

        LinearLayout links = page.findViewById(R.id.linear);
        // Two children are expected in the link container; the second one's text view opens the
        // medical-help content.
        assertEquals(2, links.getChildCount());
        TextView link = links.getChildAt(1).findViewById(R.id.TextDynamic);
        assertEquals("When to ask for medical help", link.getText().toString());
        link.performClick();
        // The click starts the in-app URL screen and passes the target in the "content" extra
        // rather than as intent data.
        Intent url = shadowOf(page).getNextStartedActivity();
        assertEquals(URL.class.getName(), url.getComponent().getClassName());
        assertEquals("https://content.app-host.example/en/medical-help", url.getStringExtra("content"));

        locate(21.4858, 39.1925);
        // A second fix must produce a second post, this time with the new coordinates.
        Backend.waitFor(() -> logged("Dashboard location of " + id + ": {'latitude': 21.4858, 'longitude': 39.1925"));
        // The survey is started again on the update, and the link count stays at 2, so redrawing
        // does not add duplicate links.
        waitForStart(page, DailySurvey.class);
        assertEquals(2, links.getChildCount());
    }

    @Test
    public void aDestroyedPageStopsPostingItsLocation() throws Exception {
        Backend.signIn(app);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locate(24.7136, 46.6753);
        ActivityController<CountDownPage> page = Robolectric.buildActivity(CountDownPage.class).setup();
        String id = prefs().getString("id_number", null);
        Backend.waitFor(() -> logged("Dashboard location of " + id + ": {'latitude': 24.7136"));

        // Tearing the page down should unregister its location listener, so the fix that follows
        // must not be posted.
        page.pause().stop().destroy();
        locate(21.4858, 39.1925);
        // A missing log line cannot be waited for, so the test waits a fixed 500 ms before
        // asserting the post never happened.
        long settle = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > settle);
        assertFalse(logged("Dashboard location of " + id + ": {'latitude': 21.4858"));
    }

    @Test
    public void aReplyThatIsNoJsonObjectLeavesThePageAsItWas() throws Exception {
        Backend.signIn(app);
        // A JSON string is a valid reply body but not an object, so the page must parse nothing
        // from it.
        Backend.answer("\"Service unavailable\"");
        CountDownPage page = Robolectric.buildActivity(CountDownPage.class).setup().get();
        Backend.waitFor(() -> logged("POST /Dashboard -> 200 \"Service unavailable\""));
        long settle = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals("", ((TextView) page.findViewById(R.id.PatientNameDashboard)).getText().toString());
        // The page neither fills in the name nor signs out; the token stays in preferences.
        assertTrue(prefs().contains("access_token"));
    }

    @Test
    public void theCountdownImageFollowsTheCounterThePatientTypeAndTheLanguage() {
        prefs().edit().putString("language", "en").commit();
        CountDownPage en = Robolectric.buildActivity(CountDownPage.class).setup().get();
        ImageView image = en.findViewById(R.id.CountDownImage);
        // Each row holds counter, patient type, expected drawable. For example {9, 1} gives en9
        // and {14, 4} gives en14, while types 2 and 3 with counter 3 give the infected and intact
        // images.
        int[][] english = {{0, 1, R.drawable.en0}, {9, 1, R.drawable.en9}, {14, 4, R.drawable.en14},
                {-1, 2, R.drawable.en14}, {3, 2, R.drawable.countdowninfecteden}, {3, 3, R.drawable.countdownintact}};
        for (int[] c : english) {
            en.setCountDownIcon(c[0], c[1]);
            assertEquals(c[2], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // These visibility checks follow the last loop row {3, 3}, which hides both date rows and
        // shows the recovered message.
        assertEquals(View.GONE, en.findViewById(R.id.OptionalQurantinePeriod).getVisibility());
        assertEquals(View.GONE, en.findViewById(R.id.isoDate).getVisibility());
        TextView message = en.findViewById(R.id.CountDownIconMessage);
        assertEquals(en.getString(R.string.CountDownRecoveredMessage), message.getText().toString());
        en.setCountDownIcon(3, 2);
        assertEquals(Color.RED, message.getCurrentTextColor());
        // Counter 15 with type 1 shows the isolation date and clears the image to transparent,
        // unlike 0 to 14 which each have a numbered drawable.
        en.setCountDownIcon(15, 1);
        assertEquals(View.VISIBLE, en.findViewById(R.id.isoDate).getVisibility());
        assertEquals(android.R.color.transparent, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The language is read when the page is built, so a new page is needed to see the Arabic
        // drawables.
        prefs().edit().putString("language", "ar").commit();
        CountDownPage ar = Robolectric.buildActivity(CountDownPage.class).setup().get();
        ImageView arabic = ar.findViewById(R.id.CountDownImage);
        int[][] cases = {{5, 1, R.drawable.ar5}, {5, 2, R.drawable.countdowninfectedar}, {5, 3, R.drawable.revoceredar}};
        for (int[] c : cases) {
            ar.setCountDownIcon(c[0], c[1]);
            assertEquals(c[2], shadowOf(arabic.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void anOlderVersionOpensTheUpdatePageInTheStoredLanguage() throws Exception {
        // The backend is seeded with an older current version, which should send the patient to
        // the update screen first.
        Backend.signIn(app, Backend.dataWith("current_version", "1.8"), Backend.newIdNumber());
        prefs().edit().putString("language", "ar").commit();
        CountDownPage page = Robolectric.buildActivity(CountDownPage.class).setup().get();
        // The update page is started before the daily survey, in that order.
        assertEquals(List.of(UpdateAppPage.class.getName(), DailySurvey.class.getName()), waitForStart(page, DailySurvey.class));

        UpdateAppPage update = Robolectric.buildActivity(UpdateAppPage.class).setup().get();
        // The update button takes its label from the stored language, here the Arabic one.
        assertEquals("حدّث الآن", ((TextView) update.findViewById(R.id.UpdateAppNowButton)).getText().toString());
    }

    @Test
    public void aBlockedPatientIsSignedOutToTheStartPage() throws Exception {
        String id = Backend.newIdNumber();
        // The backend data lists this patient's id as blocked.
        Backend.signIn(app, Backend.dataWith("blocked", new JSONArray().put(id)), id);
        prefs().edit().putString("language", "en").putString("isPatientFormCompleted", "Yes").commit();
        CountDownPage page = Robolectric.buildActivity(CountDownPage.class).setup().get();
        assertEquals(List.of(MainPage.class.getName()), waitForStart(page, MainPage.class));
        // Signing out clears every preference, including the language and form flag set just
        // before.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void aHomeLocationSchedulesOnceTheJobThatPostsTheLastLocation() throws Exception {
        String token = Backend.signIn(app);
        // Setting a home location through the API before the page opens is what makes it schedule
        // the background job.
        Backend.call("POST", "patient/set_home", new JSONObject().put("latitude", 24.7).put("longitude", 46.6), token);
        Robolectric.buildActivity(CountDownPage.class).setup();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Backend.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(LocationJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // Scheduling again must keep a single pending job, and the very same JobInfo object, so
        // repeated calls do not replace or add jobs.
        Util.schedulerJob(app);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertSame(job, scheduler.getAllPendingJobs().get(0));

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        locate(24.7001, 46.6002);
        LocationJobService service = Robolectric.buildService(LocationJobService.class).create().get();
        // The job is started by hand with null parameters; onStartJob returning true means work
        // continues in the background until the job reports it is finished.
        assertTrue(service.onStartJob(null));
        Backend.waitFor(() -> shadowOf(service).getIsJobFinished());
        // The service posts the last known fix, and the backend echoes the coordinates back in its
        // reply.
        assertTrue(logged("POST /patient/location_update -> 200 {\"ok\": true, \"message\": \"The location was saved\", \"data\": {\"latitude\": 24.7001, \"longitude\": 46.6002"));
    }
}
