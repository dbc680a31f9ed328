/*
 * Runs the SIG mesh service from start to finish against a MeshLamp: it binds PlSigMeshService,
 * registers the provisioning and proxy callbacks, loads and chooses a network from JSON, scans for
 * the lamp, provisions it, then switches it on and prints the lamp's own state. Every callback
 * goes through print, which also appends to seen; waitFor keeps MeshLamp.runUntil going until a
 * given text shows up in seen. Each step waits for the callback text of the step before it before
 * the next call is made.
 */
package com.ralrirex.sigmesh.lib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MeshLamp;

/**
 * The mesh library as an app uses it, against the lamp and native-lib-sig stand-ins: init, add and
 * choose a network, find and provision the lamp, configure it, join, switch it on and read the
 * answer. Prints the callbacks it gets. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshExample {

    /**
     * The full history of printed lines. waitFor searches all of it, so a line printed before a
     * wait begins still satisfies that wait, and so would an earlier line with the same text.
     */
    private final StringBuilder seen = new StringBuilder();

    private void print(String line) {
        System.out.println(line);
        seen.append(line).append('\n');
    }

    private boolean waitFor(String text) {
        // Gives false when the text does not appear within the limit of 20000 passed to runUntil.
        // The callers ignore the result, so a missed event only shows up in later output.
        return MeshLamp.runUntil(() -> seen.indexOf(text) >= 0, 20000);
    }

    @Test
    public void provisionJoinAndSwitchOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MeshLamp lamp = new MeshLamp("C0:FF:EE:00:00:01", 0x10);
        lamp.startAdvertising();

        PlSigMeshService mesh = ((PlSigMeshService.LocalBinder) Robolectric.setupService(PlSigMeshService.class)
                .onBind(null)).getService();
        print("init: " + mesh.init(RuntimeEnvironment.getApplication(), 3, 3));
        mesh.registerProvisionCb(new PlSigMeshProvisionCallback() {
            @Override
            public void onDeviceFoundUnprovisioned(BluetoothDevice device, int rssi, String uuid) {
                print("onDeviceFoundUnprovisioned " + device.getAddress() + " uuid " + uuid);
            }

            @Override
            public void onProvisionComplete(int status, PlSigMeshNetInfo.MeshNodeInfo node, PlSigMeshNetInfo net) {
                print("onProvisionComplete " + status + " address " + node.primary_addr + ", "
                        + node.element_list.size() + " elements, devkey " + node.devkey);
            }
        });
        mesh.registerProxyCb(new PlSigMeshProxyCallback() {
            @Override
            public void onConfigComplete(int status, PlSigMeshNetInfo.MeshNodeInfo node, PlSigMeshNetInfo net) {
                print("onConfigComplete " + status + " version " + (node == null ? "-" : node.version
                        + ", models " + node.element_list.get(0).models));
            }

            @Override
            public void onMeshStatus(int status, String name) {
                print("onMeshStatus " + status + " " + name);
            }

            @Override
            public void onOnOffChanged(short src, boolean onoff) {
                print("onOnOffChanged " + src + " " + onoff);
            }
        });

        // The admin entry in the JSON takes its uuid from the service's current_admin, so the
        // network names this service as its admin at 32767, with provisioning addresses 2 to 100.
        // Because node_next_addr is 2, setOnoff below sends to address 2.
        String admin = mesh.current_admin;
        mesh.addJsonStrMeshNet("{\"name\":\"home\",\"netkey\":\"00112233445566778899aabbccddeeff\","
                + "\"appkey\":\"0fcbe43a4a730a4ac6326f793beae681\",\"iv_index\":0,\"seq\":0,"
                + "\"admin_next_addr\":32767,\"node_next_addr\":2,\"admin_nodes\":[{\"name\":\"phone\","
                + "\"uuid\":\"" + admin + "\",\"addr\":32767,\"provision_start_addr\":2,"
                + "\"provision_end_addr\":100,\"node_next_addr\":2}],\"nodes\":[]}");
        print("chooseMeshNet: " + mesh.chooseMeshNet(0).name);

        print("scanDevice(provision): " + mesh.scanDevice(true, PlSigUtil.SCAN_TYPE_PROVISION));
        waitFor("onDeviceFoundUnprovisioned");
        // The provisioning scan is stopped once the lamp has been seen and before provisioning
        // starts.
        mesh.scanDevice(false, PlSigUtil.SCAN_TYPE_PROVISION);

        print("startProvision: " + mesh.startProvision(lamp.address, (byte) MeshLamp.ELEMENTS));
        // Waits for the proxy callback reporting status 0 rather than for onProvisionComplete, and
        // only then sends the on/off message.
        waitFor("onMeshStatus 0");

        // The message goes to address 2 with value 1. In MeshControlTest a final argument of true
        // is followed by an onoff answer, and that answer is what the next wait looks for.
        print("setOnoff: " + mesh.setOnoff((short) 2, (byte) 1, (byte) 0, (byte) 0, 0, true));
        waitFor("onOnOffChanged");
        // Reads the lamp's own field, so what is printed is the state the lamp applied, not what
        // the callback reported.
        print("lamp is on: " + lamp.onoff);
    }
}
