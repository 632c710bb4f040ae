// Part of the EasySocket stand-in (see EasySocket.java): a connection's settings.
package com.easysocket.config;

import com.easysocket.entity.SocketAddress;

public class EasySocketOptions {

    public SocketAddress socketAddress;
    private final ReconnectionManager reconnectionManager = new ReconnectionManager();

    public ReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public static class ReconnectionManager {
        public volatile boolean attached = true;

        public void detach() {
            attached = false;
        }
    }

    public static class Builder {
        private final EasySocketOptions options = new EasySocketOptions();

        public Builder setSocketAddress(SocketAddress socketAddress) {
            options.socketAddress = socketAddress;
            return this;
        }

        public EasySocketOptions build() {
            return options;
        }
    }
}
