/*
 * Holds one unit's level report: the source type, a private address copy, the unit index and a
 * short level value.
 */
package com.ralrirex.jinbei.bean;

public class LevelStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte unitIndex;//下面是设备具体值
	short level;
	
	public LevelStatus(byte srcType, byte addr[],byte unitIndex,short level) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.unitIndex=unitIndex;
		this.level=level;
	}

}
