/*
 * Holds one device unit's HSL colour report: the source type, a private copy of the address (null
 * if none was given), the unit index, and lightness, hue and saturation as shorts.
 */
package com.ralrirex.jinbei.bean;

public class HSLStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte unitIndex;//设备的组件号码
	short lightness;
	short hue;
	short saturation;
	
	public HSLStatus(byte srcType, byte addr[],byte unitIndex,short lightness,short hue,short saturation) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.unitIndex=unitIndex;
		this.lightness=lightness;
		this.hue=hue;
		this.saturation=saturation;
	}

}
