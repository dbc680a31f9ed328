/*
 * Checks the path from a BeaconManager monitoring scan to PlBeaconService. When the scan's
 * PendingIntent fires with a matching ScanResult, the service must resolve, start in the
 * foreground with notification id 1, log the beacon, and send an "inside" report on the first
 * sighting. It then sends an "outside" report only after the beacon has been unseen for longer
 * than 10 seconds. Time moves through idleFor on the main looper's shadow, so the region timer
 * runs without real waiting.
 */
package com.ralrirex.jinbei.Beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ralrirex.lib.BeaconManager;
import com.ralrirex.lib.BeaconManagerTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlBeaconServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the scanner does on a match: it sends the monitor's PendingIntent with the result. */
    private Intent deliver(android.app.PendingIntent pi, ScanResult result) throws Exception {
        // Sends a one-element result list under the scanner's extra key, then returns the service
        // Intent that Robolectric recorded, ready to resolve or to pass to onStartCommand.
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(result);
        pi.send(app, 0, new Intent().putParcelableArrayListExtra(
                BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
        // This takes the oldest recorded start off Robolectric's queue, so each deliver call
        // returns the start caused by its own send.
        return shadowOf(app).getNextStartedService();
    }

    private static List<String> regionLog() {
        // Keeps only messages from the PlBeaconService tag that contain "info", which are the
        // inside and outside report lines.
        return ShadowLog.getLogsForTag("PlBeaconService").stream()
                .map(item -> item.msg).filter(m -> m.contains("info")).collect(Collectors.toList());
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    @Test
    public void monitoredBeaconDrivesTheRegionStates() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BeaconManager manager = Robolectric.setupService(BeaconManager.class);
        manager.monitorIBeaconDevice(true, "EC:C5:7F:23:45:67");
        // The address monitor adds one active scan, and its PendingIntent is what the scanner
        // would fire on a match.
        android.app.PendingIntent pi = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getActiveScans().get(0).pendingIntent();
        ScanResult beacon = BeaconManagerTest.result("EC:C5:7F:23:45:67", "desk",
                BeaconManagerTest.iBeacon(0x0123, 0x4567));

        // an earlier instance in this process, destroyed: its ticks must not add to the new one's
        Robolectric.buildService(PlBeaconService.class).create().destroy();
        Intent started = deliver(pi, beacon);
        ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
        assertEquals(PlBeaconService.class.getName(), resolved.serviceInfo.name);
        // startCommand uses startId 1 on the resolved intent, and get hands back the instance so
        // later sightings can call onStartCommand on it directly.
        Service service = Robolectric.buildService(PlBeaconService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("device address EC:C5:7F:23:45:67, name: desk deskBtAddr:EC:C5:7F:23:45:67",
                ShadowLog.getLogsForTag("iBeacon").get(0).msg);
        // Exactly one report, even though an earlier instance was created and destroyed first.
        assertEquals(List.of("start to send 'inside info' to server..."), regionLog());

        service.onStartCommand(deliver(pi, beacon), 0, 2);   // waiting to leave
        seconds(10);
        service.onStartCommand(deliver(pi, beacon), 0, 3);   // still here: the count restarts
        seconds(10);
        // Timeline: a sighting, 10 s, a sighting, 10 s. Still only one report, so the countdown
        // restarted at the third sighting instead of running from the second one.
        assertEquals(1, regionLog().size());
        // One more second makes 11 s since the last sighting, which is enough for the outside
        // report. So the leave delay is over 10 s and at most 11 s.
        seconds(1);
        assertEquals("start to send 'outside info' to server...", regionLog().get(1));
    }
}
