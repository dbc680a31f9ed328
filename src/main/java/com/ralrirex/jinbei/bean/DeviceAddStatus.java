/*
 * Pairs a string address and integer status with an optional sub-operation byte.
 */
package com.ralrirex.jinbei.bean;

public class DeviceAddStatus {
    String addr;
    int status;
    byte subOp;

    public DeviceAddStatus(String addr, int status) {
        this.addr = addr;
        this.status = status;
        // The two-argument form records subOp as 0.
        this.subOp = 0;
    }

    public DeviceAddStatus(String addr, byte subOp, int status) {
        this.addr = addr;
        this.status = status;
        this.subOp = subOp;
    }
}
