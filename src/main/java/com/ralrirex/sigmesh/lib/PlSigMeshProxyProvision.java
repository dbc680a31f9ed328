/*
 * Runs the phone side of a Bluetooth mesh network over GATT. It scans for nodes, connects to one,
 * turns on notifications, and then provisions a new node, configures a provisioned node, or uses
 * the link as a proxy for mesh traffic. The flags g_is_provision and g_is_config are set before
 * connecting, and they choose which path scanning, service discovery and descriptor writes take.
 * Outgoing packets go through a single-thread executor gated by a one-permit semaphore, so a new
 * write starts only after onCharacteristicWrite or disconnectDev returns the permit. Incoming
 * notifications go to the native helper. Decoded events come back through ProcessEventProvision
 * and ProcessEventProxy, which update the stored mesh and fire callbacks. init supplies the
 * context and adapter, and initMesh supplies the keys and network id that scan filtering and
 * sending rely on.
 */
package com.ralrirex.sigmesh.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * One shared instance holds all connection, scan, queue and mesh state. Provisioning,
 * configuration and proxy use must therefore take turns on a single GATT link.
 */
public class PlSigMeshProxyProvision {

    private static final String TAG = "ProxyProvision";

    ///////////////////////////////////////////////////////////////////////////////
    // singleton
    private static PlSigMeshProxyProvision ourInstance = new PlSigMeshProxyProvision();

    /**
     * Returns the instance that is created eagerly when the class is loaded.
     */
    static PlSigMeshProxyProvision getInstance() {
        return ourInstance;
    }

    private Context mCtx = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Non-null from a successful connectGatt until disconnectDev or a disconnection report clears
     * it. connectDev refuses to start while it is set.
     */
    public BluetoothGatt mGatt = null;
    private BluetoothDevice mCurrDevice = null;
    /**
     * Set during service discovery. During provisioning it is reused in onDescriptorWrite to
     * enable proxy notifications as a second step, after the provisioning notifications are on.
     */
    private BluetoothGattCharacteristic mGattProxyNotifyChar = null;
    PlSigMeshProxyCallback proxy_cb = null;
    PlSigMeshProvisionCallback provison_cb = null;
    private PlSigMeshService mService = null;
    private static BluetoothLeScanner mLeScanner = null;

    /**
     * The 8-byte network id returned by ProxyInit in initMesh. IsMeshNetDev compares
     * advertisements against it to keep only nodes of this network.
     */
    private byte[] network_id = new byte[8];
    public PlSigMeshNetInfo mesh_net;
    PlSigMeshNetInfo.MeshNodeInfo config_node = null;
    /**
     * Holds one of the CONNECTIONG_STATE values below. joinMesh and provisionDevice require
     * DISCONNECTED, and both send methods require READY.
     */
    private int local_connection_state;
    private static final int CONNECTIONG_STATE_DISCONNECTED = 0;
    private static final int CONNECTIONG_STATE_CONNECTING = 1;
    private static final int CONNECTIONG_STATE_CONNECTED = 2;
    private static final int CONNECTIONG_STATE_READY = 4;

    /**
     * True from provisionDevice until the provisioning complete or fail event. While set,
     * discovery requires the provisioning service and descriptor writes lead to ProvisionStart.
     */
    boolean g_is_provision = false;
    /**
     * Set when a just-provisioned node exposed no proxy service. The next disconnection report
     * then starts configuration by scanning, instead of retrying the same link.
     */
    private boolean g_start_config_after_disconnection = false;
    /**
     * Set by foundNodeAndConfig and cleared on config success, failure, exit or error. While set,
     * scan results are matched against config_node, and the finished descriptor write calls
     * configNode.
     */
    private boolean g_is_config = false;
    /**
     * When true, the first advertisement carrying this network id is connected immediately instead
     * of only being collected into g_proxy_scan_list.
     */
    private boolean g_scan_connect_flag = false;
    /**
     * Set on every successful connection and cleared by exitMesh, err_exit, exhausted retries or a
     * reset of the connected node. It decides whether a disconnection leads to a retry or to
     * PL_MESH_EXIT.
     */
    private boolean g_need_reconnect = false;
    public static boolean g_is_gatt_has_proxy_when_provision = false;

    private boolean g_is_scaning = false;
    /**
     * Counts scan results since the last scan start or watchdog post. If it is still 0 or 1 when
     * runable_scan_check fires, the scan is restarted.
     */
    private int g_scan_counnter = 0;
    private int g_scan_type = PlSigUtil.SCAN_TYPE_PROXY;
    /**
     * Distinct devices advertising this network id, collected while g_scan_connect_flag is false.
     * joinMesh and the proxy retry path pick one of them at random.
     */
    public List<BluetoothDevice> g_proxy_scan_list = new ArrayList<BluetoothDevice>();
    /**
     * Records whether a scan was started and not yet stopped, so that scanDevices(true, ...) stops
     * the old scan before starting a new one.
     */
    private boolean g_pre_scan_state = false;
    /**
     * Proxy reconnect attempts since the last joinMesh or exitMesh. The count is bounded by
     * PL_PROXY_CONNECT_RETRY_MAX_TIME in onConnectionStateChange.
     */
    private int g_proxy_reconnect_times = 0;
    /**
     * Reconnect attempts during provisioning or configuration. The count is bounded by
     * PL_CONFIG_CONNECT_RETRY_MAX_TIME; when the limit is passed, onConfigComplete reports a
     * connection error.
     */
    private int g_provision_config_reconnect_times = 0;
    /**
     * Created at class load with no Looper argument, so it posts the scan watchdog to the looper
     * of whichever thread first loads this class.
     */
    private static Handler mHandler = new Handler();
    /**
     * Created in onDescriptorWrite when provisioning starts, then filled by the capability and
     * device-key events. It is appended to mesh_net.nodes only on the complete event.
     */
    private PlSigMeshNetInfo.MeshNodeInfo provision_node_info;

