/*
 * Holds one part of a device's schedule list. It keeps its own copies of the address and of the
 * given schedule entries.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class ScheduleList {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	int part;
	List<MeshFunc.ScheduleParameter> scheduleList=new ArrayList<MeshFunc.ScheduleParameter>();
	
	public ScheduleList(byte srcType, byte addr[],int part,List<MeshFunc.ScheduleParameter> scheduleList) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.part=part;
		// scheduleList must not be null here, because addAll on null throws NullPointerException.
		this.scheduleList.addAll(scheduleList);
	}

}
