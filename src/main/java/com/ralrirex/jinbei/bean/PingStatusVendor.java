/*
 * Combines identity fields read from a DeviceBean with a ping type and an optional payload copy.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class PingStatusVendor {
	
	public String btAddrStr = "";
	public byte type = 0;
    public short appId = 0;
    public short companyId = 0;
    public short productId = 0;
    public byte unitNum = 0;
    
    byte data[];
    
    /**
     * device must not be null, because its fields are read directly.
     */
    public PingStatusVendor(DeviceBean device,byte type,byte data[],int length) {

    	this.btAddrStr = device.btAddrStr;
    	this.type = type;
        this.appId = device.appId;
        this.companyId = device.companyId;
        this.productId = device.productId;
        this.unitNum = device.unitNum;
        // length only gates the copy and does not limit it: a 10-byte array with length 4 still
        // copies all 10 bytes. If no copy happens, data stays null.
        if(data!=null&&data.length>0&&length>0){
			System.arraycopy(data, 0, this.data = new byte[data.length], 0, data.length);
		}
	}

}
