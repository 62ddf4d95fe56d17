/*
 * Tests the main menu and the screens its rows open under Robolectric. menu() commits the booking,
 * home-location and language preferences before building MenuList, and those choose which rows
 * appear and whether documents are in English or Arabic. check() clicks every row and compares the
 * started intent's class name, or its data URL, with the expected list; rows that call the server
 * are null in that list and are covered by their own tests, which wait for the error dialog or the
 * dashboard. The last test checks that TestResult and Promotions show what is stored.
 */
package com.valdetro.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.Location.activities.LocateHomeIsolation;
import com.valdetro.home.activities.Menu.MenuList;
import com.valdetro.home.activities.Menu.activites.PatientContacts.activity.TestActivityTabs;
import com.valdetro.home.activities.Menu.activites.Promotions;
import com.valdetro.home.activities.Menu.activites.TestResult;
import com.valdetro.home.activities.Menu.activites.TetamnBracelet.SplashActivity;
import com.valdetro.home.global.Global;
import com.valdetro.home.global.SharedP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * All screens read and write the Patient preferences of this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Supplies the English and Arabic document URLs that the document rows must open.
     */
    private final Global global = new Global();

    @Before
    public void setUp() {
        // No sign-in here; the tests that need a session call Backend.signIn themselves.
        Backend.start();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Patient", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so MenuList reads these values when it is created.
     */
    private MenuList menu(boolean bookingAllowed, String hasHomeLocation, String language) {
        prefs().edit().putBoolean("isBookingAllowed", bookingAllowed).putString("has_home_location", hasHomeLocation)
                .putString("language", language).commit();
        return Robolectric.buildActivity(MenuList.class).setup().get();
    }

    /**
     * Clicks with a freshly built row view and uses the position as the id; returns null when the
     * row started no activity, as with rows that call the server.
     */
    private static Intent click(MenuList menu, int position) {
        ListView list = menu.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Clicks every row and checks the screen (class name) or the document (URL) it opens; null rows call the server. */
    private static void check(MenuList menu, String... opens) {
        // The row count must equal the number of expected entries, so an extra or a missing row
        // fails even before any click.
        assertEquals(opens.length, ((ListView) menu.findViewById(R.id.listView)).getCount());
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] != null) {
                Intent intent = click(menu, i);
                // An intent without a component opens a document, so its data string is compared
                // with the URL.
                assertEquals(opens[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
            }
        }
    }

    @Test
    public void everyRowOfTheFourMenusOpensWhatItNames() {
        String contacts = TestActivityTabs.class.getName(), bracelet = SplashActivity.class.getName();
        String result = TestResult.class.getName(), promotions = Promotions.class.getName(), home = LocateHomeIsolation.class.getName();
        String[] english = {contacts, bracelet, null, result, promotions, global.USERMANUAL_EN, global.TERMSANDCONDITION_EN,
                global.PRIVACYANDPOLICY_EN, null, home};
        check(menu(true, "false", "en"), english);
        // copyOf(english, 9) keeps every row but the final home-isolation one.
        check(menu(true, "true", "en"), Arrays.copyOf(english, 9));
        String[] arabic = {contacts, bracelet, result, promotions, global.USERMANUAL_AR, global.TERMSANDCONDITION_AR,
                global.PRIVACYANDPOLICY_AR, null, home};
        // Without booking the appointments row is gone, so the Arabic menu has nine rows with
        // language at 7, and eight once a home location is stored.
        MenuList withoutBooking = menu(false, "false", "ar");
        check(withoutBooking, arabic);
        check(menu(false, "true", "ar"), Arrays.copyOf(arabic, 8));

        // Row 2 of the menu without booking is the test-result row, checked by its title text.
        ListView list = withoutBooking.findViewById(R.id.listView);
        assertEquals(withoutBooking.getString(R.string.TestResultCovid),
                ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.MenuTitle)).getText().toString());
        // Clicking the bracelet row during check() leaves the show-waiting flag set.
        assertTrue(new SharedP(app).getShowWaitingActivity());
    }

    @Test
    public void theAppointmentsRowShowsTheErrorWhenTheServerRefuses() {
        MenuList menu = menu(true, "true", "en");
        assertNull(click(menu, 2));
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.ErrorHasOccured), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theLanguageRowSwitchesToArabicAndOpensTheDashboard() throws Exception {
        Backend.signIn(app);
        MenuList menu = menu(false, "true", "en");
        assertNull(click(menu, 7));
        Backend.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(CountDownPage.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ar", prefs().getString("language", null));
    }

    @Test
    public void aBadEligibilityReplyShowsTheErrorAndALanguageReplyWithoutMessageStillSwitches() throws Exception {
        Backend.signIn(app);
        MenuList menu = menu(true, "true", "en");
        Backend.answer("\"Service unavailable\"");
        assertNull(click(menu, 2));
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(menu.getString(R.string.ErrorHasOccured), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Backend.answer("{\"ok\":true}");
        assertNull(click(menu, 8));
        Backend.waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(CountDownPage.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ar", prefs().getString("language", null));
    }

    @Test
    public void theTestResultAndPromotionsShowWhatIsStored() {
        int[][] results = {{2, R.string.TestResultNagitive, R.string.TestResultNagitiveMessage},
                {3, R.string.TestResultPositive, R.string.TestResultPositiveMessage},
                {4, R.string.TestResultRejected, R.string.TestResultRejectedMessage}};
        for (int[] r : results) {
            prefs().edit().putInt("test_result_type", r[0]).putString("test_result_date", "2021-05-0" + r[0]).commit();
            TestResult screen = Robolectric.buildActivity(TestResult.class).setup().get();
            assertEquals(screen.getString(r[1]), ((TextView) screen.findViewById(R.id.TestResultText)).getText().toString());
            assertEquals(screen.getString(r[2]), ((TextView) screen.findViewById(R.id.TestResultTextMessage)).getText().toString());
            assertEquals(screen.getString(R.string.TestResultDate) + " 2021-05-0" + r[0],
                    ((TextView) screen.findViewById(R.id.TestResultDate)).getText().toString());
        }

        // The promotions image comes from the drawable for the stored language, checked by the
        // resource it was created from.
        for (String language : new String[]{"en", "ar"}) {
            prefs().edit().putString("language", language).commit();
            Promotions screen = Robolectric.buildActivity(Promotions.class).setup().get();
            assertEquals(language.equals("en") ? R.drawable.promotionpartnersen : R.drawable.promotionpartnersar,
                    shadowOf(((ImageView) screen.findViewById(R.id.PromotionPartnersImage)).getDrawable()).getCreatedFromResId());
        }
    }
}
