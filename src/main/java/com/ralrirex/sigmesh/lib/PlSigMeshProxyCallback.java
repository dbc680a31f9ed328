package com.ralrirex.sigmesh.lib;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Every method is an empty default, so unhandled events are dropped unless a subclass overrides
 * them.
 */
public abstract class PlSigMeshProxyCallback {
	public void onIvUpdated(){}
	// 扫描到Proxy设备通知
	public void onDeviceFoundProxy(final BluetoothDevice device, int rssi, int primary_addr){}
	public void onSceneChanged(short src, int scene_id, short status){}
	public void onSceneStoreChanged(short src, int scene_id, short status, List<Short> scenes){}
	// 灯状态改变的通知
	public void onOnOffChanged(short src, boolean onoff){}
	
	public void onHSLStatus(short src, int hue, int saturation, int lightness){}
	public void onCTLStatus(short src, int temperature, int lightness){}
	
	public void onJiechangConfigStatus(short src, byte[] data, int data_len){}
	public void onBatteryStatus(short src, short battery){}
	public void onTestCounterGet(short src, int counter){}
	public void onVersionGet(short src, String version){}
	public void onJinbeiData(short src, byte[] data){}
	
	public void onVendorBtFuncStatus(final short src, int func_id, byte[] data) {}
	public void onVendorUartData(final short src, byte[] data){}
	// 亮度改变的通知
	public void onLevelChanged(short src, short value){}
	public void onPowerLevelChanged(short src, short value){}
	/**
	 * All addresses and indexes here are shorts, so values above 0x7FFF arrive negative.
	 */
	public void onPubsChanged(short src, int opcode, short element_src, short publish_addr, short appkey_index, short credit){}
	public void onSubsChanged(short src, int business_id, short op_code, short element_src, short dst_addr, short model_id){}
	public void onNodeResetStatus(short src){}
	/**
	 * pdu_hex holds the packet as a hex string rather than raw bytes.
	 */
	public void onReliablePacketTimeout(final String pdu_hex, short dst_addr){}
	public void onConfigComplete(int status, final PlSigMeshNetInfo.MeshNodeInfo node, final PlSigMeshNetInfo new_network){}
	// 通用数据收到的通知
	public void onDataReceived(short src, int dst, byte[] payload, int payload_length){}
	public void onMeshStatus(int status, final String mesh_name){}
}