    /**
     * Casts the context to PlSigMeshService, so any other context type throws ClassCastException.
     * Manager and adapter are cached across calls. The method returns false only when one of them
     * cannot be obtained.
     */
    public boolean init(Context ctx) {
        PlSigLog.d(TAG, "init");
        mCtx = ctx;
        mService = (PlSigMeshService) ctx;
        g_is_config = false;
        local_connection_state = CONNECTIONG_STATE_DISCONNECTED;

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                PlSigLog.e(TAG, "Bluetooth Manager is null");
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                PlSigLog.e(TAG, "Bluetooth Adapter is null");
                return false;
            }
        }

        // Forgets any earlier GATT handle so that the null check in connectDev passes on the next
        // connection. No disconnect is issued here.
        mGatt = null;
        return true;
    }

    /**
     * Calls exitMesh first, which drops any link and scan that belonged to a previous network.
     * ProxyInit then gets the network key, IV index, current sequence number, the literal 4 and
     * the admin node's address, and returns the network id used for scan filtering. The app key is
     * installed at the default index.
     */
    public void initMesh(PlSigMeshNetInfo mesh) {
        mesh_net = mesh;
        exitMesh();
        // The admin node is chosen by the static PlSigMeshService.admin_index. Its address is
        // narrowed to a short for the native call.
        short first_addr = (short) mesh_net.admin_nodes.get(PlSigMeshService.admin_index).addr;
        network_id = PlSigMeshNativeHelper.getInstance().ProxyInit(PlSigUtil.hexStringToBytes(mesh_net.netkey), mesh_net.iv_index, mesh_net.seq, (byte) 4, first_addr);
        PlSigMeshNativeHelper.getInstance().AddAppKey(PlSigUtil.hexStringToBytes(mesh_net.appkey), PlSigUtil.PL_DEFAULT_APP_KEY_INDEX);
        // Devices collected under the old network id would not match the new one, so the list is
        // emptied.
        g_proxy_scan_list.clear();
        PlSigLog.d(TAG, "initMesh " + PlSigUtil.byte2Btaddr(network_id));
    }

    //register
    public void registerProxyCallback(PlSigMeshProxyCallback cb) {
        proxy_cb = cb;
    }

    //register
    public void registerProvisionCallback(PlSigMeshProvisionCallback cb) {
        provison_cb = cb;
    }

    /**
     * Linear search that compares only primary_addr. A message from a secondary element address
     * therefore finds no node and returns null. ProcessSIGModelMsg compares the result with the
     * connected device's MAC address.
     */
    public String getNodeUuidByAddr(short addr){
        for (int i = 0; i < mesh_net.nodes.size(); i++){
            if (mesh_net.nodes.get(i).primary_addr == addr) {
                return mesh_net.nodes.get(i).getUuid();
            }
        }
        return null;
    }

    //for SIG
    public void ProcessSIGModelMsg(short src, short op, byte[] params, short len) {

        // Each case reads fixed offsets in params with byte2short and forwards the values to
        // proxy_cb. When no callback is registered, every SIG status is dropped after the error
        // log.
        short ele_addr = 0, group_addr = 0, vendor_model_id = 0, sig_model_id = 0;
        if (proxy_cb == null) {
            PlSigLog.e(TAG, "ProcessSIGModelMsg proxy_cb null");
            return;
        }
        switch (op) {
            case PlSigUtil.PL_OP_SIG_GENERIC_ONOFF_STATUS: // on/off status
                PlSigLog.w(TAG, "onOnOffChanged " + src + " " + params[0]);
                proxy_cb.onOnOffChanged(src, params[0] != 0);
                break;
            case PlSigUtil.PL_OP_SIG_NODE_RESET_STATUS: { // node reset status
                PlSigLog.w(TAG, "onNodeResetStatus " + src);
                // Retries stop when the head reliable packet was sent to any element of the node
                // that now reports reset. Both addresses are mapped to their node through
                // get_node_from_eleaddr before the comparison.
                if ((PlSigMeshService.reliable_packet_list.size() > 0) && (PlSigMeshService.getInstance().get_node_from_eleaddr(PlSigMeshService.reliable_packet_list.get(0).dst) == PlSigMeshService.getInstance().get_node_from_eleaddr(src))) {
                    mService.clearReliableList();
                    mService.removeReliableRunnable();
                }
                // If the reset node is the one this phone is connected to, reconnection is
                // switched off and the candidate list cleared. The link loss that follows then
                // ends in PL_MESH_EXIT instead of a retry to a device that has left the network.
                String uuid = getNodeUuidByAddr(src);
                if(uuid != null && mCurrDevice != null && uuid.equals(mCurrDevice.getAddress())){
                    g_need_reconnect = false;
                    g_proxy_scan_list.clear();
                }
                proxy_cb.onNodeResetStatus(src);
                break;
            }
            case PlSigUtil.PL_OP_SIG_SCENE_STATUS: { // scene status
                // Byte 0 is passed through unchanged, and the scene number is read from bytes 1
                // and 2.
                short curr_scene = PlSigUtil.byte2short(params, 1);
                PlSigLog.w(TAG, "onSceneChanged " + src + " " + params[0] + " " + curr_scene);
                proxy_cb.onSceneChanged(src, params[0], curr_scene);
            }
            break;
            case PlSigUtil.PL_OP_SIG_SCENE_REG_STATUS: { // scene store status
                // Layout is byte 0, then the scene index in bytes 1-2, then 2-byte addresses from
                // offset 3. They are parsed only when len is odd and above 3. For example, len 7
                // yields entries at offsets 3 and 5, so two addresses.
                short scene_idx = PlSigUtil.byte2short(params, 1);
                List<Short> addrs = new ArrayList<Short>();
                if ((len > 3) && (len % 2 == 1)) {
                    for (int i = 3; i < len; i += 2) {
                        addrs.add(PlSigUtil.byte2short(params, i));
                    }
                }
                // Unlike the reset case, this compares the head reliable packet's destination
                // directly with src, so the reply must come from that exact address to stop
                // retries.
                if ((PlSigMeshService.reliable_packet_list.size() > 0) && (PlSigMeshService.reliable_packet_list.get(0).dst == src)) {
                    mService.clearReliableList();
                    mService.removeReliableRunnable();
                }
                PlSigLog.w(TAG, "onSceneStoreChanged " + src + " " + params[0] + " " + addrs.size());
                proxy_cb.onSceneStoreChanged(src, params[0], scene_idx, addrs);

            }
            break;
            case PlSigUtil.PL_OP_SIG_GENERIC_PWRLEVEL_STATUS: { // power level status
                // Power level and generic level both take the first two bytes as a signed short.
                short pl = PlSigUtil.byte2short(params, 0);
                PlSigLog.w(TAG, "onPowerLevelChanged " + src + " " + pl);
                proxy_cb.onPowerLevelChanged(src, pl);
            }
            break;
            case PlSigUtil.PL_OP_SIG_GENERIC_LEVEL_STATUS: { // level status
                short pl = PlSigUtil.byte2short(params, 0);
                PlSigLog.w(TAG, "onLevelChanged " + src + " " + pl);
                proxy_cb.onLevelChanged(src, pl);
            }
            break;
            case PlSigUtil.PL_OP_SIG_GENERIC_BATTERY_STATUS: { // battery status
                // The two-byte value is only logged; the callback receives byte 0 alone.
                short pl = PlSigUtil.byte2short(params, 0);
                PlSigLog.w(TAG, "onBatteryChanged " + src + " " + pl);
                proxy_cb.onBatteryStatus(src, params[0]);
            }
            break;
            case PlSigUtil.PL_OP_SIG_PUB_STATUS: // publication status
                // The element address is at offset 1 and the publish address at offset 3. The
                // model ids are located by total length.
                ele_addr = PlSigUtil.byte2short(params, 1);
                group_addr = PlSigUtil.byte2short(params, 3);
                vendor_model_id = 0;
                sig_model_id = 0;

                // With len 12 a SIG model id sits at offset 10. With len 14 a vendor id at 10 is
                // followed by the model id at 12. Any other length reports both ids as 0.
                if (len == 12) {
                    sig_model_id = PlSigUtil.byte2short(params, 10);
                } else if (len == 14) {
                    vendor_model_id = PlSigUtil.byte2short(params, 10);
                    sig_model_id = PlSigUtil.byte2short(params, 12);
                }

                PlSigLog.w(TAG, "onPubsChanged " + src + " " + params[0] + " " + ele_addr + " " + Integer.toHexString(group_addr & 0xffff) + " " + vendor_model_id + " " + sig_model_id);
                proxy_cb.onPubsChanged(src, params[0], ele_addr, group_addr, vendor_model_id, sig_model_id);
                break;
            case PlSigUtil.PL_OP_SIG_SUBS_STATUS: // subscription status
                ele_addr = PlSigUtil.byte2short(params, 1);
                group_addr = PlSigUtil.byte2short(params, 3);
                vendor_model_id = 0;
                sig_model_id = 0;

                // Same scheme as publication, shifted: len 7 puts the model id at offset 5, and
                // len 9 puts a vendor id at 5 and the model id at 7.
                if (len == 7) {
                    sig_model_id = PlSigUtil.byte2short(params, 5);
                } else if (len == 9) {
                    vendor_model_id = PlSigUtil.byte2short(params, 5);
                    sig_model_id = PlSigUtil.byte2short(params, 7);
                }

                PlSigLog.w(TAG, "subs status:" + params[0] + ",ele:" + ele_addr + ",subs:" + Integer.toHexString(group_addr & 0xffff) + ",vendor:" + Integer.toHexString(vendor_model_id & 0xffff) + ",model:" + Integer.toHexString(sig_model_id & 0xffff));

                // The head reliable packet is matched against the element address inside the
                // payload, not against src.
                if ((PlSigMeshService.reliable_packet_list.size() > 0) && (PlSigMeshService.reliable_packet_list.get(0).dst == ele_addr)) {
                    mService.clearReliableList();
                    mService.removeReliableRunnable();
                }

                proxy_cb.onSubsChanged(src, params[0], ele_addr, group_addr, vendor_model_id, sig_model_id);
                break;
            case PlSigUtil.PL_OP_SIG_LIGHT_HSL_STATUS: { // HSL status
                short lightness = PlSigUtil.byte2short(params, 0);
                short hue = PlSigUtil.byte2short(params, 2);
                short saturation = PlSigUtil.byte2short(params, 4);
                PlSigLog.w(TAG, "onHSLStatus " + src + " " + lightness + " " + hue + " " + saturation);
                // Masking widens each short into an int in the range 0 to 65535. A raw short of
                // -1, for instance, reaches the callback as 65535 instead of a negative value.
                proxy_cb.onHSLStatus(src, lightness & 0xffff, hue & 0xffff, saturation & 0xffff);
            }
            break;
            case PlSigUtil.PL_OP_SIG_LIGHT_CTL_STATUS: { // CTL status
                short lightness = PlSigUtil.byte2short(params, 0);
                short temperature = PlSigUtil.byte2short(params, 2);
                PlSigLog.w(TAG, "onCTLStatus " + src + " " + lightness + " " + temperature);
                proxy_cb.onCTLStatus(src, lightness & 0xffff, temperature & 0xffff);
            }
            break;
            case PlSigUtil.PL_OP_UART_PRETEND_SIG: { // uart data sent as SIG message
                // These three shorts are only logged. The callback receives the first len bytes of
                // params unchanged.
                short pl = PlSigUtil.byte2short(params, 0);
                short pl_target = PlSigUtil.byte2short(params, 2);
                short pl_addr = PlSigUtil.byte2short(params, 4);
                PlSigLog.w(TAG, "PL_OP_UART_PRETEND_SIG " + src + " " + pl + " " + pl_target + " " + pl_addr);
                byte uart_data[] = new byte[len];
                System.arraycopy(params, 0, uart_data, 0, len);
                proxy_cb.onVendorUartData(src, uart_data);
            }
            break;
            default:
                PlSigLog.w(TAG, "onDataReceived " + src + ", op:" + Integer.toHexString(op & 0xffff) + " " + PlSigUtil.byte2HexStr(params, 0, len));
                if (proxy_cb != null) {
                    proxy_cb.onDataReceived(src, op, params, len);
                }
                break;
        }
    }

    /**
     * A message with company id 23808 and opcode 13 goes straight to onVendorUartData as a copy of
     * len bytes, before any company filtering. With no callback registered it falls through to the
     * checks below.
     */
    public void ProcessVendorModelMsg(short src, short com_id, short op, byte[] param, short len) {
        if ((23808 == com_id) && (13 == op)) {
            if (proxy_cb != null) {
                proxy_cb.onVendorUartData(src, Arrays.copyOf(param, len));
                return;
            }
        }

        // Only PL_COMPANY_ID and the literal -18171 are accepted. Any other company id is logged
        // as an error and dropped.
        if ((PlSigUtil.PL_COMPANY_ID == com_id) || (-18171 == com_id)) {
            if (proxy_cb == null) {
                PlSigLog.w(TAG, "ProcessVendorModelMsg proxy_cb null");
                return;
            }

            switch (op) {
                case PlSigUtil.PL_OP_VENDOR_COMMON_VER_STATUS: { // version status
                    // A 4-byte payload becomes "1465_a_b" from the two shorts; if they read 3 and
                    // 7 the string is "1465_3_7". A 5-byte payload adds "_G" when byte 4 is 1 and
                    // "_N" otherwise. Any other length produces no callback.
                    if (4 == len) {
                        PlSigLog.w(TAG, "onVersionGet " + src + " 1465_" + PlSigUtil.byte2short(param, 0) + "_" + PlSigUtil.byte2short(param, 2));
                        proxy_cb.onVersionGet(src, "1465_" + PlSigUtil.byte2short(param, 0) + "_" + PlSigUtil.byte2short(param, 2));
                    } else if (5 == len) {
                        String grey_str = "N";
                        if (param[4] == 1) {
                            grey_str = "G";
                        }
                        PlSigLog.w(TAG, "onVersionGet " + src + " 1465_" + PlSigUtil.byte2short(param, 0) + "_" + PlSigUtil.byte2short(param, 2) + "_" + grey_str);
                        proxy_cb.onVersionGet(src, "1465_" + PlSigUtil.byte2short(param, 0) + "_" + PlSigUtil.byte2short(param, 2) + "_" + grey_str);
                    }
                }
                break;
                case PlSigUtil.PL_OP_VENDOR_UART_DATA: { // vendor uart data
                    PlSigLog.w(TAG, "recv vendor uart " + Integer.toHexString(op & 0xffff) + " data: " + PlSigUtil.byte2HexStr(param, 0, len));

                    // Copies exactly len bytes, because the caller passes a fixed 380-byte buffer.
                    byte[] uart_data = new byte[len];
                    System.arraycopy(param, 0, uart_data, 0, len);
                    proxy_cb.onVendorUartData(src, uart_data);
                }
                break;
                case PlSigUtil.PL_OP_VENDOR_FUNC_STATUS: { // vendor function status
                    // A single byte is reported as a status with null data. Longer payloads report
                    // status 0 and pass a copy of the bytes.
                    if (1 == len) {
                        PlSigLog.w(TAG, "PL_OP_VENDOR_FUNC_STATUS status " + param[0]);
                        proxy_cb.onVendorBtFuncStatus(src, param[0], null);
                    } else {
                        PlSigLog.w(TAG, "PL_OP_VENDOR_FUNC_STATUS " + PlSigUtil.byte2HexStr(param, 0, len));

                        proxy_cb.onVendorBtFuncStatus(src, 0, Arrays.copyOf(param, len));
                    }
                }
                break;
                case PlSigUtil.PL_OP_VENDOR_JIECHANG_CONFIG_STATUS: { // config status
                    PlSigLog.w(TAG, "JIECHANG_CONFIG_STATUS " + src + " " + PlSigUtil.byte2HexStr(param, 0, len));
                    // The raw buffer and len are passed without copying, so the receiver must read
                    // only the first len bytes.
                    proxy_cb.onJiechangConfigStatus(src, param, len);
                }
                break;

                default:
                    // This log call is given no length, so it prints the whole buffer, including
                    // the unused tail.
                    PlSigLog.w(TAG, "recv vendor op " + Integer.toHexString(op & 0xffff) + " data: " + PlSigUtil.byte2HexStr(param));
                    break;
            }
        } else {
            PlSigLog.e(TAG, "vendor model company err " + com_id + " 1465");
        }
    }

    public void ProcessModelMsg(short src, short com_id, short op, byte[] param, short len) {
        // Messages with the SIG company id go to the SIG dispatcher. Everything else goes to the
        // vendor dispatcher with the opcode masked to its low six bits; an op of 0x00C5, for
        // example, becomes 0x05.
        if (com_id == PlSigUtil.MESH_COMPANY_ID_BT_SIG) {
            ProcessSIGModelMsg(src, op, param, len);
        } else {
            ProcessVendorModelMsg(src, com_id, (short) (op & 0x3f), param, len);
        }
    }

    //for NATIVE
    public void ProcessEventProvision(short evt, byte[] param, int len) {
        // Handles provisioning events. Each event updates provision_node_info, which must already
        // exist from onDescriptorWrite.
        int i = 0;
        PlSigMeshNetInfo.MeshNodeInfo.MeshElementInfo element_info = null;
        PlSigLog.d(TAG, "ProcessEventProvision " + evt + " " + PlSigUtil.byte2HexStr(param, 0, len));
        switch (evt) {
            case PlSigUtil.MESH_EVT_PROVISON_CAPABITIES: // element info
                // Byte 0 holds the element count, and each element gets the next consecutive
                // address. A primary of 0x0010 with 3 elements yields 0x0010, 0x0011 and 0x0012.
                // Because param[0] is a signed byte, counts of 128 or more create no elements.
                provision_node_info.element_list.clear();
                for (i = 0; i < param[0]; i++) {
                    element_info = new PlSigMeshNetInfo.MeshNodeInfo.MeshElementInfo();
                    element_info.element_addr = (short) (provision_node_info.primary_addr + i);
                    provision_node_info.element_list.add(element_info);
                }
                break;
            case PlSigUtil.MESH_EVT_PROVISON_DEV_KEY: // device key
                // The first 16 bytes become the device key, stored as a hex string. configuration
                // later passes it to SetDevKey.
                provision_node_info.devkey = PlSigUtil.byte2HexStr(param, 0, 16);
                break;
            case PlSigUtil.MESH_EVT_PROVISON_COMPLETE: // provision success
                // The node is stored, and the admin's next free address advances by its element
                // count. With 3 elements, 0x0010 becomes 0x0013, so the next device does not
                // overlap.
                mesh_net.nodes.add(provision_node_info);
                mesh_net.admin_nodes.get(PlSigMeshService.admin_index).node_next_addr += provision_node_info.element_list.size();
                g_start_config_after_disconnection = false;
                g_is_provision = false;

                if (mService != null) {
                    mService.saveMeshNet();
                }

                // When the device already exposed the proxy service, configuration runs over the
                // same link. Otherwise the link is dropped, and onConnectionStateChange starts
                // configuration from a fresh scan.
                if (g_is_gatt_has_proxy_when_provision) {
                    mService.configNode(provision_node_info.primary_addr);
                } else {
                    g_start_config_after_disconnection = true;
                    // Clearing mCurrDevice first stops the later disconnection report from being
                    // rejected as belonging to another device.
                    mCurrDevice = null;
                    disconnectDev();
                }

                PlSigLog.w(TAG, "onProvisionComplete PL_EVT_PROVISON_SUCCESS " + provision_node_info.uuid);
                if (provison_cb != null) {
                    provison_cb.onProvisionComplete(PlSigUtil.PL_EVT_PROVISON_SUCCESS, provision_node_info, mesh_net);
                }
                break;
            case PlSigUtil.MESH_EVT_PROVISON_FAIL: // provision fail
                // Dropping the link after a failure lets a new provisionDevice call pass its
                // DISCONNECTED check. The callback gets a null node.
                g_is_provision = false;
                mCurrDevice = null;
                disconnectDev();
                PlSigLog.e(TAG, "onProvisionComplete PL_EVT_PROVISON_FAIL " + provision_node_info.uuid);
                if (provison_cb != null) {
                    provison_cb.onProvisionComplete(PlSigUtil.PL_EVT_PROVISON_FAIL, null, mesh_net);
                }
                break;
        }

    }

    /**
     * Handles proxy events. The access-payload case forwards decoded mesh messages; the other
     * cases update stored node data after configuration.
     */
    public void ProcessEventProxy(short evt, byte[] param, int len) {

        int i = 0;
        short primary_addr = 0;
        short com = 0;
        short op = 0;
        byte data[] = null;
        PlSigMeshNetInfo.MeshNodeInfo node_info = null;
        PlSigMeshNetInfo.MeshNodeInfo.MeshElementInfo element_info = null;
        boolean save_flag = false;
        switch (evt) {
            case PlSigUtil.MESH_EVT_PROXY_ACCESS_PAYLOAD: // mesh message received
                // Frames need a 6-byte header and at most 380 payload bytes. A frame of len 10,
                // for example, carries 4 payload bytes.
                if (param == null || len < 6 || len > param.length || (len - 6) > 380) {
                    PlSigLog.e(TAG, "mesh message length err " + len);
                    break;
                }
                // Source address and company id are assembled high byte first. The opcode instead
                // goes through byte2short.
                primary_addr = (short) (((param[0] & 0xff) << 8) | (param[1] & 0xff));
                com = (short) (((param[2] & 0xff) << 8) | (param[3] & 0xff));
                op = PlSigUtil.byte2short(param, 4);
                // The payload is copied into a fixed 380-byte buffer, so the dispatchers get a
                // buffer longer than data_len and must use data_len.
                data = new byte[380];
                short data_len = (short) (len - 6);
                System.arraycopy(param, 6, data, 0, data_len);
                ProcessModelMsg(primary_addr, com, op, data, data_len);
                break;
            case PlSigUtil.MESH_EVT_CONFIG_OK: // version received, config done
                // The version is three shorts joined by underscores. The feature field is at
                // offset 6 and the node's primary address at offset 8.
                String app_version = PlSigUtil.byte2short(param, 0) + "_" + PlSigUtil.byte2short(param, 2) + "_" + PlSigUtil.byte2short(param, 4);
                short feature = PlSigUtil.byte2short(param, 6);
                short primary_addr2 = PlSigUtil.byte2short(param, 8);
                node_info = mService.getNodeByAddr(mesh_net, primary_addr2);
                g_is_config = false;
                // An unknown address skips the node update and onConfigComplete, but the
                // mesh-ready report below can still fire.
                if (node_info != null) {
                    node_info.version = app_version;
                    node_info.feature = feature;
                    node_info.configed = true;
                    if (mService != null) {
                        mService.process_event(PlSigUtil.PL_EVT_PROXY_TO_SERVICE_CONFIG_OK, 0, null);
                    }
                    PlSigLog.w(TAG, "onConfigComplete PL_EVT_CONFIG_SUCCESS " + node_info.uuid + " " + node_info.primary_addr);
                    if (proxy_cb != null) {
                        proxy_cb.onConfigComplete(PlSigUtil.PL_EVT_CONFIG_SUCCESS, node_info, mesh_net);
                    }
                }
                // In one-by-one provision-and-config mode, finishing configuration also reports
                // the mesh as ready on the current device.
                if (proxy_cb != null && mService.get_config_mode() == PlSigUtil.CONFIG_MODE_PROVISION_CONFIG_ONE_BY_ONE) {
                    PlSigLog.w(TAG, "onMeshStatus PL_MESH_READY " + ((mCurrDevice != null) ? mCurrDevice.getAddress() : ""));
                    proxy_cb.onMeshStatus(PlSigUtil.PL_MESH_READY, (mCurrDevice != null) ? mCurrDevice.getAddress() : "");
                }
                break;
            case PlSigUtil.MESH_EVT_CONFIG_FAIL: // config error
                // Byte 0 is passed as the result code. exitMesh then drops the link and the scan
                // and switches reconnection off.
                g_is_config = false;
                PlSigLog.e(TAG, "onConfigComplete MESH_EVT_CONFIG_FAIL " + param[0]);
                if (mService != null) {
                    mService.process_event(PlSigUtil.PL_EVT_PROXY_TO_SERVICE_CONFIG_FAIL, 0, null);
                }
                if (proxy_cb != null) {
                    proxy_cb.onConfigComplete(param[0], null, mesh_net);
                }
                exitMesh();
                break;
            case PlSigUtil.MESH_EVT_COMPOS_DATA_GET: // element model list
                // Layout is a 2-byte element address, then 4-byte model ids, so the model count is
                // (len - 2) / 4. A len of 14 gives 3 models.
                primary_addr = PlSigUtil.byte2short(param, 0);
                element_info = mService.getElementByAddr(mesh_net, primary_addr);
                if (element_info != null) {
                    for (i = 0; i < (len - 2) / 4; i++) {
                        String model_id_str = PlSigUtil.addZero(Integer.toHexString(PlSigUtil.byte2int(param, 2 + i * 4)), true, 8);
                        // Ids are kept as 8-character strings from addZero, and only ids not yet
                        // present are added. The mesh is saved only when the list actually grew.
                        if (!element_info.models.contains(model_id_str)) {
                            element_info.models.add(model_id_str);
                            save_flag = true;
                        }
                    }
                }
                if (save_flag) {
                    if (mService != null) {
                        mService.saveMeshNet();
                    }
                }
                break;
        }
    }

    public int joinMesh() {
        PlSigLog.d(TAG, "joinMesh");

        // Refuses while any link is connecting, connected or ready. exitMesh or a disconnection
        // must bring the state back first.
        if (local_connection_state != CONNECTIONG_STATE_DISCONNECTED) {
            PlSigLog.e(TAG, "joinMesh con state:" + local_connection_state);
            return PlSigUtil.PL_MESH_NET_JOIN_STATE_ERR;
        }

        g_is_config = false;
        g_is_provision = false;
        g_need_reconnect = false;
        g_proxy_reconnect_times = 0;
        // When candidates from an earlier scan exist, the scan is stopped and one of them is
        // picked at random. Otherwise a proxy scan starts that connects to the first matching
        // advertisement.
        if (g_proxy_scan_list.size() > 0) {
            scanDevices(false, g_scan_type);
            Random rd = new Random();
            int index = rd.nextInt(g_proxy_scan_list.size());
            PlSigLog.d(TAG, "connect index " + index + ", addr: " + g_proxy_scan_list.get(index).getAddress());
            connectDev(g_proxy_scan_list.get(index));
        } else {
            g_scan_connect_flag = true;
            scanDevices(true, PlSigUtil.SCAN_TYPE_PROXY);
        }
        return PlSigUtil.PL_OK;
    }

    public int joinMesh(String uuid) {
        PlSigLog.d(TAG, "joinMesh");

        // Same precondition as the no-argument overload. Here the string is used as a Bluetooth
        // MAC address for getRemoteDevice.
        if (local_connection_state != CONNECTIONG_STATE_DISCONNECTED) {
            PlSigLog.e(TAG, "joinMesh con state:" + local_connection_state);
            return PlSigUtil.PL_MESH_NET_JOIN_STATE_ERR;
        }

        g_is_config = false;
        g_is_provision = false;
        g_need_reconnect = false;
        g_proxy_reconnect_times = 0;
        scanDevices(false, g_scan_type);
        // The list is emptied so that proxy retries fall back to reconnecting mCurrDevice instead
        // of choosing a random other node.
        g_proxy_scan_list.clear();
        connectDev(mBluetoothAdapter.getRemoteDevice(uuid));
        return PlSigUtil.PL_OK;
    }

    public int exitMesh() {
        PlSigLog.d(TAG, "exitMesh");
        // Reconnection is switched off before disconnecting, so a later disconnection report leads
        // to PL_MESH_EXIT rather than a retry. This method returns 0 on every call.
        g_need_reconnect = false;
        g_proxy_reconnect_times = 0;
        g_is_config = false;
        g_scan_connect_flag = false;
        mCurrDevice = null;
        disconnectDev();
        scanDevices(false, g_scan_type);
        g_proxy_scan_list.clear();
        return 0;
    }

    //for public
    public int provisionDevice(String mac) {
        // Starts provisioning of the device with the given MAC. It needs an adapter and no active
        // link. The provisioning path runs through connection, MTU, discovery and descriptor
        // writes before ProvisionStart.
        if (mBluetoothAdapter != null && local_connection_state == CONNECTIONG_STATE_DISCONNECTED) {
            g_is_config = false;
            g_is_provision = true;
            g_need_reconnect = false;
            g_provision_config_reconnect_times = 0;
            connectDev(mBluetoothAdapter.getRemoteDevice(mac));
            return PlSigUtil.PL_OK;
        } else {
            PlSigLog.e(TAG, "joinMesh con state:" + local_connection_state);
            return PlSigUtil.PL_MESH_NET_JOIN_STATE_ERR;
        }
    }

    public int foundNodeAndConfig(PlSigMeshNetInfo.MeshNodeInfo node) {
        PlSigLog.w(TAG, "foundNodeAndConfig" + node.getUuid());
        // Only sets flags and starts a proxy scan. The scan callback connects once the node's
        // identity advertisement or its stored MAC address is seen.
        g_is_config = true;
        config_node = node;
        g_provision_config_reconnect_times = 0;
        scanDevices(true, PlSigUtil.SCAN_TYPE_PROXY);
        return PlSigUtil.PL_OK;
    }

    Runnable runable_scan_check = new Runnable() {
        @Override
        public void run() {
            // Scan watchdog. After two seconds, if a scan is still marked active and at most one
            // result has arrived, the scan is restarted and the check is posted again.
            if (g_is_scaning && 1 >= g_scan_counnter) {
                PlSigLog.w(TAG, "runable_scan_check re scan " + g_scan_type);
                scanDevices(true, g_scan_type);
                start_scan_check(true);
            }
        }
    };

    public int scanDevices(boolean enable, int scan_type) {
        PlSigLog.d(TAG, "scanDevices " + enable + ((scan_type == PlSigUtil.SCAN_TYPE_PROXY) ? ", proxy" : ", provision"));
        // The type is recorded even when stopping, and the result counter is reset on every call.
        // The adapter and the static scanner are obtained lazily.
        g_scan_type = scan_type;
        g_scan_counnter = 0;
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                PlSigLog.e(TAG, "scan adapter fail");
                return PlSigUtil.PL_BT_ERR;
            }
        }

        if (mLeScanner == null) {
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mLeScanner == null) {
                PlSigLog.e(TAG, "scan scanner fail");
                return PlSigUtil.PL_BT_ERR;
            }
        }

        //if enable is false, means need stop, just stop all
        if (enable == false) {
            // Stopping clears both scan flags, so the callback ignores late results. An
            // IllegalStateException, such as with Bluetooth off, is only logged.
            g_pre_scan_state = enable;
            g_is_scaning = enable;
            try {
                mLeScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                PlSigLog.e(TAG, "scan err " + e.toString());
            }
            return PlSigUtil.PL_OK;
        } else {

            //if exist pre scan need stop pre scan, then start new scan
            if (g_pre_scan_state == true) {
                // An active scan is stopped and given a short pause before the new one starts, so
                // the scanner never holds two registrations for the same callback.
                g_is_scaning = false;
                try {
                    mLeScanner.stopScan(mScanCallback);
                } catch (IllegalStateException e) {
                    PlSigLog.e(TAG, "scan err " + e.toString());
                }
                PlSigUtil.sleep(50);
            }

            try {
                // No filters are set, so every advertisement reaches the callback, which does all
                // the selection by scan type. Low-latency mode trades power for faster discovery.
                ScanSettings scan_settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                mLeScanner.startScan(null, scan_settings, mScanCallback);
            } catch (IllegalStateException e) {
                PlSigLog.e(TAG, "scan err " + e.toString());
            }

            g_pre_scan_state = enable;
            // The watchdog is armed before g_is_scaning is set, but it fires only after its
            // two-second delay, when the flag is already true.
            start_scan_check(true);
            g_is_scaning = enable;
            PlSigLog.d(TAG, "startScan**");
            return PlSigUtil.PL_OK;
        }
    }

    /**
     * Removing before posting keeps at most one pending watchdog. The flag argument has no effect.
     */
    private void start_scan_check(boolean flag) {
        g_scan_counnter = 0;
        mHandler.removeCallbacks(runable_scan_check);
        mHandler.postDelayed(runable_scan_check, 2000L);
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int error) {
            PlSigLog.e(TAG, "onScanFailed " + error + " " + g_scan_type);
            if ((proxy_cb != null) && (PlSigUtil.SCAN_TYPE_PROXY == g_scan_type)) {
                proxy_cb.onMeshStatus(PlSigUtil.PL_MESH_BT_SCAN_ERR, "");
            }
            if ((provison_cb != null) && (PlSigUtil.SCAN_TYPE_PROVISION == g_scan_type)) {
                provison_cb.onProvisionComplete(PlSigUtil.PL_EVT_PROVISON_SCAN_FAIL, null, mesh_net);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String uuid = "";

            // Results arriving after a stop are dropped. Only counted results keep the watchdog
            // from restarting the scan.
            if (g_is_scaning == false) {
                return;
            }
            g_scan_counnter++;

            if (1 == g_scan_counnter) {
                PlSigLog.e(TAG, "#scaned sth.");
            }

            if (g_scan_counnter % 100 == 0) {
                PlSigLog.d(TAG, "##scaned sth");
            }

            if (PlSigUtil.SCAN_TYPE_PROVISION == g_scan_type) {
                //get adv
                uuid = PlSigUtil.isUnprovisionedDevice(result.getScanRecord().getBytes());
                if (uuid == null) {
                    return;
                }
                PlSigLog.d(TAG, "Unprovision device found " + result.getDevice().getAddress());

                if (provison_cb != null) {
                    provison_cb.onDeviceFoundUnprovisioned(result.getDevice(), result.getRssi(), uuid);
                }
                return;
            } else if (PlSigUtil.SCAN_TYPE_PROXY == g_scan_type) {
                //local config
                if (g_is_config) {
                    // A device is accepted when its node-identity hash matches config_node's
                    // primary address or its MAC equals the stored uuid. The device key is
                    // installed before connecting so the native side can talk to that node.
                    if ((config_node != null) && (CheckNode(config_node.primary_addr, result.getScanRecord().getBytes()) == 1)) {

                    } else if (!config_node.uuid.equals(result.getDevice().getAddress())) {
                        return;
                    }
                    scanDevices(false, g_scan_type);
                    PlSigMeshNativeHelper.getInstance().SetDevKey(PlSigUtil.hexStringToBytes(config_node.devkey));
                    PlSigLog.w(TAG, "config connect " + result.getDevice().getAddress());
                    connectDev(result.getDevice());
                    // Stores the MAC that actually answered, so a later configuration of this node
                    // can match on address alone.
                    config_node.uuid = result.getDevice().getAddress();
                    return;
                }
                //only connect the device with same network id
                if (1 == IsMeshNetDev(result.getScanRecord().getBytes())) {
                    if (g_scan_connect_flag) {
                        PlSigLog.d(TAG, "scan connect ");
                        scanDevices(false, g_scan_type);
                        connectDev(result.getDevice());
                    } else if (g_proxy_scan_list.contains(result.getDevice()) == false) {
                        g_proxy_scan_list.add(result.getDevice());
                        if (proxy_cb != null) {
                            proxy_cb.onDeviceFoundProxy(result.getDevice(), result.getRssi(), g_proxy_scan_list.size());
                        }
                    }
                    return;
                }
            } else if (PlSigUtil.SCAN_TYPE_RAW_DATA == g_scan_type) {
                // Raw mode hands every result to the provisioning callback without filtering.
                if (provison_cb != null) {
                    provison_cb.onDeviceFoundRawAdvData(result);
                }
            }
        }
    };

    public boolean isBleReady() {
        // Sending requires both a GATT handle and the READY state, which is reached only after the
        // last required descriptor write succeeds.
        if (mGatt != null && local_connection_state == CONNECTIONG_STATE_READY) {
            return true;
        } else {
            PlSigLog.e(TAG, "ble not ready");
            return false;
        }
    }

    boolean connectDev(BluetoothDevice dev) {
        PlSigLog.w(TAG, "connect " + dev.getAddress() + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? " LE " : ", "));

        // A new connection starts only with no handle and the DISCONNECTED state. Otherwise the
        // current link is torn down and false is returned, and the caller must try again later.
        if (mGatt == null && local_connection_state == CONNECTIONG_STATE_DISCONNECTED) {
            mCurrDevice = dev;
            g_scan_connect_flag = false;
        } else {
            PlSigLog.e(TAG, "connect busy, state :" + local_connection_state + ", try exit");
            disconnectDev();
            return false;
        }

        return connectInternal(dev);
    }

    boolean connectInternal(BluetoothDevice dev) {
        PlSigLog.w(TAG, "connectInternal");
        // The proxy-present flag is reset before each provisioning connection, because discovery
        // sets it again for the new device.
        if (g_is_provision) {
            g_is_gatt_has_proxy_when_provision = false;
        }
        // From Android M on, the LE transport is requested explicitly. Both branches use
        // autoConnect false, so this is a direct connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = dev.connectGatt(mCtx, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = dev.connectGatt(mCtx, false, mGattCallback);
        }

        local_connection_state = CONNECTIONG_STATE_CONNECTING;
        // connectGatt returned no handle, so the state goes back to DISCONNECTED and later joins
        // are not blocked.
        if (mGatt == null) {
            PlSigLog.e(TAG, "connect: Failed to connect device " + dev);
            local_connection_state = CONNECTIONG_STATE_DISCONNECTED;
            return false;
        }

        return true;
    }

    public void disconnectDev() {
        // Local state is reset at once without waiting for the disconnection report. That report
        // can still arrive later and drives the retry logic.
        if (mGatt != null) {
            PlSigLog.w(TAG, "disconnect");
            mGatt.disconnect();
        }
        mGatt = null;
        mGattProxyNotifyChar = null;
        local_connection_state = CONNECTIONG_STATE_DISCONNECTED;
        // Pending writes are discarded. The semaphore is set to exactly one permit, so the next
        // queued runnable can proceed even if a write was in flight when the link dropped.
        synchronized (mCommandQueue) {
            mCommandQueue.clear();
        }
        mCommandLock.drainPermits();
        mCommandLock.release();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            PlSigLog.w(TAG, "connection change: status = " + status + ", newState = " + newState + ", " + gatt.getDevice().getAddress());
            // Every successful connection enables reconnection and stops scanning. It then
            // requests the MTU, and service discovery only starts once onMtuChanged fires.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                PlSigLog.w(TAG, "proxy connected");
                g_need_reconnect = true;
                scanDevices(false, PlSigUtil.SCAN_TYPE_PROXY);
                PlSigUtil.sleep(100);
                gatt.requestMtu(PlSigUtil.MTU_SIZE_GATT);
                local_connection_state = CONNECTIONG_STATE_CONNECTED;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The handle is cleared and closed here as well, because the native stack reported
                // the loss and the next connect needs the DISCONNECTED state.
                local_connection_state = CONNECTIONG_STATE_DISCONNECTED;
                mGatt = null;
                // clear the cached services of the remote device so they are discovered again on reconnect
                mService.refreshDeviceCache(gatt);
                gatt.close();

                // A disconnection that follows provisioning of a node without the proxy service
                // tells the service provisioning succeeded. It then starts scanning for that node
                // to configure it.
                if (g_start_config_after_disconnection) {
                    g_start_config_after_disconnection = false;
                    mService.process_event(PlSigUtil.PL_EVT_PROVISON_TO_SERVICE_PROVISION_OK, 0, null);
                    foundNodeAndConfig(provision_node_info);
                } else {
                    if (g_need_reconnect) {
                        // During provisioning or configuration, the same device is retried until
                        // the counter passes its limit. Once it does, onConfigComplete reports a
                        // connection error and nothing more is attempted.
                        if (g_is_config || g_is_provision) {
                            if (g_provision_config_reconnect_times < PlSigUtil.PL_CONFIG_CONNECT_RETRY_MAX_TIME) {
                                g_provision_config_reconnect_times++;
                            } else {
                                if (proxy_cb != null) {
                                    PlSigLog.e(TAG, "onConfigComplete PL_EVT_CONFIG_ERR_CONNECTION ");
                                    proxy_cb.onConfigComplete(PlSigUtil.PL_EVT_CONFIG_ERR_CONNECTION, null, mesh_net);
                                }
                                return;
                            }
                            PlSigUtil.sleep(300);

                            // Ignores a late report from a device other than the current one, so
                            // an old link cannot trigger a reconnect to the wrong node.
                            if (mCurrDevice != null && (!mCurrDevice.getAddress().equals(gatt.getDevice().getAddress()))) {
                                PlSigLog.e(TAG, "* not current ignore, current " + mCurrDevice.getAddress());
                                return;
                            }

                            PlSigLog.w(TAG, g_provision_config_reconnect_times + ", proxy config, re connect " + mCurrDevice.getAddress());
                            connectInternal(mCurrDevice);
                        } else {
                            // Proxy retries give up after PL_PROXY_CONNECT_RETRY_MAX_TIME
                            // attempts, with reconnection switched off and PL_MESH_JOIN_FAIL
                            // reported.
                            if (g_proxy_reconnect_times < PlSigUtil.PL_PROXY_CONNECT_RETRY_MAX_TIME) {
                                g_proxy_reconnect_times++;
                            } else {
                                g_need_reconnect = false;
                                PlSigLog.e(TAG, "onMeshStatus PL_MESH_JOIN_FAIL ");
                                if (proxy_cb != null) {
                                    PlSigLog.e(TAG, "PL_MESH_JOIN_FAIL");
                                    proxy_cb.onMeshStatus(PlSigUtil.PL_MESH_JOIN_FAIL, "");
                                }

                                return;
                            }
                            PlSigUtil.sleep(300);

                            // With candidates from scanning, a random node is tried, which may
                            // differ from the one just lost. Otherwise the last device is
                            // reconnected directly.
                            if (g_proxy_scan_list.size() > 0) {
                                Random rd = new Random();
                                int index = rd.nextInt(g_proxy_scan_list.size());
                                PlSigLog.d(TAG, "proxy random select retry connect index " + index + ", addr: " + g_proxy_scan_list.get(index).getAddress());
                                connectDev(g_proxy_scan_list.get(index));
                            } else {
                                if (mCurrDevice != null) {
                                    PlSigLog.w(TAG, "proxy retry connect " + mCurrDevice.getAddress());
                                    connectInternal(mCurrDevice);
                                }
                            }
                        }
                    } else {
                        // Reconnection was switched off by exitMesh, err_exit, a node reset or
                        // exhausted retries, so the loss is reported as leaving the mesh.
                        if (proxy_cb != null) {
                            PlSigLog.w(TAG, "onMeshStatus PL_MESH_EXIT ");
                            proxy_cb.onMeshStatus(PlSigUtil.PL_MESH_EXIT, "");
                        }
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Any discovery failure tears the link down through err_exit, which also blocks
            // reconnection.
            PlSigLog.d(TAG, "onServicesDiscovered: status = " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                PlSigLog.e(TAG, "err onServicesDiscovered: status = " + status);
                err_exit();
                return;
            }

            // The proxy service and both its characteristics are mandatory outside provisioning.
            // During provisioning they are optional, and their presence is recorded in
            // g_is_gatt_has_proxy_when_provision.
            BluetoothGattService proxyService = gatt.getService(PlSigUtil.UUID_SERVICE_MESH_PROXY);
            if (proxyService == null) {
                if (!g_is_provision) {
                    PlSigLog.e(TAG, "service proxy not found");
                    err_exit();
                    return;
                } else {
                    g_is_gatt_has_proxy_when_provision = false;
                }
            } else {
                g_is_gatt_has_proxy_when_provision = true;
                if (proxyService.getCharacteristic(PlSigUtil.UUID_CHAR_PROXY_DATA_IN) == null) {
                    if (!g_is_provision) {
                        PlSigLog.e(TAG, "char proxy in not found");
                        err_exit();
                        return;
                    }
                }
                mGattProxyNotifyChar = proxyService.getCharacteristic(PlSigUtil.UUID_CHAR_PROXY_DATA_OUT);
                if (mGattProxyNotifyChar == null) {
                    if (!g_is_provision) {
                        PlSigLog.e(TAG, "char proxy out not found");
                        err_exit();
                        return;
                    }
                }

            }

            BluetoothGattService provisionService = null;
            BluetoothGattCharacteristic mGattProvisionNotifyChar = null;

            // For provisioning, the provisioning service with both its characteristics must exist.
            if (g_is_provision) {
                provisionService = gatt.getService(PlSigUtil.UUID_SERVICE_MESH_PROVISIONING);
                if (provisionService == null) {
                    PlSigLog.e(TAG, "service provision not found");
                    err_exit();
                    return;
                }
                if (provisionService.getCharacteristic(PlSigUtil.UUID_CHAR_PROVISION_DATA_IN) == null) {
                    PlSigLog.e(TAG, "char provision in not found");
                    err_exit();
                    return;
                }
                mGattProvisionNotifyChar = provisionService.getCharacteristic(PlSigUtil.UUID_CHAR_PROVISION_DATA_OUT);
                if (mGattProvisionNotifyChar == null) {
                    PlSigLog.e(TAG, "char provision out not found");
                    err_exit();
                    return;
                }
            }

            // Provisioning enables notifications on the provisioning output first. If the device
            // also has the proxy service, the proxy notification is enabled from onDescriptorWrite
            // once this write completes.
            if (g_is_provision) {
                gatt.setCharacteristicNotification(mGattProvisionNotifyChar, true);
                BluetoothGattDescriptor descriptor = mGattProvisionNotifyChar.getDescriptor(PlSigUtil.UUID_CLIENT_CONFIGURATION);
                if (descriptor == null) {
                    PlSigLog.e(TAG, "descriptor null");
                    err_exit();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Writes the client configuration descriptor so that the remote device starts
                // sending notifications. If the write cannot be queued, the link is dropped.
                PlSigUtil.sleep(100);
                if (gatt.writeDescriptor(descriptor) == false) {
                    PlSigLog.e(TAG, "write false");
                    err_exit();
                }
            } else {
                // Proxy and configuration links only need the proxy output notification.
                gatt.setCharacteristicNotification(mGattProxyNotifyChar, true);
                BluetoothGattDescriptor descriptor = mGattProxyNotifyChar.getDescriptor(PlSigUtil.UUID_CLIENT_CONFIGURATION);
                if (descriptor == null) {
                    PlSigLog.e(TAG, "descriptor null");
                    err_exit();
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                PlSigUtil.sleep(100);
                if (gatt.writeDescriptor(descriptor) == false) {
                    PlSigLog.e(TAG, "write false");
                    err_exit();
                }
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID charUuid = characteristic.getUuid();
            PlSigLog.d(TAG, "onCharacteristicChanged " + charUuid.toString());
            // UUIDs are compared as strings. Proxy data goes to the native proxy decoder and marks
            // that something was received; provisioning data goes to the provisioning handler.
            if (charUuid.toString().equals(PlSigUtil.UUID_CHAR_PROXY_DATA_OUT.toString())) {
                PlSigLog.w(TAG, "recv proxy " + PlSigUtil.byte2HexStr(characteristic.getValue()));
                PlSigMeshNativeHelper.getInstance().ProxyRecv(characteristic.getValue(), characteristic.getValue().length);
                mService.recv_sth();
            } else if (charUuid.toString().equals(PlSigUtil.UUID_CHAR_PROVISION_DATA_OUT.toString())) {
                PlSigLog.w(TAG, "recv provision " + PlSigUtil.byte2HexStr(characteristic.getValue()));
                PlSigMeshNativeHelper.getInstance().ProvisionHandle(characteristic.getValue(), characteristic.getValue().length);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write completion, successful or not, pops the queue and returns the semaphore
            // permit. Without this the executor thread would block forever on the next command.
            PlSigLog.d(TAG, "onCharacteristicWrite " + status);
            dequeueCommand();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            PlSigLog.d(TAG, "onMtuChanged " + mtu);
            // Discovery starts whatever MTU was granted. The native side gets the MTU minus the
            // 3-byte ATT header, so 185 gives 182; at 20 or below it is not updated.
            gatt.discoverServices();
            if (mtu > 20) {
                PlSigMeshNativeHelper.getInstance().SetMtu((short) (mtu - 3));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write drops the link. Past this point status is always success.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                PlSigLog.e(TAG, "onDescriptorWrite fail " + status);
                err_exit();
                return;
            }

            PlSigLog.d(TAG, "isProvision" + g_is_provision + ", isConfig:" + g_is_config + ", provison_has_proxy:" + g_is_gatt_has_proxy_when_provision + ",onDescriptorWrite " + descriptor.getCharacteristic().getUuid().toString());
            if (g_is_provision) {
                if (g_is_gatt_has_proxy_when_provision) {
                    // Provisioning with the proxy service takes two steps. After the provisioning
                    // descriptor, the proxy notification is enabled; after the proxy descriptor,
                    // provisioning starts. Any other descriptor here is treated as an error.
                    if ((mGattProxyNotifyChar != null) && descriptor.getCharacteristic().getUuid().toString().equals(PlSigUtil.UUID_CHAR_PROVISION_DATA_OUT.toString())) {
                        boolean ret = gatt.setCharacteristicNotification(mGattProxyNotifyChar, true);
                        PlSigLog.d(TAG, "enable proxy result " + ret);
                        if (ret == false) {
                            PlSigLog.e(TAG, "setCharacteristicNotification false");
                            err_exit();
                            return;
                        }
                        BluetoothGattDescriptor proxy_descriptor = mGattProxyNotifyChar.getDescriptor(PlSigUtil.UUID_CLIENT_CONFIGURATION);
                        if (proxy_descriptor == null) {
                            PlSigLog.e(TAG, "descriptor null");
                            err_exit();
                            return;
                        }
                        proxy_descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (gatt.writeDescriptor(proxy_descriptor) == false) {
                            PlSigLog.e(TAG, "write false");
                            err_exit();
                            return;
                        }
                    } else if (descriptor.getCharacteristic().getUuid().toString().equals(PlSigUtil.UUID_CHAR_PROXY_DATA_OUT.toString())) {
                        // READY is set before ProvisionStart because the provisioning packets it
                        // triggers go through sendProvisionPacket, which requires READY. The new
                        // node takes the admin's next free address and the device MAC as its uuid.
                        local_connection_state = CONNECTIONG_STATE_READY;
                        provision_node_info = new PlSigMeshNetInfo.MeshNodeInfo();
                        provision_node_info.version = "";
                        provision_node_info.primary_addr = mesh_net.admin_nodes.get(PlSigMeshService.admin_index).node_next_addr;
                        provision_node_info.uuid = gatt.getDevice().getAddress();
                        // Starts provisioning with the network key, index 0, no flags, the current
                        // IV index and the chosen primary address.
                        PlSigMeshNativeHelper.getInstance().ProvisionStart(PlSigUtil.hexStringToBytes(mesh_net.netkey), (short) 0, PlSigUtil.PROVISOIN_FLAG_NONE, mesh_net.iv_index, provision_node_info.primary_addr);
                    } else {
                        PlSigLog.e(TAG, "onDescriptorWrite else ");
                        err_exit();
                        return;
                    }
                } else {
                    // Without the proxy service only one descriptor write is needed, so
                    // provisioning starts right away with the same parameters.
                    local_connection_state = CONNECTIONG_STATE_READY;
                    provision_node_info = new PlSigMeshNetInfo.MeshNodeInfo();
                    provision_node_info.version = "";
                    provision_node_info.primary_addr = mesh_net.admin_nodes.get(PlSigMeshService.admin_index).node_next_addr;
                    provision_node_info.uuid = gatt.getDevice().getAddress();
                    PlSigMeshNativeHelper.getInstance().ProvisionStart(PlSigUtil.hexStringToBytes(mesh_net.netkey), (short) 0, PlSigUtil.PROVISOIN_FLAG_NONE, mesh_net.iv_index, provision_node_info.primary_addr);
                }
            } else if (g_is_config) {
                // A configuration link is ready after one descriptor write. configNode then drives
                // configuration of the node found by scanning.
                local_connection_state = CONNECTIONG_STATE_READY;
                mService.configNode(config_node.primary_addr);
            } else {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // For a plain proxy link this is the point where the mesh is usable. The
                    // callback receives the connected device's address.
                    local_connection_state = CONNECTIONG_STATE_READY;
                    PlSigLog.w(TAG, "onMeshStatus PL_MESH_READY " + ((mCurrDevice != null) ? mCurrDevice.getAddress() : ""));
                    if (proxy_cb != null) {
                        proxy_cb.onMeshStatus(PlSigUtil.PL_MESH_READY, (mCurrDevice != null) ? mCurrDevice.getAddress() : "");
                    }
                }
            }
        }
    };


    public int sendProvisionPacket(byte[] data, int len) {
        PlSigLog.d(TAG, "send provision " + PlSigUtil.byte2HexStr_haspace(data));
        // Packets are refused unless the link is READY. Provisioning service presence is checked
        // before queuing.
        if (mGatt == null || local_connection_state != CONNECTIONG_STATE_READY) {
            PlSigLog.e(TAG, "send err " + ((mGatt == null) ? "gatt null" : "") + ", con state:" + local_connection_state);
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }

        // The whole data array is queued for the provisioning input characteristic.
        BluetoothGattService s = mGatt.getService(PlSigUtil.UUID_SERVICE_MESH_PROVISIONING);
        if (s == null) {
            PlSigLog.e(TAG, "service not found!");
            return PlSigUtil.PL_SEND_NO_SERVICE;
        }

        sendQueuedCommand(data, PlSigUtil.UUID_SERVICE_MESH_PROVISIONING, PlSigUtil.UUID_CHAR_PROVISION_DATA_IN);
        return PlSigUtil.PL_OK;
    }

    /**
     * Proxy packets sent since the mesh was last saved.
     */
    int seq_counter = 0;

    public int sendProxyPacket(byte[] data, int len) {
        // Before anything is queued, the link must be READY and expose the proxy service.
        PlSigLog.d(TAG, mesh_net.seq + " send proxy " + PlSigUtil.byte2HexStr_haspace(data));
        if (mGatt == null || local_connection_state != CONNECTIONG_STATE_READY) {
            PlSigLog.e(TAG, "send err " + ((mGatt == null) ? "gatt null" : "") + ", con state:" + local_connection_state);
            return PlSigUtil.PL_SEND_LOST_CONNECTION;
        }

        BluetoothGattService s = mGatt.getService(PlSigUtil.UUID_SERVICE_MESH_PROXY);
        if (s == null) {
            PlSigLog.e(TAG, "service not found!");
            return PlSigUtil.PL_SEND_NO_SERVICE;
        }

        // The sequence number is advanced and copied into the admin node for each packet accepted
        // here.
        mesh_net.seq++;
        mesh_net.admin_nodes.get(PlSigMeshService.admin_index).seq = mesh_net.seq;
        seq_counter++;
        // sequence number close to its limit, start an IV update
        if (mesh_net.seq > PlSigUtil.PL_IV_UPDATE_SEQ_LIMIT) {
            PlSigMeshService.getInstance().active_iv_update();
            PlSigLog.e(TAG, "iv updated");
            if (proxy_cb != null) {
                proxy_cb.onIvUpdated();
            }
        }

        // The counter must exceed 10, so the mesh is saved on every 11th send. A crash can
        // therefore lose up to 10 sequence increments. The counter is reset only when a service
        // exists to save to.
        if (seq_counter > 10) {
            if (mService != null) {
                mService.saveMeshNet();
                seq_counter = 0;
            }
        }

        sendQueuedCommand(data, PlSigUtil.UUID_SERVICE_MESH_PROXY, PlSigUtil.UUID_CHAR_PROXY_DATA_IN);
        return PlSigUtil.PL_OK;
    }


    /**
     * Switches reconnection and configuration off before disconnecting. The resulting
     * disconnection report then ends in PL_MESH_EXIT instead of a retry loop.
     */
    private void err_exit() {
        g_need_reconnect = false;
        g_is_config = false;
        mCurrDevice = null;
        disconnectDev();
    }

    /**
     * Walks the advertisement as length-type-data records, where the length counts the type byte.
     * The first service-data record (type 22) of length 12 decides the answer. It returns 1 only
     * when that record's first two bytes are 0x28 and 0x18, byte 2 is 0, and bytes 3 to 10 equal
     * network_id.
     */
    private int IsMeshNetDev(byte[] scanRecord) {
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {

            byte length = buffer.get();
            // A zero length marks the end of the significant part of the record.
            if (length == 0) break;

            byte type = buffer.get();
            // service data with network id
            if (type == 22 && length == 12) {
                byte[] data = new byte[11];
                buffer.get(data, 0, 11);
                if (data[0] == 0x28 && data[1] == 0x18) {
                    if (data[2] == 0x00 && PlSigUtil.byte_equal(network_id, data, 3, 8)) {
                        return 1;
                    }
                }
                return 0;
            }
            // The type byte is already consumed, so length - 1 data bytes remain to be skipped.
            byte skip = (byte) (length - 1);
            if (skip > 0) {
                buffer.position(buffer.position() + skip);
            }
        }

        return 0;
    }

    /**
     * Same record walk, but for service data of length 20 whose byte 2 is 1. The 16 bytes after it
     * are handed to the native CheckNodeIdentity, and a return of 0 there means the advertisement
     * belongs to the node at primary_addr.
     */
    private int CheckNode(short primary_addr, byte[] scanRecord) {
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {

            byte length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            // service data with node identity
            if (type == 22 && length == 20) {
                byte[] data = new byte[19];
                buffer.get(data, 0, 19);
                if (data[0] == 0x28 && data[1] == 0x18) {
                    if (data[2] == 0x01) {
                        byte[] hash = new byte[16];
                        System.arraycopy(data, 3, hash, 0, 16);
                        if (PlSigMeshNativeHelper.getInstance().CheckNodeIdentity(primary_addr, hash) == 0) {
                            PlSigLog.d(TAG, "node find " + primary_addr);
                            return 1;
                        }
                    }
                }
                return 0;
            }
            byte skip = (byte) (length - 1);
            if (skip > 0) {
                buffer.position(buffer.position() + skip);
            }
        }

        return 0;
    }

    /**
     * Returns the text of the first type-9 record, the complete local name, decoded as ISO-8859-1.
     * It returns an empty string when no such record exists or the charset is unavailable.
     */
    private String GetAdvName(byte[] scanRecord) {
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {

            byte length = buffer.get();
            if (length == 0) break;

            byte type = buffer.get();
            if (type == 9) {
                byte[] data = new byte[length];
                buffer.get(data, 0, length);
                String adv_name = "";
                try {
                    adv_name = new String(data, "ISO8859-1");
                } catch (UnsupportedEncodingException e) {
                }
                return adv_name;
            }
            byte skip = (byte) (length - 1);
            if (skip > 0) {
                buffer.position(buffer.position() + skip);
            }
        }

        return "";
    }


    /////////////////////////////////////////////////////////////////////////////////
    // Queued GATT writes, executed one at a time
    LinkedList<PlSigBluetoothCommand> mCommandQueue = new LinkedList<>();
    /**
     * A single thread runs the write runnables strictly in submission order. Each one blocks on
     * mCommandLock first.
     */
    Executor mCommandExecutor = Executors.newSingleThreadExecutor();
    /**
     * One fair permit, so at most one GATT write is outstanding. dequeueCommand or disconnectDev
     * gives the permit back.
     */
    Semaphore mCommandLock = new Semaphore(1, true);

    private void sendQueuedCommand(byte[] data, UUID service, UUID character) {
        // Each packet is bound to the current device and to the service's configured send delay,
        // which is read at queue time.
        queueCommand(new PlSigDelayCommand(data, mCurrDevice, mService.proxy_send_delay, service, character));
    }

    public void queueCommand(PlSigBluetoothCommand command) {
        // Adding and submitting under the same lock keeps the queue order equal to the executor's
        // run order, even with several sending threads.
        synchronized (mCommandQueue) {
            mCommandQueue.add(command);
            mCommandExecutor.execute(new ExecuteCommandRunnable(command));
        }
    }

    /**
     * Runs one queued command on the executor thread once the permit is free.
     */
    class ExecuteCommandRunnable implements Runnable {

        PlSigBluetoothCommand mCommand;

        public ExecuteCommandRunnable(PlSigBluetoothCommand command) {
            mCommand = command;
        }

        @Override
        public void run() {
            mCommandLock.acquireUninterruptibly();
            // mGatt is read when the command runs, not when it was queued, so a command queued
            // before a reconnect is written on the new link.
            mCommand.executeProxyCommand(mGatt);
        }
    }

    protected void dequeueCommand() {
        // Removes the head entry when there is one. The permit is released even when the queue is
        // already empty.
        synchronized (mCommandQueue) {
            if (mCommandQueue.size() > 0) {
                mCommandQueue.pop();
            }
        }
        mCommandLock.release();
    }


    /////////////////////////////////////////////////////////////////////////////////
    // BLE advertising

    private BluetoothLeAdvertiser mBTAdvertiser;

    /**
     * Puts the caller's bytes into the manufacturer-specific field under PL_COMPANY_ID.
     */
    private AdvertiseData createAdvertiseDataLed(byte[] adv_data) {
        AdvertiseData.Builder result = new AdvertiseData.Builder();
        result.addManufacturerData(PlSigUtil.PL_COMPANY_ID, adv_data);
        return result.build();
    }

    /**
     * Fastest advertising interval and highest transmit power, for quick pickup by nearby devices.
     */
    private AdvertiseSettings createAdvSettings() {
        AdvertiseSettings.Builder result = new AdvertiseSettings.Builder();
        result.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        result.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return result.build();
    }

    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            PlSigLog.d(TAG, "AdvertiseCallback onStartSuccess");
            // Marks the entry at the current adv_provision_idx as started. A failure is only
            // logged and leaves the flag untouched.
            PlSigMeshService.adv_provision_list.get(PlSigMeshService.adv_provision_idx).adv_start_ok = true;
        }

        @Override
        public void onStartFailure(int errorCode) {
            PlSigLog.e(TAG, "AdvertiseCallback onStartFailure errorCode=" + errorCode);
        }
    };


    public void startIBeaconAdvertise(byte[] adv_data) {
        // Needs an adapter from init or scanDevices. The advertiser is fetched once and cached.
        if (mBluetoothAdapter == null) {
            PlSigLog.e(TAG, "mBTAdapter is null.");
            return;
        }

        if (mBTAdvertiser == null) {
            mBTAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        if (mBluetoothAdapter.isEnabled() == false) {
            PlSigLog.e(TAG, "mBTAdapter disabled.");
            return;
        }

        // Any running advertisement on this callback is stopped and given a short pause before
        // restarting. Each call therefore replaces the previous payload instead of adding a second
        // advertisement.
        if (mBTAdvertiser != null) {
            mBTAdvertiser.stopAdvertising(mAdvCallback);
            PlSigUtil.sleep(100);
            mBTAdvertiser.startAdvertising(createAdvSettings(), createAdvertiseDataLed(adv_data), mAdvCallback);
        } else {
            PlSigLog.e(TAG, "mBTAdvertiser = null.");
        }
    }

    public void stopAdvertise() {
        // Stops only when an advertiser was obtained and Bluetooth is on; otherwise it just logs.
        if (mBTAdvertiser != null && mBluetoothAdapter.isEnabled()) {
            PlSigLog.d(TAG, "stopAdvertise");
            mBTAdvertiser.stopAdvertising(mAdvCallback);
        } else {
            PlSigLog.d(TAG, "stopAdvertise fail");
        }
    }
}
