// Part of the EasySocket stand-in (see EasySocket.java): a device's address.
package com.easysocket.entity;

public class SocketAddress {

    public final String ip;
    public final int port;

    public SocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
}
