/*
 * Recognises beacon advertisements in BLE scan results and pulls out their major and minor fields.
 * isIBeaconDev first admits a device by an address fragment or by its name. It then hands the raw
 * scan record to isIBeaconDevice, which walks the AD structures looking for a
 * manufacturer-specific one that starts with appleAdvPrefix. beaconMajor and beaconMinor repeat
 * that walk and read fixed offsets, while getBtAddr goes the other way and rebuilds a
 * colon-separated address from a major/minor pair, using the same vendor prefixes as
 * gApp2CheckDevices.
 */
package com.ralrirex.lib;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class BeaconAppUtil
{
    public static final String TAG = "AppUtil";

    /**
     * Manufacturer-specific payload prefix. The first two bytes are manufacturer ID 76
     * (BeaconManager.APPLE_MANUFACTURER_ID) in little-endian order. The last two are the same
     * type/length pair that BeaconManager writes at the start of its filter data.
     */
    private static byte appleAdvPrefix[] = { 0x4c, 0x00, 0x02, 0x15};

    /**
     * Substrings searched for in the text from BluetoothDevice.getAddress. String.contains is
     * case-sensitive, so these must match that text's letter case.
     */
    private static final String gApp2CheckDevices[] = new String[]{"F0:AC:D7:6", "EC:C5:7F"};

    /**
     * 检测是否为PL系列可用的Beacon Lib
     *
     * @param btDevice
     * @param recordBytes
     * @return
     */
    public static boolean isIBeaconDev(BluetoothDevice btDevice, byte[] recordBytes)
    {
        String devName = btDevice.getName();
        String devAddr = btDevice.getAddress();
        boolean matched;
        // The address test comes first, and the name test is reached only when no fragment
        // matches. Both routes end in the same record test, so an address or name match alone
        // never returns true.
        for (String addr : gApp2CheckDevices)
        {
            matched = devAddr.contains(addr);
            if (matched)
            {
                return isIBeaconDevice(devAddr, recordBytes);
            }
        }
        // getName may return null, hence this guard; getAddress is used above without one.
        if (null != devName)
        {
            matched = devName.contains("Halvard");
            if (matched)
            {
                return isIBeaconDevice(devAddr, recordBytes);
            }
        }
        return false;
    }

    private static boolean isIBeaconDevice(String addr, byte[] recordBytes)
    {
        byte[] value;
        ByteBuffer buffer = ByteBuffer.wrap(recordBytes).order(ByteOrder.LITTLE_ENDIAN);
        // Each pass needs at least three bytes. length is a signed byte, so zero, any length above
        // 127 (which reads negative), or a length larger than what is left ends the walk. A
        // truncated structure is therefore never read past the buffer end.
        while (buffer.remaining() > 2)
        {
            // AD struct: Length (1 byte) | Data type (1 byte) | Data (Length - 1 bytes)
            byte length = buffer.get();
            if (length <= 0 || length > buffer.remaining())
            {
                break;
            }

            byte type = buffer.get();
            switch (type)
            {
                case (byte) 0xFF: // Manufacturer Specific data (BLUETOOTH_DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)
                    // Only the first manufacturer-specific structure is judged, because this case
                    // returns either way and a later 0xFF structure is never reached. value holds
                    // the structure's data without its type byte.
                    value = new byte[length - 1];
                    buffer.get(value, 0, length - 1);
                    if (value.length >= appleAdvPrefix.length
                            && BeaconUtil.byte_equal(value, appleAdvPrefix, 0, appleAdvPrefix.length))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                default: // skip
                    // A length of 1 is a type with no data, giving size 0 and no skip. Otherwise
                    // the position moves past the data to the next length byte, which the earlier
                    // range check keeps inside the buffer.
                    byte size = (byte) (length - 1);
                    if (size > 0)
                    {
                        buffer.position(buffer.position() + size);
                    }
                    break;
            }
        }

        return false;
    }

    public static int beaconMajor(byte[] recordBytes)
    {
        byte[] value;
        byte type;
        ByteBuffer buffer = ByteBuffer.wrap(recordBytes).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2)
        {
            // AD struct: Length (1 byte) | Data type (1 byte) | Data (Length - 1 bytes)
            byte length = buffer.get();
            if (length <= 0 || length > buffer.remaining())
            {
                break;
            }

            type = buffer.get();
            switch (type)
            {
                case (byte) 0xFF: // Manufacturer Specific data (BLUETOOTH_DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)
                    value = new byte[length - 1];
                    buffer.get(value, 0, length - 1);
                    if (value.length >= appleAdvPrefix.length
                            && BeaconUtil.byte_equal(value, appleAdvPrefix, 0, appleAdvPrefix.length))
                    {
                        // A length of 26 counts the type byte plus a 25-byte payload: 4 prefix
                        // bytes, the 16-byte UUID at 4..19, major at 20..21, minor at 22..23 and
                        // one further byte. Major is read big-endian, ignoring the buffer's
                        // little-endian order, so value[20]=0x01 and value[21]=0x2C give 300. Any
                        // other length returns 0, so 0 also stands for not found.
                        if (26 == length)
                        {
                            /*major*/
                            return (((value[20] & 0xFF) << 8) | (value[21] & 0xFF));                        }
                        else
                        {
                            return 0;
                        }
                    }
                    return 0;
                default: // skip
                    byte size = (byte) (length - 1);
                    if (size > 0)
                    {
                        buffer.position(buffer.position() + size);
                    }
                    break;
            }
        }

        return 0;
    }

    public static int beaconMinor(byte[] recordBytes)
    {
        byte[] value;
        byte type;
        ByteBuffer buffer = ByteBuffer.wrap(recordBytes).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2)
        {
            // AD struct: Length (1 byte) | Data type (1 byte) | Data (Length - 1 bytes)
            byte length = buffer.get();
            if (length <= 0 || length > buffer.remaining())
            {
                break;
            }

            type = buffer.get();
            switch (type)
            {
                case (byte) 0xFF: // Manufacturer Specific data (BLUETOOTH_DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)
                    value = new byte[length - 1];
                    buffer.get(value, 0, length - 1);
                    if (value.length >= appleAdvPrefix.length
                            && BeaconUtil.byte_equal(value, appleAdvPrefix, 0, appleAdvPrefix.length))
                    {
                        // Same 26-byte check as in beaconMajor. Minor is bytes 22..23 big-endian,
                        // so 0x00, 0x05 gives 5.
                        if (26 == length)
                        {
                            /*minor*/
                            return (((value[22] & 0xFF) << 8) | (value[23] & 0xFF));                        }
                        else
                        {
                            return 0;
                        }
                    }
                    return 0;
                default: // skip
                    byte size = (byte) (length - 1);
                    if (size > 0)
                    {
                        buffer.position(buffer.position() + size);
                    }
                    break;
            }
        }

        return 0;
    }



    // the high byte of major selects the address prefix, the low byte of major and the minor form the rest
    public static String getBtAddr(int major,int minor){
        byte addr[] = new byte[6];
        // type is bits 8..15 of major. 1 and 0 select the two prefixes; any other value leaves
        // bytes 0..2 zero, so the result starts with "00:00:00". Example: major 0x0123 and minor
        // 0x4567 give type 1 and "EC:C5:7F:23:45:67".
        int type = (major >> 8) & 0xFF;
        addr[3]=(byte)major;
        addr[4]=(byte)(minor>>8);
        addr[5]=(byte)minor;
        if (1 == type)
        {
            addr[0] = (byte) 0xEC;
            addr[1] = (byte) 0xC5;
            addr[2] = (byte) 0x7F;
        }
        else if (0 == type)
        {
            addr[0] = (byte) 0xF0;
            addr[1] = (byte) 0xAC;
            addr[2] = (byte) 0xD7;
        }

        // %X applied to a Byte prints it unsigned, so (byte)0xEC prints as EC rather than as a
        // sign-extended value.
        return (String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                        addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]));
    }
}
