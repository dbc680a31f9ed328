/*
 * Holds a source type, a copied node address and astronomical-clock settings such as enable flag,
 * zone, longitude, latitude and clock type, storing each primitive exactly as passed.
 */
package com.ralrirex.jinbei.bean;

public class AstroStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte enable;
    byte zone;
    float longitude;
    float latitude;
    byte clockType;

    public AstroStatus(byte srcType, byte[] addr, byte status, byte enable, byte zone, float longitude, float
            latitude, byte clockType) {
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.enable = enable;
        this.zone = zone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.clockType = clockType;
    }
}
