/*
 * Exercises the patient-contacts flow under Robolectric. It covers the menu row that opens the
 * tabbed screen, the list tab filled from the get-contacts endpoint, the add-contact form and its
 * confirmation screen, and the device contact picker. Backend handles sign-in, fixed reply bodies
 * through answer, direct calls, and a request log whose lines show method, path and status. Tests
 * slice that log by its earlier size to see only new calls. Replies arrive asynchronously, so
 * helpers poll with Backend.waitFor before reading adapters, dialogs or started intents.
 */
package com.valdetro.home.activities.Menu.activites.PatientContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valdetro.home.Backend;
import com.valdetro.home.R;
import com.valdetro.home.activities.Menu.MenuList;
import com.valdetro.home.activities.Menu.activites.PatientContacts.activity.AddContactConfirmation;
import com.valdetro.home.activities.Menu.activites.PatientContacts.activity.TestActivityTabs;
import com.valdetro.home.activities.Menu.activites.PatientContacts.fragments.ListContactsTab;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Builds the tabs screen with no extras and runs it up to resumed.
     */
    private static TestActivityTabs openTabs() {
        return Robolectric.buildActivity(TestActivityTabs.class).setup().get();
    }

    /** The list's rows as the adapter draws them: "name / relation". */
    private static List<String> rows(Activity tabs) {
        // The adapter is only set once the contacts reply has been handled, so rows waits for it
        // before reading anything.
        ListView list = tabs.findViewById(R.id.PatientContactsList);
        Backend.waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh, with no recycled view, and its name and relation texts
            // are joined with " / ".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.ContactName)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.ContactRelation)).getText());
        }
        return rows;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void check(Activity activity, int id) {
        ((RadioButton) activity.findViewById(id)).setChecked(true);
    }

    /**
     * The latest dialog from before the click is kept, so the wait ends only on a new dialog. A
     * ProgressDialog shown while the request runs is skipped, so the dialog returned is the one
     * carrying the outcome.
     */
    private static AlertDialog dialogAfter(Activity activity, int button) {
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(button).performClick();
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theMenuRowOpensTheTabsOnTheListWhoseEmptyPanelLeadsToTheAddTab() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication());
        MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
        ListView rows = menu.findViewById(R.id.listView);
        // Clicking the first menu row, position 0, must start the tabs screen.
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(TestActivityTabs.class.getName(), open.getComponent().getClassName());

        // Log size before the screen opens; only lines added after this point are searched.
        int calls = Backend.log().size();
        TestActivityTabs tabs = Robolectric.buildActivity(TestActivityTabs.class, open).setup().get();
        TabLayout tabLayout = tabs.findViewById(R.id.tablayout);
        assertEquals("Add Contact", tabLayout.getTabAt(0).getText());
        assertEquals("List Contacts", tabLayout.getTabAt(1).getText());
        ViewPager pager = tabs.findViewById(R.id.pager);
        // The pager opens on the second page, the list, not on Add Contact at index 0.
        assertEquals(1, pager.getCurrentItem());
        Backend.waitFor(() -> {
            try {
                // subList is taken afresh on each poll because the log keeps growing while the
                // request is in flight.
                return Backend.log().subList(calls, Backend.log().size()).stream()
                        .anyMatch(line -> line.contains("GET /Patient/get-contacts -> 200"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After the reply is logged, a half-second pause lets the screen apply it before the empty
        // panel is checked.
        long settle = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.NoContactListConst).getVisibility());
        // The empty panel's button switches the pager to the add page at index 0.
        tabs.findViewById(R.id.GoToAddContact).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theListShowsEachContactWithItsRelationLabelInTheStoredLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String token = Backend.signIn(app);
        // Each entry holds a name, a relation id and free-text relation. Only Dana, with id 4,
        // carries text, and the expected rows show that text in place of a label.
        String[][] contacts = {{"Amal", "1", ""}, {"Badr", "2", ""}, {"Chadi", "3", ""}, {"Dana", "4", "Neighbour"}};
        for (int i = 0; i < contacts.length; i++) {
            // Contacts are created directly through the backend, each with a distinct mobile
            // number built from its index.
            Backend.call("POST", "Patient/add-contact", new JSONObject().put("name", contacts[i][0])
                    .put("patient_relation_id", Integer.parseInt(contacts[i][1])).put("patient_relation_other", contacts[i][2])
                    .put("is_supported", true).put("mobile_number", "+96650000000" + i), token);
        }
        TestActivityTabs tabs = openTabs();
        assertEquals(List.of("Amal / Family", "Badr / Friend", "Chadi / Colleague", "Dana / Neighbour"), rows(tabs));
        assertEquals(View.GONE, tabs.findViewById(R.id.NoContactListConst).getVisibility());

        // commit() writes the language synchronously, so the next screen reads "ar". It then shows
        // the Arabic labels for ids 1 to 3, while the free-text relation stays as typed.
        app.getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putString("language", "ar").commit();
        assertEquals(List.of("Amal / أسرة", "Badr / صديق", "Chadi / زميل عمل", "Dana / Neighbour"), rows(openTabs()));
    }

    @Test
    public void anEmptyListKeepsTheNoContactsPanel() throws Exception {
        Backend.signIn(RuntimeEnvironment.getApplication());
        // The reply is a successful body with an empty patient_contacts array.
        Backend.answer("{\"ok\":true,\"message\":\"\",\"data\":{\"patient_contacts\":[]}}");
        TestActivityTabs tabs = openTabs();
        assertEquals(List.of(), rows(tabs));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.NoContactListConst).getVisibility());
    }

    @Test
    public void aListCreatedBeforeItsViewAsksForTheContactsOnceTheViewIsThere() throws Exception {
        String token = Backend.signIn(RuntimeEnvironment.getApplication());
        Backend.call("POST", "Patient/add-contact", new JSONObject().put("name", "Amal").put("patient_relation_id", 1)
                .put("patient_relation_other", "").put("is_supported", true).put("mobile_number", "+966500000009"), token);
        TestActivityTabs tabs = openTabs();
        assertEquals(List.of("Amal / Family"), rows(tabs));
        // A new list tab is added with its lifecycle capped at CREATED, so it gets no view. The
        // one-second wait that follows shows that no request is logged in that state.
        ListContactsTab list = new ListContactsTab();
        int calls = Backend.log().size();
        tabs.getSupportFragmentManager().beginTransaction().add(list, "list").setMaxLifecycle(list, Lifecycle.State.CREATED).commitNow();
        long settle = System.currentTimeMillis() + 1000;
        Backend.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(calls, Backend.log().size());

        // Raising the cap to RESUMED creates the view. The tab then asks for contacts and shows
        // the one stored contact.
        tabs.getSupportFragmentManager().beginTransaction().setMaxLifecycle(list, Lifecycle.State.RESUMED).commitNow();
        ListView view = list.getView().findViewById(R.id.PatientContactsList);
        Backend.waitFor(() -> view.getAdapter() != null);
        assertEquals(1, view.getAdapter().getCount());
    }

    @Test
    public void aConfirmedContactIsAddedAndListedWhileARefusalOrFailureShowsTheDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend.signIn(app);
        TestActivityTabs tabs = openTabs();
        // The number is typed without a country code; the form adds +966, as the form-validation
        // test checks.
        type(tabs, R.id.FullNameField, "Sara Ali");
        type(tabs, R.id.RelativePhoneNumberField, "501234567");
        check(tabs, R.id.FriendRelativeRadio);
        check(tabs, R.id.YesDependsRadio);
        tabs.findViewById(R.id.SaveAddContact).performClick();
        // A valid form does not call the backend itself; it starts the confirmation screen and
        // passes the answers as extras.
        Intent form = shadowOf(tabs).getNextStartedActivity();
        assertEquals(AddContactConfirmation.class.getName(), form.getComponent().getClassName());

        AddContactConfirmation confirm = Robolectric.buildActivity(AddContactConfirmation.class, form).setup().get();
        // Confirming sends the contact and, on success, reopens the tabs screen, whose list then
        // holds the new contact under the Friend label.
        confirm.findViewById(R.id.YesConfirmedAddContactButton).performClick();
        Backend.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent reopened = shadowOf(confirm).getNextStartedActivity();
        assertEquals(TestActivityTabs.class.getName(), reopened.getComponent().getClassName());
        assertEquals(List.of("Sara Ali / Friend"),
                rows(Robolectric.buildActivity(TestActivityTabs.class, reopened).setup().get()));

        // The same form intent is confirmed a second time. That mobile number is already stored,
        // so a dialog reports the duplicate instead.
        AddContactConfirmation again = Robolectric.buildActivity(AddContactConfirmation.class, form).setup().get();
        assertEquals("A contact with this mobile number is already in your list",
                shadowOf(dialogAfter(again, R.id.YesConfirmedAddContactButton)).getMessage());

        // With the stored access token replaced, the request fails. The screen shows the generic
        // error, and the dialog's positive button returns to the tabs screen.
        app.getSharedPreferences("Patient", Context.MODE_PRIVATE).edit().putString("access_token", "expired").commit();
        AddContactConfirmation refused = Robolectric.buildActivity(AddContactConfirmation.class, form).setup().get();
        AlertDialog error = dialogAfter(refused, R.id.YesConfirmedAddContactButton);
        assertEquals(app.getString(R.string.ErrorHasOccured), shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(TestActivityTabs.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFormShowsItsErrorUntilEveryRequiredAnswerIsGiven() {
        Backend.start();
        TestActivityTabs tabs = openTabs();
        View error = tabs.findViewById(R.id.ErrorMessage);
        View save = tabs.findViewById(R.id.SaveAddContact);
        // A name of only spaces counts as missing, so the error shows and nothing starts.
        type(tabs, R.id.FullNameField, "  ");
        type(tabs, R.id.RelativePhoneNumberField, "501234567");
        save.performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        type(tabs, R.id.FullNameField, "Sara Ali");
        // The name and the depends answer are set, but no relation is chosen yet, so the form is
        // still refused.
        check(tabs, R.id.NoDependsRadio);
        save.performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // Choosing Other reveals the free-text field, which must then be filled as well.
        check(tabs, R.id.OtherRelativeRadio);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.OtherField).getVisibility());
        save.performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());

        type(tabs, R.id.OtherField, "Neighbour");
        ((RadioGroup) tabs.findViewById(R.id.DependsRadioGroup)).clearCheck();
        save.performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());

        // With every answer given, the error hides. The extras carry relation id 4 for Other, the
        // typed text, is_supported false for No, and the number with +966 in front.
        check(tabs, R.id.NoDependsRadio);
        save.performClick();
        Intent form = shadowOf(tabs).getNextStartedActivity();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(4, form.getIntExtra("patient_relation_id", 0));
        assertEquals("Neighbour", form.getStringExtra("patient_relation_other"));
        assertFalse(form.getBooleanExtra("is_supported", true));
        assertEquals("+966501234567", form.getStringExtra("mobile_number"));
    }

    @Test
    public void theContactsButtonAsksForThePermissionThenFillsThePickedNumber() {
        Backend.start();
        // Registers a contacts provider for the test. Phone queries return two numbers only when
        // the selection names contact id 7. Any other query returns one contact row whose id is
        // the URI's last segment and whose has-number flag is "1".
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                    MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                    if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7").equals(selection)) {
                        phones.addRow(new Object[]{"+966 50 111 2222"});
                        phones.addRow(new Object[]{"+966 (55) 333-4444"});
                    }
                    return phones;
                }
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contact.addRow(new Object[]{uri.getLastPathSegment(), "Sara Ali", "1"});
                return contact;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        TestActivityTabs tabs = openTabs();
        tabs.findViewById(R.id.RelativePhoneNumberFieldButton).performClick();
        // The first tap only requests READ_CONTACTS; the picker is not started yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        // The permission is granted on the application before the result callback runs, so any
        // check inside the callback sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());

        // The picker returns contact 7. The field receives the second of its two numbers with the
        // plus sign, spaces, brackets and dash removed.
        shadowOf(tabs).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("966553334444", ((EditText) tabs.findViewById(R.id.RelativePhoneNumberField)).getText().toString());
    }
}
