// Part of the EasySocket stand-in (see EasySocket.java): the connection's events.
package com.easysocket.interfaces.conn;

import com.easysocket.entity.*;

public abstract class SocketActionListener {

    public void onSocketConnSuccess(SocketAddress socketAddress) {
    }

    public void onSocketConnFail(SocketAddress socketAddress, boolean isNeedReconnect) {
    }

    public void onSocketDisconnect(SocketAddress socketAddress, boolean isNeedReconnect) {
    }

    public void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData) {
    }
}
