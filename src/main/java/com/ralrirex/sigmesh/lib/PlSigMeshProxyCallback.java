/*
 * Listener for proxy-side events. It covers proxy devices found, IV updates, node reports such as
 * on/off, level, colour, battery, scenes, subscriptions and publications, vendor data,
 * reliable-packet timeouts, configuration results and mesh status. Every method is an empty
 * default, so a subclass overrides only the reports it handles. Status values are passed through
 * as plain ints, and their meanings are not defined here.
 */
package com.ralrirex.sigmesh.lib;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public abstract class PlSigMeshProxyCallback {
	public void onIvUpdated(){}
	// 扫描到Proxy设备通知
	public void onDeviceFoundProxy(final BluetoothDevice device, int rssi, int proxy_count){}
	public void onSceneChanged(short src, int status, short scene_id){}
	public void onSceneStoreChanged(short src, int status, short scene_id, List<Short> scenes){}
	// 灯状态改变的通知
	public void onOnOffChanged(short src, boolean onoff){}
	
	public void onHSLStatus(short src, int lightness, int hue, int saturation){}
	public void onCTLStatus(short src, int lightness, int temperature){}
	
	/**
	 * data_len arrives next to data; nothing here ties it to data.length.
	 */
	public void onJiechangConfigStatus(short src, byte[] data, int data_len){}
	public void onBatteryStatus(short src, short battery){}
	public void onTestCounterGet(short src, int counter){}
	public void onVersionGet(short src, String version){}
	/**
	 * No length parameter is given, so the array's own length is the only size available.
	 */
	public void onJinbeiData(short src, byte[] data){}
	
	public void onVendorBtFuncStatus(final short src, int status, byte[] data) {}
	public void onVendorUartData(final short src, byte[] data){}
	// 亮度改变的通知
	public void onLevelChanged(short src, short value){}
	public void onPowerLevelChanged(short src, short value){}
	public void onPubsChanged(short src, int status, short element_addr, short publish_addr, short vendor_model_id, short model_id){}
	public void onSubsChanged(short src, int status, short element_addr, short sub_addr, short vendor_model_id, short model_id){}
	public void onNodeResetStatus(short src){}
	/**
	 * command names the timed-out packet: addSubs, delSubs, addScene, delScene or unknown 0x<opcode>.
	 */
	public void onReliablePacketTimeout(final String command, short dst_addr){}
	public void onConfigComplete(int status, final PlSigMeshNetInfo.MeshNodeInfo node, final PlSigMeshNetInfo new_network){}
	// 通用数据收到的通知
	public void onDataReceived(short src, int opcode, byte[] payload, int payload_length){}
	public void onMeshStatus(int status, final String proxy_addr){}
}
