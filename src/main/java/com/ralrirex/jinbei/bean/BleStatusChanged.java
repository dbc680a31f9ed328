/*
 * Pairs a string address with an integer status, storing both as given.
 */
package com.ralrirex.jinbei.bean;

public class BleStatusChanged {
    int status;
    String addr;

    public BleStatusChanged(String addr, int status) {
        this.addr = addr;
        this.status = status;
    }
}
