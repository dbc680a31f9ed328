/*
 * Pairs a MAC address text with an initial signal-strength setting.
 */
package com.ralrirex.jinbei.bean;

public class SettingRssi {
		
		String mac;
	    int setting_rssi;
		
	    public SettingRssi(String mac,int setting_rssi) {
			this.mac=mac;//判断当前信号强度的mac地址
			this.setting_rssi=setting_rssi;//信号强度初步设定值
	    }
}
