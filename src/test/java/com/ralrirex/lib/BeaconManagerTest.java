/*
 * Tests BeaconManager and BeaconAppUtil's record parsing against Robolectric's Bluetooth shadows.
 * The static helpers record, iBeacon and result build advertisement bytes and ScanResults, and
 * BeaconExample and PlBeaconServiceTest reuse them. setUp clears the manager's static scanner
 * field and binds a new manager for each test. The tests cover callback scans, failing without
 * Bluetooth, monitoring by address and by UUID through PendingIntent scans, and the byte-level
 * rules for parsing a record.
 */
package com.ralrirex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {

    /**
     * Written into every iBeacon record built here, and used as the UUID the monitors filter on.
     */
    static final String UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";

    private BluetoothAdapter adapter;
    private BeaconManager manager;

    @Before
    public void setUp() throws Exception {
        // a new process: the library keeps its scanner in a static field
        java.lang.reflect.Field scanner = BeaconManager.class.getDeclaredField("scanner");
        scanner.setAccessible(true);
        // A static field is set to null by reflection, so each test starts without a scanner left
        // over from an earlier one.
        scanner.set(null, null);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        manager = ((BeaconManager.LocalBinder) Robolectric.setupService(BeaconManager.class)
                .onBind(null)).getService();
    }

    /** An advertisement record: flags, then manufacturer data of the given bytes. */
    public static byte[] record(byte... manufacturer) {
        // The record layout is a flags structure (length 2, type 1, value 6), then a manufacturer
        // structure whose length byte counts the 0xFF type byte plus the data. For the 25 bytes of
        // iBeacon data the length byte is 26 and the record is 30 bytes long.
        byte[] r = new byte[5 + manufacturer.length];
        r[0] = 2; r[1] = 1; r[2] = 6;
        r[3] = (byte) (manufacturer.length + 1);
        r[4] = (byte) 0xFF;
        System.arraycopy(manufacturer, 0, r, 5, manufacturer.length);
        return r;
    }

    /** An iBeacon record: Apple's company id, type 0x02, length 0x15, UUID, major, minor, power. */
    public static byte[] iBeacon(int major, int minor) {
        // m[1] stays 0, so the two-byte company id reads 0x004c low byte first. Then come 0x02,
        // 0x15, the 16 UUID bytes at 4 to 19, the major at 20 and 21 and the minor at 22 and 23,
        // both high byte first, and the power byte at 24. In the full record, each offset is 5
        // higher.
        byte[] m = new byte[25];
        m[0] = 0x4c; m[2] = 0x02; m[3] = 0x15;
        System.arraycopy(BeaconUtil.hexStringToBytes(UUID.replace("-", "")), 0, m, 4, 16);
        m[20] = (byte) (major >> 8); m[21] = (byte) major;
        m[22] = (byte) (minor >> 8); m[23] = (byte) minor;
        m[24] = (byte) 0xC5;
        return record(m);
    }

    public static ScanResult result(String addr, String name, byte[] record) {
        // Looks up the device on the default adapter and sets its name on the shadow; a null name
        // is allowed.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        shadowOf(device).setName(name);
        // Every result has an rssi of -60, which is why the callback strings below contain -60.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    @Test
    public void scanPassesListedIBeaconsOnly() {
        final List<String> found = new ArrayList<>();
        manager.registerBeaconCallback(new BeaconCallback() {
            @Override
            public void beaconDeviceFound(BluetoothDevice device, byte[] scanRecord, int rssi) {
                found.add(device.getAddress() + " " + rssi + " " + BeaconAppUtil.beaconMinor(scanRecord));
            }
        });
        // A listed EC:C5:7F address with no name.
        scanner().addScanResult(result("EC:C5:7F:00:00:01", null, iBeacon(0x0100, 1)));
        // An unlisted address that still passes the expected-set check below, while the next one,
        // which has an unlisted address and a different name, does not. So the name takes part in
        // the check.
        scanner().addScanResult(result("11:22:33:44:55:66", "desk Halvard 2", iBeacon(0x0100, 2)));
        scanner().addScanResult(result("11:22:33:44:55:77", "other", iBeacon(0x0100, 3)));
        // The address has a listed prefix, but the company id is 0x0059 and the record has no
        // iBeacon body, so this one is dropped.
        scanner().addScanResult(result("EC:C5:7F:00:00:04", null, record((byte) 0x59, (byte) 0, (byte) 2, (byte) 0x15)));

        assertEquals(BeaconUtil.PL_OK, manager.scanIBeaconDevices(true));
        // Compared as a set because delivery order is not part of the contract; the size check
        // that follows rules out duplicates.
        assertEquals(java.util.Set.of("EC:C5:7F:00:00:01 -60 1", "11:22:33:44:55:66 -60 2"), new java.util.HashSet<>(found));
        assertEquals(2, found.size());
        // Starting the scan registers exactly one callback, and stopping it removes that callback.
        assertEquals(1, scanner().getScanCallbacks().size());

        assertEquals(BeaconUtil.PL_OK, manager.scanIBeaconDevices(false));
        assertTrue(scanner().getScanCallbacks().isEmpty());

        // the service destroyed while its scan runs: the scan ends with it
        manager.scanIBeaconDevices(true);
        manager.onDestroy();
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void withoutAdapterEveryScanFails() {
        // Set before the service is created, so this manager starts with no usable adapter, and
        // all three entry points return PL_BT_ERR instead of starting anything.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BeaconManager noBluetooth = Robolectric.setupService(BeaconManager.class);
        assertEquals(BeaconUtil.PL_BT_ERR, noBluetooth.scanIBeaconDevices(true));
        assertEquals(BeaconUtil.PL_BT_ERR, noBluetooth.monitorIBeaconDevice(true, "EC:C5:7F:23:45:67"));
        assertEquals(BeaconUtil.PL_BT_ERR, noBluetooth.monitorIBeaconDevice(true, UUID, 1, 2));
    }

    @Test
    public void monitorByAddressStartsAPendingIntentScanForThatAddress() {
        assertEquals(BeaconUtil.PL_OK, manager.monitorIBeaconDevice(true, "EC:C5:7F:23:45:67"));
        List<ShadowBluetoothLeScanner.ScanParams> scans = scanner().getActiveScans();
        assertEquals(1, scans.size());
        assertEquals("EC:C5:7F:23:45:67", scans.get(0).scanFilters().get(0).getDeviceAddress());
        // The PendingIntent starts a foreground service, which is the path PlBeaconServiceTest
        // follows once a match arrives.
        assertTrue(shadowOf(scans.get(0).pendingIntent()).isForegroundService());

        assertEquals(BeaconUtil.PL_OK, manager.monitorIBeaconDevice(false, "EC:C5:7F:23:45:67"));
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    /**
     * Earlier monitors in the same test stay active, so the last active scan holds the newest
     * filter. Company id 76 is 0x4c, the same id iBeacon puts in m[0].
     */
    private byte[] monitoredData(int major, int minor) {
        assertEquals(BeaconUtil.PL_OK, manager.monitorIBeaconDevice(true, UUID, major, minor));
        List<ShadowBluetoothLeScanner.ScanParams> scans = scanner().getActiveScans();
        ScanFilter filter = scans.get(scans.size() - 1).scanFilters().get(0);
        assertEquals(76, filter.getManufacturerId());
        return filter.getManufacturerData();
    }

    @Test
    public void monitorByUuidFiltersOnItsMajorAndMinor() {
        byte[] any = monitoredData(-1, -1);
        byte[] majorOnly = monitoredData(0x0123, -1);
        byte[] both = monitoredData(0x0123, 0x4567);
        // The filter data is 0x02, 0x15 and the 16 UUID bytes, which is 18 bytes. A major adds 2
        // bytes to make 20, and a minor adds 2 more to make 22. A value of -1 leaves its field
        // out.
        assertEquals(18, any.length);
        assertEquals(20, majorOnly.length);
        assertEquals(22, both.length);
        byte[] expected = new byte[22];
        // Record offset 7 is m[2], so the 22 copied bytes are the record from 0x02 through the
        // minor, with the power byte left out.
        System.arraycopy(iBeacon(0x0123, 0x4567), 7, expected, 0, 22);
        assertArrayEquals(expected, both);
        assertArrayEquals(java.util.Arrays.copyOf(expected, 18), any);
        assertArrayEquals(java.util.Arrays.copyOf(expected, 20), majorOnly);

        // Dropping one character gives a 35-character UUID, which returns the error code.
        assertEquals(BeaconUtil.PL_BT_BEACON_UUID_ERR,
                manager.monitorIBeaconDevice(true, UUID.substring(1), 1, 2));
    }

    @Test
    public void recordParsingRules() {
        BluetoothDevice listed = adapter.getRemoteDevice("F0:AC:D7:61:00:01");
        // Accepted: a listed F0:AC:D7:6x prefix and an iBeacon record.
        assertTrue(BeaconAppUtil.isIBeaconDev(listed, iBeacon(1, 2)));
        // the prefix names the high nibble of the fourth byte too
        assertFalse(BeaconAppUtil.isIBeaconDev(adapter.getRemoteDevice("F0:AC:D7:71:00:01"), iBeacon(1, 2)));
        // only the first manufacturer structure decides
        byte[] two = new byte[5 + 4 + iBeacon(1, 2).length - 3];
        // A 9-byte record with a company-0x0059 structure. The iBeacon's manufacturer structure is
        // appended after it (from index 3, which skips its flags), giving 36 bytes in all.
        byte[] other = record((byte) 0x59, (byte) 0, (byte) 1, (byte) 2);
        System.arraycopy(other, 0, two, 0, other.length);
        System.arraycopy(iBeacon(1, 2), 3, two, other.length, iBeacon(1, 2).length - 3);
        // Rejected even though the second structure is a valid iBeacon.
        assertFalse(BeaconAppUtil.isIBeaconDev(listed, two));

        // The major is read from record offsets 25 and 26 and the minor from 27 and 28, high byte
        // first.
        assertEquals(0x1234, BeaconAppUtil.beaconMajor(iBeacon(0x1234, 0xABCD)));
        assertEquals(0xABCD, BeaconAppUtil.beaconMinor(iBeacon(0x1234, 0xABCD)));
        // 29 bytes drop the power byte, and the length byte is lowered to 25 to match. Such a
        // record parses to 0 for both values.
        byte[] shortRecord = java.util.Arrays.copyOf(iBeacon(0x1234, 0xABCD), 29);
        shortRecord[3] = 25;
        assertEquals(0, BeaconAppUtil.beaconMajor(shortRecord));
        assertEquals(0, BeaconAppUtil.beaconMinor(shortRecord));
        byte[] notApple = iBeacon(0x1234, 0xABCD);
        // Offset 5 is the low byte of the company id, so 0x4c becomes 0x59 and both reads give 0.
        notApple[5] = 0x59;
        assertEquals(0, BeaconAppUtil.beaconMajor(notApple));
        assertEquals(0, BeaconAppUtil.beaconMinor(notApple));

        // In these cases the major's high byte picks the prefix (0x00 gives F0:AC:D7, 0x01 gives
        // EC:C5:7F, 0x02 gives zeros), and the major's low byte and the minor's two bytes fill the
        // last three parts. For example, 0x0123 and 0x4567 give EC:C5:7F:23:45:67.
        assertEquals("F0:AC:D7:23:45:67", BeaconAppUtil.getBtAddr(0x0023, 0x4567));
        assertEquals("EC:C5:7F:23:45:67", BeaconAppUtil.getBtAddr(0x0123, 0x4567));
        assertEquals("00:00:00:23:45:67", BeaconAppUtil.getBtAddr(0x0223, 0x4567));
    }
}
