/*
 * Holds a unit's scene registration report with private copies of its address and of its scene id
 * list.
 */
package com.ralrirex.jinbei.bean;

import java.util.ArrayList;
import java.util.List;

public class SceneRegStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte unitIndex;
	byte status;
	List<Integer> sceneList=new ArrayList<Integer>();
	
	public SceneRegStatus(byte srcType, byte addr[],byte unitIndex,byte status,List<Integer> sceneList) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		
		this.unitIndex=unitIndex;
		this.status=status;
		
		// A null sceneList leaves the field's own list empty. Otherwise its entries are copied in.
		if(sceneList!=null)
			this.sceneList.addAll(sceneList);
	}

}
