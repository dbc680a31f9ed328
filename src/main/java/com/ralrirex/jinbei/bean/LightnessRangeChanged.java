/*
 * Carries either a lightness range report or a time report from a device. Each constructor zeroes
 * the fields that belong to the other kind.
 */
package com.ralrirex.jinbei.bean;

public class LightnessRangeChanged {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte status;
	short min;
	short max;
	int time;
	
	/**
	 * Range form: time is set to zero.
	 */
	public LightnessRangeChanged(byte srcType, byte addr[],byte status, short min,  short max) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status=status;
		this.min=min;
		this.max=max;
		this.time=0;
	}
	
	/**
	 * Time form: min and max are zeroed, so a zero range here does not mean the device reported
	 * one.
	 */
	public LightnessRangeChanged(byte srcType, byte addr[],byte status, int time) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status=status;
		this.min=0;
		this.max=0;
		this.time=time;
	}

}
