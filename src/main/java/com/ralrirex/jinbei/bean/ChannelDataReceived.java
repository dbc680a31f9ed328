/*
 * Holds a channel number, a copy of the received bytes and a broadcast flag.
 */
package com.ralrirex.jinbei.bean;

public class ChannelDataReceived {
    int channel;
    byte[] data;
    int broadcastFlag;

    public ChannelDataReceived(int channel, byte[] data, int broadcastFlag) {
        // Masking keeps only the low 8 bits, so channel is always 0–255: -1 becomes 255 and 300
        // becomes 44.
        this.channel = channel & 0xFF;
        if ((data != null) && (data.length > 0)) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
        this.broadcastFlag = broadcastFlag;
    }
}
