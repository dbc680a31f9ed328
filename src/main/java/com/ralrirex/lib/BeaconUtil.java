/*
 * Static helpers shared by the beacon classes: status codes, hex and byte-order conversion, UTF-8
 * and file-name string helpers, gated logging and an interrupt-preserving sleep. BeaconAppUtil
 * relies on byte_equal for its prefix test. BeaconManager uses hexStringToBytes,
 * byte2HexStr_haspace, print, sleep and the PL_ codes. print reads DEBUG_LOG_TO_CONSOLE, while
 * logfile_enable is only stored and returned.
 */
package com.ralrirex.lib;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * General utility
 */
public class BeaconUtil
{
    public static boolean DEBUG_LOG_TO_CONSOLE = true;
    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor (0x2902 on the base
     * UUID), which is written to turn on notifications.
     */
    public static final UUID UUID_CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Chained so the codes run OK 0, BT_ERR 1, LIB_EXPIRE 2, CHAR_ERR 3, INVALID_MODULE 4 and
     * BEACON_UUID_ERR 5. They are not final, so an assignment at run time changes what every
     * caller sees.
     */
    public static int PL_OK = 0;
    public static int PL_BT_ERR = 0+1;
    public static int PL_BT_LIB_EXPIRE = PL_BT_ERR+1;
    public static int PL_BT_CHAR_ERR = PL_BT_LIB_EXPIRE+1;
    public static int PL_BT_INVALID_MODULE = PL_BT_CHAR_ERR+1;
    public static int PL_BT_BEACON_UUID_ERR = PL_BT_INVALID_MODULE+1;
    /**
     * Numbered separately from the PL_ result codes, and the values overlap (0 is both PL_OK and
     * CONNECTED), so the two sets must not be compared with each other.
     */
    public static final int PL_BLE_STATUS_CONNECTED = 0;
    public static final int PL_BLE_STATUS_DISCONNECTED = 1;
    public static final int PL_BLE_STATUS_READY = 2;
    public static final int PL_BLE_STATUS_CHAR_ERR = 3;
    public static final int PL_BLE_STATUS_ENABLE_NOTIFY_ERR = 4;
    public static final int PL_BLE_STATUS_RECONNECTING = 5;

    private static boolean logfile_enable = false;

    public static final String TAG = "Util";

    public static String byte2HexStr(byte[] b) // byte[] to hex string
    {
        String hs = "";
        String stmp;

        // Null and empty input both give null rather than "". Output is lower-case with two digits
        // per byte, so {0x0A, (byte)0xFF} gives "0aff".
        if (b == null)
            return null;
        if (b.length <= 0)
            return null; 

        for (int n = 0; n < b.length; n++)
        {
            stmp = Integer.toHexString(b[n] & 0XFF);
            hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp);
        }

