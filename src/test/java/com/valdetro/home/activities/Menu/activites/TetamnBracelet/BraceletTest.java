/*
 * Drives the bracelet's pairing and monitoring flows under Robolectric. Pairing tests register a
 * named band with the Bluetooth LE scanner shadow, enter a code on TetamnBracelet, run the
 * ConnectBandActivity request it starts, feed that result back, and then expect WaitActivity plus
 * a stored sensor. Monitoring tests seed a paired sensor and open WaitActivity, which yields one
 * GATT connection for ADDRESS. They then drive connection and disconnection through the GATT
 * shadow and check the row, the alarm, the dialog, the notification and the violation the backend
 * logs. setUp signs in and binds one SensorService instance, so the activities and the test share
 * that service.
 */
package com.valdetro.home.activities.Menu.activites.TetamnBracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valdetro.home.Backend;
import com.valdetro.home.Connectivity;
import com.valdetro.home.R;
import com.valdetro.home.activities.CountDownPage;
import com.valdetro.home.activities.Menu.MenuList;
import com.valdetro.home.global.SharedP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

/** The bracelet: pairing a band (played by the Bluetooth shadows) and watching its connection. */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {

    /**
     * Device address of the main band; monitor() seeds a sensor with it and gatt() looks up GATT
     * connections by it.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:01";

    /**
     * The runtime application must be a HeyTongApp, or this cast fails; the tests read sensors and
     * the alarm from it.
     */
    private final HeyTongApp app = (HeyTongApp) RuntimeEnvironment.getApplication();
    /**
     * Wraps the same application, so flags set here are what the activities read, and what they
     * write is visible here.
     */
    private final SharedP sharedP = new SharedP(app);
    /**
     * Created fresh in setUp for every test; the dashboard test delivers onStartCommand to it by
     * hand.
     */
    private SensorService service;

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in; the test that checks ownership signs in again and uses that
        // return value as a different patient.
        Backend.signIn(app);
        // Every media source reports a 1000 ms duration and no preparation delay, so the alarm
        // player can prepare and play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the system's part: the started SensorService, handed to whoever binds it
        service = Robolectric.buildService(SensorService.class).create().get();
        // Any bindService for SensorService gets this instance's binder, so the screens talk to
        // the same service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorService.class), service.onBind(null));
    }

    /**
     * Makes the LE scanner report a device with this address and name, at signal strength -60 and
     * timestamp 0, so ConnectBandActivity's scan can find it.
     */
    private void band(String address, String name) {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
    }

    /**
     * Builds the bracelet screen through setup() with no intent, as if it were opened directly.
     */
    private TetamnBracelet open() {
        return Robolectric.buildActivity(TetamnBracelet.class).setup().get();
    }

    /** Types the code into the self-input dialog; returns the ConnectBandActivity request, if any. */
    private Intent typeCode(TetamnBracelet screen, String code) {
        screen.findViewById(R.id.selfInputButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the dialog's positive button before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the queued intent; null when the code is rejected and nothing is started.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Runs ConnectBandActivity for this request and hands its result back to the bracelet screen. */
    private ConnectBandActivity connect(TetamnBracelet screen, Intent request) {
        ConnectBandActivity connect = Robolectric.buildActivity(ConnectBandActivity.class, request).setup().get();
        // A ConnectBandActivity that finished during setup already holds its result; otherwise the
        // clock moves by one SCAN_PERIOD so the timed end of the scan runs and sets the result.
        if (!connect.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConnectBandActivity.SCAN_PERIOD));
        }
        // Delivers ConnectBandActivity's result code and data to the screen's onActivityResult,
        // using the original request.
        shadowOf(screen).receiveResult(request, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        return connect;
    }

    /**
     * Pairing finishes only after a server check, so this waits until the screen has started
     * something and then requires WaitActivity.
     */
    private void waitForWaitActivity(TetamnBracelet screen) {
        Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(WaitActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds sensor 0 as already paired and sets both flags before WaitActivity is created; after
     * idling, exactly one GATT exists for ADDRESS.
     */
    private WaitActivity monitor() {
        app.addSensor(ADDRESS, "TETAMN-0A:1B:2C", 0);
        sharedP.setHasTetamnBand(true);
        sharedP.setShowWaitingActivity(true);
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return wait;
    }

    private BluetoothGatt gatt(String address) {
        List<BluetoothGatt> gatts = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address)).getBluetoothGatts();
        // Exactly one connection is required, so a second connect attempt for the same device
        // fails the test.
        assertEquals(1, gatts.size());
        return gatts.get(0);
    }

    /**
     * Builds the view for position 0 from the adapter each time, so it reflects the sensor's state
     * at the moment of the call.
     */
    private View row(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void theMenuRowOpensTheBraceletScreenThroughTheSplash() {
        MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
        ListView rows = menu.findViewById(R.id.listView);
        shadowOf(rows).performItemClick(1);
        assertTrue(sharedP.getShowWaitingActivity());
        Intent splash = shadowOf(menu).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity splashScreen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent bracelet = shadowOf(splashScreen).getNextStartedActivity();
        assertEquals(TetamnBracelet.class.getName(), bracelet.getComponent().getClassName());
        assertTrue(splashScreen.isFinishing());

        TetamnBracelet screen = Robolectric.buildActivity(TetamnBracelet.class, bracelet).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scanButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selfInputButton).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aTypedCodeFindsTheBandWhichThePatientThenHolds() throws Exception {
        band(ADDRESS, "TETAMN-A1:B2:C3");
        TetamnBracelet screen = open();
        connect(screen, typeCode(screen, "A1B2C3"));
        waitForWaitActivity(screen);

        // The stored sensor id is the device address, not the code.
        assertEquals(ADDRESS, app.getSensor(0).getSensorId());
        assertTrue(sharedP.getHasTetamnBand());
        // A second application object on the same base context loads what the first one persisted;
        // attachBaseContext is protected, hence the reflection.
        HeyTongApp restarted = new HeyTongApp();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        assertEquals("TETAMN-A1:B2:C3", restarted.getSensor(0).getSensorName());

        // A second sign-in acts as another patient; registration is asynchronous, so the wait
        // lasts until the server answers with ok false and that exact message.
        String other = Backend.signIn(app);
        Backend.waitFor(() -> {
            try {
                JSONObject check = Backend.call("GET", "Patient/check-bracelet/A1B2C3", null, other);
                return !check.getBoolean("ok") && check.getString("message").equals("This bracelet belongs to another patient");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aScannedCodeFindsTheBandToo() {
        band(ADDRESS, "TETAMN-D4:E5:F6");
        TetamnBracelet screen = open();
        screen.findViewById(R.id.scanButton).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertTrue(request.getBooleanExtra("isBarcode", false));

        ConnectBandActivity connect = Robolectric.buildActivity(ConnectBandActivity.class, request).setup().get();
        Intent scanner = shadowOf(connect).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // RESULT_OK here is the Activity constant, which is the code a scanner returns on success.
        shadowOf(connect).receiveResult(scanner, ConnectBandActivity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "D4E5F6"));
        shadowOf(screen).receiveResult(request, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        waitForWaitActivity(screen);
        assertEquals("TETAMN-D4:E5:F6", app.getSensor(0).getSensorName());
    }

    @Test
    public void onlyTheBandWhoseNameGivesTheCodeIsTaken() {
        band("C0:FF:EE:00:00:02", "TETAMN-7D8E9F");
        band("C0:FF:EE:00:00:03", "7D:8E:9F");
        band("C0:FF:EE:00:00:04", "TETAMN-7D:8E:9E");
        // This longer name is still chosen, so characters after the code do not exclude a band;
        // the typed code is lowercase yet matches the uppercase name.
        band(ADDRESS, "TETAMN-7D:8E:9F:01");
        TetamnBracelet screen = open();
        // On success ConnectBandActivity sets result code 1 and puts the device address in
        // SENSOR_ID.
        ConnectBandActivity connect = connect(screen, typeCode(screen, "7d8e9f"));
        assertEquals(1, shadowOf(connect).getResultCode());
        assertEquals(ADDRESS, shadowOf(connect).getResultIntent().getStringExtra("SENSOR_ID"));
    }

    @Test
    public void aCodeShorterThanFiveIsRejected() {
        TetamnBracelet screen = open();
        assertNull(typeCode(screen, "1234"));
        assertEquals(app.getString(R.string.BraceletSixAreRequried), ShadowToast.getTextOfLatestToast());
        assertEquals("12345", typeCode(screen, "12345").getStringExtra("barcode"));
    }

    @Test
    public void refusedOrMissingBandsAreNotPaired() {
        band(ADDRESS, "TETAMN-99:99:99");
        TetamnBracelet screen = open();
        connect(screen, typeCode(screen, "999999"));
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "This bracelet is not known".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        connect(screen, typeCode(screen, "ABCDEF"));
        assertEquals(app.getString(R.string.PairingFailed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getSensorCount());
        assertFalse(sharedP.getHasTetamnBand());
    }

    @Test
    public void aCheckReplyThatIsNoJsonObjectRefusesTheBand() throws Exception {
        Backend.signIn(app);
        Backend.answer("\"Service unavailable\"");
        band(ADDRESS, "TETAMN-99:99:99");
        TetamnBracelet screen = open();
        connect(screen, typeCode(screen, "999999"));
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.ErrorHasOccured).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(0, app.getSensorCount());

        // The earlier dialog is kept so the wait below passes only on a new dialog raised by the
        // direct CheckBracelet call.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        open().CheckBracelet("999999");
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && app.getString(R.string.ErrorHasOccured).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void aDisconnectAlarmsAndIsReportedUntilTheBandComesBack() throws Exception {
        WaitActivity wait = monitor();
        BluetoothGatt gatt = gatt(ADDRESS);
        // A primary battery service with a readable level of 57 is offered for discovery before
        // the connection, so the service can read it once connected.
        BluetoothGattService battery = new BluetoothGattService(SensorService.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(SensorService.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[]{57});
        battery.addCharacteristic(level);
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(wait.findViewById(R.id.sensor_list));
        assertEquals(app.getString(R.string.BracletConnected), ((TextView) row.findViewById(R.id.bluetoothTextStatus)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.battery_level).getVisibility());
        assertEquals(57, app.getSensor(0).getBatteryLevel());

        // Only log lines written after this count are searched, so earlier requests cannot satisfy
        // the wait.
        int logged = Backend.log().size();
        // Cleared so the next started activity is the one the disconnect causes.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_GATT_DISCONNECTED", alert.getStringExtra("ACTION_TYPE"));
        // Granted before the disconnect screen is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TetamnBracelet screen = Robolectric.buildActivity(TetamnBracelet.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("disconnect", shadowOf(dialog).getMessage());
        // The blinking main layout shows as a non-null animation, and reconnecting must leave it
        // null.
        assertNotNull(screen.findViewById(R.id.mainLayout).getAnimation());
        assertTrue(app.mAlarm.isPlaying());
        Backend.waitFor(() -> {
            try {
                // The bracelet_id 0A1B2C is the sensor name TETAMN-0A:1B:2C without its prefix and
                // colons.
                List<String> log = Backend.log();
                return log.subList(logged, log.size()).stream().anyMatch(line ->
                        line.contains("POST /patient/violation -> 200") && line.contains("\"bracelet_id\": \"0A1B2C\""));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        shadowOf(gatt).notifyConnection(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The alarm is released and set to null on reconnect, not just paused.
        assertNull(app.mAlarm);
        assertNull(screen.findViewById(R.id.mainLayout).getAnimation());
    }

    @Test
    public void aDisconnectAlwaysOpensTheBraceletScreenOtherEventsOnlyWhenItIsNotInFront() {
        monitor();
        BluetoothGatt gatt = gatt(ADDRESS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<TetamnBracelet> inFront = Robolectric.buildActivity(TetamnBracelet.class).setup();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(gatt).notifyConnection(ADDRESS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.getSensor(0).isConnected());

        shadowOf(gatt).notifyDisconnection(ADDRESS);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TetamnBracelet.class.getName(), opened.getComponent().getClassName());
        // Only these two flag bits are compared; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("ACTION_GATT_DISCONNECTED", opened.getStringExtra("ACTION_TYPE"));
        assertEquals(ADDRESS, opened.getStringExtra("SENSOR_ID"));
        assertFalse(app.getSensor(0).isConnected());
        inFront.newIntent(opened);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(app.mAlarm.isPlaying());

        // Once paused, the screen is no longer in front, so a connect event also starts it, with
        // ACTION_GATT_CONNECTED.
        inFront.pause();
        shadowOf(gatt).notifyConnection(ADDRESS);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TetamnBracelet.class.getName(), opened.getComponent().getClassName());
        assertEquals("ACTION_GATT_CONNECTED", opened.getStringExtra("ACTION_TYPE"));
        inFront.stop().destroy();
    }

    @Test
    public void removingTheLastBandForgetsIt() {
        WaitActivity wait = monitor();
        BluetoothGatt gatt = gatt(ADDRESS);
        row(wait.findViewById(R.id.sensor_list)).findViewById(R.id.popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.popup_remove));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, app.getSensorCount());
        assertFalse(sharedP.getHasTetamnBand());
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(MenuList.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDashboardStartsMonitoringQuietly() {
        app.addSensor(ADDRESS, "TETAMN-0A:1B:2C", 0);
        sharedP.setHasTetamnBand(true);
        sharedP.setShowWaitingActivity(true);
        Connectivity.set(true, true);
        CountDownPage page = Robolectric.buildActivity(CountDownPage.class).setup().get();
        Intent waiting;
        // The dashboard can start several activities; earlier ones are skipped until WaitActivity
        // appears.
        do {
            waiting = shadowOf(page).getNextStartedActivity();
        } while (!WaitActivity.class.getName().equals(waiting.getComponent().getClassName()));
        // The flags must equal NO_ANIMATION exactly, not just contain it.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, waiting.getFlags());
        assertFalse(sharedP.getShowWaitingActivity());
        List<Intent> services = shadowOf(app).getAllStartedServices();
        assertTrue(services.stream().anyMatch(s -> s.getComponent().getClassName().equals(OnClearFromRecentService.class.getName())));

        shadowOf(app).clearStartedServices();
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, waiting).setup().get();
        assertTrue(wait.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the start is delivered to
        // the bound instance by hand; that connects the GATT used below.
        service.onStartCommand(started, 0, 1);
        shadowOf(gatt(ADDRESS)).notifyConnection(ADDRESS);
        shadowOf(gatt(ADDRESS)).notifyDisconnection(ADDRESS);
        Notification alert = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.BraceletDisconnectedTitle), shadowOf(alert).getContentTitle());

        OnClearFromRecentService clear = Robolectric.buildService(OnClearFromRecentService.class).create().get();
        // An alarm is started first so onTaskRemoved has one to stop, and afterwards mAlarm is
        // null and the service has stopped itself.
        app.startAlarm2(true);
        clear.onTaskRemoved(null);
        assertNull(app.mAlarm);
        assertTrue(shadowOf(clear).isStoppedBySelf());
    }
}
