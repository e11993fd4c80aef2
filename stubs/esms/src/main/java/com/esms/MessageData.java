/*
 * Stand-in for the XuanWu SMS SDK (com.esms), which no registry serves.
 */
package com.esms;

/**
 * One message: a phone number and its content.
 */
public class MessageData {

    private final String phone;
    private final String content;

    public MessageData(String phone, String content) {
        this.phone = phone;
        this.content = content;
    }

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }
}
