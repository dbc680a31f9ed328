/*
 * Holds a source type, a copied address, a status, a group id and a group name, storing the name
 * as passed.
 */
package com.ralrirex.jinbei.bean;

public class GroupNameChanged {
    byte srcType;
    byte[] addr;
    byte status;
    int groupId;
    String name;


    public GroupNameChanged(byte srcType, byte[] addr, byte status, int groupId, String name) {
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.groupId = groupId;
        this.name = name;
    }
}
