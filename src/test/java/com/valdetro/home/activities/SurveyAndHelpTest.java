/*
 * Checks two patient flows against a running backend. The first signs in, waits for the daily
 * survey's questions to load, and shows that a send with a missing answer is refused. Once all are
 * answered, the survey moves to the countdown screen, stores the local answered flag and clears
 * the server's survey request. The second opens the help page from the countdown screen, then
 * shows the server's refusal without a kind of help and its confirmation with one.
 */
package com.valdetro.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.Connectivity;
import com.valdetro.home.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyAndHelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The questions layout alternates a label and its RadioGroup, so question n's group is child
     * 2n+1; question 1's group is child 3, after its label at child 2. The choice indexes the
     * group's own buttons.
     */
    private static void answer(LinearLayout questions, int question, int choice) {
        ((RadioGroup) questions.getChildAt(2 * question + 1)).getChildAt(choice).performClick();
    }

    @Test
    public void theSurveyNeedsEveryAnswerThenSendsThemAndReturnsToTheDashboard() throws Exception {
        // The token is kept for the direct Dashboard call that checks the server side at the end.
        String token = Backend.signIn(app);
        DailySurvey survey = Robolectric.buildActivity(DailySurvey.class).setup().get();
        LinearLayout questions = survey.findViewById(R.id.DailySurveyQuestions);
        // Questions arrive asynchronously; six children means three label and group pairs, so the
        // indexes below are valid.
        Backend.waitFor(() -> questions.getChildCount() == 6);
        assertEquals("Do you have a cough?", ((TextView) questions.getChildAt(2)).getText().toString());

        // Questions 0 and 2 are answered and question 1 is left blank, so the send must show the
        // form error and start no screen.
        answer(questions, 0, 1);
        answer(questions, 2, 1);
        survey.findViewById(R.id.DailySurveySendButton).performClick();
        TextView message = survey.findViewById(R.id.DailySurveyMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(survey.getString(R.string.ErrorMessagePatintForm), message.getText().toString());
        assertNull(shadowOf(survey).getNextStartedActivity());

        // Answering the gap completes the form; the same send button now submits.
        answer(questions, 1, 0);
        survey.findViewById(R.id.DailySurveySendButton).performClick();
        // Submission is asynchronous, so the test waits for the countdown screen before checking
        // that the survey closed itself.
        DashboardTest.waitForStart(survey, CountDownPage.class);
        assertTrue(survey.isFinishing());
        assertEquals("Yes", app.getSharedPreferences("Patient", Context.MODE_PRIVATE).getString("isSurveyAnswer", null));
        // The server's own view confirms the answers arrived: the dashboard's survey flag reads
        // the string "false" afterwards.
        JSONObject dashboard = Backend.call("POST", "Dashboard", new JSONObject(), token).getJSONObject("data");
        assertEquals("false", dashboard.getString("survey"));
    }

    @Test
    public void theHelpRequestShowsTheServersAnswer() throws Exception {
        // The help button is tested before signing in, so opening the help page needs no session.
        Backend.start();
        Connectivity.set(true, true);
        CountDownPage page = Robolectric.buildActivity(CountDownPage.class).setup().get();
        page.findViewById(R.id.IneedHelpButton).performClick();
        assertEquals(SOSPage.class.getName(), DashboardTest.started(page).get(0));

        Backend.signIn(app);
        SOSPage sos = Robolectric.buildActivity(SOSPage.class).setup().get();
        TextView message = sos.findViewById(R.id.SOSMessage);
        ((EditText) sos.findViewById(R.id.SOSContactMobileNumber)).setText("+966500000001");
        sos.findViewById(R.id.SOSSendButton).performClick();
        Backend.waitFor(() -> message.getText().length() > 0);
        assertEquals("Please choose the kind of help and a mobile number", message.getText().toString());

        sos.findViewById(R.id.SOSSymptomsRadio).performClick();
        sos.findViewById(R.id.SOSSendButton).performClick();
        // The wait matches the confirmation prefix because the message already holds the earlier
        // error text.
        Backend.waitFor(() -> message.getText().toString().startsWith("Your request"));
        assertEquals("Your request was received, we will call you on +966500000001", message.getText().toString());
    }
}
