/*
 * Holds a string address, a channel and a copy of the message bytes; null or empty data leaves
 * data null.
 */
package com.ralrirex.jinbei.bean;

public class ChannelMsgReceived {
    String btAddr;
    int channel;
    byte[] data;

    public ChannelMsgReceived(String addr, byte channel, byte[] data) {
        this.btAddr = addr;
        // The byte widens with its sign, so a channel byte of 0xFF is stored as -1 here, unlike
        // the masked value kept by ChannelDataReceived.
        this.channel = channel;
        if ((data != null) && (data.length > 0)) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }
}
