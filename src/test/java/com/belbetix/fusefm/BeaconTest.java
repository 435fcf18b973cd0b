package com.belbetix.fusefm;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbetix.fusefm.Volley.BeaconServices;
import com.belbetix.fusefm.blescanner.BackgroundBTService;
import com.belbetix.fusefm.blescanner.BeaconModel;
import com.belbetix.fusefm.blescanner.ShareEPriniting;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.belbetix.fusefm.estimote.NotificationsManager;
import com.estimote.mustard.rx_goodness.rx_activity_result.RxResultActivity;
import com.estimote.scanning_plugin.packet_provider.EstimoteLteBeaconPacket;
import com.estimote.scanning_plugin.packet_provider.parsers.EstimoteLteParser;
import com.estimote.scanning_plugin.packet_provider.recognizers.EstimoteLteRecognizer;
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BeaconTest extends AppTestBase {

    /** An Estimote iBeacon advertisement: flags, then Apple's iBeacon record with the Estimote UUID. */
    private static final String IBEACON = "0201061AFF4C000215B9407F30F5F8466EAFF925556B57FE6D00010002C5";
    /**
     * Every advertisement that hear builds comes from this one address, so successive calls reach
     * the app as the same beacon; the leave test depends on that.
     */
    private static final String MAC = "00:11:22:33:44:55";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadowed default adapter; the same instance serves the Bluetooth state, the
     * remote devices and the LE scanner that the tests inspect.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void beaconsOn() throws Exception {
        // With "on" here, MainActivity's configuration load stores beacon_status "on" in prefs and
        // starts the beacon service; startBeaconService waits for both.
        server.state.getAsJsonObject("config").addProperty("beacon_status", "on");
        ShareIBeaconInfo.INSTANCE.setBeaconServices(null); // the process's singletons outlive a test
        ShareEPriniting.INSTANCE.setNotificationManager(null);
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance"); // with earlier tests' receivers
        localBroadcasts.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a fresh manager, so no
        // receiver from an earlier test hears this test's broadcasts.
        localBroadcasts.set(null, null);
        // Bluetooth and location both start satisfied; tests that need a requirement missing
        // switch it off again.
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Android hands MainActivity the Bluetooth service's binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundBTService.class),
                Robolectric.buildService(BackgroundBTService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void wizardAsksToEnableBluetoothAndStoresThePermissionOnceFulfilled() {
        // Both location permissions are granted and Bluetooth is off, so Bluetooth is the only
        // requirement the wizard still has to ask for.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(adapter).setEnabled(false);
        // Stored ahead, as the configuration's load would store it, so the activity's setup
        // already finds beacons on.
        prefs().edit().putString("beacon_status", "on").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Accepting the enable request should lead the app to record the scan permission in its
        // "beacon" preferences.
        answerBluetoothRequest(main, Activity.RESULT_OK);
        assertTrue(app.getSharedPreferences("beacon", 0).getBoolean("BeaconScanPermission", false));
    }

    @Test
    public void wizardReportsTheMissingRequirements() {
        // No permissions are granted here, so the logged list must name both the location
        // permission and Bluetooth, in that order.
        shadowOf(adapter).setEnabled(false);
        prefs().edit().putString("beacon_status", "on").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        answerBluetoothRequest(main, Activity.RESULT_CANCELED);
        assertTrue(ShadowLog.getLogsForTag("app").stream().anyMatch(log ->
                log.msg.equals("requirements missing: [LOCATION_PERMISSION_NOT_GRANTED, BLUETOOTH_DISABLED]")));
        // A cancelled request must leave the permission flag unset; false is also the default when
        // the key is absent.
        assertFalse(app.getSharedPreferences("beacon", 0).getBoolean("BeaconScanPermission", false));
    }

    /** The system's enable-Bluetooth screen, reached through RxResultActivity, answers the wizard. */
    private void answerBluetoothRequest(MainActivity main, int resultCode) {
        // Started intents without a component are skipped; if no started activity has a component,
        // getNextStartedActivity returns null and the loop fails with a NullPointerException.
        Intent wrapped;
        do { // the permission requests are the system's screens
            wrapped = shadowOf(main).getNextStartedActivity();
        } while (wrapped.getComponent() == null);
        assertEquals(RxResultActivity.class.getName(), wrapped.getComponent().getClassName());
        // Creating the proxy with the wrapped intent makes it start the real request for a result,
        // which the next line reads back.
        ActivityController<RxResultActivity> proxy = Robolectric.buildActivity(RxResultActivity.class, wrapped).create();
        Intent request = shadowOf(proxy.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Delivering the chosen result code to the proxy makes it pass the answer on to the wizard
        // and then finish, as the next assertion checks.
        shadowOf(proxy.get()).receiveResult(request, resultCode, null);
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void startingTheAppWithBeaconsOnRunsTheScanInTheForeground() throws Exception {
        BeaconServices service = startBeaconService();
        assertTrue(app.getSharedPreferences("beacon", 0).getBoolean("BeaconScanPermission", false));
        // This is the id the service passed to startForeground, so the test confirms the service
        // went foreground rather than only started.
        assertEquals(567934, shadowOf(service).getLastForegroundNotificationId());
        // Exactly one callback, so starting the service registers a single scan.
        assertEquals(1, scanner().getScanCallbacks().size());
        assertEquals(service, ((BeaconServices.LocalBinder) service.onBind(new Intent())).getService());
        service.startBeaconProcess(); // with the app in the foreground it hands its handler thread a message

        // the alarm the service arms keeps it running
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Running the main looper delivers what the alarm's PendingIntent sent, which restarts
        // BeaconServices with the foreground action.
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(BeaconServices.class.getName(), restart.getComponent().getClassName());
        assertEquals(BeaconServices.ACTION_START_FOREGROUND_SERVICE, restart.getAction());
    }

    @Test
    public void anEstimoteBeaconHeardNearPostsTheArriveNotificationAndStatus() throws Exception {
        startBeaconService();
        // An RSSI of -60 counts as near in these tests; -80, in the next test, counts as leaving.
        hear(-60);
        // The status is posted to the server over the network, off the main thread, so the test
        // polls instead of asserting at once.
        waitFor(() -> statuses().size() == 1);
        assertStatus(0, "arrive");
        // Notification id 1 carries the title, text and link from the server's configuration for
        // an arrival.
        assertNotification("Welcome to Fuse FM", "Say hello to the studio team!", "https://example.com/arrive");
    }

    @Test
    public void theSameBeaconHeardWeakerPostsTheLeaveNotificationAndStatus() throws Exception {
        startBeaconService();
        hear(-60);
        waitFor(() -> statuses().size() == 1);
        // The same MAC with a weaker signal turns the earlier arrival into a departure.
        hear(-80);
        waitFor(() -> statuses().size() == 2);
        assertStatus(1, "leave");
        assertNotification("Thanks for visiting", "Keep listening on the way home.", "https://example.com/leave");
    }

    @Test
    public void aLeaveForABeaconNeverHeardNearPostsNothing() throws Exception {
        startBeaconService();
        hear(-60);
        waitFor(() -> statuses().size() == 1);
        // A beacon with another MAC was never reported near, so its out-of-range broadcast must
        // not produce a leave.
        BeaconModel other = new BeaconModel();
        other.setDeviceMacaddress("66:77:88:99:AA:BB");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(NotificationsManager.ACTION_BEACON_Out_Range)
                .putExtra(app.getString(R.string.beaconData), other));
        // Idling, waiting 500 ms and idling again gives any wrongly sent post time to reach the
        // server before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, statuses().size());
    }

    @Test
    public void aSecondArriveWaitsForTheOnceEveryWindowEvenPastAnHour() throws Exception {
        startBeaconService(); // the seed delivers once every 60 minutes
        // The last delivery was 59 minutes ago, that is 3,540,000 ms, which is still inside the
        // 60-minute window, so this arrival must post nothing.
        prefs().edit().putString("beacon_date", String.valueOf(System.currentTimeMillis() - 59 * 60000L)).commit();
        hear(-60);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, statuses().size());

        // At 75 minutes ago, 4,500,000 ms, the window has passed, so the same arrival now posts
        // its status.
        prefs().edit().putString("beacon_date", String.valueOf(System.currentTimeMillis() - 75 * 60000L)).commit();
        hear(-60);
        waitFor(() -> statuses().size() == 1);
        assertStatus(0, "arrive");
    }

    @Test
    public void bluetoothOffStopsTheScanAndOnStartsItAgain() throws Exception {
        BeaconServices service = startBeaconService();
        // Android's service list now shows the beacon service, so the app's check for a running
        // service finds it.
        reportRunning();
        hear(-60);
        waitFor(() -> statuses().size() == 1);
        NotificationsManager manager = service.getNotificationsManager();

        // Turning Bluetooth off must stop the scan and empty the manager's map of devices heard.
        bluetooth(false);
        assertFalse(manager.scanDevice.isScanning);
        assertTrue(manager.scanDevice.hasmap.isEmpty());

        // The callbacks are copied before Bluetooth comes back, so the next assertion can tell a
        // newly registered scan from an old one.
        Set<ScanCallback> before = new HashSet<>(scanner().getScanCallbacks());
        bluetooth(true);
        assertTrue(scanner().getScanCallbacks().stream().anyMatch(callback -> !before.contains(callback)));
    }

    @Test
    public void bluetoothOnBeforeAnyScanStartsTheBeaconService() {
        // Beacons are on, but no service has been started or reported running, so the Bluetooth-on
        // broadcast itself must start BeaconServices.
        prefs().edit().putString("beacon_status", "on").commit();
        bluetooth(true);
        assertEquals(BeaconServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void beaconsOffStopsTheService() throws Exception {
        BeaconServices service = startBeaconService();
        reportRunning();
        beaconsOff();
        // A further start of the app, now with beacons off in prefs, must stop the service: it
        // leaves the foreground, stops itself and drops its scan.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void theAlarmsRestartBeforeAnyBeaconIsHeardKeepsOneScanWhichBeaconsOffStops() throws Exception {
        BeaconServices service = startBeaconService();
        reportRunning();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // startId 2 follows the 1 the first command received in startBeaconService.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2); // Android starts the running service again
        // Still one callback, so the restart does not stack a second scan on the first.
        assertEquals(1, scanner().getScanCallbacks().size());

        beaconsOff();
        assertTrue(scanner().getScanCallbacks().isEmpty());
        // With no callbacks registered, hear reaches nothing, so neither a status nor notification
        // 1 may appear.
        hear(-60);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, statuses().size());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void afterBeaconsOffAndOnBluetoothAndTheNextOffReachTheNewService() throws Exception {
        BeaconServices first = startBeaconService();
        reportRunning();
        beaconsOff();
        // The first service is torn down as Android would after it stopped itself, before the
        // configuration turns beacons on again.
        destroy(first);
        server.state.getAsJsonObject("config").addProperty("beacon_status", "on");
        BeaconServices second = startBeaconService();
        reportRunning();
        hear(-60); // the first service's manager no longer hears the scan
        waitFor(() -> statuses().size() == 1);
        hear(-80);
        // After at least two statuses arrive, the extra wait would catch a third post, for example
        // from a manager the first service left behind; the assertion then demands exactly two.
        waitFor(() -> statuses().size() >= 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, statuses().size());
        assertStatus(0, "arrive");
        assertStatus(1, "leave");

        Set<ScanCallback> before = new HashSet<>(scanner().getScanCallbacks());
        bluetooth(false);
        bluetooth(true);
        // Toggling Bluetooth must leave exactly one scan, and it must be a new callback, not one
        // from before the toggle.
        assertEquals(1, scanner().getScanCallbacks().size());
        assertFalse(before.containsAll(scanner().getScanCallbacks()));

        // Turning beacons off now has to reach the second service.
        beaconsOff();
        assertTrue(shadowOf(second).isForegroundStopped());
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void anLtePacketIsRecognisedAndParsedAndAnIBeaconIsRefused() throws Exception {
        // service data 0xFE9A: frame type 0, serial 0x01..0x10, versions FF FF FF; Estimote flags 0x03
        EstimoteScanResult lte = new EstimoteScanResult(adapter.getRemoteDevice(MAC), -55,
                record("02010617169AFE000102030405060708090A0B0C0D0E0F10FFFFFF05FF5D010003"), 42L);
        // The recognizer accepts the LTE frame; the parsed fields below are checked against the
        // bytes in the record.
        assertTrue(new EstimoteLteRecognizer().recognize(lte));
        EstimoteLteBeaconPacket packet = new EstimoteLteParser().parse(lte);
        // The serial comes back as lowercase hex of the sixteen serial bytes.
        assertEquals("0102030405060708090a0b0c0d0e0f10", packet.getSerialNumber());
        assertEquals("15.15.15", packet.getBootloaderVersion());
        assertEquals("15.15.15", packet.getFirmwareVersion());
        assertTrue(packet.getShakeToConnect() && packet.getNearToConnect());
        assertEquals(MAC, packet.getMacAddress().getAddress());
        assertEquals(-55, packet.getRssi());

        // The iBeacon record from the same device is refused by the LTE recognizer.
        assertFalse(new EstimoteLteRecognizer().recognize(
                new EstimoteScanResult(adapter.getRemoteDevice(MAC), -55, record(IBEACON), 42L)));
    }

    /** Starts the app, whose configuration turns beacons on and starts the beacon service; Android then creates it. */
    private BeaconServices startBeaconService() throws Exception {
        // Granted permissions leave the wizard nothing to ask, so the service start is not held
        // back.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the configuration has been loaded into prefs; the service intent is started
        // as part of that.
        waitFor(() -> prefs().getString("beacon_status", "").equals("on"));
        Intent intent;
        // Other services the app started are skipped until the BeaconServices intent appears; if
        // it never appears, the null intent fails the test.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(BeaconServices.class.getName()));
        // Creates the service and delivers its first start command with flags 0 and startId 1, as
        // Android would.
        return Robolectric.buildService(BeaconServices.class, intent).create().startCommand(0, 1).get();
    }

    /** The configuration turns beacons off; the app's start loads it. */
    private void beaconsOff() throws InterruptedException {
        server.state.getAsJsonObject("config").addProperty("beacon_status", "off");
        // Starting the app again reloads the configuration; waiting for "off" in prefs ensures the
        // app has acted on it.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> prefs().getString("beacon_status", "").equals("off"));
    }

    /**
     * What Android does with a service that stopped itself: destroys it, with the receivers registered on it, here
     * its NotificationsManager's (Robolectric keeps them, as every service shares the application's base context).
     */
    private void destroy(BeaconServices service) {
        service.onDestroy();
        // Only receivers whose classes are nested in NotificationsManager are unregistered, which
        // leaves other receivers in place.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getEnclosingClass() == NotificationsManager.class) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // Android's service list is emptied, so the app no longer sees a running beacon service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
    }

    private void bluetooth(boolean on) {
        // The adapter's state changes before the broadcast, so a receiver that queries the adapter
        // sees the same state the broadcast reports.
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // The broadcast goes out application-wide and is delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Android's service list then shows. */
    private void reportRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BeaconServices.class);
        // The service list then holds a single entry naming BeaconServices.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    private void hear(int rssi) throws Exception {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(MAC), record(IBEACON), rssi, 0);
        // Every registered scan callback gets the result; with none registered, the advertisement
        // is heard by no one.
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanRecord record(String hex) throws Exception {
        // The leading 01 keeps BigInteger from dropping leading zero bytes or adding a sign byte.
        // For example, a record starting 00 would otherwise lose that byte, and one starting 80 or
        // above would gain a 00. The copy then drops the 01 again.
        byte[] bytes = new BigInteger("01" + hex, 16).toByteArray();
        // parseFromBytes is hidden from the public SDK, so it is called reflectively.
        return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, (Object) Arrays.copyOfRange(bytes, 1, bytes.length));
    }

    private JsonArray statuses() {
        // Server threads write this state, so the read holds its lock and returns a deep copy. An
        // absent key yields an empty array, which makes "no status yet" count as zero.
        synchronized (server.state) {
            return server.state.has("notification_statuses")
                    ? server.state.getAsJsonArray("notification_statuses").deepCopy() : new JsonArray();
        }
    }

    private void assertStatus(int index, String activity) {
        assertEquals(activity, statuses().get(index).getAsJsonObject().get("activity").getAsString());
        // Each status must also name the app by its package name.
        assertEquals(app.getPackageName(), statuses().get(index).getAsJsonObject().get("app_id").getAsString());
    }

    private void assertNotification(String title, String body, String url) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must open the configured link.
        assertEquals(url, shadowOf(notification.contentIntent).getSavedIntent().getData().toString());
    }

}
