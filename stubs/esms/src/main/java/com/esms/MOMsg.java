/*
 * Stand-in for the XuanWu SMS SDK (com.esms), which no registry serves.
 */
package com.esms;

/**
 * A reply sent from a phone to the platform.
 */
public class MOMsg {

    private final String phone;
    private final String content;

    public MOMsg(String phone, String content) {
        this.phone = phone;
        this.content = content;
    }

    @Override
    public String toString() {
        return "MOMsg[phone=" + phone + ", content=" + content + "]";
    }
}
