/*
 * Describes a command change addressed in one of three ways, chosen by constructor: by address and
 * unit mask, by a list of group ids, or by opcode alone. Each form copies its data. Fields a
 * constructor does not set keep their defaults, and groupList is never null but stays empty unless
 * the group form fills it.
 */
package com.ralrirex.jinbei.bean;

import java.util.ArrayList;
import java.util.List;

public class CmdChangeStatus {
    String addr;
    short unitMask;
    short opcode;
    byte[] data;
    List<Integer> groupList = new ArrayList<>();

    public CmdChangeStatus(String addr, short unitMask, short opcode, byte[] data) {
        this.addr = addr;
        this.unitMask = unitMask;
        this.opcode = opcode;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * The groupList argument must be non-null because addAll is called on it; addr stays null and
     * unitMask stays 0.
     */
    public CmdChangeStatus(List<Integer> groupList, short opcode, byte[] data) {
        this.groupList.addAll(groupList);
        this.opcode = opcode;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * Neither an address nor groups are recorded, so only opcode and data are set.
     */
    public CmdChangeStatus(short opcode, byte[] data) {
        this.opcode = opcode;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }
}
