/*
 * Checks how the mesh service stores networks and their node delete lists, and how a new service
 * from bind() reads them back. Other tests cover merging a network received as JSON into the local
 * copy and choosing the next provisioning address around deleted ones. They also cover recognising
 * unprovisioned devices from raw advertisement bytes and the log levels passed to init. Networks
 * come from network() in the base class, with nodes built by node(), each spanning two element
 * addresses.
 */
package com.ralrirex.sigmesh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MeshStoreTest extends MeshTestBase {

    /**
     * Used both as the node devkeys and as the third network's appkey.
     */
    static final String KEY = "000102030405060708090a0b0c0d0e0f";

    /**
     * Primary addresses in list order, so the assertions also check where merged or loaded nodes
     * were placed.
     */
    private static List<Integer> addrs(PlSigMeshNetInfo net) {
        List<Integer> a = new ArrayList<>();
        for (PlSigMeshNetInfo.MeshNodeInfo n : net.nodes) {
            a.add((int) n.primary_addr);
        }
        return a;
    }

    @Test
    public void networksAreKeptAndReadBackByTheNextInit() {
        network(2, 100, node(2, KEY) + "," + node(4, KEY));
        String json = mesh.getJsonStrMeshNet(0);
        // Adding the exported JSON under another name gives a second network at index 1.
        assertEquals(PlSigUtil.PL_OK, mesh.addJsonStrMeshNet(json.replace("\"home\"", "\"copy\"")));
        PlSigMeshNetInfo third = new PlSigMeshNetInfo();
        third.name = "third";
        third.netkey = "ffeeddccbbaa99887766554433221100";
        third.appkey = KEY;
        PlSigMeshNetInfo.AdminNodeInfo admin = new PlSigMeshNetInfo.AdminNodeInfo();
        admin.uuid = mesh.current_admin;
        third.admin_nodes.add(admin);
        assertEquals(PlSigUtil.PL_OK, mesh.addMeshNet(third));
        // addMeshNet fills in a range end for an admin given only its uuid, 502 here.
        assertEquals(502, mesh.getMeshNet(2).admin_nodes.get(0).provision_end_addr);
        // Removing index 1 moves third down to index 1, so index 2 no longer exists; an index past
        // the list is rejected.
        assertEquals(PlSigUtil.PL_OK, mesh.deleteMeshNet(1));
        assertEquals(PlSigUtil.PL_INPUT_PARA, mesh.deleteMeshNet(5));
        assertNull(mesh.getMeshNet(2));

        // A range is set per admin and found by uuid; an unknown uuid or a start above the end is
        // refused.
        assertEquals(PlSigUtil.PL_OK, mesh.setProvisionAddressRange(0, mesh.current_admin, 10, 50));
        assertEquals(PlSigUtil.PL_UUID_NOT_FOUND, mesh.setProvisionAddressRange(0, "another phone", 10, 50));
        assertEquals(PlSigUtil.PL_INPUT_PARA, mesh.setProvisionAddressRange(0, mesh.current_admin, 50, 10));
        assertEquals(PlSigUtil.PL_OK, mesh.setProvisionAddressRange(1, mesh.current_admin, 60, 90));
        // Deleting node 4 from the chosen network records its address in that network's delete
        // list, and an address with no node is refused.
        assertEquals(PlSigUtil.PL_OK, mesh.delMeshNode((short) 4));
        assertEquals(PlSigUtil.PL_INPUT_PARA, mesh.delMeshNode((short) 40));
        assertEquals("4", mesh.getMeshDeleteNodeList(0));
        assertEquals("third", mesh.chooseMeshNet(1).name);

        String phone = mesh.current_admin;
        // A second service built by bind() loads the same admin id, both networks, the remaining
        // node, the ranges and the delete list; seq comes back as 110 although the JSON set 100.
        PlSigMeshService next = bind();
        assertEquals(phone, next.current_admin);
        assertEquals(2, next.getMeshList().size());
        PlSigMeshNetInfo home = next.getMeshNet(0);
        assertEquals("home", home.name);
        assertEquals(List.of(2), addrs(home));
        assertEquals(10, home.admin_nodes.get(0).provision_start_addr);
        assertEquals(50, home.admin_nodes.get(0).provision_end_addr);
        assertEquals(110, home.seq);
        assertEquals("4", next.getMeshDeleteNodeList(0));
        assertEquals("third", next.getMeshNet(1).name);
        assertEquals(60, next.getMeshNet(1).admin_nodes.get(0).provision_start_addr);
        assertEquals(90, next.getMeshNet(1).admin_nodes.get(0).provision_end_addr);
    }

    @Test
    public void deletingANetworkMovesTheLaterOnesDeleteListsAndTheChosenIndex() {
        network(2, 100, "");
        // This leaves two networks, and the second one, with nodes 2 and 4, is chosen at index 1.
        network(2, 100, node(2, KEY) + "," + node(4, KEY));
        mesh.delMeshNode((short) 4);
        // Removing network 0 shifts the second network, its delete list and the chosen index down
        // by one, so the later delete of node 2 is appended to list 0, giving 4,2.
        assertEquals(PlSigUtil.PL_OK, mesh.deleteMeshNet(0));
        assertEquals("4", mesh.getMeshDeleteNodeList(0));
        assertEquals("", mesh.getMeshDeleteNodeList(1));
        mesh.delMeshNode((short) 2);
        assertEquals("4,2", mesh.getMeshDeleteNodeList(0));
        // The deletion of every node in the chosen network is persisted.
        assertEquals(List.of(), addrs(bind().getMeshNet(0)));
    }

    @Test
    public void updateMergesLocalNodesAndDeleteLists() {
        network(2, 100, node(2, KEY) + "," + node(4, KEY) + "," + node(200, KEY));
        mesh.delMeshNode((short) 4);
        // The remote copy keeps this network's netkey but lists nodes 4, 5, 7 and 200, and 7 is
        // named as deleted on the remote side.
        String remote = mesh.getJsonStrMeshNet(0).replaceAll("\"nodes\":\\[.*\\]",
                "\"nodes\":[" + node(4, KEY) + "," + node(5, KEY) + "," + node(7, KEY) + "," + node(200, KEY) + "]");
        ArrayList<Integer> deleted = new ArrayList<>(List.of(7));

        // The merge goes into the matching network at index 0. Node 4 stays out through the local
        // delete list and 7 through the given list, 5 is added, and local node 2, missing
        // remotely, is kept at the end. Both delete lists are combined.
        assertEquals(0, mesh.updateJsonStrMeshNet(remote, deleted));
        assertEquals(List.of(5, 200, 2), addrs(mesh.getMeshNet(0)));
        assertEquals("4,7", mesh.getMeshDeleteNodeList(0));

        // a network this phone has not seen: added, with a new admin range for this phone
        String other = remote.replace(NETKEY, "ffeeddccbbaa99887766554433221100")
                .replace(mesh.current_admin, "another phone");
        // A netkey not held locally adds a new network at index 1. The remote admin stays first
        // and this phone is appended with the range 100 to 600; only node 7 is dropped, and only 7
        // enters its delete list.
        assertEquals(1, mesh.updateJsonStrMeshNet(other, deleted));
        PlSigMeshNetInfo added = mesh.getMeshNet(1);
        assertEquals(List.of(4, 5, 200), addrs(added));
        assertEquals(mesh.current_admin, added.admin_nodes.get(1).uuid);
        assertEquals(100, added.admin_nodes.get(1).provision_start_addr);
        assertEquals(600, added.admin_nodes.get(1).provision_end_addr);
        assertEquals("7", mesh.getMeshDeleteNodeList(1));
        // An empty JSON object is rejected with -1.
        assertEquals(-1, mesh.updateJsonStrMeshNet("{}", deleted));

        // the chosen network, from a copy that lists another admin before this phone
        String reordered = mesh.getJsonStrMeshNet(0).replace("\"admin_nodes\":[", "\"admin_nodes\":[{\"uuid\":"
                + "\"tablet\",\"addr\":32766,\"provision_start_addr\":300,\"provision_end_addr\":400},");
        // With a tablet admin inserted first, setSeq writes to this phone's entry, now at position
        // 1, which shows the admin is found by uuid rather than by position.
        assertEquals(0, mesh.updateJsonStrMeshNet(reordered, new ArrayList<>()));
        mesh.setSeq(500);
        assertEquals(500, mesh.getMeshNet(0).admin_nodes.get(1).seq);
        assertEquals(0, mesh.getMeshNet(0).admin_nodes.get(0).seq);
    }

    @Test
    public void nextAddressSkipsOrReusesDeletedAddresses() {
        // Nodes 2, 4 and 6 each hold two addresses, so 2 to 7 are in use; after 4 is deleted, the
        // next address is pointed at it.
        PlSigMeshNetInfo net = network(2, 100, node(2, KEY) + "," + node(4, KEY) + "," + node(6, KEY));
        mesh.delMeshNode((short) 4);
        net.admin_nodes.get(0).node_next_addr = 4;
        mesh.startProvision("AA:BB:CC:DD:EE:01", (byte) 2);
        // With reuse off, the deleted address is passed over and the next address becomes 5.
        assertEquals(5, net.admin_nodes.get(0).node_next_addr);

        mesh.proxyExit();
        // The flag is static, so the finally block resets it for later tests.
        PlSigMeshService.reuse_deleted_addr = true;
        try {
            mesh.startProvision("AA:BB:CC:DD:EE:01", (byte) 2);
            // With reuse on, the deleted address 4 is kept, while a three-element request moves it
            // to 8, the first address after node 6's pair.
            assertEquals(4, net.admin_nodes.get(0).node_next_addr);
            mesh.proxyExit();
            mesh.startProvision("AA:BB:CC:DD:EE:01", (byte) 3);
            assertEquals(8, net.admin_nodes.get(0).node_next_addr);
        } finally {
            PlSigMeshService.reuse_deleted_addr = false;
        }
    }

    @Test
    public void unprovisionedDevicesAreToldFromTheirAdvertisement() {
        // The record holds length-prefixed elements: a flags element, then a service data element
        // of length 21 whose first two data bytes are 0x27 0x18. The 16 bytes after those, from
        // index 7 to 22, come back as uppercase hex.
        byte[] serviceData = new byte[31];
        byte[] head = {2, 1, 6, 21, 0x16, 0x27, 0x18};
        System.arraycopy(head, 0, serviceData, 0, head.length);
        serviceData[7] = (byte) 0xab;
        serviceData[22] = (byte) 0xcd;
        assertEquals("AB0000000000000000000000000000CD", PlSigUtil.isUnprovisionedDevice(serviceData));

        // An element of length 20 and type 0x2b with 0 at index 2 yields the 16 bytes from index
        // 3.
        byte[] beacon = new byte[24];
        beacon[0] = 20;
        beacon[1] = 0x2b;
        beacon[3] = 0x11;
        assertEquals("11000000000000000000000000000000", PlSigUtil.isUnprovisionedDevice(beacon));
        beacon[2] = 1;   // a secure network beacon, not an unprovisioned one
        assertNull(PlSigUtil.isUnprovisionedDevice(beacon));

        // A type 3 element listing 0x27 0x18 counts as unprovisioned with an empty uuid, while
        // 0x28 0x18, or a list holding both, does not.
        assertEquals("", PlSigUtil.isUnprovisionedDevice(new byte[] {3, 3, 0x27, 0x18, 0}));
        assertNull(PlSigUtil.isUnprovisionedDevice(new byte[] {3, 3, 0x28, 0x18, 0}));
        assertNull(PlSigUtil.isUnprovisionedDevice(new byte[] {5, 3, 0x27, 0x18, 0x28, 0x18}));
        // a record that ends before its last element does
        assertNull(PlSigUtil.isUnprovisionedDevice(new byte[] {2, 1, 6, 21, 0x16, 0x27, 0x18, 1, 2, 3}));
    }

    @Test
    public void logLinesReachTheFileByTheLevelsGivenToInit() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ralrirex/log/sig");
        // With levels 3 and 3, an error line reaches neither the file nor the log output, and no
        // log directory is created.
        mesh.init(org.robolectric.RuntimeEnvironment.getApplication(), 3, 3);
        PlSigLog.e("Test", "not written");
        assertFalse(dir.exists());
        assertTrue(ShadowLog.getLogsForTag("PlSigLog_e Test").isEmpty());

        // Levels 0 and 0 let a debug line through. One file, named pl_ plus four digits and three
        // digit pairs, holds it without the line logged earlier, and the log output carries it
        // under a tag built from the level and the caller's tag.
        mesh.init(org.robolectric.RuntimeEnvironment.getApplication(), 0, 0);
        PlSigLog.d("Test", "written at debug");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("pl_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.log"));
        String text = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(text.contains("Test written at debug"));
        assertFalse(text.contains("not written"));
        assertEquals("written at debug", ShadowLog.getLogsForTag("PlSigLog_d Test").get(0).msg);
    }
}
