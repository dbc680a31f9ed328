/*
 * Carries a device unit's scene query in one of two forms: an empty map for scenes gathered later,
 * or one scene result with a payload copy.
 */
package com.ralrirex.jinbei.bean;

import java.util.HashMap;
import java.util.Map;

public class SceneGetStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte unitIndex;//设备的组件号码
	int status;
	int sceneId;
	short funcId;
	byte data[];
	public Map scenes;
	
	/**
	 * Query form: status, sceneId and funcId are zero, data stays null, and scenes starts as an
	 * empty HashMap.
	 */
	public SceneGetStatus(byte srcType, byte addr[],byte unitIndex) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.unitIndex=unitIndex;
		this.status=0;
		this.sceneId=0;
		this.funcId=0;
		this.scenes=new HashMap<>();
	}
	
	/**
	 * Result form: scenes is left null, so a reader must know which form it holds before using the
	 * map. data is copied only when non-empty.
	 */
	public SceneGetStatus(byte srcType, byte addr[],byte unitIndex,int status,int sceneId,short funcId,byte data[]) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.unitIndex=unitIndex;
		this.status=status;
		this.sceneId=sceneId;
		this.funcId=funcId;
		if(data!=null&&data.length>0){
			this.data=new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

}
