/*
 * Stand-in for the XuanWu SMS SDK (com.esms), which no registry serves.
 */
package com.esms.common.entity;

import com.esms.MessageData;

import java.util.List;
import java.util.UUID;

/**
 * One batch of messages to send.
 */
public class MTPack {

    public enum SendType {
        MASS
    }

    public enum MsgType {
        SMS
    }

    private SendType sendType;
    private UUID batchID;
    private String batchName;
    private MsgType msgType;
    private int bizType;
    private boolean distinctFlag;
    private List<MessageData> msgs;

    public void setSendType(SendType sendType) {
        this.sendType = sendType;
    }

    public UUID getBatchID() {
        return batchID;
    }

    public void setBatchID(UUID batchID) {
        this.batchID = batchID;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setDistinctFlag(boolean distinctFlag) {
        this.distinctFlag = distinctFlag;
    }

    public List<MessageData> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<MessageData> msgs) {
        this.msgs = msgs;
    }
}
