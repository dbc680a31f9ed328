/*
 * Holds a storage status code with optional scene and version ids and a MAC text.
 */
package com.ralrirex.jinbei.bean;

public class StorageStatus {
    public String mac;  /* 选中的mac地址*/
    public int status;  /* 状态值 */
    public int sid;     /* 场景ID */
    public int vid;     /* 版本ID */
    public int sceneVersion;

    /**
     * sid and vid default to zero. Every constructor sets sceneVersion to zero.
     */
    public StorageStatus(String mac,int status){
        this.mac=mac;
        this.status=status;
        this.sid=0;
        this.vid=0;
        sceneVersion=0;
    }
    
    /**
     * No-MAC form: mac becomes an empty string rather than null.
     */
    public StorageStatus(int status,int sid,int vid){
    	this.mac="";
        this.status=status;
        this.sid=sid;
        this.vid=vid;
        sceneVersion=0;
    }

    public StorageStatus(String mac,int status,int sid,int vid){
        this.mac=mac;
        this.status=status;
        this.sid=sid;
        this.vid=vid;
        sceneVersion=0;
    }
}
