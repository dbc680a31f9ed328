/*
 * Listener for provisioning events: unprovisioned devices found, raw scan results, advertising and
 * GATT provisioning results, and running out of addresses. Every method is an empty default, so a
 * subclass overrides only the ones it needs.
 */
package com.ralrirex.sigmesh.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.List;

public abstract class PlSigMeshProvisionCallback {
	// 发现未配网节点的通知
	public void onDeviceFoundUnprovisioned(BluetoothDevice device, int rssi, String uuid){}
	// 广播配网过程结束
	public void onAdvProvisionComplete(final PlSigMeshNetInfo network, List<PlSigUtil.AdvProvision> provision_reports){}
	public void onProvisionComplete(int status, final PlSigMeshNetInfo.MeshNodeInfo node, final PlSigMeshNetInfo network){}
	// 收到地址不足的通知
	public void onProvisionAddrRunout(final String admin_uuid){}
	public void onDeviceFoundRawAdvData(final ScanResult result) {}
}
