/*
 * Holds a source type, a copied address, a status, a byte group id and a DeviceBean, which is kept
 * by reference rather than copied.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class GroupStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte groupId;
    DeviceBean deviceBean;
    public GroupStatus(byte srcType, byte[] addr, byte status, byte groupId, DeviceBean deviceBean) {
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.groupId = groupId;
        this.deviceBean = deviceBean;
    }
}
