/*
 * Holds either a status for a beacon address or its configuration of mode, interval, power level
 * and advertising bytes, depending on the constructor used. Fields a constructor does not set keep
 * Java defaults of 0 or null, and both arrays are copied.
 */
package com.ralrirex.jinbei.bean;

public class BeaconData {
    int status;
    byte[] addr;
    int mode;
    int interval;
    int powerLevel;
    byte[] advData;

    /**
     * In this status-only form mode, interval and powerLevel stay 0 and advData stays null.
     */
    public BeaconData(byte[] addr, int status) {
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
    }
    /**
     * In this configuration form status stays 0; a null or empty advData leaves advData null.
     */
    public BeaconData(byte[] addr, int mode, int interval, int powerLevel, byte[] advData){
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.mode = mode;
        this.interval = interval;
        this.powerLevel = powerLevel;
        if ((advData != null) && (advData.length > 0)) {
            this.advData = new byte[advData.length];
            System.arraycopy(advData, 0, this.advData, 0, advData.length);
        }
    }
}
