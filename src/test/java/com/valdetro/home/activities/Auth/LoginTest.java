/*
 * Drives the login screens under Robolectric against the backend server that Backend runs. login()
 * fills in LoginPage and taps its button, and each test then waits with Backend.waitFor, which
 * idles the main looper until the reply has been handled. Patients are created through
 * Backend.signIn, which also fills the "Patient" preferences these screens read. OTPs are read
 * back from the server's log, where each one appears as an "SMS to" line. LoginOTP is built
 * without an intent, right after the test checks that LoginPage started it.
 */
package com.valdetro.home.activities.Auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.valdetro.home.Backend;
import com.valdetro.home.Connectivity;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Patient", Context.MODE_PRIVATE);

    private LoginPage login(String nid, String phone) {
        // Wi-Fi off and mobile on, with the type names the app's connectivity checks read, so the
        // app sees a connected network before the button is tapped.
        Connectivity.set(false, true);
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        ((EditText) page.findViewById(R.id.nid)).setText(nid);
        ((EditText) page.findViewById(R.id.PhoneNumber)).setText(phone);
        page.findViewById(R.id.loginbutton).performClick();
        return page;
    }

    /**
     * Counts every SMS line for this number in the whole log. Backend appends to backend.log, so
     * the count only means something when compared before and after an action.
     */
    private static long smsTo(String mobile) throws Exception {
        return Backend.log().stream().filter(line -> line.startsWith("SMS to " + mobile + ":")).count();
    }

    @Test
    public void aKnownPatientGetsAnOtpAndItsVerificationOpensTheDashboard() throws Exception {
        Backend.signIn(app);
        String id = prefs.getString("id_number", null);
        String mobile = prefs.getString("mobile_number", null);
        // Clears what signIn stored, keeping only the language. The id and mobile were read first,
        // so the asserts after the login can show that the login wrote them back itself.
        prefs.edit().clear().putString("language", "en").commit();

        // typed with its leading zero, which the Saudi number field drops
        LoginPage page = login(id, "0" + mobile.substring(4));
        // peek leaves the intent in place, so getNextStartedActivity on the next line can still
        // take it.
        Backend.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(LoginOTP.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, prefs.getString("id_number", null));
        assertEquals(mobile, prefs.getString("mobile_number", null));

        // Built with no intent extras, so the OTP screen starts from the preferences left by the
        // login above.
        LoginOTP otp = Robolectric.buildActivity(LoginOTP.class).setup().get();
        ((EditText) otp.findViewById(R.id.OtpField)).setText(Backend.lastOtp(mobile));
        otp.findViewById(R.id.LoginOtpVerifyButton).performClick();
        Backend.waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(CountDownPage.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Yes", prefs.getString("isPatientFormCompleted", null));
        // The token signIn wrote was cleared above, so a token the server accepts here can only
        // have been stored by the OTP verification.
        assertTrue(Backend.call("POST", "Patient/update", new JSONObject(), prefs.getString("access_token", null)).getBoolean("ok"));
    }

    @Test
    public void emptyFieldsAndAnUnknownPatientShowTheirMessages() {
        Backend.start();
        // A lone space in the id field gets the generic form message, so it is treated like an
        // empty field.
        LoginPage page = login(" ", "512345678");
        TextView error = page.findViewById(R.id.errorMessage);
        assertEquals(app.getString(R.string.ErrorMessagePatintForm), error.getText().toString());

        ((EditText) page.findViewById(R.id.nid)).setText("4000000001");
        page.findViewById(R.id.loginbutton).performClick();
        // This text is the server's reply shown as it arrives. waitFor is needed because the reply
        // is handled only once the main looper runs.
        Backend.waitFor(() -> error.getText().toString().equals("No account matches this id number and mobile number"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void leadingZerosAreDroppedOnlyWhileSaudiArabiaIsSelected() {
        // No server is needed: the zero-dropping happens as the text is set, while the default
        // Saudi country is selected.
        LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
        EditText phone = page.findViewById(R.id.PhoneNumber);
        // Both leading zeros go, not just one: "00512" becomes "512".
        phone.setText("00512");
        assertEquals("512", phone.getText().toString());

        ((CountryCodePicker) page.findViewById(R.id.country_picker)).setCountryForNameCode("EG");
        phone.setText("0100");
        assertEquals("0100", phone.getText().toString());
    }

    @Test
    public void theOtpNeedsSixCharactersAWrongOneShowsTheServerMessageAndResendWaitsForTheCountdown() throws Exception {
        Backend.signIn(app);
        String mobile = prefs.getString("mobile_number", null);
        LoginOTP otp = Robolectric.buildActivity(LoginOTP.class).setup().get();
        EditText field = otp.findViewById(R.id.OtpField);
        TextView error = otp.findViewById(R.id.otpErrorMessage);
        // The log line count stands for the requests made so far. A five-character OTP must be
        // refused on the phone, so this count must not grow.
        int requests = Backend.log().size();

        field.setText("12345");
        otp.findViewById(R.id.LoginOtpVerifyButton).performClick();
        assertEquals(app.getString(R.string.ErrorMessagePatintForm), error.getText().toString());
        assertEquals(requests, Backend.log().size());

        field.setText("123456");
        otp.findViewById(R.id.LoginOtpVerifyButton).performClick();
        Backend.waitFor(() -> error.getText().toString().equals("The OTP is wrong"));
        assertNull(shadowOf(otp).getNextStartedActivity());

        TextView resend = otp.findViewById(R.id.resend);
        long sent = smsTo(mobile);
        assertFalse(resend.isClickable());
        // Advances Robolectric's clock by five minutes without real waiting, which is enough for
        // the resend countdown to end and make the button clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(resend.isClickable());
        resend.performClick();
        // Clicking restarts the countdown, so the button is unclickable again straight away.
        assertFalse(resend.isClickable());
        // The wait ends on exactly one new SMS to this number. The lambda wraps the checked
        // exception because BooleanSupplier cannot throw one.
        Backend.waitFor(() -> {
            try {
                return smsTo(mobile) == sent + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
