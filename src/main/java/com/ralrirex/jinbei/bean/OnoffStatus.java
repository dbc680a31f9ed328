/*
 * Holds an on/off report for one device unit, with private copies of its address and of its group
 * list.
 */
package com.ralrirex.jinbei.bean;

import java.util.ArrayList;
import java.util.List;

public class OnoffStatus {
	public OnoffStatus(byte srcType, byte addr[], byte unitIndex,
			byte onoff, List<Integer> groupList) {
		this.srcType = srcType;
		if (addr != null && addr.length > 0) {
			this.addr = new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		
		this.unitIndex = unitIndex;
		this.onoff = onoff;
		
		// Field initialisers run before this body even though they are declared below, so
		// groupList already exists here. A null argument leaves it empty.
		if(groupList!=null)
			this.groupList.addAll(groupList);

	}

	byte srcType;// 设备类型
	byte addr[] = null;// 设备的mac地址
	byte unitIndex;// 设备的组件号码
	byte onoff;
	List<Integer> groupList = new ArrayList<Integer>();
}
