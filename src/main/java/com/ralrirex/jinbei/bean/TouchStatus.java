/*
 * Pairs a Bluetooth alias with a touch status code.
 */
package com.ralrirex.jinbei.bean;

public class TouchStatus {
    public int status;  /* 状态值 */
    public String btAddr;
    
    public TouchStatus(String btAddr,int status){
    	this.status=status;
        this.btAddr=btAddr;
    }
}
