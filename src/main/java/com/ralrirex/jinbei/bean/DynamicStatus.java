/*
 * Carries a source type, a copied address, a status, an enable flag, a clock type and six minute
 * values for sunrise and sunset on a first day, a summer day and a winter day. All values are
 * stored unchanged.
 */
package com.ralrirex.jinbei.bean;

public class DynamicStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte enable;
    byte clockType;
    int firstDaySunRiseMinute;
    int firstDaySunSetMinute;
    int summerDaySunRiseMinute;
    int summerDaySunSetMinute;
    int winterDaySunRiseMinute;
    int winterDaySunSetMinute;

    public DynamicStatus(byte srcType, byte[] addr, byte status, byte enable, byte clockType, int
            firstDaySunRiseMinute, int firstDaySunSetMinute, int summerDaySunRiseMinute, int
                                 summerDaySunSetMinute, int winterDaySunRiseMinute, int winterDaySunSetMinute) {
        this.srcType = srcType;
        // A null or empty address leaves addr null. The six int arguments share one type and are
        // matched only by position, so callers must pass them in the order shown.
        if ((addr != null) && (addr.length > 0)) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.enable = enable;
        this.clockType = clockType;
        this.firstDaySunRiseMinute = firstDaySunRiseMinute;
        this.firstDaySunSetMinute = firstDaySunSetMinute;
        this.summerDaySunRiseMinute = summerDaySunRiseMinute;
        this.summerDaySunSetMinute = summerDaySunSetMinute;
        this.winterDaySunRiseMinute = winterDaySunRiseMinute;
        this.winterDaySunSetMinute = winterDaySunSetMinute;
    }
}