        return hs;
    }

    public static String byte2Btaddr(byte[] e) // byte[] to hex string
    {
        String hs = "";
        String stmp;

        if (e == null)
            return null;
        if (e.length <= 0)
            return null;

        // Lower-case pairs joined by colons with none after the last, so {0x0A, (byte)0xFF} gives
        // "0a:ff".
        for (int n = 0; n < e.length; n++)
        {
            stmp = Integer.toHexString(e[n] & 0XFF);
            hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp);
            if (n != e.length - 1)
                hs = hs + ":";
        }

        return hs;
    }

    public static String byte2HexStr_haspace(byte[] b) // byte[] to hex string
    {
        String hs = "";
        String stmp;

        if (b == null)
            return null;
        if (b.length <= 0)
            return null; 

        for (int n = 0; n < b.length; n++)
        {
            stmp = Integer.toHexString(b[n] & 0XFF);
            // Upper-case with a space after every byte, including the last, so {0x0A, (byte)0xFF}
            // gives "0A FF ".
            hs = hs + ((stmp.length() == 1) ? "0" + stmp : stmp).toUpperCase() + " ";
        }

        return hs;

    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Upper-casing lets charToByte use a single table. length is halved with truncation, so an
        // odd-length string loses its last character and "a1f" gives {(byte)0xA1}.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /** 
     * Convert byte[] to hex string. 
     *    
     * @param src 
     *            byte[] data 
     * @return hex string 
     */  
    public static String byte2HexStr(byte[] src, int start, int end)  
    {     
        StringBuilder stringBuilder = new StringBuilder("");   
        for (int i = start; i < end; i++) 
        {   
            String v = Integer.toHexString(src[i] & 0xFF);   
            if (v.length() == 1) 
            {   
                stringBuilder.append(0);   
            }   
            stringBuilder.append(v);   
        }   
        // end is exclusive, and the digits are upper-case, unlike the one-argument byte2HexStr.
        return stringBuilder.toString().toUpperCase().trim();    
    } 

    private static byte charToByte(char c) {
        // Returns the digit's position in the table, or -1 for any character not in it.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static boolean byte_equal(byte[] src, byte[] dst, int offset, int length)
    {
        // Compares src[0..length) against dst[offset..offset+length), with the offset applied to
        // dst only. Both arrays must be long enough, or an index exception is thrown.
        for (int i = 0; i < length; i++)
        {
            if (src[i] != dst[i+offset])
            {
                return false;
            }
        }
        return true;
    }
    public static short byte2short (byte[] bytes, int index)
    {
        // Little-endian, so bytes {0x34, 0x12} at index give 0x1234.
        return (short)((bytes[index+1] & 0xff)<<8 | (bytes[index] & 0xff));
    }

    public static short byte2short_reverse (byte[] bytes, int index) 
    {

        // Big-endian. index++ reads index first and then index+1, so {0x34, 0x12} gives 0x3412.
        return (short)((bytes[index++] & 0xff)<<8 | (bytes[index] & 0xff));
    }
    public static int byte2int (byte[] bytes, int index)
    {
        // Little-endian. Shifting left 24 and then >>> 8 puts the third byte at bits 16..23
        // without spreading its sign. {0x78, 0x56, 0x34, 0x12} gives 0x12345678, and {0, 0,
        // (byte)0x80, 0} gives 0x00800000.
        return ((bytes[index] & 0xff) | (bytes[index+1]<<8 & 0xff00) | (bytes[index+2]<<24 >>> 8) | (bytes[index+3]<<24));
    }
    public static int byte2int_reverse(byte[] bytes, int index)
    {
        // Big-endian mirror of byte2int, so {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
        return ((bytes[index+3] & 0xff) | (bytes[index+2]<<8 & 0xff00) | (bytes[index+1]<<24 >>> 8) | (bytes[index]<<24));
    }
    public static void short2byte(short n, byte[] bytes, int index) 
    {
        // Low byte first, the inverse of byte2short.
        bytes[index] = (byte)n;
        bytes[index+1] = (byte)(n>>8);
    }
    public static void int2byte(int n, byte[] bytes, int index)
    {
        // Little-endian, the inverse of byte2int.
        bytes[index] = (byte)n;
        bytes[index+1] = (byte)(n>>8);
        bytes[index+2] = (byte)(n>>16);
        bytes[index+3] = (byte)(n>>24);
    }

    /*time_t*/
    public static void long2byte_time(long n, byte[] bytes, int index)
    {
        // Writes only the low 40 bits, little-endian, into five bytes; any higher bits are
        // discarded.
        bytes[index] = (byte)n;
        bytes[index+1] = (byte)(n>>8);
        bytes[index+2] = (byte)(n>>16);
        bytes[index+3] = (byte)(n>>24);
        bytes[index+4] = (byte)(n>>32);
    }


    public static void print(String className, String str) {
        // Logs at warning level whenever the flag is on; logfile_enable has no effect here.
        if (DEBUG_LOG_TO_CONSOLE) {
            Log.w(className, str);
        }
    }

    public static void set_filelog_enable(boolean enable)
    {
        logfile_enable = enable;
    }
    public static boolean get_filelog_enable()
    {
        return logfile_enable;
    }

    public static void sleep(long ms) {
        try
        {
            // An interrupt ends the sleep early. The interrupt status, cleared by the exception,
            // is set again.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public static String FromUtf8(byte[] bytes)
    {
        // Returns "" if decoding throws UnsupportedEncodingException.
        String str = "";
        try
        {
            str = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public static String FromUtf8(byte[] bytes, int start, int end)
    {
        String str = "";
        // end is exclusive, so start 2 and end 5 copy three bytes.
        int len = end - start;
        try
        {
            byte[] utf8 = new byte[len];
            System.arraycopy(bytes, start, utf8, 0, len);
            str = new String(utf8, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return str;
    }

    public static byte[] toUtf8(String src)  
    {
        // Stays null if getBytes throws, so callers then get null rather than an empty array.
        byte[] bytes = null;
        try
        {
            bytes = src.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }  
        return bytes;  
    } 

    public static String getExtensionName(String filename) {   
        if ((filename != null) && (filename.length() > 0)) {   
            // The extension is the text after the last dot, so "a.tar.gz" gives "gz". A name with
            // no dot, or ending in a dot, comes back whole.
            int dot = filename.lastIndexOf('.');   
            if ((dot >-1) && (dot < (filename.length() - 1))) {   
                return filename.substring(dot + 1);   
            }   
        }   
        return filename;   
    } 

    public static String getFileNameNoEx(String filename) {   
        if ((filename != null) && (filename.length() > 0)) {   
            int dot = filename.lastIndexOf('.');   
            // The upper bound always holds once a dot is found, so a trailing dot is cut too.
            // "name." gives "name", "a.tar.gz" gives "a.tar", and a name with no dot is returned
            // as is.
            if ((dot >-1) && (dot < (filename.length()))) {   
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

}
