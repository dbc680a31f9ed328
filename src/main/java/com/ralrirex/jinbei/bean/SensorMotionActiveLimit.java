/*
 * Holds a motion sensor's status and its active-limit entries, copied into a list owned by this
 * object.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class SensorMotionActiveLimit {
	
	byte srcType;// 设备类型
	byte addr[] = null;// 设备的mac地址
	byte status;
	List<MeshFunc.MotionActiveLimit> limits = new ArrayList<MeshFunc.MotionActiveLimit>();

	public SensorMotionActiveLimit(byte srcType, byte addr[], byte status,
			List<MeshFunc.MotionActiveLimit> limits) {
		this.srcType = srcType;
		if (addr != null && addr.length > 0) {
			this.addr = new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status = status;
		// limits must not be null. Unlike the group list beans, there is no null check, so addAll
		// throws.
		this.limits.addAll(limits);
	}
}
