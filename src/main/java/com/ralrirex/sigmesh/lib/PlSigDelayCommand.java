/*
 * Writes one byte payload to a chosen GATT characteristic after an optional pause, on either the
 * provisioning or the proxy path. Both execute methods take the same steps: sleep for delay
 * milliseconds, look up the service and then the characteristic by UUID, and issue a no-response
 * write. Each early exit, and each write the stack refuses, calls dequeueCommand on the
 * PlSigMeshProxyProvision singleton, so no path leaves the command sitting in that queue
 * unreported.
 */
package com.ralrirex.sigmesh.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

// 延迟发送类, 先等待delay毫秒再写入特征值
class PlSigDelayCommand extends PlSigBluetoothCommand {
	private final static String TAG = "#MeshGattWrite";
	byte[] data;
	BluetoothDevice remoteDevice;
	/**
	 * Pause in milliseconds before writing; zero or a negative value skips the sleep entirely.
	 */
	int delay = 0;
	UUID characteristic;
	UUID service;
	
	public PlSigDelayCommand(byte[] data, BluetoothDevice remoteDevice, int delay,
	                         UUID service, UUID characteristic){
		this.data = data;
		this.remoteDevice = remoteDevice;
		this.delay = delay;
		this.characteristic = characteristic;
		this.service = service;
	}
	
	public void executeProvisionCommand(BluetoothGatt gatt) {
		// The sleep blocks whichever thread calls this method, and it happens before the
		// connection is checked, so a command whose link is already lost still waits the full
		// delay.
		if (this.delay > 0)
			PlSigUtil.sleep(delay);
		// A null gatt means there is no connection; the command is still dequeued, as in every
		// other failure branch below.
		if (gatt == null) {
			PlSigLog.e(TAG, "provision lost connection");
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
			return;
		}
		BluetoothGattService service = gatt.getService(this.service);
		if (service == null) {
			PlSigLog.e(TAG, "provision service not found!");
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
			return;
		}
		BluetoothGattCharacteristic ch_provision = service.getCharacteristic(this.characteristic);
		if (ch_provision == null){
			PlSigLog.e(TAG, "provision char not found!");
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
			return;
		}
		PlSigLog.w(TAG, this.delay + ", executeProvisionCommand " + PlSigUtil.byte2HexStr_haspace(this.data));
		ch_provision.setValue(this.data);
		// The peer sends no write confirmation.
		ch_provision.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		// A refused write gets no write callback, so the command is dequeued here.
		if (!gatt.writeCharacteristic(ch_provision)) {
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
		}

	}
	
	/**
	 * Same sequence as executeProvisionCommand, writing to the proxy service and characteristic
	 * passed to the constructor.
	 */
	public void executeProxyCommand(BluetoothGatt gatt) {
		if (this.delay > 0)
			PlSigUtil.sleep(this.delay);
		if (gatt == null) {
			PlSigLog.e(TAG, "proxy lost connection");
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
			return;
		}
		BluetoothGattService service = gatt.getService(this.service);
		if (service == null) {
			PlSigLog.e(TAG, "proxy service not found!");
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
			return;
		}
		BluetoothGattCharacteristic ch_proxy = service.getCharacteristic(this.characteristic);
		if (ch_proxy == null){
			PlSigLog.e(TAG, "proxy char not found!");
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
			return;
		}
		PlSigLog.w(TAG, this.delay + ", executeProxyCommand " + PlSigUtil.byte2HexStr_haspace(this.data));
		ch_proxy.setValue(this.data);
		ch_proxy.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		// As on the provisioning path, a refused write produces no callback, so it is dequeued
		// here.
		if (!gatt.writeCharacteristic(ch_proxy)) {
			PlSigMeshProxyProvision.getInstance().dequeueCommand();
		}

	}
}
