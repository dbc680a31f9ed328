/*
 * Holds the identity and version data of one discovered low-power device, keyed by its Bluetooth
 * alias.
 */
package com.ralrirex.jinbei.bean;

public class LowPowerDeviceFound {
	String btAddr;//设备的蓝牙别名
    int appid;//设备appid
    int verMajor;//低功耗设备固件主版本号
    int verMinor;//低功耗设备固件次版本号
    int companyId;//设备的company id
    int productId;//设备的product id
    int apperance;//设备的装饰ID
    int profileVer;//设备的协议版本号
    
	/**
	 * Stores every argument as given, with no checks and no copies.
	 */
	public LowPowerDeviceFound(String btAddr, int appid, int verMajor,int verMinor, int companyId,
			int productId, int apperance, int profileVer) {
		this.btAddr = btAddr;
		this.appid = appid;
		this.verMajor = verMajor;
		this.verMinor = verMinor;
		this.companyId = companyId;
		this.productId = productId;
		this.apperance = apperance;
		this.profileVer = profileVer;
	}
}
