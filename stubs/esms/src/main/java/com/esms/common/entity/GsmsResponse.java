/*
 * Stand-in for the XuanWu SMS SDK (com.esms), which no registry serves.
 */
package com.esms.common.entity;

/**
 * The gateway's answer to a send: result 0 means accepted.
 */
public class GsmsResponse {

    private final int result;
    private final String message;

    public GsmsResponse(int result, String message) {
        this.result = result;
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "GsmsResponse[result=" + result + ", message=" + message + "]";
    }
}
