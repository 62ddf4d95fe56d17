/*
 * Walks the registration screens under Robolectric against the backend server that Backend runs:
 * RegisterSurvery, then IdentityType, otpPage and RegisterForm, ending at LocateHomeIsolation.
 * Each screen is built from the intent the previous one started, taken by started(), so extras
 * pass along as they would on a phone. The helpers drive the Gregorian date dialog and the
 * three-picker Hijri dialog, and count SMS lines in the server log. form() builds RegisterForm
 * directly, for a patient signed in by Backend.signIn whose preferences are then overwritten. The
 * last test swaps the server for Backend.answer's fixed replies; the next start or signIn brings
 * the normal server back, with no state.
 */
package com.valdetro.home.activities.Auth.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.Auth.otpPage;
import com.valdetro.home.activities.Location.activities.LocateHomeIsolation;
import com.valdetro.home.global.SharedP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Patient", Context.MODE_PRIVATE);

    /**
     * Waits until the activity has started another one, then takes that intent, so a later call
     * sees only a newer start. It checks the target class and returns the intent, so the next
     * screen can be built with its extras.
     */
    private static Intent started(Activity activity, Class<?> next) {
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the tasks queued on the main looper, so dialog callbacks and the view updates they post
     * have happened before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month here is 1-based, while DatePickerDialog counts months from 0, hence month - 1. For
     * example, (2020, 3, 7) selects March, and the survey then passes entry_date "2020-03-07". The
     * click must open a DatePickerDialog, because the latest dialog is cast to one.
     */
    private static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The Hijri field opens an AlertDialog whose view is a LinearLayout of three NumberPickers, in
     * year, month, day order. The values are set on the pickers directly and then confirmed with
     * the positive button.
     */
    private static void pickHijriDate(IdentityType page, int year, int month, int day) {
        page.findViewById(R.id.NationalIdTypeDateField).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout pickers = (LinearLayout) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(year);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month);
        ((NumberPicker) pickers.getChildAt(2)).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Does the same count as smsTo in LoginTest, but wraps the checked exception so that waitFor
     * lambdas can call it.
     */
    private static long sms(String mobile) {
        try {
            return Backend.log().stream().filter(line -> line.startsWith("SMS to " + mobile + ":")).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aNationalIdRegistersInThreeStepsAndGoesOnToTheHomeLocation() throws Exception {
        Backend.start();
        prefs.edit().putString("language", "en").commit();
        RegisterSurvery survey = Robolectric.buildActivity(RegisterSurvery.class).setup().get();
        LinearLayout countries = survey.findViewById(R.id.LastVisitedCountriesList);
        // The country list fills from a server reply, and index 1 is the first child the test
        // reads, so it waits until that child exists.
        Backend.waitFor(() -> countries.getChildCount() > 1);
        assertEquals("Egyptian", ((CheckBox) countries.getChildAt(1)).getText().toString());
        ((CheckBox) countries.getChildAt(1)).setChecked(true);
        pickDate(survey.findViewById(R.id.EntryDateField), 2020, 3, 7);
        survey.findViewById(R.id.PatientTypeContactRadio).performClick();
        survey.findViewById(R.id.NeedsMedicalTestYesRadio).performClick();
        survey.findViewById(R.id.SymptomsNoRadio).performClick();
        survey.findViewById(R.id.RegisterSurveryNextButton).performClick();
        Intent toIdentity = started(survey, IdentityType.class);
        // The checked country travels as its id in an Integer list extra, not as its label.
        assertEquals(Collections.singletonList(2), toIdentity.getIntegerArrayListExtra("LastVisitedCountries"));
        assertEquals("2020-03-07", toIdentity.getStringExtra("entry_date"));
        SharedP sharedP = new SharedP(app);
        // The survey answers go to SharedP rather than the intent: the medical test as true,
        // symptoms as the string "false", and the Contact radio as patient type 1.
        assertTrue(sharedP.getisNeedsMedicalTest());
        assertEquals("false", sharedP.getSymptoms());
        assertEquals(1, sharedP.getPatientTypeId());

        IdentityType identity = Robolectric.buildActivity(IdentityType.class, toIdentity).setup().get();
        identity.findViewById(R.id.NationalIdTypeRadio).performClick();
        type(identity, R.id.NationalIdTypeField, "1010101010");
        // Typed without the country code; the SMS lines below show the same number as
        // "+966512300001".
        type(identity, R.id.NationalIDPhoneNumber, "512300001");
        pickHijriDate(identity, 1405, 3, 12);
        identity.findViewById(R.id.IdintityTypesNextButton).performClick();
        Intent toOtp = started(identity, otpPage.class);

        otpPage otp = Robolectric.buildActivity(otpPage.class, toOtp).setup().get();
        long sent = sms("+966512300001");
        // The five minutes end the resend countdown. After one more SMS arrives, lastOtp reads the
        // newest line, which is the code the resend sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        otp.findViewById(R.id.resend).performClick();
        Backend.waitFor(() -> sms("+966512300001") == sent + 1);
        type(otp, R.id.OtpField, Backend.lastOtp("+966512300001"));
        otp.findViewById(R.id.RegisterOtpNextButton).performClick();
        Intent toForm = started(otp, RegisterForm.class);

        RegisterForm form = Robolectric.buildActivity(RegisterForm.class, toForm).setup().get();
        Spinner nationality = form.findViewById(R.id.NationalityField);
        // The nationality adapter is set only when the server's list arrives, so the prefilled
        // fields are checked only after that.
        Backend.waitFor(() -> nationality.getAdapter() != null);
        EditText firstName = form.findViewById(R.id.firstnamefield);
        assertEquals("Saad", firstName.getText().toString());
        assertEquals("1984-12-05", ((TextView) form.findViewById(R.id.DateOfBirthField)).getText().toString());
        assertTrue(form.MaleRadio.isChecked());
        // Every field filled in from the national id registration is locked against editing,
        // nationality included.
        assertFalse(firstName.isEnabled() || form.DateOfBirth.isEnabled() || form.FemaleRadio.isEnabled() || nationality.isEnabled());
        form.findViewById(R.id.HomeIsolationRadio).performClick();
        form.findViewById(R.id.Next).performClick();
        started(form, LocateHomeIsolation.class);
        assertEquals("Yes", prefs.getString("isPatientFormCompleted", null));
    }

    @Test
    public void eachIdTypeAsksForItsOwnFieldsAndDates() {
        Backend.start();
        prefs.edit().putString("language", "en").commit();
        // One row per id type, in the order of the app's type numbers 1 to 5 (national, resident,
        // passport, GCC, border). Each row holds its radio, id field and phone field, and ids runs
        // parallel to it.
        int[][] views = {
                {R.id.NationalIdTypeRadio, R.id.NationalIdTypeField, R.id.NationalIDPhoneNumber},
                {R.id.RasidentIdTypeRadio, R.id.RasidentlIdTypeField, R.id.ResidentIDPhoneNumber},
                {R.id.PasportTypeRadio, R.id.PasportTypeField, R.id.PassportPhoneNumber},
                {R.id.GCCIdTypeRadio, R.id.GCCIdTypeField, R.id.GCCIDPhoneNumber},
                {R.id.BoardersIdTypeRadio, R.id.BoardersdTypeField, R.id.BorderIDPhoneNumber}};
        String[] ids = {"1020304050", "2456789012", "P7000001", "G7000001", "B7000001"};
        for (int type = 1; type <= 5; type++) {
            IdentityType page = Robolectric.buildActivity(IdentityType.class).setup().get();
            TextView error = page.findViewById(R.id.IdentityTyperrorMessage);
            page.findViewById(views[type - 1][0]).performClick();
            type(page, views[type - 1][1], ids[type - 1]);
            page.findViewById(R.id.IdintityTypesNextButton).performClick();
            // An id without a phone number must show the error before any request is made.
            assertEquals(View.VISIBLE, error.getVisibility());
            // The phone number differs per type, for example "510000003" for the passport.
            type(page, views[type - 1][2], "51000000" + type);
            // Only types 1 and 2 need a date, a Hijri one for the national id and a Gregorian one
            // for the resident id. Next without that date shows the generic message, while types 3
            // to 5 go straight through.
            if (type < 3) {
                page.findViewById(R.id.IdintityTypesNextButton).performClick();
                assertEquals(app.getString(R.string.ErrorMessagePatintForm), error.getText().toString());
                if (type == 1) {
                    pickHijriDate(page, 1410, 7, 1);
                } else {
                    pickDate(page.findViewById(R.id.RasidentDateTypeField), 1992, 4, 5);
                }
            }
            page.findViewById(R.id.IdintityTypesNextButton).performClick();
            // Both the extra and the stored string must equal the loop index, so the row order
            // above must match the app's numbering.
            assertEquals(type, started(page, otpPage.class).getIntExtra("id_type", 0));
            assertEquals(String.valueOf(type), prefs.getString("id_type", null));
        }
    }

    /**
     * signIn registers a passport patient and stores its token. The preferences are then
     * overwritten with the requested patient type, id type, names, gender and birth date. The
     * intent carries an empty country list, as the survey would pass when no country is checked.
     */
    private RegisterForm form(int patientType, String idType) throws Exception {
        Backend.signIn(app);
        prefs.edit().putInt("patient_type_id", patientType).putString("id_type", idType).putString("first_name", "Omar")
                .putString("last_name", "Haddad").putString("gender", "F").putString("date_of_birth", "1988-11-23").commit();
        Intent intent = new Intent(app, RegisterForm.class).putIntegerArrayListExtra("LastVisitedCountries", new ArrayList<>());
        return Robolectric.buildActivity(RegisterForm.class, intent).setup().get();
    }

    @Test
    public void theFormNeedsNamesBirthDateGenderAndAnIsolationTypeAndQuarantineSendsItsLocation() throws Exception {
        RegisterForm form = form(1, "3");
        TextView error = form.findViewById(R.id.ErrorMessage);
        // With id type "3" the first name starts empty although the preferences hold "Omar". With
        // type "2", in the next test, it shows "Omar".
        assertEquals("", form.FirstName.getText().toString());
        form.findViewById(R.id.Next).performClick();
        assertEquals(app.getString(R.string.ErrorMessagePatintForm), error.getText().toString());
        type(form, R.id.firstnamefield, "Lina");
        type(form, R.id.lastnamefield, "Saleh");
        pickDate(form.findViewById(R.id.DateOfBirthField), 1990, 1, 1);
        form.findViewById(R.id.FemaleRadio).performClick();
        form.findViewById(R.id.Next).performClick();
        // Names, birth date and gender are not enough: Next still fails while no isolation type is
        // chosen.
        assertEquals(View.VISIBLE, error.getVisibility());

        form.findViewById(R.id.QuarntineIsolationRadio).performClick();
        assertEquals(View.VISIBLE, form.LocationAndRegionConst.getVisibility());
        assertEquals(View.VISIBLE, form.hospitalizing.getVisibility());
        Spinner locations = form.findViewById(R.id.QuarntineLocationSpinner);
        // The quarantine locations come from the server. The selected one must be known before
        // Next is clicked, because its id is what the form stores.
        Backend.waitFor(() -> locations.getAdapter() != null && locations.getSelectedItem() != null);
        assertEquals("Riyadh isolation hotel", locations.getSelectedItem());
        form.findViewById(R.id.Next).performClick();
        started(form, LocateHomeIsolation.class);
        // Quarantine is type 1 and its location id is 11. Home isolation, below, gives type 2 with
        // location 0, and a patient of type 2 gets type 3.
        assertEquals(1, form.quarantine_type);
        assertEquals(11, form.quarntine_location);
    }

    @Test
    public void homeIsolationHasNoLocationAndInfectedOrRecoveredPatientsNoIsolationChoice() throws Exception {
        // For a resident id the name is shown but locked, while the nationality stays editable,
        // unlike after the national id registration above.
        RegisterForm resident = form(1, "2");
        assertEquals("Omar", resident.FirstName.getText().toString());
        assertFalse(resident.FirstName.isEnabled());
        assertTrue(resident.NationalitySpiner.isEnabled());
        resident.findViewById(R.id.HomeIsolationRadio).performClick();
        assertEquals(View.GONE, resident.LocationAndRegionConst.getVisibility());
        assertEquals(View.VISIBLE, resident.housing.getVisibility());
        resident.findViewById(R.id.Next).performClick();
        started(resident, LocateHomeIsolation.class);
        assertEquals(2, resident.quarantine_type);
        assertEquals(0, resident.quarntine_location);

        // Patient type 2 hides the isolation choice, so Next goes on with no radio picked and
        // quarantine_type set to 3.
        RegisterForm infected = form(2, "2");
        assertEquals(View.GONE, infected.IsolationTypeConst.getVisibility());
        infected.findViewById(R.id.Next).performClick();
        started(infected, LocateHomeIsolation.class);
        assertEquals(3, infected.quarantine_type);
    }

    @Test
    public void repliesMissingAKeyNeitherLoseTheTokenNorStopOrCompleteTheForm() throws Exception {
        // Every request now gets this body, which has a token but no message. The OTP screen must
        // still move on and keep the token.
        Backend.answer("{\"ok\":true,\"data\":{\"access_token\":\"token-without-message\"}}");
        otpPage otp = Robolectric.buildActivity(otpPage.class).setup().get();
        type(otp, R.id.OtpField, "123456");
        otp.findViewById(R.id.RegisterOtpNextButton).performClick();
        started(otp, RegisterForm.class);
        assertEquals("token-without-message", prefs.getString("access_token", null));

        Backend.answer("{}");
        // With "{}" the form's opening requests find none of their keys. The test waits for at
        // least two more log lines, then idles the looper for half a second more, so that late
        // replies are handled. The test passes this step if nothing throws.
        long answered = Backend.log().size();
        Intent intent = new Intent(app, RegisterForm.class).putIntegerArrayListExtra("LastVisitedCountries", new ArrayList<>());
        Robolectric.buildActivity(RegisterForm.class, intent).setup();
        Backend.waitFor(() -> logSize() >= answered + 2);
        long until = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > until);

        // form() calls signIn, which starts the normal server again with fresh state, so the form
        // loads its lists as usual.
        RegisterForm form = form(1, "3");
        Backend.waitFor(() -> form.NationalitySpiner.getAdapter() != null);
        type(form, R.id.firstnamefield, "Lina");
        type(form, R.id.lastnamefield, "Saleh");
        pickDate(form.findViewById(R.id.DateOfBirthField), 1990, 1, 1);
        form.findViewById(R.id.FemaleRadio).performClick();
        form.findViewById(R.id.HomeIsolationRadio).performClick();
        // Swapped in only now, so that only the submit reply lacks its keys. The form must then
        // hide its progress dialog, stay on screen and show ErrorHasOccured.
        Backend.answer("{}");
        form.findViewById(R.id.Next).performClick();
        Backend.waitFor(() -> !form.pd.isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(app.getString(R.string.ErrorHasOccured), ((TextView) form.findViewById(R.id.ErrorMessage)).getText().toString());
    }

    /**
     * Wraps the checked exception so that the waitFor lambdas can read the log size.
     */
    private static long logSize() {
        try {
            return Backend.log().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
