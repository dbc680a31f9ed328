/*
 * A mutable state holder that keeps a position, a list of CodeBean entries, the last time, on/off
 * flag and sign data, an input type, and x/y coordinates. Access goes only through plain getters
 * and setters with no validation. The list getters expose the stored lists directly, so callers
 * share that state with the bean.
 */
package com.ralrirex.jinbei.bean;

import java.util.ArrayList;

public class PositionBean {
	
	/**
	 * 自定义检测位
	 */
	private int position=0;
	private ArrayList<CodeBean> codeList=new ArrayList<CodeBean>();
	private long lastTime=0;
	private boolean lastOnOff=false;
	private ArrayList<Integer> lastSignOrigin=new ArrayList<Integer>();
	/**
	 * lastY++/lastY--
	 */
	private String lastSignOriginString="";
	private String lastSybString="";
	private int inputType=0;
	private int x=0;
	private int y=0;
	
	
	
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getInputType() {
		return inputType;
	}
	
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	public String getLastSybString() {
		return lastSybString;
	}
	public void setLastSybString(String lastSybString) {
		this.lastSybString = lastSybString;
	}
	public String getLastSignOriginString() {
		return lastSignOriginString;
	}
	public void setLastSignOriginString(String lastSignOriginString) {
		this.lastSignOriginString = lastSignOriginString;
	}
	
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * Returns the live list, not a copy, so a caller's edits change this bean.
	 */
	public ArrayList<CodeBean> getCodeList() {
		return codeList;
	}
	/**
	 * Keeps the given reference itself. Passing null makes getCodeList return null, instead of the
	 * empty list the bean starts with.
	 */
	public void setCodeList(ArrayList<CodeBean> codeList) {
		this.codeList = codeList;
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public boolean isLastOnOff() {
		return lastOnOff;
	}
	public void setLastOnOff(boolean lastOnOff) {
		this.lastOnOff = lastOnOff;
	}
	/**
	 * Also returns the live list. Its setter keeps the reference in the same way.
	 */
	public ArrayList<Integer> getLastSignOrigin() {
		return lastSignOrigin;
	}
	public void setLastSignOrigin(ArrayList<Integer> lastSignOrigin) {
		this.lastSignOrigin = lastSignOrigin;
	}

}
