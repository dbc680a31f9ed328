/*
 * Shared constants and static helpers for an Android Bluetooth mesh client: status and event
 * codes, mesh opcodes and model ids, the standard mesh GATT service and characteristic UUIDs, and
 * byte, hex and logging utilities. The integer readers and writers take a caller-supplied buffer
 * and offset and use little-endian order, except byte2intBig. isUnprovisionedDevice walks the
 * length-type-data elements of a raw advertising record to find an unprovisioned device and its
 * UUID. The logging helpers are gated by the mutable static flag DEBUG_LOG_TO_CONSOLE, so changing
 * it at runtime affects every later log call.
 */
package com.ralrirex.sigmesh.lib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class PlSigUtil {
    public static final String TAG = "PlSigUtil";

    public static int PL_OK = 0;
    public static int PL_BT_ERR = 1;

    public static int PL_INPUT_PARA = 2;
    public static int PL_MTU_ERR = 3;
    public static int PL_SERVICE_ERR = 4;
    public static int PL_SEND_LOST_CONNECTION = 5;
    public static int PL_SEND_NO_SERVICE = 6;
    public static int PL_MESH_NET_NULL = 7;
    public static int PL_MESH_NET_JOIN_STATE_ERR = 8;
    public static int PL_RELIABLE_LIST_NOT_NULL = 9;
    public static int PL_UUID_NOT_FOUND = 10;
    public static int PL_PROVISION_ADDR_RUNOUT = 11;
    public static int PL_TARGET_NODE_NOT_FOUND = 12;

    public static int PL_ERR = -1;

    public static final int SEND_CONFIG_DELAY = 150;
    public static final int SEND_DEFAULT_DELAY = 10;

    /**
     * Stored as a short, so this value equals -1, and PL_ADDR_ALL_C0 equals -16384; compare with
     * an int literal such as 0xFFFF only after masking with & 0xFFFF.
     */
    public final static short PL_ADDR_ALL = (short)0xFFFF;
    public final static short PL_ADDR_ALL_C0 = (short)0xC000;

    public static final byte PL_DEFAULT_ONOFF_TRANSITIONTIME = 0;
    public static final byte PL_DEFAULT_ONOFF_DELAY = 0;

    public static final byte CONFIG_MODE_PROVISION_ONE_BY_ONE = 0x00;
    public static final byte CONFIG_MODE_PROVISION_CONFIG_ONE_BY_ONE = 0x01;

    /**
     * Opcodes are held in shorts, so any value above 0x7FFF (such as 0x8237) is negative; widen
     * with & 0xFFFF before comparing with an int or writing it as an unsigned value.
     */
    public static final short PL_OP_SIG_TIME_GET    = (short)0x8237;
    public static final short PL_OP_SIG_TIME_SET    = (short)0x005c;
    public static final short PL_OP_SIG_TIME_STATUS = (short)0x005d;

    public static final short PL_OP_SIG_SCENE_STATUS = (short)0x005e;

    public static final short PL_OP_SIG_LIGHT_LIGHTNESS_GET =			(short)0x824B;
    public static final short PL_OP_SIG_LIGHT_LIGHTNESS_SET	=			(short)0x824C;
    public static final short PL_OP_SIG_LIGHT_LIGHTNESS_SET_UNACKED	=	(short)0x824D;
    public static final short PL_OP_SIG_LIGHT_LIGHTNESS_STATUS =		(short)0x824E;

    public static final short PL_OP_SIG_LIGHT_CTL_GET	=				(short)0x825D;
    public static final short PL_OP_SIG_LIGHT_CTL_SET	=				(short)0x825E;
    public static final short PL_OP_SIG_LIGHT_CTL_SET_UNACKED	=		(short)0x825F;
    public static final short PL_OP_SIG_LIGHT_CTL_STATUS =			(short)0x8260;
    public static final short PL_OP_SIG_LIGHT_CTL_TEMPERATURE_GET =	(short)0x8261;

    /**
     * Both temperature bounds stay below the short maximum of 32767, so they keep their sign as
     * positive shorts.
     */
    public final static short PL_LIGHT_CTL_TEMPERATURE_MAX = 20000;
    public final static short PL_LIGHT_CTL_TEMPERATURE_MIN = 800;

    public static final short PL_OP_SIG_LIGHT_HSL_GET	=				(short)0x826D;
    public static final short PL_OP_SIG_LIGHT_HSL_SET	=				(short)0x8276;
    public static final short PL_OP_SIG_LIGHT_HSL_SET_UNACKED     =	(short)0x8277;
    public static final short PL_OP_SIG_LIGHT_HSL_STATUS =				(short)0x8278;

    public static final short PL_OP_SIG_GENERIC_ONOFF_GET   = (short)0x8201;
    public static final short PL_OP_SIG_GENERIC_ONOFF_SET   = (short)0x8202;
    public static final short PL_OP_SIG_GENERIC_ONOFF_SET_UNACKED = (short)0x8203;
    public static final short PL_OP_SIG_GENERIC_ONOFF_STATUS= (short)0x8204;

    public static final short PL_OP_SIG_GENERIC_LEVEL_GET   = (short)0x8205;
    public static final short PL_OP_SIG_GENERIC_LEVEL_SET   = (short)0x8206;
    public static final short PL_OP_SIG_GENERIC_LEVEL_SET_UNACKED   = (short)0x8207;
    public static final short PL_OP_SIG_GENERIC_LEVEL_STATUS = (short)0x8208;
    public static final short PL_OP_SIG_GENERIC_LEVEL_DELTASET = (short)0x8209;
    public static final short PL_OP_SIG_GENERIC_LEVEL_DELTASET_UNACKED = (short)0x820a;
    public static final short PL_OP_SIG_GENERIC_LEVEL_MOVE = (short)0x820b;
    public static final short PL_OP_SIG_GENERIC_LEVEL_MOVE_UNACK = (short)0x820c;

    public static final short PL_OP_SIG_GENERIC_PWRLEVEL_GET_LAST = (short)0x8219;
    public static final short PL_OP_SIG_GENERIC_PWRLEVEL_GET_DEFAULT = (short)0x821B;
    public static final short PL_OP_SIG_GENERIC_PWRLEVEL_SET_UNACK =	(short)0x8217;
    public static final short PL_OP_SIG_GENERIC_PWRLEVEL_SET =			(short)0x8216;
    public static final short PL_OP_SIG_GENERIC_PWRLEVEL_STATUS =		(short)0x8218;

    public static final short PL_OP_SIG_GENERIC_BATTERY_GET =			(short)0x8223;
    public static final short PL_OP_SIG_GENERIC_BATTERY_STATUS =		(short)0x8224;

    public static final int PROVISION_DEFAULT_START_ADDR = 0x02;
    /**
     * Unlike PL_ADDR_ALL_C0, this is an int, so it stays positive (49152) and does not compare
     * equal to the short constant without masking.
     */
    public static final int PL_GROUP_BASE = 0xC000;
    public static final int PL_NODE_NOT_FOUND = -1;
    public static final int PL_DEFAULT_DEV_KEY_INDEX = 0xFF;
    public static final int PL_DEFAULT_APP_KEY_INDEX = 0;

    public static final short PL_SIG_MODEL_ONOFF = (short)0x1000;
    public static final short PL_SIG_MODEL_ONOFF_CLIENT = (short)0x1001;
    public static final short PL_SIG_MODEL_LEVEL_SERVER = (short)0x1002;

    public static final byte PL_SIG_ONOFF_SET_OFF = 0x00;
    public static final byte PL_SIG_ONOFF_SET_ON  = 0x01;

    public static final byte PL_OP_SIG_PUB_SET = 0x03;
    public static final byte PL_OP_UART_PRETEND_SIG = 0x7c;

    public static final byte PL_OP_VENDOR_UART_DATA = 0x01;
    public static final byte PL_OP_VENDOR_COMMON_CONFIG_OK = 0x01;
    public static final byte PL_OP_VENDOR_COMMON_GET_VER = 0x02;
    public static final byte PL_OP_VENDOR_COMMON_VER_STATUS = 0x03;
    public static final byte PL_OP_VENDOR_COMMON_TOGGLE_ONOFF = 0x04;
    public static final byte PL_OP_VENDOR_COMMON_TOGGLE_LEVEL = 0x05;
    public static final byte PL_OP_VENDOR_FUNC_SET = 0x06;
    public static final byte PL_OP_VENDOR_FUNC_GET = 0x07;
    public static final byte PL_OP_VENDOR_FUNC_STATUS = 0x08;

    public static final byte PL_OP_VENDOR_CURTAIN_STOP = 0x09;
    public static final byte PL_OP_VENDOR_CURTAIN_CHANGE_DIR = 0x0a;
    public static final byte PL_OP_VENDOR_DELTA_LEVEL = 0x0b;

    public static final byte PL_OP_VENDOR_DEMO_COUNTER_STATUS = 0x3D;
    public static final byte PL_OP_VENDOR_DEMO_GET_COUNTER = 0x3E;
    public static final byte PL_OP_VENDOR_DEMO_ENABLE_COUNTER = 0x3F;

    /**
     * These three values are the same bytes as the three PL_OP_VENDOR_DEMO_ constants above, so
     * the opcode byte alone cannot tell the two sets apart.
     */
    public static final byte PL_OP_VENDOR_JIECHANG_CONFIG_STATUS = 0x3D;
    public static final byte PL_OP_VENDOR_JIECHANG_CONFIG_SET = 0x3E;
    public static final byte PL_OP_VENDOR_JIECHANG_CONFIG_GET = 0x3F;

    public static final byte PROVISOIN_FLAG_NONE = 0x00;

    /**
     * These are the Bluetooth SIG 16-bit assigned numbers placed in the standard base UUID: 0x1827
     * Mesh Provisioning service with 0x2ADB/0x2ADC data in/out, 0x1828 Mesh Proxy service with
     * 0x2ADD/0x2ADE, and 0x2902 the client characteristic configuration descriptor used to turn on
     * notifications.
     */
    public static final UUID UUID_SERVICE_MESH_PROVISIONING = UUID.fromString("00001827-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHAR_PROVISION_DATA_IN = UUID.fromString("00002adb-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHAR_PROVISION_DATA_OUT = UUID.fromString("00002adc-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_SERVICE_MESH_PROXY = UUID.fromString("00001828-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHAR_PROXY_DATA_IN = UUID.fromString("00002add-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHAR_PROXY_DATA_OUT = UUID.fromString("00002ade-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The service and its two characteristics differ only in their first byte (0x12, 0x13, 0x14);
     * the rest of the 128-bit value is shared.
     */
    public static final UUID UUID_SERVICE_SINGLE_CONTROL = UUID.fromString("1235a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_CHAR_SINGLE_CONTROL_DATA_IN = UUID.fromString("1335a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_CHAR_SINGLE_CONTROL_DATA_OUT = UUID.fromString("1435a138-de4b-bd9d-838e-09e7086c570a");


    public static final int PROVISION_NUM_LIMIT_WITHOUT_QUERY_SERVER = 500;

    /**
     * Plain field holder with no behavior; every field starts at the Java default (null, false or
     * 0) until a caller assigns it.
     */
    public static class AdvProvision{
        public String btaddr;
        public boolean adv_start_ok;
        public short vid;
        public short pid;
        public byte ele_num;
        public short first_ele_addr;
        public String key;
    }

    public static class ReliablePacket{
        public short dst;
        public byte[] packet;
        /**
         * The key array is allocated at 16 bytes on construction, while packet starts null and the
         * int fields start at 0.
         */
        public byte[] key = new byte[16];
        public int key_index;
        public int retry_remain_times;
    }

    public static final int PL_PROXY_CONNECT_RETRY_MAX_TIME = 5;

    public static final int PL_EVT_PROVISON_TO_SERVICE_PROVISION_OK = 0;

    public static final int PL_EVT_PROXY_TO_SERVICE_CONFIG_OK = 1;
    public static final int PL_EVT_PROXY_TO_SERVICE_CONFIG_FAIL = 2;
    public static final int PL_EVT_PROXY_TO_SERVICE_READY = 3;

    public static final int PL_EVT_PROVISON_SUCCESS = 0;
    public static final int PL_EVT_PROVISON_FAIL = 1;
    public static final int PL_EVT_PROVISON_SCAN_FAIL = 4;

    public static final int PL_IV_UPDATE_SEQ_LIMIT = 0xFFFF00;

    public static final int PL_EVT_CONFIG_SUCCESS = 0;
    public static final int PL_EVT_CONFIG_ERR_CID_PID = 1;
    public static final int PL_EVT_CONFIG_ERR_MODELID_MISMATCH = 2;
    public static final int PL_EVT_CONFIG_ERR_CONNECTION = 3;

    public static final int PL_MESH_READY = 0;
    public static final int PL_MESH_JOIN_FAIL = 1;
    public static final int PL_MESH_EXIT = 2;
    public static final int PL_MESH_BT_SCAN_ERR = 3;

    public static final int PL_SEQ_UPDATE = 10;
    public static final short PL_COMPANY_ID = (short)0x05b9;
    public static final short MESH_COMPANY_ID_BT_SIG = (short)0x0000;
    public static final short MESH_EVT_PROVISON_CAPABITIES = 0x0000;
    public static final short MESH_EVT_PROVISON_DEV_KEY = 0x0001;
    public static final short MESH_EVT_PROVISON_COMPLETE = 0x0002;
    public static final short MESH_EVT_PROVISON_FAIL = 0x0003;
    public static final short MESH_EVT_CONFIG_OK = 0x0004;
    public static final short MESH_EVT_CONFIG_FAIL = 0x0005;
    public static final short MESH_EVT_PROXY_ACCESS_PAYLOAD = 0x0006;
    public static final short MESH_EVT_COMPOS_DATA_GET = 0x0007;
    public static final short MESH_EVT_IV_CHANGED = 0x0008;

    public static final int PL_CONFIG_CONNECT_RETRY_MAX_TIME = 10;
    public static final int MTU_SIZE_GATT = 256;

    public static final short PL_OP_SIG_SCENE_RECALL = (short)0x8242;
    public static final short PL_OP_SIG_SCENE_RECALL_UNACK = (short)0x8243;
    public static final short PL_OP_SIG_SCENE_GET = (short)0x8241;
    public static final short PL_OP_SIG_SCENE_REG_GET = (short)0x8244;
    public static final short PL_OP_SIG_SCENE_REG_STATUS = (short)0x8245;
    public static final short PL_OP_SIG_SCENE_STORE = (short)0x8246;
    public static final short PL_OP_SIG_SCENE_STORE_UNACK = (short)0x8247;
    public static final short PL_OP_SIG_SCENE_DEL = (short)0x829e;
    public static final short PL_OP_SIG_SCENE_DEL_UNACK = (short)0x829f;

    public static final short PL_OP_SIG_RELAY_SET = (short)0x8027;
    public static final short PL_OP_SIG_RELAY_GET = (short)0x8026;

    public static final short PL_OP_SIG_PROXY_SET = (short)0x8013;
    public static final short PL_OP_SIG_PROXY_GET = (short)0x8012;

    public static final short PL_OP_SIG_NODE_RESET = (short)0x8049;
    public static final short PL_OP_SIG_NODE_RESET_STATUS = (short)0x804a;

    public static final short PL_SIG_MODEL_POWER_LEVEL_SRV = (short)0x1009;
    public static final short PL_SIG_MODEL_POWER_LEVEL_SETUP_SRV = (short)0x100a;

    public static final short PL_OP_SIG_PUB_GET = (short)0x8018;

    public static final short PL_OP_SIG_PUB_STATUS = (short)0x8019;

    public static final short PL_OP_SIG_SUBS_ADD = (short)0x801b;

    public static final short PL_OP_SIG_SUBS_OVERWRITE = (short)0x801e;

    public static final short PL_OP_SIG_SUBS_DEL = (short)0x801c;

    public static final short PL_OP_SIG_SUBS_DELALL = (short)0x801d;

    public static final short PL_OP_SIG_SUBS_STATUS = (short)0x801f;

    public static final short PL_OP_SIG_VENDOR_SUBS_GET = (short)0x802b;

    public static final short PL_OP_SIG_VENDOR_SUBS_LIST = (short)0x802c;

    public static final short PL_OP_SIG_SIG_SUBS_GET = (short)0x8029;

    public static final short PL_OP_SIG_SIG_SUBS_LIST = (short)0x802a;

    public static int SCAN_TYPE_PROXY = 0;
    public static int SCAN_TYPE_PROVISION = 1;
    public static int SCAN_TYPE_RAW_DATA = 2;

    public static final byte BTN_FUNC_DEFAULT = 0x00;
    public static final byte BTN_FUNC_ON = 0x01;
    public static final byte BTN_FUNC_OFF = 0x02;
    public static final byte BTN_FUNC_ONOFF_TOGGLE = 0x03;
    public static final byte BTN_FUNC_LEVEL_DELTA = 0x04;
    public static final byte BTN_FUNC_LEVEL_TOGGLE = 0x05;
    public static final byte BTN_FUNC_SCENE = 0x06;
    public static final byte BTN_FUNC_MAX = 0x07;

    /**
     * Emits two lower-case hex digits per byte with no separator, e.g. {0x0A, 0xFF} gives "0aff";
     * a null or empty array returns null rather than "".
     */
    public static String byte2HexStr(byte[] b)
    {
        String stmp="";
        StringBuilder sb = new StringBuilder("");
        if(b==null || b.length<=0)
            return null;
        for (int n=0;n<b.length;n++)
        {
            // Masking with 0xFF keeps the byte unsigned; without it (byte)0xFF would widen to -1
            // and print as "ffffffff".
            stmp = Integer.toHexString(b[n] & 0xFF);
            // toHexString drops leading zeros, so single-digit results such as "a" are padded to
            // "0a" to keep two characters per byte.
            sb.append((stmp.length()==1)? "0"+stmp : stmp);
        }
        return sb.toString();
    }

    /**
     * Same hex form as byte2HexStr but joined by colons, in the array's own order with no
     * reversal, e.g. {0x12, 0xA0, 0x05} gives "12:a0:05"; null or empty input returns null.
     */
    public static String byte2Btaddr(byte[] b)
    {
        String stmp="";
        StringBuilder sb = new StringBuilder("");
        if(b==null || b.length<=0)
            return null;
        for (int n=0;n<b.length;n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length()==1)? "0"+stmp : stmp);
            // The colon goes only between bytes, so none follows the last one.
            if(n != b.length-1) sb.append(":");
        }
        return sb.toString();
    }

    /**
     * Every byte, the last included, is followed by a space, so {0x01, 0x02} gives "01 02 " with a
     * trailing space; null or empty input returns null.
     */
    public static String byte2HexStr_haspace(byte[] b)
    {
        String stmp="";
        StringBuilder sb = new StringBuilder("");
        if(b==null || b.length<=0)
            return null;
        for (int n=0;n<b.length;n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length()==1)? "0"+stmp : stmp);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Parses two characters per output byte, high digit first; lower-case input works because it
     * is upper-cased first, and null or "" returns null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Integer division drops an odd final character, so "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            b[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return b;
    }

    // converts b[start..end) to an upper-case hex string
    public static String byte2HexStr(byte[] b, int start, int end){
        String stmp="";
        StringBuilder sb = new StringBuilder("");
        for (int n=start;n<end;n++)
        {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length()==1)? "0"+stmp : stmp);
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Gives the digit's index in the upper-case table, 0 to 15, and -1 for any other character;
     * this is why hexStringToBytes upper-cases its input before calling it.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Compares rx[0..len) with val[start..start+len); the offset applies only to val. A len of 0
     * returns true, and either array being too short throws ArrayIndexOutOfBoundsException.
     */
    public static boolean byte_equal(byte[] rx, byte[]val, int start, int len) {
        for(int i = 0; i < len; i++) {
            if(rx[i] != val[i + start]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pads with '0' at the front when begin is true or at the back otherwise until the length is
     * reached, e.g. addZero("7f", true, 4) gives "007f"; a longer input is returned unchanged,
     * never cut.
     */
    public static String addZero(String input, boolean begin, int length){
        String ret = input;
        while(ret.length() < length){
            if(begin){
                ret = "0" + ret;
            }else{
                ret = ret + "0";
            }
        }
        return ret;
    }

    /**
     * Reads two bytes little-endian, buf[offset] being the low byte, so {0x34, 0x12} gives 0x1234;
     * the result is signed, so {0x00, 0x80} gives -32768.
     */
    public static short byte2short(byte[] buf, int offset)
    {
        return (short)((buf[offset+1] & 0xFF)<<8|buf[offset+0] & 0xFF);
    }
    /**
     * Little-endian four-byte read: bytes {0x01, 0x02, 0x03, 0x04} give 0x04030201.
     */
    public static int byte2int(byte[] buf, int offset)
    {
        return (buf[offset+3] & 0xFF)<<24|(buf[offset+2] & 0xFF)<<16|(buf[offset+1] & 0xFF)<<8|buf[offset+0] & 0xFF;
    }

    /**
     * Big-endian counterpart of byte2int: the same bytes {0x01, 0x02, 0x03, 0x04} give 0x01020304.
     */
    public static int byte2intBig(byte[] buf, int offset)
    {
        return (buf[offset+0] & 0xFF)<<24|(buf[offset+1] & 0xFF)<<16|(buf[offset+2] & 0xFF)<<8|buf[offset+3] & 0xFF;
    }

    /**
     * Inverse of byte2short: writes the low byte first, so 0x1234 is stored as 0x34, 0x12 at
     * buf[offset] and buf[offset+1].
     */
    public static void short2byte(short data, byte[] buf, int offset)
    {
        buf[offset+0] = (byte)data;
        buf[offset+1] = (byte)(data >> 8);
    }

    /**
     * Inverse of byte2int: four bytes, least significant first, starting at buf[offset].
     */
    public static void int2byte(int data, byte[] buf, int offset)
    {
        buf[offset+0] = (byte)data;
        buf[offset+1] = (byte)(data >> 8);
        buf[offset+2] = (byte)(data >> 16);
        buf[offset+3] = (byte)(data >> 24);
    }

    /**
     * Writes only the low five bytes (40 bits) of the long, least significant first; higher bits
     * are dropped, so 0x0102030405 is stored as 05 04 03 02 01.
     */
    public static void long2byte_time(long data, byte[] buf, int offset)
    {
        buf[offset+0] = (byte)data;
        buf[offset+1] = (byte)(data >> 8);
        buf[offset+2] = (byte)(data >> 16);
        buf[offset+3] = (byte)(data >> 24);
        buf[offset+4] = (byte)(data >> 32);
    }

    public static boolean DEBUG_LOG_TO_CONSOLE = true;
    public static boolean DEBUG_LOG_TO_SDCARD = true;

    public static final int DBG_LEVEL_DBG = 0;
    public static final int DBG_LEVEL_WARN = 1;
    public static final int DBG_LEVEL_ERR = 2;
    public static final int DBG_LEVEL_NONE = 3;

    /**
     * General messages go out at warning level through Log.w and are suppressed entirely while
     * DEBUG_LOG_TO_CONSOLE is false.
     */
    public static void pl_log(String tag, String msg){
        if(DEBUG_LOG_TO_CONSOLE){
            Log.w(tag,msg);
        }
    }

    /**
     * Same gate as pl_log, but logged at error level.
     */
    public static void pl_log_e(String tag, String msg){
        if(DEBUG_LOG_TO_CONSOLE){
            Log.e(tag,msg);
        }
    }

    /**
     * An interrupt ends the wait early. It is printed and the thread's interrupt status is set
     * again, so callers can see it.
     */
    public static void sleep(long ms){
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * These two bytes are 0x1827, the Mesh Provisioning service number, in little-endian order as
     * it appears inside an advertised 16-bit service UUID list.
     */
    static byte[]unprovision_uuid = {0x27, 0x18};
    // returns "" when the provisioning service uuid is advertised, the hex device uuid
    // when found in service data or an unprovisioned beacon, otherwise null
    public static String isUnprovisionedDevice(byte[]advData){
        // The byte order set here has no effect on parsing, because only single bytes and byte
        // arrays are read.
        ByteBuffer buffer = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);
        String uuid = null;
        // At least three bytes must remain (length, type and one data byte) for another element to
        // be read.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            // A zero length marks the unused padding at the end of a record, so parsing stops
            // there.
            if (length == 0x00) break;

            byte type = buffer.get();
            // An element that runs past the end of the record ends the parsing.
            if (length - 1 > buffer.remaining()) break;
            // Types 0x02 and 0x03 are the incomplete and complete lists of 16-bit service UUIDs;
            // length 3 means the type byte plus exactly one UUID. Parsing continues after a match,
            // so a later element can still replace "" with the device UUID.
            if ((type == 0x03||type == 0x02)&&length == 3) {
                byte[] uuidbuf = new byte[2];
                buffer.get(uuidbuf, 0, 2);
                if(PlSigUtil.byte_equal(uuidbuf, unprovision_uuid, 0, 2)){
                    uuid = "";
                }
                // Rewinding the two bytes just read lets the common skip at the end of the loop
                // advance over this element like any other.
                buffer.position(buffer.position() - 2);
            }

            // Type 0x16 is 16-bit service data; length 21 is the type, the 2-byte service UUID,
            // the 16-byte device UUID and 2 more bytes. Only the first 18 data bytes are read, and
            // the device UUID is taken from indices 2 to 17 without comparing the service UUID.
            if (type == 0x16 && length == 21) {
                byte[] uuidbuf = new byte[18];
                buffer.get(uuidbuf, 0, 18);
                uuid = PlSigUtil.byte2HexStr(uuidbuf,2,18);
                break;
            }

            // Type 0x2B is a mesh beacon; length 20 is the type, a beacon-type byte, the 16-byte
            // device UUID and 2 more bytes. A beacon-type byte of 0x00 is the unprovisioned device
            // beacon, whose UUID is indices 1 to 16.
            if (type == 0x2B && length == 20) {
                byte[] uuidbuf = new byte[19];
                buffer.get(uuidbuf, 0, 19);
                if(uuidbuf[0] == 0x00){
                    uuid = PlSigUtil.byte2HexStr(uuidbuf,1,17);
                    break;
                }else{
                    // Any other beacon type is rewound so the common skip below steps over the
                    // whole element.
                    buffer.position(buffer.position() - 19);
                }
            }

            // Advances past the data bytes that follow the type byte; an element with length 1 has
            // no data, so the skip is 0 and nothing moves.
            byte skip = (byte)(length-1);
            if(skip > 0){
                buffer.position(buffer.position() + skip);
            }
        }
        return uuid;
    }

}
