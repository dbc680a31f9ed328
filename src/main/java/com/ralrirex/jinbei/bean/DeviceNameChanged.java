/*
 * Holds a source type, a copied address, a status and a device name, which is kept as passed.
 */
package com.ralrirex.jinbei.bean;

public class DeviceNameChanged {
    byte srcType;
    byte[] addr;
    byte status;
    String name;

    public DeviceNameChanged(byte srcType, byte[] addr, byte status, String name) {
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.name = name;
    }
}
