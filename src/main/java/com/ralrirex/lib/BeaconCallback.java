package com.ralrirex.lib;

import android.bluetooth.BluetoothDevice;

/**
 * Beacon Callback
 */
public abstract class BeaconCallback
{
    /**
     * Beacon过滤后的设备回调
     * @param btDevice
     * @param scanRecord
     * @param rssi
     */
    public void beaconDeviceFound(BluetoothDevice btDevice, byte[] scanRecord, int rssi)
    {
    }
}
