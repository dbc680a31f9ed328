/*
 * Pairs a Bluetooth alias with the result code of one share send to that device.
 */
package com.ralrirex.jinbei.bean;

public class HomeidShareSendResult {
	String btAddr;
	int status;//发送结果：0：成功，1：失败
	public HomeidShareSendResult(String btAddr,int status) {
		this.btAddr=btAddr;
		this.status=status;
	}

}
