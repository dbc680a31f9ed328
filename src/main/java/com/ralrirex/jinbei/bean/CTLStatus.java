/*
 * Groups a unit index with lightness, temperature and delta UV values, plus a source type and a
 * copy of the node address.
 */
package com.ralrirex.jinbei.bean;

public class CTLStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    short lightness;
    short temperature;
    short deltaUv;

    public CTLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short temperature, short deltaUv) {
        this.srcType = srcType;
        // A null or empty address leaves addr null, while the short values are stored unchanged.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.unitIndex = unitIndex;
        this.lightness = lightness;
        this.temperature = temperature;
        this.deltaUv = deltaUv;
    }
}
