/*
 * Holds OTA progress as a status code, a percentage, and the transferred and total sizes, all
 * stored as given.
 */
package com.ralrirex.jinbei.bean;

public class OtaStatus {
	public int status;
	public int percent;   
	public int realSize;
	public int totalSize;
	public OtaStatus(int status, int percent, int realSize, int totalSize) {
		this.status = status;
		this.percent = percent;
		this.realSize = realSize;
		this.totalSize = totalSize;
	}
}
