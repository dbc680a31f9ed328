// Stand-in for one mesh lamp (a device), on the host side (Robolectric): it sits behind the
// BluetoothGatt that the mesh library opens, advertises, serves the provisioning and proxy services
// and speaks the plain PDUs of the native-lib-sig stand-in (stubs/native/native-lib-sig.c). It keeps
// a lamp's state and answers each get and acknowledged set with its status message. Every GATT
// callback reaches the library later on the main looper, as a phone's Bluetooth stack delivers it.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class MeshLamp {

    static final UUID PROVISIONING = uuid(0x1827), PROXY = uuid(0x1828);
    static final UUID CCC = uuid(0x2902);
    public static final int CID = 0x05b9, PID = 0x0101, VID = 0x0002, FEATURES = 0x0003;
    public static final int ELEMENTS = 2;

    public final String address;
    public final byte[] deviceUuid = new byte[16];
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;

    // what the lamp does besides answering
    public boolean failProvisioning, dropLink, quiet;
    public int appKeyStatus;
    public byte[] funcStatus = {0};
    public int connections;

    // mesh state
    public byte[] netkey, appkey, devkey;
    public int primary = -1, iv, seq;
    public boolean onoff;
    public short level, power, lightness = 0x7fff, temperature = 6500, deltaUv, hue, saturation;
    public final List<Integer> scenes = new ArrayList<>();
    public int currentScene;
    public final List<Integer> subscriptions = new ArrayList<>();
    public final Map<Integer, byte[]> publications = new HashMap<>();
    public byte relay, relayRetransmit, proxyState = 1, battery = 80, counterEnabled;
    public byte[] time = new byte[10];
    public byte[] jiechangConfig = new byte[11];
    public final List<byte[]> received = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback library;
    private BluetoothGattCharacteristic out;
    private ByteArrayOutputStream inbound = new ByteArrayOutputStream();
    private boolean identityTurn;

    public MeshLamp(String address, int uuidSeed) {
        this.address = address;
        for (int i = 0; i < 16; i++) {
            deviceUuid[i] = (byte) (uuidSeed + i);
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    static UUID uuid(int short16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short16));
    }

    public boolean provisioned() {
        return primary >= 0;
    }

    // ---------------------------------------------------------------- advertising

    /** Advertises every 100 ms to every running scan of the phone. */
    public void startAdvertising() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()),
                        -50, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()
                        .getBluetoothLeScanner()).getScanCallbacks()) {
                    cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                main.postDelayed(this, 100);
            }
        });
    }

    /** A 62-byte record, zero padded as a phone reports it. */
    public byte[] advertisement() {
        byte[] r = new byte[62];
        r[0] = 2; r[1] = 1; r[2] = 6;
        r[3] = 3; r[4] = 3; r[5] = provisioned() ? (byte) 0x28 : 0x27; r[6] = 0x18;
        if (!provisioned()) {
            r[7] = 21; r[8] = 0x16; r[9] = 0x27; r[10] = 0x18;
            System.arraycopy(deviceUuid, 0, r, 11, 16);
        } else if (identityTurn = !identityTurn) {
            r[7] = 20; r[8] = 0x16; r[9] = 0x28; r[10] = 0x18; r[11] = 1;
            // Real Mesh node identity data is an 8-byte hash made under the identity key plus 8
            // random bytes; this stub instead sends the 16 bytes that nodeIdentity builds by XOR,
            // so they are the same on every advertisement.
            System.arraycopy(nodeIdentity(), 0, r, 12, 16);
        } else {
            r[7] = 12; r[8] = 0x16; r[9] = 0x28; r[10] = 0x18; r[11] = 0;
            System.arraycopy(networkId(), 0, r, 12, 8);
        }
        return r;
    }

    /**
     * A real network ID comes from the network key through the Mesh k3 function, which is built on
     * AES-CMAC; this stub XORs the key's first 8 bytes with its last 8.
     */
    byte[] networkId() {
        byte[] id = new byte[8];
        for (int i = 0; i < 8; i++) {
            id[i] = (byte) (netkey[i] ^ netkey[i + 8]);
        }
        return id;
    }

    byte[] nodeIdentity() {
        byte[] h = new byte[16];
        for (int i = 0; i < 16; i++) {
            h[i] = (byte) (netkey[i] ^ ((i & 1) == 1 ? primary : primary >> 8));
        }
        return h;
    }

    // ---------------------------------------------------------------- GATT server

    private void accept(BluetoothGatt newGatt) {
        connections++;
        gatt = newGatt;
        library = shadowOf(newGatt).getGattCallback();
        inbound.reset();
        shadowOf(newGatt).setGattCallback(new Later());
        UUID service = provisioned() ? PROXY : PROVISIONING;
        int base = provisioned() ? 0x2add : 0x2adb;
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(uuid(base),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        out = new BluetoothGattCharacteristic(uuid(base + 1),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        out.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(in);
        s.addCharacteristic(out);
        shadowOf(newGatt).addDiscoverableService(s);
        shadowOf(newGatt).allowCharacteristicNotification(out);
        main.post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    /** Passes each callback of the Bluetooth stack on to the library later, on the main looper. */
    private class Later extends BluetoothGattCallback {
        private final BluetoothGattCallback to = library;

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == 0 && g == gatt) {
                gatt = null;
            }
            main.post(() -> to.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> to.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> to.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> to.onDescriptorWrite(g, d, status));
            if (dropLink && d.getCharacteristic() == out) {
                main.post(() -> shadowOf(g).notifyDisconnection(address));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] pdu = c.getValue().clone();
            main.post(() -> {
                to.onCharacteristicWrite(g, c, status);
                if (g == gatt) {
                    receive(pdu);
                }
            });
        }
    }

    /** Sends one message as a single proxy PDU on the out characteristic. */
    private void notifyPhone(int type, byte[] message) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback to = library;
        // A real proxy server splits a message that does not fit the negotiated MTU into first,
        // continuation and last segments; this stub always sends one complete PDU, whatever its
        // length.
        BluetoothGattCharacteristic c = out;
        byte[] pdu = new byte[message.length + 1];
        pdu[0] = (byte) type;
        System.arraycopy(message, 0, pdu, 1, message.length);
        main.post(() -> {
            if (g != null && g == gatt) {
                c.setValue(pdu);
                to.onCharacteristicChanged(g, c);
            }
        });
    }

    private void receive(byte[] pdu) {
        int sar = (pdu[0] & 0xff) >> 6;
        if (sar == 0 || sar == 1) {
            inbound.reset();
        }
        inbound.write(pdu, 1, pdu.length - 1);
        if (sar == 1 || sar == 2) {
            return;
        }
        byte[] m = inbound.toByteArray();
        switch (pdu[0] & 0x3f) {
            case 3: provisioning(m); break;
            case 0: network(m); break;
            case 1: beacon(m); break;
            default: break;
        }
    }

    // ---------------------------------------------------------------- provisioning

    private void provisioning(byte[] p) {
        // Only invite and data get an answer here. A real device also answers the public key,
        // confirmation and random PDUs, and its data PDU arrives encrypted with a MIC, while this
        // stub reads it in the clear.
        switch (p[0]) {
            case 0x00: // invite
                notifyPhone(3, failProvisioning ? new byte[] {0x09, 0x02}
                        : new byte[] {0x01, ELEMENTS, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0});
                break;
            case 0x07: // data
                netkey = Arrays.copyOfRange(p, 1, 17);
                iv = be(p, 20, 4);
                primary = be(p, 24, 2);
                // A real device key comes from the ECDH shared secret through the Mesh k1
                // function; this stub derives it from the network key, the primary address and
                // ELEMENTS.
                devkey = new byte[16];
                for (int i = 0; i < 16; i++) {
                    devkey[i] = (byte) (netkey[15 - i] ^ (byte) (primary + i) ^ ELEMENTS);
                }
                notifyPhone(3, new byte[] {0x08});
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- network

    /** Sends the lamp's IV index in a beacon, as a node that starts an IV update does. */
    public void sendIvBeacon(int newIv) {
        iv = newIv;
        // A real secure network beacon is 22 bytes and ends in an 8-byte authentication value;
        // this one stops after the IV index, with no authentication.
        byte[] b = new byte[14];
        b[0] = 1;
        b[1] = 2;
        System.arraycopy(networkId(), 0, b, 2, 8);
        putBe(b, 10, newIv, 4);
        notifyPhone(1, b);
    }

    private void beacon(byte[] b) {
        // The stub matches the network ID alone and takes any IV index, a lower one included. A
        // real node also checks the beacon's authentication value and never moves its IV index
        // back.
        if (b[0] == 1 && provisioned() && Arrays.equals(Arrays.copyOfRange(b, 2, 10), networkId())) {
            iv = be(b, 10, 4);
        }
    }

    private void network(byte[] n) {
        int src = be(n, 0, 2), dst = be(n, 2, 2), key = n[11] & 0xff;
        boolean mine = provisioned() && (dst >= primary && dst < primary + ELEMENTS
                || dst == 0xffff || subscriptions.contains(dst));
        byte[] a = Arrays.copyOfRange(n, 12, n.length);
        if (!mine) {
            return;
        }
        received.add(a);
        if (quiet) {
            return;
        }
        int element = dst >= primary && dst < primary + ELEMENTS ? dst : primary;
        byte[] reply = (a[0] & 0xc0) == 0xc0 ? vendor(a) : sig(a);
        if (reply != null) {
            byte[] r = new byte[12 + reply.length];
            putBe(r, 0, element, 2);
            putBe(r, 2, src, 2);
            putBe(r, 4, seq++, 3);
            putBe(r, 7, iv, 4);
            r[11] = (byte) key;
            System.arraycopy(reply, 0, r, 12, reply.length);
            notifyPhone(0, r);
        }
    }

    private byte[] sig(byte[] a) {
        int op = (a[0] & 0x80) == 0 ? a[0] : (a[0] & 0xff) << 8 | (a[1] & 0xff);
        byte[] p = Arrays.copyOfRange(a, (a[0] & 0x80) == 0 ? 1 : 2, a.length);
        switch (op) {
            case 0x8202: case 0x8203: onoff = p[0] != 0; return op == 0x8202 ? onoffStatus() : null;
            case 0x8201: return onoffStatus();
            case 0x8206: case 0x8207: level = (short) le(p, 0, 2); return op == 0x8206 ? levelStatus() : null;
            // Each delta here is added to the level as it stands. In Generic Level, a delta with
            // the same transaction ID is taken from the level at the start of the transaction
            // instead, so a repeated delta does not stack.
            case 0x8209: case 0x820a: level = (short) Math.max(-32768, Math.min(32767, level + le(p, 0, 4)));
                return op == 0x8209 ? levelStatus() : null;
            case 0x8205: return levelStatus();
            case 0x8216: case 0x8217: power = (short) le(p, 0, 2);
                return op == 0x8216 ? status(0x8218, power) : null;
            case 0x824c: case 0x824d: lightness = (short) le(p, 0, 2);
                return op == 0x824c ? status(0x824e, lightness) : null;
            case 0x824b: return status(0x824e, lightness);
            case 0x825e: case 0x825f: lightness = (short) le(p, 0, 2); temperature = (short) le(p, 2, 2);
                deltaUv = (short) le(p, 4, 2); return op == 0x825e ? status(0x8260, lightness, temperature) : null;
            case 0x825d: return status(0x8260, lightness, temperature);
            case 0x8261: return status(0x8266, temperature, deltaUv);
            case 0x8276: case 0x8277: lightness = (short) le(p, 0, 2); hue = (short) le(p, 2, 2);
                saturation = (short) le(p, 4, 2); return op == 0x8276 ? hslStatus() : null;
            case 0x826d: return hslStatus();
            case 0x8223: return new byte[] {(byte) 0x82, 0x24, battery, -1, -1, -1, -1, -1, -1, 0};
            case 0x5c: time = p.clone(); return cat(new byte[] {0x5d}, time);
            case 0x8237: return cat(new byte[] {0x5d}, time);
            case 0x8246: if (!scenes.contains(le(p, 0, 2))) scenes.add(le(p, 0, 2)); currentScene = le(p, 0, 2);
                return sceneRegister();
            case 0x829e: scenes.remove((Integer) le(p, 0, 2)); return sceneRegister();
            case 0x8244: return sceneRegister();
            case 0x8242: case 0x8243: {
                int scene = le(p, 0, 2);
                byte code = (byte) (scenes.contains(scene) ? 0 : 2);
                if (code == 0) currentScene = scene;
                return op == 0x8242 ? new byte[] {0x5e, code, (byte) currentScene, (byte) (currentScene >> 8)} : null;
            }
            case 0x7c: return a.clone();
            // configuration messages, under the device key
            case 0x8008: return composition();
            case 0x00: appkey = Arrays.copyOfRange(p, 3, 19);
                return new byte[] {(byte) 0x80, 0x03, (byte) appKeyStatus, p[0], p[1], p[2]};
            case 0x801b: case 0x801c: {
                int group = le(p, 2, 2);
                // Subscriptions here cover the whole lamp. The element address and model ID in the
                // message are ignored, and network accepts a subscribed group for every model. A
                // real node keeps a list for each model.
                if (op == 0x801b && !subscriptions.contains(group)) subscriptions.add(group);
                if (op == 0x801c) subscriptions.remove((Integer) group);
                return cat(new byte[] {(byte) 0x80, 0x1f, 0}, p);
            }
            case 0x03: {
                // Publications are keyed by element address alone. A real node keeps one
                // publication per model, and the model ID in the message would pick which one.
                publications.put(le(p, 0, 2), p.clone());
                return cat(new byte[] {(byte) 0x80, 0x19, 0}, p);
            }
            case 0x8018: {
                byte[] pub = publications.get(le(p, 0, 2));
                return pub == null ? new byte[] {(byte) 0x80, 0x19, 4} : cat(new byte[] {(byte) 0x80, 0x19, 0}, pub);
            }
            case 0x8027: relay = p[0]; relayRetransmit = p[1];
                return new byte[] {(byte) 0x80, 0x28, relay, relayRetransmit};
            case 0x8026: return new byte[] {(byte) 0x80, 0x28, relay, relayRetransmit};
            case 0x8013: proxyState = p[0]; return new byte[] {(byte) 0x80, 0x14, proxyState};
            case 0x8049: main.post(this::reset); return new byte[] {(byte) 0x80, 0x4a};
            default: return null;
        }
    }

    private byte[] vendor(byte[] a) {
        int op = a[0] & 0x3f, company = be(a, 1, 2);
        byte[] p = Arrays.copyOfRange(a, 3, a.length);
        if (company == 0x5d00 && op == 0x0a) {
            return cat(new byte[] {(byte) 0xcd, 0x5d, 0x00}, p);
        }
        if (company != CID) {
            return null;
        }
        switch (op) {
            case 0x02: return vendorStatus(0x03, new byte[] {(byte) PID, PID >> 8, VID, VID >> 8});
            case 0x01: return vendorStatus(0x01, p);
            case 0x04: onoff = !onoff; return null;
            case 0x05: level = (short) (level == 0 ? le(p, 0, 2) : 0); return null;
            case 0x0b: level += (short) le(p, 0, 2); return null;
            case 0x06: return vendorStatus(0x08, funcStatus);
            case 0x3e:
                if (p.length == 0) return vendorStatus(0x3d, new byte[] {counterEnabled});
                jiechangConfig = p.clone();
                return vendorStatus(0x3d, jiechangConfig);
            case 0x3f:
                if (p.length == 1) { counterEnabled = p[0]; return null; }
                return vendorStatus(0x3d, jiechangConfig);
            default: return null; // curtain stop and direction: a lamp has no curtain
        }
    }

    private void reset() {
        primary = -1;
        netkey = appkey = devkey = null;
        subscriptions.clear();
        publications.clear();
        scenes.clear();
    }

    private byte[] composition() {
        int[] first = {0x0000, 0x1000, 0x1002, 0x1300, 0x1303, 0x1307, 0x1203, 0x1204};
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        c.write(0x02);
        c.write(0);
        for (int v : new int[] {CID, PID, VID, 10, FEATURES}) {
            c.write(v);
            c.write(v >> 8);
        }
        c.writeBytes(new byte[] {0, 0, (byte) first.length, 1});
        for (int m : first) {
            c.write(m);
            c.write(m >> 8);
        }
        c.writeBytes(new byte[] {(byte) CID, CID >> 8, 0, 0});
        c.writeBytes(new byte[] {1, 0, 1, 0, 0x00, 0x10});
        return c.toByteArray();
    }

    private byte[] onoffStatus() {
        return new byte[] {(byte) 0x82, 0x04, (byte) (onoff ? 1 : 0)};
    }

    private byte[] levelStatus() {
        return status(0x8208, level);
    }

    private byte[] hslStatus() {
        return status(0x8278, lightness, hue, saturation);
    }

    private byte[] sceneRegister() {
        byte[] r = new byte[5 + 2 * scenes.size()];
        r[0] = (byte) 0x82;
        r[1] = 0x45;
        r[3] = (byte) currentScene;
        r[4] = (byte) (currentScene >> 8);
        for (int i = 0; i < scenes.size(); i++) {
            r[5 + 2 * i] = (byte) (int) scenes.get(i);
            r[6 + 2 * i] = (byte) (scenes.get(i) >> 8);
        }
        return r;
    }

    private static byte[] status(int op, int... values) {
        byte[] r = new byte[2 + 2 * values.length];
        r[0] = (byte) (op >> 8);
        r[1] = (byte) op;
        for (int i = 0; i < values.length; i++) {
            r[2 + 2 * i] = (byte) values[i];
            r[3 + 2 * i] = (byte) (values[i] >> 8);
        }
        return r;
    }

    private static byte[] vendorStatus(int op, byte[] params) {
        return cat(new byte[] {(byte) (0xc0 | op), (byte) (CID >> 8), (byte) CID}, params);
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static int be(byte[] b, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (b[off + i] & 0xff);
        }
        return v;
    }

    static void putBe(byte[] b, int off, int v, int n) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> (8 * (n - 1 - i)));
        }
    }

    static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (b[off + i] & 0xff);
        }
        return v;
    }

    // ---------------------------------------------------------------- time on the host

    /**
     * Lets time pass on the phone: the main looper (the library's timers, the lamp's callbacks)
     * moves on in step with real time, which the library's write thread needs.
     */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }
}
