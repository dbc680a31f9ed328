/*
 * Holds a device's IP setup result with private copies of its address and of the manually set IP
 * bytes.
 */
package com.ralrirex.jinbei.bean;

public class IpStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte status;//0:ip设置失败，1：dhcp自动分配成功，2：手动设置ip成功
	byte ip[]=null;//用户手动设置的ip地址
	
	public IpStatus(byte srcType, byte addr[],byte status,  byte ip[]) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status=status;
		// As with addr, ip is copied only when it is non-empty; otherwise it stays null.
		if(ip!=null&&ip.length>0){
			this.ip=new byte[ip.length];
			System.arraycopy(ip, 0, this.ip, 0, ip.length);
		}
	}

}
