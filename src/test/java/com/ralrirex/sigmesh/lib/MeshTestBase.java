/*
 * Gives every test a freshly started mesh service in Robolectric, with the library's static state
 * reset first so nothing from one test carries into the next. bind() registers callbacks that
 * append a line to events for each call, and await() walks that list forward with a cursor, so
 * tests read callbacks in the order they happened. network(), node() and joinedLamp() build the
 * JSON networks and the already provisioned lamp that the tests start from.
 */
package com.ralrirex.sigmesh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MeshLamp;

/** The library as an app binds it, with every callback recorded as a line of text. */
@RunWith(RobolectricTestRunner.class)
public abstract class MeshTestBase {

    /**
     * The netkey of every network built by network(); lamps given it are treated as members.
     */
    static final String NETKEY = "00112233445566778899aabbccddeeff";
    /**
     * Callbacks add to it while await() searches it, so next() holds its lock while reading.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    PlSigMeshService mesh;

    @Before
    public void startMesh() throws Exception {
        // a new process: the library keeps its connection and scanner in static fields
        set(PlSigMeshProxyProvision.class, "ourInstance", new PlSigMeshProxyProvision());
        set(PlSigMeshProxyProvision.class, "mLeScanner", null);
        set(PlSigMeshService.class, "mesh_net", null);
        // Pending reliable packets live in a static list, which is cleared so none from an earlier
        // test remain.
        PlSigMeshService.reliable_packet_list.clear();
        // Bluetooth is switched on in the shadow adapter before the service is bound.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mesh = bind();
    }

    /**
     * Writes a field through reflection, private ones included; the null target means only static
     * fields work.
     */
    static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Each call builds a new service instance, so a second call shows what init reads back from
     * storage. init with log levels 3 and 3 must succeed, and both callback sets are registered
     * before the service is returned.
     */
    PlSigMeshService bind() {
        PlSigMeshService service = ((PlSigMeshService.LocalBinder) Robolectric.setupService(
                PlSigMeshService.class).onBind(null)).getService();
        assertTrue(service.init(RuntimeEnvironment.getApplication(), 3, 3));
        service.registerProvisionCb(new PlSigMeshProvisionCallback() {
            public void onDeviceFoundUnprovisioned(BluetoothDevice d, int rssi, String uuid) { add("unprovisioned " + d.getAddress() + " " + uuid); }
            public void onAdvProvisionComplete(PlSigMeshNetInfo net, List<PlSigUtil.AdvProvision> list) { add("advProvisionComplete " + list.size()); }
            // The node part is its primary address or the word null, as in provisionComplete 1
            // null.
            public void onProvisionComplete(int status, PlSigMeshNetInfo.MeshNodeInfo node, PlSigMeshNetInfo net) { add("provisionComplete " + status + " " + (node == null ? null : node.primary_addr)); }
            public void onProvisionAddrRunout(String admin) { add("addrRunout " + admin); }
            public void onDeviceFoundRawAdvData(ScanResult result) { add("raw " + result.getDevice().getAddress()); }
        });
        service.registerProxyCb(new PlSigMeshProxyCallback() {
            public void onIvUpdated() { add("ivUpdated"); }
            public void onDeviceFoundProxy(BluetoothDevice d, int rssi, int count) { add("proxy " + d.getAddress() + " " + count); }
            public void onSceneChanged(short src, int status, short scene) { add("scene " + src + " " + status + " " + scene); }
            public void onSceneStoreChanged(short src, int status, short current, List<Short> scenes) { add("sceneStore " + src + " " + status + " " + current + " " + scenes); }
            public void onOnOffChanged(short src, boolean onoff) { add("onoff " + src + " " + onoff); }
            public void onHSLStatus(short src, int a, int b, int c) { add("hsl " + src + " " + a + " " + b + " " + c); }
            public void onCTLStatus(short src, int a, int b) { add("ctl " + src + " " + a + " " + b); }
            public void onJiechangConfigStatus(short src, byte[] data, int len) { add("jiechang " + src + " " + PlSigUtil.byte2HexStr(data, 0, len)); }
            public void onBatteryStatus(short src, short battery) { add("battery " + src + " " + battery); }
            public void onVersionGet(short src, String version) { add("version " + src + " " + version); }
            public void onVendorBtFuncStatus(short src, int status, byte[] data) { add("func " + src + " " + status + (data == null ? "" : " " + PlSigUtil.byte2HexStr(data))); }
            public void onVendorUartData(short src, byte[] data) { add("uart " + src + " " + PlSigUtil.byte2HexStr(data)); }
            public void onLevelChanged(short src, short value) { add("level " + src + " " + value); }
            public void onPowerLevelChanged(short src, short value) { add("power " + src + " " + value); }
            public void onPubsChanged(short src, int status, short ele, short pub, short vendor, short model) { add("pubs " + src + " " + status + " " + ele + " " + Integer.toHexString(pub & 0xffff) + " " + vendor + " " + model); }
            public void onSubsChanged(short src, int status, short op, short ele, short sub, short model) { add("subs " + src + " " + status + " " + op + " " + Integer.toHexString(ele & 0xffff) + " " + sub + " " + model); }
            public void onNodeResetStatus(short src) { add("reset " + src); }
            public void onReliablePacketTimeout(String name, short dst) { add("timeout " + name + " " + dst); }
            // With no node, only the status is written, giving lines such as configComplete 4.
            public void onConfigComplete(int status, PlSigMeshNetInfo.MeshNodeInfo node, PlSigMeshNetInfo net) { add("configComplete " + status + (node == null ? "" : " " + node.version + " " + node.configed)); }
            public void onDataReceived(short src, int op, byte[] data, int len) { add("data " + src + " " + Integer.toHexString(op & 0xffff) + " " + PlSigUtil.byte2HexStr(data, 0, len)); }
            public void onMeshStatus(int status, String name) { add("mesh " + status + " " + name); }
        });
        return service;
    }

