/*
 * Pairs a control type with a copy of the target bytes; a null or empty target leaves target null.
 */
package com.ralrirex.jinbei.bean;

public class AutoOnCheckDynamic {
    int countrolType;
    byte[] target;

    public AutoOnCheckDynamic(int controlType, byte[] target) {
        this.countrolType = controlType;
        if (target != null && target.length > 0) {
            this.target = new byte[target.length];
            System.arraycopy(target, 0, this.target, 0, target.length);
        }
    }
}
