/*
 * Describes a device found during discovery. Its four constructors fill different subsets of
 * address, name, signal level, identifiers, UUID and scan record, and fields left unset stay null
 * or 0.
 */
package com.ralrirex.jinbei.bean;

public class DiscoverableDeviceFound {
    String btAddr;
    String name;
    int rssi;
    int companyId;
    int productId;
    int level;
    int apperance;
    public int type;
    byte[] scanRecord;
    String ret;
    String uuid;

    public DiscoverableDeviceFound(String addr, int rssi, int cId, int pId, int level, int appr, String name) {
        this.btAddr = addr;
        this.rssi = rssi;
        this.companyId = cId;
        this.productId = pId;
        this.level = level;
        this.apperance = appr;
        // type is the only public field; it reads 0 from every constructor because 0 is also the
        // int default.
        this.type = 0;
        this.name = name;
    }

    public DiscoverableDeviceFound(String addr, int rssi, String name, String uuid) {
        this.btAddr = addr;
        this.rssi = rssi;
        this.name = name;
        this.uuid = uuid;
    }

    public DiscoverableDeviceFound(String addr, int rssi, String name) {
        this.btAddr = addr;
        this.rssi = rssi;
        this.name = name;
    }

    /**
     * The rssi argument is stored in level, so rssi stays 0 in this form. scanRecord is kept by
     * reference, so later changes the caller makes to that array show here, unlike the copied
     * arrays in the other beans.
     */
    public DiscoverableDeviceFound(String addr, String name, byte[] scanRecord, String ret, int rssi) {
        this.btAddr = addr;
        this.name = name;
        this.scanRecord = scanRecord;
        this.ret = ret;
        this.level = rssi;
    }
}
