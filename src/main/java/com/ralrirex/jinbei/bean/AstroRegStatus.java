/*
 * Bundles a source type, a node address, a status byte and a list of DeviceBean.AstroClock entries
 * into one value object. It copies the address array and the list so later changes by the caller
 * do not show here, though the clock objects themselves are shared.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class AstroRegStatus {
    byte srcType;
    byte[] addr;
    byte status;
    List<DeviceBean.AstroClock> astroList = new ArrayList<>();

    public AstroRegStatus(byte srcType, byte[] addr, byte status, List<DeviceBean.AstroClock> astroClockList) {
        this.srcType = srcType;
        // A null or empty address leaves addr null rather than holding an empty array.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        if ((astroClockList != null) && (astroClockList.size() > 0)) {
            astroList.addAll(astroClockList);
        }
    }
}