    private void add(String event) {
        events.add(event);
    }

    /**
     * Index in events just past the last line await() returned, so earlier lines are never matched
     * again.
     */
    private int from;

    /** Waits for the next callback, after the one awaited before, that starts with prefix. */
    String await(String prefix) {
        // MeshLamp.runUntil keeps running until a match exists or 15000 ms pass, and then the
        // search is repeated to get the match's index. For events [mesh 2, proxy A, proxy B] with
        // the cursor at 0, await("proxy") returns proxy A and moves the cursor to 2, so the next
        // call returns proxy B.
        MeshLamp.runUntil(() -> next(prefix) >= 0, 15000);
        int i = next(prefix);
        // The failure message shows the lines already consumed and the full list.
        assertTrue("no " + prefix + " after " + events.subList(0, from) + " in " + events, i >= 0);
        from = i + 1;
        return events.get(i);
    }

    private int next(String prefix) {
        synchronized (events) {
            for (int i = from; i < events.size(); i++) {
                if (events.get(i).startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** A network with the phone as admin, its nodes given as JSON, chosen. */
    PlSigMeshNetInfo network(int start, int end, String nodes) {
        mesh.addJsonStrMeshNet("{\"name\":\"home\",\"netkey\":\"" + NETKEY + "\","
                + "\"appkey\":\"0fcbe43a4a730a4ac6326f793beae681\",\"iv_index\":5,\"seq\":100,"
                + "\"admin_next_addr\":32767,\"node_next_addr\":" + start + ",\"admin_nodes\":[{\"name\":\"phone\","
                + "\"uuid\":\"" + mesh.current_admin + "\",\"addr\":32767,\"provision_start_addr\":" + start
                + ",\"provision_end_addr\":" + end + ",\"node_next_addr\":" + start + "}],\"nodes\":[" + nodes + "]}");
        return mesh.chooseMeshNet(mesh.getMeshList().size() - 1);
    }

    /**
     * A configured node whose two elements sit at addr and addr + 1, so node(4, key) takes 4 and
     * 5; its uuid is x.
     */
    static String node(int addr, String devkey) {
        return "{\"uuid\":\"x\",\"devkey\":\"" + devkey + "\",\"primary_addr\":" + addr + ",\"configed\":true,"
                + "\"element_list\":[{\"element_addr\":" + addr + ",\"models\":[]},{\"element_addr\":"
                + (addr + 1) + ",\"models\":[]}]}";
    }

    /** A lamp provisioned into the network earlier, as node 2, joined through proxyJoin(addr). */
    MeshLamp joinedLamp() {
        // The lamp's netkey, primary address 2 and iv 5 match the network built below, so
        // proxyJoin by address connects to it; the await accepts a mesh line with any status.
        MeshLamp lamp = new MeshLamp("C0:FF:EE:00:00:02", 0x20);
        lamp.netkey = PlSigUtil.hexStringToBytes(NETKEY);
        lamp.primary = 2;
        lamp.iv = 5;
        network(2, 100, node(2, "000102030405060708090a0b0c0d0e0f"));
        assertEquals(PlSigUtil.PL_OK, mesh.proxyJoin(lamp.address));
        assertEquals("mesh 0 " + lamp.address, await("mesh "));
        return lamp;
    }

    /** The access messages the lamp got, in hex. */
    static List<String> frames(MeshLamp lamp) {
        List<String> hex = new ArrayList<>();
        // Iterates over a copy of lamp.received, so the loop reads a fixed snapshot.
        for (byte[] a : new ArrayList<>(lamp.received)) {
            hex.add(PlSigUtil.byte2HexStr(a));
        }
        return hex;
    }
}
