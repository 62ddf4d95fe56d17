/*
 * Drives the four risk-assessment screens under Robolectric. Each screen is started from the
 * intent the previous one launched, so the answer lists travel forward as intent extras. Helpers
 * click views and then a screen's button, and collect the intent it started. submit finishes the
 * last screen through its confirm dialog and waits for the reply to start the next screen.
 * Assertions then check the code lists in the extras and the Backend.log() lines for the signed-in
 * patient, whose id is read through SharedP.
 */
package com.valdetro.home.activities.Menu.activites.Appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.Appointment.AppointmentInstitutions;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment.RiskAssementThirdStep;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment.RiskAssessment;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment.RiskAssmentFourthStep;
import com.valdetro.home.activities.Menu.activites.Appointment.Apointments.RiskAssessment.RiskAssmentSecondStep;
import com.valdetro.home.global.SharedP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RiskAssessmentTest {

    /**
     * A null intent builds the screen with no extras, as for the first step. Otherwise the
     * previous step's intent is copied and retargeted at this screen, so all of its extras carry
     * over. setup() takes the screen through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent from) {
        return Robolectric.buildActivity(screen, from == null ? null : new Intent(from).setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Clicks the views, then the screen's button, and returns the intent it started (or null). */
    private static Intent next(Activity screen, int button, int... views) {
        // Views are clicked in the given order, so a later click on a radio button in the same
        // group replaces an earlier one; the contact-step test relies on this.
        for (int view : views) {
            screen.findViewById(view).performClick();
        }
        screen.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call only
        // sees activities started after this one.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Ticks the boxes, submits, confirms in the dialog and returns what the reply opened. */
    private static Intent submit(RiskAssmentFourthStep last, int... boxes) {
        // Pressing submit must not start anything by itself; the next screen opens only after the
        // latest dialog's positive button is clicked.
        assertNull(next(last, R.id.RiskAssessmentFourthStepSubmitButton, boxes));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply arrives asynchronously. peek leaves the intent queued, so it is polled until
        // something starts, and only then is the intent taken.
        Backend.waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        return shadowOf(last).getNextStartedActivity();
    }

    /** What the stand-in stored of the signed-in patient's last submission (it logs it). */
    private static String storedAnswers() throws Exception {
        return stored("risk answers of ");
    }

    /** The stand-in's last log line of this kind about the signed-in patient. */
    private static String stored(String kind) throws Exception {
        // The prefix is the kind, the patient id and ": ", e.g. "risk answers of " followed by the
        // id; only the text after the prefix is returned.
        String id = kind + new SharedP(RuntimeEnvironment.getApplication()).getIdNumber() + ": ";
        List<String> log = Backend.log();
        // Scans from the newest line backwards with no lower bound. If no line matches, the index
        // passes zero and log.get throws, which fails the test.
        for (int i = log.size() - 1; ; i--) {
            if (log.get(i).startsWith(id)) {
                return log.get(i).substring(id.length());
            }
        }
    }

    /**
     * A refused step keeps the same screen up, so the step's message view is checked for
     * visibility and for the shared form error string.
     */
    private static void assertRefused(Activity screen, int message) {
        TextView text = screen.findViewById(message);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(screen.getString(R.string.ErrorMessagePatintForm), text.getText().toString());
    }

    @Test
    public void theFourStepsSendTheChosenCodesAndOpenTheClinics() throws Exception {
        // Signing in stores the patient whose id stored() later looks up in the log.
        Backend.signIn(RuntimeEnvironment.getApplication());
        // Yes plus two contact boxes on the first screen; the intent this starts is what opens the
        // second screen.
        Intent step = next(open(RiskAssessment.class, null), R.id.RiskAssessmentFirstStepNextButton,
                R.id.YesRiskHaveYouContactRadio, R.id.RiskLiveWithContactCheckBox, R.id.RiskFaceToFaceCloseTextCheckBox);
        step = next(open(RiskAssmentSecondStep.class, step), R.id.RiskAssessmentSecondStepNextButton, R.id.NoRiskHaveYouTraveledRadio);
        step = next(open(RiskAssementThirdStep.class, step), R.id.RiskAssessmentThirdStepNextButton,
                R.id.RiskSymptomFeverCheckBox, R.id.RiskSymptomHeadacheCheckBox);
        RiskAssmentFourthStep last = open(RiskAssmentFourthStep.class, step);
        Intent institutions = submit(last, R.id.RiskDiseasesHeartCheckBox, R.id.RiskDiseasesObesityCheckBox);
        assertEquals(AppointmentInstitutions.class.getName(), institutions.getComponent().getClassName());
        // The stored map has one key per step. For example, the two disease boxes give [4, 12]
        // under '35', and the lone No travel answer gives [1] under '33'.
        assertEquals("{'32': [2, 4], '33': [1], '34': [1, 11], '35': [4, 12]}", storedAnswers());
    }

    @Test
    public void theContactStepNeedsAnAnswerAndUnderYesABox() {
        RiskAssessment first = open(RiskAssessment.class, null);
        // Next with nothing chosen, and then with only Yes chosen, are both refused and start
        // nothing.
        assertNull(next(first, R.id.RiskAssessmentFirstStepNextButton));
        assertRefused(first, R.id.RiskAssmentFirstStepMessage);
        assertNull(next(first, R.id.RiskAssessmentFirstStepNextButton, R.id.YesRiskHaveYouContactRadio));
        assertRefused(first, R.id.RiskAssmentFirstStepMessage);

        // Yes is still checked from the previous click, so these five boxes complete the answer,
        // and the list goes out under HaveCotactedAnswers.
        Intent step = next(first, R.id.RiskAssessmentFirstStepNextButton, R.id.RiskStayedWithContactLongTextCheckBox,
                R.id.RiskTouchedByContactTextCheckBox, R.id.RiskWorkOnHospitalTextCheckBox,
                R.id.RiskStayedWithContactShortTextCheckBox, R.id.RiskWithContactSamePlacetextCheckBox);
        assertEquals(Arrays.asList(3, 5, 6, 7, 8), step.getIntegerArrayListExtra("HaveCotactedAnswers"));
        // The test expects this to be refused, so switching to No and back to Yes must leave none
        // of the earlier ticked boxes counting.
        step = next(first, R.id.RiskAssessmentFirstStepNextButton, R.id.NoRiskHaveYouContactRadio, R.id.YesRiskHaveYouContactRadio);
        assertNull(step);
        step = next(first, R.id.RiskAssessmentFirstStepNextButton, R.id.NoRiskHaveYouContactRadio);
        assertEquals(Arrays.asList(1), step.getIntegerArrayListExtra("HaveCotactedAnswers"));
    }

    @Test
    public void theTravelStepNeedsAnAnswerAndUnderYesABox() {
        // The second screen is given a first-step list of [1] to show that it passes that list on
        // unchanged.
        RiskAssmentSecondStep second = open(RiskAssmentSecondStep.class, new Intent().putExtra("HaveCotactedAnswers", new ArrayList<>(Arrays.asList(1))));
        assertNull(next(second, R.id.RiskAssessmentSecondStepNextButton));
        assertRefused(second, R.id.RiskAssmentSecondStepMessage);
        assertNull(next(second, R.id.RiskAssessmentSecondStepNextButton, R.id.YesRiskHaveYouTraveledRadio));
        assertRefused(second, R.id.RiskAssmentSecondStepMessage);

        // Yes remains checked from the earlier click, so these boxes satisfy the Yes rule.
        Intent step = next(second, R.id.RiskAssessmentSecondStepNextButton, R.id.RiskOutsideKingdomCheckBox,
                R.id.RiskMixWithPeopleCheckBox, R.id.RiskNotHealthPracticionerCheckBox, R.id.RiskHealthPracticionerCheckBox);
        assertEquals(Arrays.asList(2, 3, 4, 5), step.getIntegerArrayListExtra("HaveTraveledAnswers"));
        // The first step's list is forwarded alongside the travel list.
        assertEquals(Arrays.asList(1), step.getIntegerArrayListExtra("HaveCotactedAnswers"));
    }

    @Test
    public void theSymptomAndDiseaseCodesAreSentWithMissingListsAsEmpty() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication());
        // An empty intent means there are no earlier lists; the third step still sends its own
        // list.
        Intent step = next(open(RiskAssementThirdStep.class, new Intent()), R.id.RiskAssessmentThirdStepNextButton,
                R.id.RiskSymptomCoughCheckBox, R.id.RiskSymptomSoreThroatCheckBox, R.id.RiskSymptomShortnessBreathCheckBox,
                R.id.RiskSymptomChillsCheckBox, R.id.RiskSymptomConfusionCheckBox, R.id.RiskSymptomNauseaCheckBox,
                R.id.RiskSymptomRunnyNoseCheckBox, R.id.RiskSymptomLossTasteCheckBox, R.id.RiskSymptomRednessEyesCheckBox);
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10), step.getIntegerArrayListExtra("RiskSymptomsAnswers"));

        RiskAssmentFourthStep last = open(RiskAssmentFourthStep.class, new Intent());
        submit(last, R.id.RiskDiseasesAsthmaCheckBox, R.id.RiskDiseasesChronicCheckBox, R.id.RiskDiseasesRenalCheckBox,
                R.id.RiskDiseasesDiabetesCheckBox, R.id.RiskDiseasesHypertensionCheckBox, R.id.RiskDiseasesCancerCheckBox,
                R.id.RiskDiseasesImmunodeficiencyCheckBox, R.id.RiskDiseasesimmunosuppressantsCheckBox,
                R.id.RiskDiseasesPainRelieversCheckBox, R.id.RiskDiseasesSixtyYearsOldCheckBox);
        // With no earlier extras, the submission stores empty lists for the three missing steps,
        // and only the disease codes appear under '35'.
        assertEquals("{'32': [], '33': [], '34': [], '35': [1, 2, 3, 5, 6, 7, 8, 9, 10, 11]}", storedAnswers());
    }

    @Test
    public void theAnswersAreSentWithTheDevicesLastKnownLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.signIn(app);
        // Both location permissions are granted, and a GPS fix is set as the last known location
        // before the screen opens, so the screen can read that fix when it submits.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        submit(open(RiskAssmentFourthStep.class, new Intent()), R.id.RiskDiseasesAsthmaCheckBox);
        // The location is logged on its own line as "latitude, longitude".
        assertEquals("24.7136, 46.6753", stored("risk location of "));
    }
}
