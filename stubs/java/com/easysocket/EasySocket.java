// Stand-in for the EasySocket client library, served by no registry: real TCP, events on the main looper.
package com.easysocket;

import android.content.Context;
import android.os.Handler;
import com.easysocket.config.EasySocketOptions;
import com.easysocket.entity.*;
import com.easysocket.interfaces.conn.SocketActionListener;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class EasySocket {

    private static final EasySocket instance = new EasySocket();
    private final List<SocketActionListener> listeners = new CopyOnWriteArrayList<>();
    private EasySocketOptions options;
    private Handler handler;
    private volatile Socket socket;

    public static EasySocket getInstance() {
        return instance;
    }

    public EasySocketOptions getDefOptions() {
        return options;
    }

    public void subscribeSocketAction(SocketActionListener listener) {
        listeners.add(listener);
    }

    public void unSubscribeSocketAction(SocketActionListener listener) {
        listeners.remove(listener);
    }

    public void createConnection(EasySocketOptions options, Context context) {
        var a = options.socketAddress;
        if (a.ip == null || a.ip.isEmpty() || a.port < 0 || a.port > 65535) {
            throw new IllegalArgumentException("bad address");
        }
        this.options = options;
        handler = new Handler(context.getMainLooper());
        connect(options);
    }

    private void connect(EasySocketOptions options) {
        var a = options.socketAddress;
        new Thread(() -> {
            boolean connected = false;
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(a.ip, a.port), 5000);
                connected = true;
                socket = s;
                post(options, (l, reconnect) -> l.onSocketConnSuccess(a), false);
                byte[] buffer = new byte[4096];
                for (int n; (n = s.getInputStream().read(buffer)) > 0; ) {
                    OriginReadData data = new OriginReadData(Arrays.copyOf(buffer, n));
                    post(options, (l, reconnect) -> l.onSocketResponse(a, data), false);
                }
            } catch (IOException ignored) {
            }
            post(options, connected ? (l, reconnect) -> l.onSocketDisconnect(a, reconnect)
                    : (l, reconnect) -> l.onSocketConnFail(a, reconnect), true);
        }).start();
    }

    // Delivers on the main looper; after a fail or drop, reconnects in a second unless detached.
    private void post(EasySocketOptions options, BiConsumer<SocketActionListener, Boolean> event, boolean thenReconnect) {
        EasySocketOptions.ReconnectionManager manager = options.getReconnectionManager();
        handler.post(() -> {
            listeners.forEach(l -> event.accept(l, manager.attached));
            if (thenReconnect) {
                handler.postDelayed(() -> {
                    if (manager.attached) {
                        connect(options);
                    }
                }, 1000);
            }
        });
    }

    public void upMessage(byte[] bytes) throws IOException {
        socket.getOutputStream().write(bytes);
    }

    public void destroyConnection() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
