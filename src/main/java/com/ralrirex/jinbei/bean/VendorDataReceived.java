/*
 * Holds a vendor message from a device in one of four shapes: status, payload, opcode with groups,
 * or source address with payload. Each constructor sets the fields of its own shape and leaves the
 * rest at zero or null. So a reader must know which constructor built an object.
 */
package com.ralrirex.jinbei.bean;

import java.util.ArrayList;
import java.util.List;

public class VendorDataReceived {
	
	byte srcType;// 设备类型
	byte addr[] = null;// 设备的mac地址
	short opcode;
	byte data[];
	List<Integer> groupList = new ArrayList<Integer>();
	byte status;
	byte running;
	byte index;

	short src;

	/**
	 * Status form: opcode is zero and data is null. Only status, running and index carry values.
	 */
	public VendorDataReceived(byte srcType, byte addr[],byte status, byte running, byte index) {
		this.srcType = srcType;
		if (addr != null && addr.length > 0) {
			this.addr = new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.opcode = 0;
		this.data = null;
		this.status = status;
		this.running = running;
		this.index = index;
	}
	
	/**
	 * Payload form: running and index are zero, and data is copied only when non-empty.
	 */
	public VendorDataReceived(byte srcType, byte addr[],byte status, byte data[]) {
		this.srcType = srcType;
		if (addr != null && addr.length > 0) {
			this.addr = new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.opcode = 0;
		if (data != null && data.length > 0) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
		this.status = status;
		this.running = 0;
		this.index = 0;
	}

	/**
	 * Opcode form: status, running and index are zero, and a null groupList leaves the list empty.
	 */
	public VendorDataReceived(byte srcType, byte addr[], short opcode,
			byte data[], List<Integer> groupList) {
		this.srcType = srcType;
		if (addr != null && addr.length > 0) {
			this.addr = new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.opcode = opcode;
		if (data != null && data.length > 0) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
		this.status = 0;
		this.running = 0;
		this.index = 0;

		if (groupList != null)
			this.groupList.addAll(groupList);

	}

	/**
	 * Source form: only src and data are set, and srcType and addr keep their defaults. Here data
	 * is never null: null or empty input gives a zero-length array, while the other constructors
	 * leave data null.
	 */
	public VendorDataReceived(short src,byte[] data) {
		this.src = src;
		if (data != null && data.length > 0) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}else
			this.data = new byte[0];
	}
}
