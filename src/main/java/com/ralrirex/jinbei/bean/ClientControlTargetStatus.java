/*
 * Holds a source type, a copied address, a status, a control type and a copy of the control target
 * bytes.
 */
package com.ralrirex.jinbei.bean;

public class ClientControlTargetStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte controlType;
    byte[] controlTarget;

    public ClientControlTargetStatus(byte srcType, byte[] addr, byte status, byte controlType, byte[] controlTarget) {
        this.srcType = srcType;
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.controlType = controlType;
        // Unlike addr, an empty controlTarget is copied as a zero-length array; only null leaves
        // it null.
        if (controlTarget != null) {
            this.controlTarget = new byte[controlTarget.length];
            System.arraycopy(controlTarget, 0, this.controlTarget, 0, controlTarget.length);
        }
    }
}
