/*
 * Sends PlSigMeshService's control, configuration and vendor messages to a MeshLamp joined through
 * MeshTestBase. Each test checks either the callback line that await returns or the exact frames
 * the lamp received, read through frames. It covers generic and light models, scenes, subscription
 * and publication configuration, relay and proxy, vendor messages, advertising provisioning, IV
 * index updates, frame encoding, and reliable sends that are resent until they are answered or
 * time out. Reliable sends live in the service's static reliable_packet_list; while one is
 * unanswered, another reliable call returns PL_RELIABLE_LIST_NOT_NULL.
 */
package com.ralrirex.sigmesh.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stubs.MeshLamp;

public class MeshControlTest extends MeshTestBase {

    /**
     * The address the joined lamp answers from, and the first node address of the test network.
     */
    static final short LAMP = 2;

    @Test
    public void lightControlAnswersWithTheLampsState() {
        // Before the lamp has joined there is no proxy connection, so the call fails at once with
        // PL_SEND_LOST_CONNECTION.
        assertEquals(PlSigUtil.PL_SEND_LOST_CONNECTION, mesh.getOnoff(LAMP, 0));
        MeshLamp lamp = joinedLamp();

        mesh.setOnoff(LAMP, (byte) 1, (byte) 0, (byte) 0, 0, true);
        assertEquals("onoff 2 true", await("onoff"));
        mesh.setOnoff(LAMP, (byte) 0, (byte) 0, (byte) 0, 0, false);
        // A get follows the set that passed false, and the awaited line shows the lamp is now off.
        mesh.getOnoff(LAMP, 0);
        assertEquals("onoff 2 false", await("onoff"));
        mesh.setLevel(LAMP, (short) 1000, (byte) 0, (byte) 0, 0, true);
        assertEquals("level 2 1000", await("level"));
        mesh.setLevelDelta(LAMP, -300, (byte) 0, (byte) 0, 0, true);
        // The delta is relative to the level set just before it: 1000 - 300 = 700, and the get
        // after it confirms the value was stored.
        assertEquals("level 2 700", await("level"));
        mesh.getLevel(LAMP, 0);
        assertEquals("level 2 700", await("level"));
        mesh.setPowerLevel(LAMP, (short) 5000, (byte) 0, (byte) 0, 0, true);
        assertEquals("power 2 5000", await("power"));
        mesh.setLightLightness(LAMP, (short) 0x1234, (byte) 0, (byte) 0, 0, true);
        // The data line gives 824e and then 0x1234 low byte first, as 3412.
        assertEquals("data 2 824e 3412", await("data"));

        mesh.setLightCTL(LAMP, (short) 0x2000, (short) 3000, (short) 0, (byte) 0, (byte) 0, 0, true);
        // 0x2000 prints as 8192.
        assertEquals("ctl 2 8192 3000", await("ctl"));
        int sent = lamp.received.size();
        assertEquals(PlSigUtil.PL_INPUT_PARA,
                mesh.setLightCTL(LAMP, (short) 0x2000, (short) 700, (short) 0, (byte) 0, (byte) 0, 0, true));
        mesh.getLightCTL(LAMP, 0);
        assertEquals("ctl 2 8192 3000", await("ctl"));
        assertEquals(sent + 1, lamp.received.size());
        mesh.getLightCTLTempearture(LAMP, 0);
        // 3000 is 0x0BB8, which appears low byte first as B80B.
        assertEquals("data 2 8266 B80B0000", await("data"));

        mesh.setLightHSL(LAMP, (short) 100, (short) 200, (short) 300, (byte) 0, (byte) 0, 0, true);
        assertEquals("hsl 2 100 200 300", await("hsl"));
        mesh.getLightHSL(LAMP, 0);
        assertEquals("hsl 2 100 200 300", await("hsl"));
        mesh.getBattery(LAMP, 0);
        assertEquals("battery 2 80", await("battery"));
        mesh.setTime(LAMP, 0x0102030405L, 0);
        // The time 0x0102030405 appears low byte first as 0504030201 at the start of the payload.
        assertEquals("data 2 5d 05040302010000800000", await("data"));
        mesh.getTime(LAMP, 0);
        assertEquals("data 2 5d 05040302010000800000", await("data"));

        // a write that the stack refuses (it is busy) is dropped, and the next one still goes out
        shadowOf(PlSigMeshProxyProvision.getInstance().mGatt).setWriteCharacteristicResult(
                android.bluetooth.BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        mesh.getOnoff(LAMP, 0);
        // The condition is never true, so this just lets the full 500 pass while the refused write
        // is dropped.
        MeshLamp.runUntil(() -> false, 500);
        shadowOf(PlSigMeshProxyProvision.getInstance().mGatt).setWriteCharacteristicResult(0);
        mesh.getOnoff(LAMP, 0);
        assertEquals("onoff 2 false", await("onoff"));
    }

    /**
     * Counts exact matches of one frame in everything the lamp received, which is how resends are
     * counted.
     */
    private static long count(MeshLamp lamp, String frame) {
        return frames(lamp).stream().filter(frame::equals).count();
    }

    @Test
    public void scenesAndReliableScenes() {
        MeshLamp lamp = joinedLamp();
        mesh.addScene(LAMP, (short) 5, 0);
        // Fields after the address: 0, then the current scene, then the stored list.
        assertEquals("sceneStore 2 0 5 [5]", await("sceneStore"));
        mesh.addScene(LAMP, (short) 6, 0);
        assertEquals("sceneStore 2 0 6 [5, 6]", await("sceneStore"));
        mesh.recallScene(LAMP, (short) 5, (byte) 0, (byte) 0, 0, true);
        // The trailing space in the prefix keeps await from matching a "sceneStore" line.
        assertEquals("scene 2 0 5", await("scene "));
        mesh.getSceneList(LAMP, 0);
        assertEquals("sceneStore 2 0 5 [5, 6]", await("sceneStore"));
        mesh.delScene(LAMP, (short) 6, 0);
        // Deleting 6 leaves [5], and the current scene stays 5 from the recall.
        assertEquals("sceneStore 2 0 5 [5]", await("sceneStore"));

        assertEquals(PlSigUtil.PL_OK, mesh.addSceneReliable(LAMP, (short) 7, 0));
        assertEquals("sceneStore 2 0 7 [5, 7]", await("sceneStore"));
        MeshLamp.runUntil(() -> false, 2000);
        // The frame ends with scene 7 low byte first (0700). After the answer, 2000 more pass with
        // no resend.
        assertEquals(1, count(lamp, "82460700"));

        lamp.quiet = true;
        long start = SystemClock.uptimeMillis();
        assertEquals(PlSigUtil.PL_OK, mesh.addSceneReliable(LAMP, (short) 8, 0));
        // The add for 8 is still unanswered, so a second reliable call is refused and nothing is
        // sent.
        assertEquals(PlSigUtil.PL_RELIABLE_LIST_NOT_NULL, mesh.delSceneReliable(LAMP, (short) 8, 0));
        MeshLamp.runUntil(() -> false, 4400);
        // Three copies of the add within 4400.
        assertEquals(3, count(lamp, "82460800"));
        assertEquals("timeout addScene 2", await("timeout"));
        assertEquals(4, count(lamp, "82460800"));
        // A fourth copy goes out before the timeout, and the timeout comes no sooner than 6000
        // after the first send.
        assertTrue(SystemClock.uptimeMillis() - start >= 6000);
        // After the timeout the list is empty, so a new reliable call is accepted, and with the
        // lamp still quiet it times out too.
        assertEquals(PlSigUtil.PL_OK, mesh.delSceneReliable(LAMP, (short) 8, 0));
        assertEquals("timeout delScene 2", await("timeout"));
    }

    @Test
    public void aNodesResetDropsItsPendingReliablePacket() {
        MeshLamp lamp = joinedLamp();
        lamp.quiet = true;
        assertEquals(PlSigUtil.PL_OK, mesh.addSceneReliable(LAMP, (short) 9, 0));
        // Waits until the first copy has gone out, so the packet is really pending when the reset
        // is sent.
        MeshLamp.runUntil(() -> count(lamp, "82460900") == 1, 1000);
        lamp.quiet = false;
        mesh.resetNode(LAMP);
        assertEquals("reset 2", await("reset"));
        // The reset empties the pending list, so no timeout follows even after 7000, which is
        // longer than the 6000 a timeout took in the scenes test.
        assertTrue(PlSigMeshService.reliable_packet_list.isEmpty());
        MeshLamp.runUntil(() -> false, 7000);
        assertFalse(lamp.provisioned());
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("timeout")));
    }

    @Test
    public void nodeConfiguration() {
        MeshLamp lamp = joinedLamp();
        assertEquals(PlSigUtil.PL_OK, mesh.addSubs((short) 3, (short) 0xc001, (short) 0x1000, (short) 0));
        // Fields: the answering node 2, 0, element 3, group c001, and model 0x1000 printed as
        // 4096, then 0.
        assertEquals("subs 2 0 3 c001 4096 0", await("subs"));
        // Once subscribed, a set sent to the group 0xc001 reaches the lamp, and the answer comes
        // from address 2.
        mesh.setOnoff((short) 0xc001, (byte) 1, (byte) 0, (byte) 0, 0, true);
        assertEquals("onoff 2 true", await("onoff"));
        mesh.delSubs((short) 3, (short) 0xc001, (short) 0x1000, (short) 0);
        assertEquals("subs 2 0 3 c001 4096 0", await("subs"));
        assertTrue(lamp.subscriptions.isEmpty());
        assertEquals(PlSigUtil.PL_OK, mesh.addSubsReliable((short) 3, (short) 0xc002, (short) 0x1000, (short) 0));
        assertEquals("subs 2 0 3 c002 4096 0", await("subs"));
        assertEquals(PlSigUtil.PL_OK, mesh.delSubsReliable((short) 3, (short) 0xc002, (short) 0x1000, (short) 0));
        assertEquals("subs 2 0 3 c002 4096 0", await("subs"));
        // Both the plain and the reliable delete leave the lamp with no subscriptions.
        assertEquals(Collections.emptyList(), lamp.subscriptions);

        mesh.setPubs(LAMP, (short) 0xc003, (short) 0x1000, (short) 0);
        assertEquals("pubs 2 0 2 c003 4096 0", await("pubs"));
        mesh.getPubs(LAMP, (short) 0x1000, (short) 0);
        assertEquals("pubs 2 0 2 c003 4096 0", await("pubs"));
        mesh.setRelay(LAMP, (byte) 1, (byte) 0x12);
        // Relay state 1 and the byte 0x12 come back as 0112, and the get returns the same bytes.
        assertEquals("data 2 8028 0112", await("data"));
        mesh.getRelay(LAMP);
        assertEquals("data 2 8028 0112", await("data"));
        mesh.setProxy(LAMP, (byte) 0);
        assertEquals("data 2 8014 00", await("data"));
        // Setting proxy to 0 changes the lamp's own proxyState.
        assertEquals(0, lamp.proxyState);

        // Address 40 is not a node of the network, so all five calls are made while the array is
        // built and each returns PL_TARGET_NODE_NOT_FOUND.
        for (int result : new int[] {mesh.addSubs((short) 40, (short) 0xc001, (short) 0x1000, (short) 0),
                mesh.setPubs((short) 40, (short) 0xc001, (short) 0x1000, (short) 0),
                mesh.getRelay((short) 40), mesh.setProxy((short) 40, (byte) 1), mesh.resetNode((short) 40)}) {
            assertEquals(PlSigUtil.PL_TARGET_NODE_NOT_FOUND, result);
        }
        mesh.resetNode(LAMP);
        assertEquals("reset 2", await("reset"));
        // The reset is complete once the lamp no longer reports itself as provisioned.
        MeshLamp.runUntil(() -> !lamp.provisioned(), 1000);
        assertFalse(lamp.provisioned());
    }

    @Test
    public void vendorMessages() {
        MeshLamp lamp = joinedLamp();
        mesh.getVendorVersionCommon(LAMP, 0);
        // 1465 is 0x05b9, the id the advertising data is keyed by below. Advertising provisioning
        // with pid 7 and vid 1 gives "1465_7_1" in the same format.
        assertEquals("version 2 1465_257_2", await("version"));
        mesh.setVendorFunc(LAMP, (short) 0xc001, (byte) 1, (byte) 4, 100, 0);
        // A func answer with no status bytes prints as just "func 2 0".
        assertEquals("func 2 0", await("func"));
        lamp.funcStatus = new byte[] {1, 4, 100};
        mesh.setVendorFunc(LAMP, (short) 0xc001, (byte) 1, (byte) 4, 100, 0);
        // With funcStatus set, the bytes 1, 4 and 100 print as 010464.
        assertEquals("func 2 0 010464", await("func"));
        mesh.vendorUartSend(LAMP, new byte[] {1, 2, 3}, 0);
        assertEquals("uart 2 010203", await("uart"));
        mesh.vendorUartSend2(LAMP, new byte[] {4, 5}, 0);
        assertEquals("uart 2 0405", await("uart"));
        mesh.jinbeiSend(LAMP, new byte[] {6}, 0);
        assertEquals("uart 2 06", await("uart"));
        mesh.vendorJiechangConfigSet(LAMP, (byte) 1, (short) 0x0203, 0x04050607, 0x08090a0b, 0);
        // Each multi-byte field is written low byte first: 0x0203 as 0302, 0x04050607 as 07060504
        // and 0x08090a0b as 0B0A0908.
        assertEquals("jiechang 2 010302070605040B0A0908", await("jiechang"));
        mesh.vendorJiechangConfigGet(LAMP, 0);
        assertEquals("jiechang 2 010302070605040B0A0908", await("jiechang"));

        mesh.toggleVendorOnoff(LAMP, 0, false);
        mesh.toggleVendorLevel(LAMP, 500, 0, false);
        mesh.vendorLevelDelta(LAMP, (short) 10, 0);
        mesh.stopCurtain(LAMP, 0);
        mesh.changeCurtainDirection(LAMP, 0);
        mesh.enableVendorDemoCounter(LAMP, (byte) 1, 0);
        mesh.getVendorDemoCounter(LAMP, 0);
        // The earlier calls expect no answer, so only the counter get is awaited; by then the
        // calls before it have been applied.
        assertEquals("jiechang 2 01", await("jiechang"));
        assertTrue(lamp.onoff);
        // 510 is 500 from toggleVendorLevel plus the vendorLevelDelta of 10.
        assertEquals(510, lamp.level);
        assertEquals(1, lamp.counterEnabled);
        // c505b9f401 ends with 500 (0x01f4) low byte first.
        assertTrue(frames(lamp).containsAll(List.of("c905b9", "ca05b9", "c505b9f401")));
    }

    @Test
    public void advertisingProvisioningAddsTheNodesAtConsecutiveAddresses() {
        PlSigMeshNetInfo net = network(2, 100, "");
        List<PlSigUtil.AdvProvision> list = new ArrayList<>();
        for (String mac : new String[] {"A0:B1:C2:D3:E4:F5", "A0:B1:C2:D3:E4:F6"}) {
            PlSigUtil.AdvProvision p = new PlSigUtil.AdvProvision();
            p.btaddr = mac;
            // Gives the first device 2 elements and the second 3, so the first takes addresses 2
            // and 3 and the second starts at 4.
            p.ele_num = (byte) (list.size() + 2);
            p.pid = 7;
            p.vid = 1;
            // The last two characters of the MAC (F5, F6) complete a 15-byte prefix, so each
            // device gets its own 16-byte key.
            p.key = "000102030405060708090a0b0c0d0e" + mac.substring(15);
            list.add(p);
        }
        assertEquals(PlSigUtil.PL_OK, mesh.advMultiProvision(list));
        byte[] data = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0x05b9);
        byte[] key = PlSigUtil.hexStringToBytes(list.get(0).key);
        // The first 8 plain bytes begin with the first device's six MAC bytes. Each half is
        // encrypted with the first device's key and sits at bytes 2 to 9 and 10 to 17 of the
        // advertised data.
        byte[] plain = PlSigUtil.hexStringToBytes("a0b1c2d3e4f50200" + "001122330f0e0d0c");
        PlSigMeshNativeHelper helper = PlSigMeshNativeHelper.getInstance();
        assertArrayEquals(helper.GenAdvProvisionData(Arrays.copyOfRange(plain, 0, 8), key), Arrays.copyOfRange(data, 2, 10));
        assertArrayEquals(helper.GenAdvProvisionData(Arrays.copyOfRange(plain, 8, 16), key), Arrays.copyOfRange(data, 10, 18));

        assertEquals("advProvisionComplete 2", await("advProvisionComplete"));
        assertEquals(2, net.nodes.get(0).primary_addr);
        // The version is built from the pid and vid given here, 7 and 1.
        assertEquals("1465_7_1", net.nodes.get(0).version);
        assertEquals(list.get(0).key, net.nodes.get(0).devkey);
        assertEquals(list.get(1).key, net.nodes.get(1).devkey);
        assertEquals(4, net.nodes.get(1).primary_addr);
        assertEquals(3, net.nodes.get(1).element_list.size());
        // With a range of 2 to 3 there is no room for 2 + 3 elements, so the call fails with
        // PL_PROVISION_ADDR_RUNOUT and no node is added.
        network(2, 3, "");
        assertEquals(PlSigUtil.PL_PROVISION_ADDR_RUNOUT, mesh.advMultiProvision(list));
        assertEquals(2, bind().getMeshNet(0).nodes.size());
    }

    @Test
    public void ivIndexMovesOnBySequenceLimitAndByTheNetworksBeacon() {
        MeshLamp lamp = joinedLamp();
        // Setting the sequence to the limit makes the next send start an IV update: iv_index
        // becomes 6 and seq starts again below 10.
        mesh.setSeq(PlSigUtil.PL_IV_UPDATE_SEQ_LIMIT);
        mesh.getOnoff(LAMP, 0);
        assertEquals("ivUpdated", await("ivUpdated"));
        PlSigMeshNetInfo net = mesh.getMeshNet(0);
        assertEquals(6, net.iv_index);
        assertTrue(net.seq < 10);
        MeshLamp.runUntil(() -> lamp.iv == 6, 2000);
        assertEquals(6, lamp.iv);
        // The new iv_index is also stored as JSON in the pl_sig_mesh preferences under meshinfo_0.
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("pl_sig_mesh", 0)
                .getString("meshinfo_0", "").contains("\"iv_index\":6"));

        // A beacon from the lamp with IV 9 moves the network to 9 with seq 0, and a newly bound
        // service reads 9 as well.
        lamp.sendIvBeacon(9);
        assertEquals("ivUpdated", await("ivUpdated"));
        assertEquals(9, mesh.getMeshNet(0).iv_index);
        assertEquals(0, mesh.getMeshNet(0).seq);
        assertEquals(9, bind().getMeshNet(0).iv_index);
    }

    @Test
    public void framesCarryTheirOpcodesTidsAndOptionalFields() {
        MeshLamp lamp = joinedLamp();
        mesh.setOnoff(LAMP, (byte) 1, (byte) 0, (byte) 0, 0, false);
        mesh.setOnoff(LAMP, (byte) 1, (byte) 0, (byte) 0, 0, false);
        mesh.setLevel(LAMP, (short) 1, (byte) 0, (byte) 0, 0, false);
        mesh.setPowerLevel(LAMP, (short) 1, (byte) 0, (byte) 0, 0, false);
        mesh.addSubs((short) 3, (short) 0xc001, (short) 0, (short) 0x05b9);
        mesh.setVendorFunc(LAMP, (short) 0xc001, (byte) 0, (byte) 0, 0, 0);
        mesh.setVendorFunc(LAMP, (short) 0xc001, (byte) 0, (byte) 5, -2, 0);
        mesh.setVendorFunc(LAMP, (short) 0xc001, (byte) 0, (byte) 6, 0x10002, 0);
        mesh.setVendorFunc(LAMP, (short) 0xc001, (byte) 0, (byte) 7, 0, 0);
        mesh.getVendorVersionCommon(LAMP, 0);
        await("version");
        List<String> f = frames(lamp).subList(0, 9);
        // The tid is the fourth byte of the onoff frame. Two sends in a row carry tids one apart.
        int tid = Integer.parseInt(f.get(0).substring(6, 8), 16);
        assertEquals(String.format("820301%02x0000", tid), f.get(0).toLowerCase());
        assertEquals(String.format("820301%02x0000", tid + 1), f.get(1).toLowerCase());
        // The level tid is read again here rather than assumed to follow the onoff tids. The power
        // frame carries the next value.
        int levelTid = Integer.parseInt(f.get(2).substring(8, 10), 16);
        assertEquals(String.format("82070100%02x0000", levelTid), f.get(2).toLowerCase());
        assertEquals(String.format("82170100%02x0000", levelTid + 1), f.get(3).toLowerCase());
        // The frame ends with 0x05b9 low byte first (b905).
        assertEquals("801b030001c0b905", f.get(4).toLowerCase());
        // Type 0 adds no value bytes after the group 01c0.
        assertEquals("c605b9000001c0", f.get(5).toLowerCase());
        // Type 5 carries -2 as four bytes, low byte first.
        assertEquals("c605b9000501c0feffffff", f.get(6).toLowerCase());
        // Type 6 carries two bytes, so 0x10002 is cut to 0200.
        assertEquals("c605b9000601c00200", f.get(7).toLowerCase());
        // The ninth frame is already the version request, so the type-7 call sent nothing.
        assertEquals("c205b9", f.get(8).toLowerCase());
    }

    @Test
    public void reliableTimeoutsAreNamedByTheirCommand() {
        MeshLamp lamp = joinedLamp();
        lamp.quiet = true;
        mesh.addSubsReliable((short) 3, (short) 0xc001, (short) 0x1000, (short) 0);
        // A timeout names its command and the element address that was given.
        assertEquals("timeout addSubs 3", await("timeout"));
        // The add timed out and left the list, so this reliable delete is accepted and then times
        // out in turn.
        mesh.delSubsReliable((short) 3, (short) 0xc001, (short) 0x1000, (short) 0);
        assertEquals("timeout delSubs 3", await("timeout"));
    }
}
