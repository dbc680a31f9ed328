/*
 * Holds a copied address, a unit index, a status and a copy of the channel configuration list,
 * whose element objects are shared with the caller.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class ChannelConfigStatus {
    byte srcType;
    byte[] addr;
    int unitIndex;
    int status;
    List<MeshFunc.ChannelConfigParameter> channelList = new ArrayList<>();

    public ChannelConfigStatus(byte srcType, byte[] addr, int unitIndex, int status, List<MeshFunc.ChannelConfigParameter> channelConfigList) {
        this.srcType = srcType;
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.unitIndex = unitIndex;
        this.status = status;
        // channelConfigList must be non-null, because addAll is called on it without the check
        // applied to the address.
        channelList.addAll(channelConfigList);
    }
}
