/*
 * Holds a device's reported clock: the date, time, weekday and zone, plus a status and a private
 * address copy.
 */
package com.ralrirex.jinbei.bean;

public class TimeStatus {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte status;
	int year;
	int month;
	int day;
	int hour;
	int minute;
	int second;
	int dayofWeek;
	int zone;
	
	/**
	 * Values are stored without range checks, so whatever the device reports passes through as is.
	 */
	public TimeStatus(byte srcType, byte addr[], byte status, int year,
			int month, int day, int hour, int minute, int second,
			int dayofWeek, int zone) {
		this.srcType = srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status = status;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.dayofWeek = dayofWeek;
		this.zone = zone;
	}

	

}
