package com.ralrirex.connectedmesh.lib.util;

/**
 * A mesh device as the app's beans read it. Only the members the beans use are here.
 */
public class DeviceBean {

    public String btAddrStr = "";
    public short appId = 0;
    public short companyId = 0;
    public short productId = 0;
    public byte unitNum = 0;

    public static class AstroClock {
    }

    public static class SensorCadence {
    }
}
