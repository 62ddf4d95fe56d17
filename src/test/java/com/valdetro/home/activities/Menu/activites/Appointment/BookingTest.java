/*
 * Robolectric tests of the appointment booking flow, from the menu through the description,
 * instructions and eligibility checks, clinic list, free days and slots, review, reservation,
 * viewing, QR regeneration and cancellation. Each test signs a patient in against the test backend
 * and sometimes prepares state through direct API calls. Free days and slots of clinic 3 are read
 * from the same backend, so expectations match what the screens load. Tests share SharedP, which
 * the screens write as the patient moves along, and build each screen on its own instead of
 * following real navigation. Dialogs are found through the shadow's latest dialog and pressed with
 * the main looper idled afterwards.
 */
package com.valdetro.home.activities.Menu.activites.Appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.activities.Menu.MenuList;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentDescription;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentInstitutions;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentInstructions;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentReservationInformation;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AvailableAppointments;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.NextAppointments;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment.RiskAssessment;
import com.valdetro.home.global.SharedP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Both fields read and write the application-wide preferences the screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SharedP is created once per test instance; values set through it are what later screens
     * read.
     */
    private final SharedP sharedP = new SharedP(app);

    /** Waits for the activity to start another one and returns the intent. */
    private static Intent started(Activity screen) {
        // Waits first because several screens start the next one only after a backend reply.
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Waits for a shown dialog other than the progress dialog and the given one. */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        Backend.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. The
            // previous dialog is excluded too, so a message dialog shown after a confirmation is
            // not mistaken for the confirmation itself.
            return dialog != null && dialog != previous && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button; its listener runs on the main looper. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work the listener posted, such as starting the next screen or opening
        // another dialog, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf also turns a missing message into "null" instead of throwing, so
        // comparisons just fail.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(AdapterView<?> list, int position) {
        // Inflates a fresh row view from the adapter, which works even when the list has not been
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the menu (booking allowed, home set) and taps its appointments row. */
    private MenuList openAppointmentsFromTheMenu() {
        // Booking must be allowed and a home location present, or the menu will not open the
        // booking flow.
        app.getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putBoolean("isBookingAllowed", true)
                .putString("has_home_location", "true").commit();
        MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
        ListView rows = menu.findViewById(R.id.listView);
        // Position 2 is passed as both the position and the row id.
        rows.performItemClick(row(rows, 2), 2, 2);
        return menu;
    }

    private static JSONArray freeDays(String token) throws Exception {
        // Clinic 3 is the clinic whose days and slots the tests below use.
        return Backend.call("GET", "Clinic/get-allowed-dates/3", null, token).getJSONArray("data");
    }

    private static JSONArray freeSlots(String token, String day) throws Exception {
        return Backend.call("POST", "Clinic/get-available-slots", new JSONObject().put("clinic_id", 3)
                .put("desired_date", day), token).getJSONArray("data");
    }

    /** The first free day of clinic 3 and its first free time ("HH:mm:ss"). */
    private static String[] freeSlot(String token) throws Exception {
        String day = freeDays(token).getString(0);
        // Returns {day, time}; the time keeps its seconds, so screens that show "HH:mm" compare
        // against its first five characters.
        return new String[] {day, freeSlots(token, day).getString(0)};
    }

    private static JSONObject reserve(String token, String[] slot) throws Exception {
        // Date and time are joined with a space into one datetime, for example day plus
        // "13:00:00".
        return Backend.call("POST", "Clinic/reserve-appointment", new JSONObject().put("clinic_id", 3)
                .put("appointment_datetime", slot[0] + " " + slot[1]).put("has_companion", false), token).getJSONObject("data");
    }

    private static JSONObject appointment(String token) throws Exception {
        // Returns null when the patient has no appointment, which the cancellation test relies on.
        return Backend.call("POST", "Clinic/check-eligibility", null, token).getJSONObject("data").optJSONObject("appointment");
    }

    @Test
    public void theMenuOpensTheDescriptionThenTheInstructionsFollowTheEligibility() throws Exception {
        String token = Backend.signIn(app);
        assertEquals(AppointmentDescription.class.getName(), name(started(openAppointmentsFromTheMenu())));
        AppointmentDescription description = Robolectric.buildActivity(AppointmentDescription.class).setup().get();
        description.findViewById(R.id.AppointmentDescriptionNextButton).performClick();
        assertEquals(AppointmentInstructions.class.getName(), name(started(description)));

        AppointmentInstructions instructions = Robolectric.buildActivity(AppointmentInstructions.class).setup().get();
        View next = instructions.findViewById(R.id.AppointmentInstructionsNextButton);
        next.performClick();
        assertEquals(RiskAssessment.class.getName(), name(started(instructions)));

        // Question 32 answered with value 2 changes the eligibility result, so the next tap goes
        // to the clinic list instead of the assessment.
        Backend.call("POST", "Answer/submit-multi-answers", new JSONObject().put("answers", new JSONArray()
                .put(new JSONObject().put("question_id", 32).put("answer_values", new JSONArray().put(2)))), token);
        next.performClick();
        assertEquals(AppointmentInstitutions.class.getName(), name(started(instructions)));

        // Completing the profile with these values makes the same tap show a refusal dialog
        // instead of starting a screen.
        Backend.call("POST", "Patient/complete-register", new JSONObject().put("first_name", "Test").put("last_name", "Patient")
                .put("Gender", "M").put("date_of_birth", "1990-01-01").put("quarantine_type", 1).put("patient_type_id", 2), token);
        next.performClick();
        assertEquals("Test appointments are only for people in precautionary quarantine", message(dialogAfter(null)));
        assertNull(shadowOf(instructions).getNextStartedActivity());
    }

    @Test
    public void anAssessedPatientWhoIsNotEligibleIsShownTheServersMessage() throws Exception {
        String token = Backend.signIn(app);
        Backend.call("POST", "Answer/submit-multi-answers", new JSONObject().put("answers", new JSONArray()
                .put(new JSONObject().put("question_id", 32).put("answer_values", new JSONArray().put(1)))), token);
        AppointmentInstructions instructions = Robolectric.buildActivity(AppointmentInstructions.class).setup().get();
        instructions.findViewById(R.id.AppointmentInstructionsNextButton).performClick();
        assertEquals(Backend.call("POST", "Clinic/check-eligibility", null, token).getString("message"), message(dialogAfter(null)));
        assertNull(shadowOf(instructions).getNextStartedActivity());
    }

    @Test
    public void onFirstLaunchTheGrantedPermissionAndTheFirstFixListTheClinics() throws Exception {
        Backend.signIn(app);
        AppointmentInstitutions screen = Robolectric.buildActivity(AppointmentInstitutions.class).setup().get();
        AlertDialog settings = null;
        // The dialog asking to allow location is located by its message among every dialog shown
        // so far.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && app.getString(R.string.AllowLocationForNerbyClinics).equals(message((AlertDialog) dialog))) {
                settings = (AlertDialog) dialog;
            }
        }
        assertTrue(settings != null);

        // The user allows location in the system's dialog; the device has no fix yet.
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        // The permission result is delivered by calling the callback directly, as the system would
        // after the user allows both permissions.
        screen.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Once permission is granted the screen closes its settings prompt, even though no fix
        // exists yet.
        assertFalse(settings.isShowing());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        here.setTime(System.currentTimeMillis());
        // The clinic list is loaded only when this first fix arrives, so the test waits for the
        // adapter afterwards.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ListView list = screen.findViewById(R.id.CloseTestInstitutionList);
        Backend.waitFor(() -> list.getAdapter() != null);
        assertEquals("Al Olaya Health Clinic", text(row(list, 0), R.id.InstitutionName));
    }

    private AppointmentInstitutions located(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // A last known fix, unlike a simulated update, is available as soon as the screen starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return Robolectric.buildActivity(AppointmentInstitutions.class).setup().get();
    }

    private AppointmentInstitutions clinicsAround(double latitude, double longitude) {
        AppointmentInstitutions screen = located(latitude, longitude);
        ListView list = screen.findViewById(R.id.CloseTestInstitutionList);
        Backend.waitFor(() -> list.getAdapter() != null);
        // Drains queued starts, namely the permission request, so later getNextStartedActivity
        // calls see only starts made by the test's clicks.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the location permission request
        }
        return screen;
    }

    @Test
    public void nearbyClinicsAreListedNearestFirstAndARowAndNextOpenItsDays() throws Exception {
        Backend.signIn(app);
        AppointmentInstitutions screen = clinicsAround(24.7136, 46.6753);
        ListView list = screen.findViewById(R.id.CloseTestInstitutionList);
        // Rows are ordered by distance, nearest first: 2.29, then 5.76, then 8.48 Km.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Al Olaya Health Clinic", text(row(list, 0), R.id.InstitutionName));
        assertEquals("2.29 Km", text(row(list, 0), R.id.InstitutionDistance));
        assertEquals("An Nakheel Health Centre", text(row(list, 1), R.id.InstitutionName));
        assertEquals("5.76 Km", text(row(list, 1), R.id.InstitutionDistance));
        assertEquals("8.48 Km", text(row(list, 2), R.id.InstitutionDistance));

        View next = screen.findViewById(R.id.AppointmentInstitutionsNextButton);
        next.performClick();
        // Next does nothing until a clinic row is selected.
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(row(list, 1), 1, 1);
        next.performClick();
        Intent days = shadowOf(screen).getNextStartedActivity();
        assertEquals(AvailableAppointments.class.getName(), days.getComponent().getClassName());
        // The clinic id is passed as a string extra, while SharedP stores it as an int.
        assertEquals("3", days.getStringExtra("clinic_id"));
        assertEquals(3, sharedP.getinstitutionID());
        assertEquals("Imam Saud Rd, An Nakheel, Riyadh", sharedP.getinstitutionAddressInfo());
    }

    @Test
    public void aClinicRightHereShowsItsDistanceInMetres() throws Exception {
        Backend.signIn(app);
        ListView list = clinicsAround(24.695, 46.685).findViewById(R.id.CloseTestInstitutionList);
        // With the phone at the clinic's position, a distance under a kilometre is shown in
        // metres, here "0.0 m".
        assertEquals("0.0 m", text(row(list, 0), R.id.InstitutionDistance));
    }

    private static void tapDay(RecyclerView days, int position) {
        // Measuring and laying out gives the RecyclerView real size; without layout it creates no
        // view holders, and findViewHolderForAdapterPosition would return null.
        days.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 2000, 300);
        days.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static GridView slotsAfter(AvailableAppointments screen, Object previous) {
        GridView slots = screen.findViewById(R.id.TimeSlotsGridView);
        // Passing the previous adapter lets a caller wait for the slots of a newly chosen day
        // instead of returning at once.
        Backend.waitFor(() -> slots.getAdapter() != null && slots.getAdapter() != previous);
        return slots;
    }

    private static void assertRefused(AvailableAppointments screen) {
        // Next with no day or no slot chosen must start nothing and show the form error.
        screen.findViewById(R.id.AvailableAppointmentsNextButton).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        TextView error = screen.findViewById(R.id.AvailableTimeErrorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.ErrorMessagePatintForm), error.getText().toString());
    }

    private static AvailableAppointments daysOfClinic3() {
        AvailableAppointments screen = Robolectric.buildActivity(AvailableAppointments.class,
                new Intent().putExtra("clinic_id", "3")).setup().get();
        RecyclerView days = screen.findViewById(R.id.AppointmentDayRecyclerView);
        Backend.waitFor(() -> days.getAdapter() != null);
        return screen;
    }

    @Test
    public void theClinicsDaysAndADaysFreeSlotsLeadToTheReview() throws Exception {
        JSONArray free = freeDays(Backend.signIn(app));
        AvailableAppointments screen = daysOfClinic3();
        RecyclerView days = screen.findViewById(R.id.AppointmentDayRecyclerView);
        assertEquals(free.length(), days.getAdapter().getItemCount());
        assertRefused(screen);

        tapDay(days, 1);
        // The day cell shows the day of month without a leading zero: characters from index 8 of
        // "yyyy-MM-dd", for instance "05", parse to 5.
        assertEquals(String.valueOf(Integer.parseInt(free.getString(1).substring(8))),
                text(days.findViewHolderForAdapterPosition(1).itemView, R.id.AppointmentDate));
        GridView slots = slotsAfter(screen, null);
        JSONArray times = freeSlots(sharedP.getToken(), free.getString(1));
        assertEquals(times.length(), slots.getAdapter().getCount());
        assertRefused(screen);
        // The last slot is chosen so the check does not depend on a default selection of the first
        // one.
        int last = times.length() - 1;
        slots.performItemClick(row(slots, last), last, last);
        screen.findViewById(R.id.AvailableAppointmentsNextButton).performClick();
        assertEquals(AppointmentReservationInformation.class.getName(), name(started(screen)));
        assertEquals(free.getString(1), sharedP.getTestDate());
        // The stored time drops the seconds, for example "13:30:00" becomes "13:30".
        assertEquals(times.getString(last).substring(0, 5), sharedP.getTestTime());
    }

    @Test
    public void anotherDayClearsTheChosenSlot() throws Exception {
        Backend.signIn(app);
        AvailableAppointments screen = daysOfClinic3();
        RecyclerView days = screen.findViewById(R.id.AppointmentDayRecyclerView);
        tapDay(days, 0);
        GridView slots = slotsAfter(screen, null);
        slots.performItemClick(row(slots, 0), 0, 0);
        // Choosing another day reloads the slots and must forget the earlier slot, so Next is
        // refused again.
        tapDay(days, 1);
        slotsAfter(screen, slots.getAdapter());
        assertRefused(screen);
    }

    private AppointmentReservationInformation review(String[] slot) {
        // Seeds what the clinic and slot screens would have stored, so the review can be built
        // directly.
        sharedP.setinstitutionID(3);
        sharedP.setinstitutionNameInfo("An Nakheel Health Centre");
        sharedP.setinstitutionAddressInfo("Imam Saud Rd, An Nakheel, Riyadh");
        sharedP.setTestDate(slot[0]);
        sharedP.setTestTime(slot[1].substring(0, 5));
        return Robolectric.buildActivity(AppointmentReservationInformation.class).setup().get();
    }

    private static AlertDialog confirmReservation(AppointmentReservationInformation screen) {
        screen.findViewById(R.id.ReserveAppointmentButton).performClick();
        // The reserve button first asks for confirmation; the reply dialog only appears after it
        // is accepted.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        press(confirm);
        return dialogAfter(confirm);
    }

    @Test
    public void theReviewSendsTheCompanionAnswerAndOpensTheNextAppointment() throws Exception {
        String token = Backend.signIn(app);
        String[] slot = freeSlot(token);
        AppointmentReservationInformation screen = review(slot);
        View summary = row((ListView) screen.findViewById(R.id.AppointmentReservationList), 0);
        assertEquals("Passport - " + sharedP.getIdNumber(), text(summary, R.id.TesterIdTestList));
        assertEquals("An Nakheel Health Centre", text(summary, R.id.institutionNameInfoTestList));
        assertEquals(slot[0], text(summary, R.id.TestDateTestList));

        // Answering yes to the companion question must reach the server as has_companion true.
        screen.findViewById(R.id.YesTestCompanionQuestionRadio).performClick();
        AlertDialog reserved = confirmReservation(screen);
        assertEquals("Your appointment is reserved", message(reserved));
        press(reserved);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NextAppointments.class.getName(), next.getComponent().getClassName());
        // The next screen receives the clinic's map link and the QR code in its intent extras.
        assertEquals("https://maps.google.com/?q=24.745,46.63", next.getStringExtra("google_map_link"));
        View details = row((ListView) Robolectric.buildActivity(NextAppointments.class, next).setup().get()
                .findViewById(R.id.NextAppointmentReservationList), 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.HasCompanionValue).getVisibility());
        assertEquals(app.getString(R.string.AppointmentCompanionQuestion) + " " + app.getString(R.string.AppointmentCompanionYes),
                text(details, R.id.HasCompanionValue));
        JSONObject appointment = appointment(token);
        assertEquals(appointment.getString("qr_code"), next.getStringExtra("qr_code"));
        assertEquals(appointment.getString("appointment_id"), sharedP.getAppointmentId());
        // The server stores the start as date "T" time, with seconds included.
        assertEquals(slot[0] + "T" + slot[1], appointment.getString("start_date"));
        assertEquals(true, appointment.get("has_companion"));
    }

    @Test
    public void aTakenSlotShowsTheServersMessageAndGoesBackToTheClinics() throws Exception {
        // A first patient takes the slot; the second sign-in then makes another patient, stored in
        // SharedP, try the same slot.
        String other = Backend.signIn(app);
        String[] slot = freeSlot(other);
        reserve(other, slot);
        Backend.signIn(app);
        AppointmentReservationInformation screen = review(slot);
        AlertDialog refused = confirmReservation(screen);
        assertEquals("This time is no longer available, please choose another one", message(refused));
        press(refused);
        // Pressing OK on the refusal sends the patient back to choose a clinic.
        assertEquals(AppointmentInstitutions.class.getName(), name(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void theMenuOpensTheAppointmentWithItsDetailsQrAndMap() throws Exception {
        String token = Backend.signIn(app);
        String[] slot = freeSlot(token);
        JSONObject reserved = reserve(token, slot);
        Intent intent = started(openAppointmentsFromTheMenu());
        assertEquals(NextAppointments.class.getName(), name(intent));
        // The reservation reply names the field qRcode, while the intent extra is qr_code.
        assertEquals(reserved.getString("qRcode"), intent.getStringExtra("qr_code"));

        NextAppointments screen = Robolectric.buildActivity(NextAppointments.class, intent).setup().get();
        // A QR code arrived with the intent, so the regenerate button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ReGenerateQR).getVisibility());
        View details = row((ListView) screen.findViewById(R.id.NextAppointmentReservationList), 0);
        assertEquals("An Nakheel Health Centre", text(details, R.id.institutionNameInfoTestList));
        assertEquals(slot[0], text(details, R.id.TestDateTestList));
        assertEquals(slot[1].substring(0, 5), text(details, R.id.TestTimeTestList));
        assertEquals(app.getString(R.string.AppointmentCompanionQuestion) + " " + app.getString(R.string.AppointmentCompanionNo),
                text(details, R.id.HasCompanionValue));
        ImageView qr = details.findViewById(R.id.AppointmentQRCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        // The QR image is drawn as a bitmap; its width is checked to confirm a code was rendered.
        assertEquals(232, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());

        details.findViewById(R.id.institutionMapLocationTestList).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("https://maps.google.com/?q=24.745,46.63", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    @Test
    public void aMissingQrIsRegeneratedAndAnUnknownAppointmentGetsTheServersMessage() throws Exception {
        String token = Backend.signIn(app);
        JSONObject reserved = reserve(token, freeSlot(token));
        sharedP.setTestDate("2026-01-01");
        sharedP.setTestTime("13:00:00");
        // An id the server does not know, so the regenerate request is refused with the server's
        // message.
        sharedP.setAppointmentId("999");
        // Built without an intent, the screen has no QR code and offers to regenerate it.
        NextAppointments screen = Robolectric.buildActivity(NextAppointments.class).setup().get();
        View regenerate = screen.findViewById(R.id.ReGenerateQR);
        assertEquals(View.VISIBLE, regenerate.getVisibility());

        regenerate.performClick();
        AlertDialog refused = dialogAfter(null);
        assertEquals("There is no such appointment", message(refused));
        press(refused);
        assertEquals(CountDownPage.class.getName(), name(shadowOf(screen).getNextStartedActivity()));

        // With the real appointment id the same button fetches a code, then hides itself and shows
        // the image.
        sharedP.setAppointmentId(reserved.getString("appointment_id"));
        regenerate.performClick();
        Backend.waitFor(() -> regenerate.getVisibility() == View.GONE);
        ImageView qr = screen.findViewById(R.id.AppointmentQRCode);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(232, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancellingAsksAReasonAndFreesTheSlot() throws Exception {
        String token = Backend.signIn(app);
        String[] slot = freeSlot(token);
        sharedP.setAppointmentId(reserve(token, slot).getString("appointment_id"));
        sharedP.setTestDate(slot[0]);
        sharedP.setTestTime("13:00:00");
        NextAppointments screen = Robolectric.buildActivity(NextAppointments.class).setup().get();
        screen.findViewById(R.id.CancelAppointmentButton).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(reason).getView();
        ((EditText) form.getChildAt(1)).setText("  ");
        press(reason);
        // An empty reason keeps the dialog open and shows the error inside it instead of sending
        // the request.
        assertTrue(reason.isShowing());
        assertEquals(screen.getString(R.string.AppointmentCancelReasonErrorMessage), ((TextView) form.getChildAt(0)).getText().toString());

        ((EditText) form.getChildAt(1)).setText("I feel better");
        press(reason);
        assertFalse(reason.isShowing());
        AlertDialog cancelled = dialogAfter(reason);
        assertEquals("Your appointment was cancelled", message(cancelled));
        press(cancelled);
        assertEquals(CountDownPage.class.getName(), name(shadowOf(screen).getNextStartedActivity()));
        assertNull(appointment(token));
        // After cancelling, the freed time is again the day's first free slot.
        assertEquals(slot[1], freeSlots(token, slot[0]).getString(0));
    }

    @Test
    public void repliesThatCannotBeReadShowTheGenericErrorOnEveryBookingStep() throws Exception {
        // The free slot is read before the bad replies are switched on, so the review can still be
        // seeded with real values.
        String[] slot = freeSlot(Backend.signIn(app));
        AvailableAppointments days = daysOfClinic3();
        String error = app.getString(R.string.ErrorHasOccured);
        // From here on, every step is expected to get a reply it cannot read and show the generic
        // error: loading slots, loading days, loading clinics, reserving and regenerating the QR
        // code.
        Backend.answer("{}");
        tapDay(days.findViewById(R.id.AppointmentDayRecyclerView), 0);
        assertEquals(error, message(dialogAfter(null)));
        Robolectric.buildActivity(AvailableAppointments.class, new Intent().putExtra("clinic_id", "3")).setup();
        assertEquals(error, message(dialogAfter(null)));
        located(24.7136, 46.6753);
        assertEquals(error, message(dialogAfter(null)));
        assertEquals(error, message(confirmReservation(review(slot))));
        Robolectric.buildActivity(NextAppointments.class).setup().get().findViewById(R.id.ReGenerateQR).performClick();
        assertEquals(error, message(dialogAfter(null)));
    }
}
