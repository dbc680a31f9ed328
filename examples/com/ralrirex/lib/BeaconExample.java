/*
 * Queues two iBeacon advertisements in the shadow LE scanner, binds BeaconManager through its
 * LocalBinder and prints what a scan callback receives. It then starts three monitoring requests
 * and prints the filter of every scan the shadow still lists as active. The results are added
 * before scanIBeaconDevices(true) runs, and the monitors run after the callback scan has been
 * stopped.
 */
package com.ralrirex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The iBeacon library as an app uses it: bind BeaconManager, scan with a callback, then monitor one
 * beacon by address and a region by UUID. Robolectric plays the beacons. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconExample {

    @Test
    public void scanAndMonitor() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Both records carry the same major 0x0123 and minor 0x4567; only the address and the name
        // differ, so any difference in what reaches the callback comes from those two.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(BeaconManagerTest.result(
                "EC:C5:7F:23:45:67", "desk", BeaconManagerTest.iBeacon(0x0123, 0x4567)));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(BeaconManagerTest.result(
                "12:34:56:78:9A:BC", "phone", BeaconManagerTest.iBeacon(0x0123, 0x4567)));

        BeaconManager manager = ((BeaconManager.LocalBinder) Robolectric.setupService(BeaconManager.class)
                .onBind(null)).getService();
        manager.registerBeaconCallback(new BeaconCallback() {
            @Override
            public void beaconDeviceFound(BluetoothDevice device, byte[] record, int rssi) {
                System.out.println("beaconDeviceFound " + device.getAddress() + " rssi " + rssi
                        + " major " + BeaconAppUtil.beaconMajor(record)
                        + " minor " + BeaconAppUtil.beaconMinor(record)
                        + " desk " + BeaconAppUtil.getBtAddr(BeaconAppUtil.beaconMajor(record),
                        BeaconAppUtil.beaconMinor(record)));
            }
        });
        System.out.println("scanIBeaconDevices(true) = " + manager.scanIBeaconDevices(true));
        System.out.println("scanIBeaconDevices(false) = " + manager.scanIBeaconDevices(false));

        System.out.println("monitorIBeaconDevice(true, EC:C5:7F:23:45:67) = "
                + manager.monitorIBeaconDevice(true, "EC:C5:7F:23:45:67"));
        System.out.println("monitorIBeaconDevice(true, uuid, 0x0123, -1) = "
                + manager.monitorIBeaconDevice(true, BeaconManagerTest.UUID, 0x0123, -1));
        // A truncated UUID: the printed value is the manager's return code, where
        // BeaconManagerTest expects PL_BT_BEACON_UUID_ERR for a UUID one character short.
        System.out.println("monitorIBeaconDevice(true, bad uuid, 1, 2) = "
                + manager.monitorIBeaconDevice(true, "FDA50693", 1, 2));
        // Only monitors that actually started a PendingIntent scan appear here.
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan
                : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
            // Only the first filter is read. The address monitor fills the device address, and the
            // UUID monitor fills the manufacturer data, which is 20 bytes here because a minor of
            // -1 leaves the minor out (BeaconManagerTest checks 18, 20 and 22).
            ScanFilter filter = scan.scanFilters().get(0);
            System.out.println("pending-intent scan: address " + filter.getDeviceAddress()
                    + ", manufacturer data " + BeaconUtil.byte2HexStr_haspace(filter.getManufacturerData()));
        }
    }
}
