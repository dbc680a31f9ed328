/*
 * Holds a sensor's setting report: the property, on/off, sensitivity and cadence, plus a private
 * address copy.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class SensorSettingChanged {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte status;
	byte sensorProperty;
	byte onoff;
	short sensitivity;
	DeviceBean.SensorCadence cadence;
	
	public SensorSettingChanged(byte srcType, byte addr[],byte status,byte sensorProperty,
			byte onoff,short sensitivity,DeviceBean.SensorCadence cadence) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status=status;
		this.sensorProperty=sensorProperty;
		this.onoff=onoff;
		this.sensitivity=sensitivity;
		// cadence is stored by reference, unlike addr, which is copied.
		this.cadence=cadence;
	}

}
