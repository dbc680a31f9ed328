/*
 * Base type for queued GATT write commands; both execute methods do nothing unless a subclass
 * overrides them.
 */
package com.ralrirex.sigmesh.lib;

import android.bluetooth.BluetoothGatt;

// 蓝牙发送指令封装类
abstract class PlSigBluetoothCommand {
	
	public void executeProvisionCommand(BluetoothGatt gatt){}
	public void executeProxyCommand(BluetoothGatt gatt){}
	
}
