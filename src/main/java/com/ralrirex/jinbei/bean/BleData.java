/*
 * Wraps a copied byte payload with a UUID string; a null or empty payload leaves data null.
 */
package com.ralrirex.jinbei.bean;

public class BleData {
    byte[] data;
    String uuid;

    public BleData(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
        // This constructor stores an empty string rather than null.
        this.uuid = "";
    }

    public BleData(byte[] data, String uuid) {
        if ((data != null) && (data.length > 0)) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
        this.uuid = uuid;
    }
}
