// Part of the EasySocket stand-in (see EasySocket.java): the bytes of one read.
package com.easysocket.entity;

public class OriginReadData {

    private final byte[] bodyBytes;

    public OriginReadData(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
