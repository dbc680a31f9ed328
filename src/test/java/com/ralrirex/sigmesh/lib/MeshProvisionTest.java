/*
 * Drives the mesh service against simulated lamps over a shadowed Bluetooth stack and checks each
 * outcome through the callback lines the base class records. The scanning test sorts advertisers
 * into unprovisioned devices, raw results and proxies of the chosen network. The provisioning
 * tests follow a lamp from startProvision through the provisionComplete and configComplete
 * callbacks into the stored network. The join tests cover proxyExit, proxyJoin and the reconnect
 * limit. Each test first builds and chooses a network with network(), since scanning is refused
 * before one exists.
 */
package com.ralrirex.sigmesh.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.Arrays;

import org.junit.Test;

import stubs.MeshLamp;

public class MeshProvisionTest extends MeshTestBase {

    @Test
    public void scansFindUnprovisionedLampsRawDataAndProxiesOfThisNetwork() {
        MeshLamp fresh = new MeshLamp("C0:FF:EE:00:00:01", 0x10);
        // ours shares NETKEY with the chosen network while theirs holds a different key, so only
        // ours should count as a proxy of this network.
        MeshLamp ours = new MeshLamp("C0:FF:EE:00:00:03", 0x30);
        ours.netkey = PlSigUtil.hexStringToBytes(NETKEY);
        ours.primary = 9;
        MeshLamp theirs = new MeshLamp("C0:FF:EE:00:00:04", 0x40);
        theirs.netkey = PlSigUtil.hexStringToBytes("5f3c9a1e7b2d4c6f8e0a1b3c5d7e9f21");
        theirs.primary = 9;
        // With no network chosen yet, scanning is refused with PL_MESH_NET_NULL.
        assertEquals(PlSigUtil.PL_MESH_NET_NULL, mesh.scanDevice(true, PlSigUtil.SCAN_TYPE_PROVISION));
        network(2, 100, "");
        fresh.startAdvertising();
        ours.startAdvertising();
        theirs.startAdvertising();

        mesh.scanDevice(true, PlSigUtil.SCAN_TYPE_PROVISION);
        assertEquals("unprovisioned C0:FF:EE:00:00:01 101112131415161718191A1B1C1D1E1F", await("unprovisioned"));
        mesh.scanDevice(true, PlSigUtil.SCAN_TYPE_RAW_DATA);
        // Raw-data mode reports every advertiser, theirs included; the wait ends once more than
        // six lines are recorded or after 3000 ms.
        MeshLamp.runUntil(() -> events.size() > 6, 3000);
        mesh.scanDevice(true, PlSigUtil.SCAN_TYPE_PROXY);
        assertEquals("proxy C0:FF:EE:00:00:03 1", await("proxy"));
        // a record that ends right after the network id, with no padding
        byte[] record = ours.advertisement();
        if (record[11] != 0) {
            record = ours.advertisement();
        }
        // The first 20 bytes of ours' record, under an address no lamp uses, go straight to every
        // callback the shadow scanner holds, so a proxy record with nothing after the network id
        // is reported; its count is 2 because one proxy was found before it.
        ScanResult unpadded = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:05"),
                ScanRecord.parseFromBytes(Arrays.copyOf(record, 20)), -50, 0);
        for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, unpadded);
        }
        assertEquals("proxy C0:FF:EE:00:00:05 2", await("proxy"));
        // Runs for 500 ms with no exit condition, so late scan results arrive before the checks
        // that some lines never appeared.
        MeshLamp.runUntil(() -> false, 500);
        mesh.scanDevice(false, PlSigUtil.SCAN_TYPE_PROXY);

        // theirs appears among the raw results but never as a proxy, and ours, which holds a
        // netkey, is never reported as unprovisioned.
        assertTrue(events.contains("raw C0:FF:EE:00:00:04"));
        assertFalse(events.toString(), events.toString().contains("unprovisioned C0:FF:EE:00:00:03"));
        assertFalse(events.toString(), events.toString().contains("proxy C0:FF:EE:00:00:04"));
    }

    @Test
    public void provisioningThenConfigurationJoinTheLamp() {
        MeshLamp lamp = new MeshLamp("C0:FF:EE:00:00:01", 0x10);
        lamp.startAdvertising();
        PlSigMeshNetInfo net = network(2, 100, "");

        // The element count passed here sets how many element addresses the node gets, and the
        // lamp takes the first address of the range, 2.
        assertEquals(PlSigUtil.PL_OK, mesh.startProvision(lamp.address, (byte) MeshLamp.ELEMENTS));
        assertEquals("provisionComplete 0 2", await("provisionComplete"));
        PlSigMeshNetInfo.MeshNodeInfo node = net.nodes.get(0);
        assertEquals(lamp.address, node.uuid);
        assertEquals(MeshLamp.ELEMENTS, node.element_list.size());
        // Elements take consecutive addresses after the primary, so the second one is 3 and the
        // admin's next free address becomes 4.
        assertEquals(3, node.element_list.get(1).element_addr);
        assertEquals(PlSigUtil.byte2HexStr(lamp.devkey).toUpperCase(), node.devkey);
        assertEquals(4, net.admin_nodes.get(0).node_next_addr);

        // Configuration follows provisioning without another call, and the lamp ends up holding
        // the appkey from network().
        assertEquals("configComplete 0 1465_257_2 true", await("configComplete"));
        assertEquals("mesh 0 " + lamp.address, await("mesh"));
        assertArrayEquals(PlSigUtil.hexStringToBytes("0fcbe43a4a730a4ac6326f793beae681"), lamp.appkey);
        // A freshly bound service reads back the stored network, which shows that the configured
        // flag, the version and each element's model list were persisted.
        PlSigMeshNetInfo.MeshNodeInfo saved = bind().getMeshNet(0).nodes.get(0);
        assertTrue(saved.configed);
        assertEquals("1465_257_2", saved.version);
        assertEquals(java.util.List.of("00000000", "00001000", "00001002", "00001300", "00001303",
                "00001307", "00001203", "00001204", "000005b9"), saved.element_list.get(0).models);
        assertEquals(java.util.List.of("00001000"), saved.element_list.get(1).models);
    }

    @Test
    public void aNodeProvisionedEarlierIsFoundAndConfigured() {
        MeshLamp lamp = new MeshLamp("C0:FF:EE:00:00:02", 0x20);
        lamp.netkey = PlSigUtil.hexStringToBytes(NETKEY);
        lamp.primary = 2;
        lamp.startAdvertising();
        PlSigMeshNetInfo net = network(2, 100, node(2, "000102030405060708090a0b0c0d0e0f"));
        // Clearing configed leaves the node to be configured by foundNodeAndConfig once it finds
        // the advertising lamp, and the stored uuid x is replaced with the lamp's address.
        net.nodes.get(0).configed = false;

        assertEquals(PlSigUtil.PL_OK, PlSigMeshProxyProvision.getInstance().foundNodeAndConfig(net.nodes.get(0)));
        assertEquals("configComplete 0 1465_257_2 true", await("configComplete"));
        assertEquals(lamp.address, net.nodes.get(0).uuid);
    }

    @Test
    public void provisioningFailsOnAFailedPduOrWithoutAddresses() {
        MeshLamp lamp = new MeshLamp("C0:FF:EE:00:00:01", 0x10);
        lamp.failProvisioning = true;
        PlSigMeshNetInfo net = network(2, 5, "");
        assertEquals(PlSigUtil.PL_OK, mesh.startProvision(lamp.address, (byte) 2));
        // The lamp answers provisioning with a failure, reported as status 1 with no node, and
        // nothing is added to the network.
        assertEquals("provisionComplete 1 null", await("provisionComplete"));
        assertTrue(net.nodes.isEmpty());

        // A four-element request in the range 2 to 5 is refused by the return code, and the
        // addrRunout line carrying this phone's admin id is the last event.
        assertEquals(PlSigUtil.PL_PROVISION_ADDR_RUNOUT, mesh.startProvision(lamp.address, (byte) 4));
        assertEquals("addrRunout " + mesh.current_admin, events.get(events.size() - 1));
    }

    @Test
    public void configurationFailureIsReported() {
        MeshLamp lamp = new MeshLamp("C0:FF:EE:00:00:01", 0x10);
        lamp.startAdvertising();
        // A nonzero appkey status from the lamp makes configuration report that status with no
        // node.
        lamp.appKeyStatus = 4;
        network(2, 100, "");
        mesh.startProvision(lamp.address, (byte) 2);
        assertEquals("configComplete 4", await("configComplete"));
    }

    @Test
    public void joinAndExit() {
        MeshLamp lamp = joinedLamp();
        assertTrue(mesh.isMeshReady());
        // Leaving reports mesh status 2 with an empty name.
        assertEquals(PlSigUtil.PL_OK, mesh.proxyExit());
        assertEquals("mesh 2 ", await("mesh 2"));
        assertFalse(mesh.isMeshReady());

        lamp.startAdvertising();
        assertEquals(PlSigUtil.PL_OK, mesh.proxyJoin());
        // proxyJoin() without an address needs the lamp advertising again, and the wait ends once
        // a second mesh 0 line for this lamp appears, after 15000 ms at most.
        MeshLamp.runUntil(() -> events.indexOf("mesh 0 " + lamp.address) != events.lastIndexOf("mesh 0 " + lamp.address), 15000);
        assertEquals("mesh 0 " + lamp.address, events.get(events.size() - 1));
        // One connection comes from joinedLamp and one from this join.
        assertEquals(2, lamp.connections);
    }

    @Test
    public void aLinkThatKeepsDroppingEndsTheJoinAfterFiveReconnects() {
        MeshLamp lamp = joinedLamp();
        lamp.dropLink = true;
        mesh.proxyExit();
        await("mesh 2");
        // With every link dropped, the join gives up with mesh status 1. The lamp counts the first
        // join's connection plus six more: the first attempt and five reconnects.
        mesh.proxyJoin(lamp.address);
        assertEquals("mesh 1 ", await("mesh 1"));
        assertEquals(1 + 6, lamp.connections);
    }
}
