/*
 * Carries one of several shapes of device result, chosen by constructor: address with status,
 * address with a replacement address, address only, a mesh-node configuration result with its
 * network, or a short src value. Only the fields for the chosen shape are set, and the rest stay
 * null or 0. Arrays are copied, while the mesh objects are stored by reference.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.sigmesh.lib.PlSigMeshNetInfo;

public class DeviceStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte[] newAddr;    //新的地址
    int result;
    PlSigMeshNetInfo mesh;
    PlSigMeshNetInfo.MeshNodeInfo config_node;
    short src;

    public DeviceStatus(byte srcType, byte[] addr, byte status) {
        this.srcType = srcType;
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
    }

    /**
     * Both arrays are copied separately; a null or empty newAddr leaves newAddr null.
     */
    public DeviceStatus(byte srcType, byte[] addr, byte status, byte[] newAddr) {
        this.srcType = srcType;
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        if ((newAddr != null) && (newAddr.length > 0)) {
            this.newAddr = new byte[newAddr.length];
            System.arraycopy(newAddr, 0, this.newAddr, 0, newAddr.length);
        }
    }

    public DeviceStatus(byte srcType, byte[] addr) {
        this.srcType = srcType;
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        // The address-only form records status explicitly as 0.
        this.status = (byte)0;
    }


    /**
     * info and mesh are kept by reference without copying, and srcType, addr and status keep their
     * defaults.
     */
    public DeviceStatus(int result, PlSigMeshNetInfo.MeshNodeInfo info, PlSigMeshNetInfo mesh) {
        this.result = result;
        this.config_node = info;
        this.mesh = mesh;
    }

    /**
     * Only src is set; every other field keeps its default.
     */
    public DeviceStatus(short src) {this.src = src;}
}
