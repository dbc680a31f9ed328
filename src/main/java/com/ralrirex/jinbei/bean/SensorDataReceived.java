/*
 * Holds one sensor reading for a property. The address and the payload are copied when they are
 * non-empty, and otherwise stay null.
 */
package com.ralrirex.jinbei.bean;

public class SensorDataReceived {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte sensorProperty;
	byte data[];
	
	public SensorDataReceived(byte srcType, byte addr[],byte sensorProperty,byte[] data) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.sensorProperty=sensorProperty;
		if(data!=null&&data.length>0){
			this.data=new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

}
