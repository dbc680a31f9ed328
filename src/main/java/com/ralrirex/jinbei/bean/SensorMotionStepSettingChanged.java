/*
 * Holds a motion sensor's step-lighting settings: an enable flag, step one and step two times and
 * levels, parameters, the final level and the off duration.
 */
package com.ralrirex.jinbei.bean;

public class SensorMotionStepSettingChanged {
	
	byte srcType;//设备类型
	byte addr[]=null;//设备的mac地址
	byte status;
	byte enable;
	int step1Time;
	short funcion;
	int step1Level;
	int step1Para1;
	int step1Para2;
	int step2Time;
	int step2Level;
	int finalLevel;
	int offDuration;
	
	/**
	 * Every value is stored as given, and only addr is copied. funcion comes between step1Time and
	 * step1Level in the argument order, so callers must pass it there.
	 */
	public SensorMotionStepSettingChanged(byte srcType, byte addr[],byte status,
			byte enable,int step1Time,short funcion,int step1Level,int step1Para1,int step1Para2,int step2Time,int step2Level,
			int finalLevel,int offDuration) {
		this.srcType=srcType;
		if(addr!=null&&addr.length>0){
			this.addr=new byte[addr.length];
			System.arraycopy(addr, 0, this.addr, 0, addr.length);
		}
		this.status=status;
		this.enable=enable;
		this.step1Time=step1Time;
		this.funcion=funcion;
		this.step1Level=step1Level;
		this.step1Para1=step1Para1;
		this.step1Para2=step1Para2;
		this.step2Time=step2Time;
		this.step2Level=step2Level;
		this.finalLevel=finalLevel;
		this.offDuration=offDuration;
	}

}
