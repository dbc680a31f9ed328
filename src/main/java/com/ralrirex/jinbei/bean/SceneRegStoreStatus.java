/*
 * Holds the result of storing one scene on a device unit: the status, the scene id and a private
 * address copy.
 */
package com.ralrirex.jinbei.bean;

public class SceneRegStoreStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte unitIndex;
	byte status;
	int sceneId;
	
	public SceneRegStoreStatus(byte srcType, byte addr[],byte unitIndex,byte status,int sceneId) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		
		this.unitIndex=unitIndex;
		this.status=status;
		
		this.sceneId=sceneId;
	}

}
