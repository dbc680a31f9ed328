/*
 * Bridges Java and the native-lib-sig library. Native methods pass keys, addresses and received
 * packets down, and two static callbacks bring outgoing packets and events back up. The static
 * initializer loads the library and builds the instance, so the first use of the class triggers
 * loading. ProcessGattPacket sends network and beacon PDUs through the proxy path of
 * PlSigMeshProxyProvision and provisioning PDUs through its provision path. ProcessEvent routes
 * provisioning events and proxy events to that same object, and IV index changes to
 * PlSigMeshService.
 */
package com.ralrirex.sigmesh.lib;

// 底层库包装类
public class PlSigMeshNativeHelper {
	private final static String TAG = "Native";
	private static PlSigMeshNativeHelper instance = null;
	/**
	 * Type value 2 has no case in ProcessGattPacket and ends up in the error log.
	 */
	private final static byte PL_DATA_TYPE_NET_PDU = 0; // 网络信息帧
	private final static byte PL_DATA_TYPE_BEACON_PDU = 1; // beacon帧
	private final static byte PL_DATA_TYPE_PROVISION = 3; // 配网相关信息帧
	
	static {
		System.loadLibrary("native-lib-sig");
		instance = new PlSigMeshNativeHelper();
	}
	
	/**
	 * The constructor is public, but getInstance always returns the instance created in the static
	 * block.
	 */
	public PlSigMeshNativeHelper(){}
	public static PlSigMeshNativeHelper getInstance() {
		return instance;
	}
	
	// native端需要回调的方法
	// 发送数据包
	static void ProcessGattPacket(byte type, byte[] data, int len) {
		switch(type) {
			case PL_DATA_TYPE_NET_PDU:
			case PL_DATA_TYPE_BEACON_PDU:
				PlSigMeshProxyProvision.getInstance().sendProxyPacket(data, len);
				break;
			case PL_DATA_TYPE_PROVISION:
				PlSigMeshProxyProvision.getInstance().sendProvisionPacket(data, len);
				break;
			default:
				PlSigLog.e(TAG, "ProcessGattPacket type error " + type);
				break;
		}
	}
	
	// 事件上报
	static void ProcessEvent(short evt, byte[] event_data, int data_len) {
		// Event codes not listed here are ignored, with no log entry.
		switch(evt) {
			// 配网事件
			case PlSigUtil.MESH_EVT_PROVISON_CAPABITIES:
			case PlSigUtil.MESH_EVT_PROVISON_DEV_KEY:
			case PlSigUtil.MESH_EVT_PROVISON_COMPLETE:
			case PlSigUtil.MESH_EVT_PROVISON_FAIL: {
				PlSigMeshProxyProvision.getInstance().ProcessEventProvision(evt, event_data, data_len);
				break;
			}
			// Proxy事件
			case PlSigUtil.MESH_EVT_CONFIG_OK:
			case PlSigUtil.MESH_EVT_CONFIG_FAIL:
			case PlSigUtil.MESH_EVT_PROXY_ACCESS_PAYLOAD:
			case PlSigUtil.MESH_EVT_COMPOS_DATA_GET:{
				PlSigMeshProxyProvision.getInstance().ProcessEventProxy(evt, event_data, data_len);
				break;
			}
			// IV index更新
			case PlSigUtil.MESH_EVT_IV_CHANGED: {
				// The new IV index is decoded by byte2intBig from offset 0 of event_data and
				// handed to the service.
				int iv_index = PlSigUtil.byte2intBig(event_data, 0);
				PlSigMeshService.getInstance().receive_iv_update(iv_index);
				break;
			}
		}
	}
	
	// ====================
	// Native方法声明
	// ====================
	public native void SetMtu(short mtu);
	
	public native byte[] GenAdvProvisionData(byte[] data, byte[] dev_key);
	
	public native void ProvisionHandle(byte[] recv_data, int data_len);
	
	// 设置设备密钥
	public static native void SetDevKey(byte[] dev_key);
	
	public native void ProvisionStart(byte[] netkey, short keyindex, byte ivupdate,
	                                  int iv_index, short address);

	
	public native byte[] ProxyInit(byte[] netkey, int iv_index, int seq, byte ttl, short address);

	public native void SetIvIndex(int iv_index);


	public native void ProxySend(byte[] payload, int p_len, short dst, int key_index);
	public native void ProxyRecv(byte[] pdu, int pdu_len);
	
	public native int CheckNodeIdentity(short address, byte[] hash);
	
	public native void AddAppKey(byte[] appkey, int index);
	
	public native void ConfigStart(short address);
	public static native void ProxySendUserData(int addr_dst, byte[] payload, int payload_len, short appkeyIndex, int acctr_size);

	public native void SendIvIndex(int iv_index);

	
	
}
