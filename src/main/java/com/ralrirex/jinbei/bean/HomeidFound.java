/*
 * Describes one home entry from a search or a share. The three constructors fill different subsets
 * of fields and set the rest to empty strings or zero.
 */
package com.ralrirex.jinbei.bean;

import com.ralrirex.sigmesh.lib.PlSigUtil;

public class HomeidFound {
		public String homeid;
	    public String name;//设备name
	    public String centralAddr;//设备address
	    public String btAddr;//设备蓝牙别名
	    public int meshNum;//设备组件数量
	    public int rssi;//设备搜索过程的发射数据能量强度
	    public String password;
	    
	    public HomeidFound(String homeid, String name, String btAddr, String addr,
				int meshNum, int rssi) {
			this.homeid=homeid;
			this.password="";
			this.name=name;
	    	// The hex string passes through hexStringToBytes and then byte2Btaddr. A null result
	    	// becomes an empty string, so toUpperCase never runs on null.
	    	String centalAddr = PlSigUtil.byte2Btaddr(PlSigUtil.hexStringToBytes(addr));
			centalAddr=centalAddr!=null?centalAddr:"";
			this.centralAddr=centalAddr.toUpperCase();
			this.btAddr=btAddr;
			this.meshNum=meshNum;
			this.rssi=rssi;
		}
	    
		public HomeidFound(String homeid, String name,String addr) {
			this.homeid=homeid;
			// Only this constructor turns a null name into an empty string.
			if(name==null){
				name="";
			}
			this.name=name;
	    	String centalAddr = PlSigUtil.byte2Btaddr(PlSigUtil.hexStringToBytes(addr));
			centalAddr=centalAddr!=null?centalAddr:"";
			this.centralAddr=centalAddr.toUpperCase();
			this.btAddr="";
			this.meshNum=0;
			this.rssi=0;
		}
		
		/**
		 * Password-only form: every other text field is empty and both counts are zero.
		 */
		public HomeidFound(String homeid, String password) {
			this.homeid=homeid;
			this.password=password;
			this.name="";
			this.centralAddr="";
			this.btAddr="";
			this.meshNum=0;
			this.rssi=0;
		}
}
