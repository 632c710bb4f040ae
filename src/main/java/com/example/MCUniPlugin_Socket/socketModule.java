/*
 * Bridges a uni-app JavaScript layer to one TCP connection managed by EasySocket, exchanging data
 * as hex strings. connectSocket builds options from the caller's ip and port, starts the
 * connection, then calls receiveSocket. receiveSocket registers a listener that reports connect,
 * fail, disconnect and incoming data through a kept-alive callback, with status "0" for success
 * and "1" for failure. send turns a hex string into bytes for upMessage, closeSocket destroys the
 * connection, and getGatewayIpForCurrentWiFi reports the Wi-Fi DHCP gateway. The field
 * socketActionListener holds the current listener, so each new connect swaps it out rather than
 * adding another.
 */
package com.example.MCUniPlugin_Socket;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;
import com.easysocket.EasySocket;
import com.easysocket.config.EasySocketOptions;
import com.easysocket.entity.OriginReadData;
import com.easysocket.entity.SocketAddress;
import com.easysocket.interfaces.conn.SocketActionListener;
import com.easysocket.utils.LogUtil;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class socketModule extends UniModule {

    /**
     * Resolved once, when the module instance is built, from the application object; both the
     * connection and the Wi-Fi lookup use it.
     */
    private Context context = DCLoudApplicationImpl.self().getContext();
    /**
     * Remembers the last listener subscribed, so the next receiveSocket can unsubscribe it before
     * adding a new one; without this, each reconnect would add a listener and every event would
     * reach JavaScript once per earlier connect.
     */
    private SocketActionListener socketActionListener;

    @UniJSMethod(uiThread = true)
    public void connectSocket(JSONObject option, final UniJSCallback jsCallback){
        JSONObject dataResult = new JSONObject();
        String ip = option.getString("ip");
        // getIntValue yields 0 when "port" is absent, so a missing port is passed on as port 0
        // rather than failing here.
        int port = option.getIntValue("port");
        EasySocketOptions options = new EasySocketOptions.Builder().setSocketAddress(new SocketAddress(ip,port)).build();

        try {
            // Replaces the process-wide default handler on every connect call, not only the first.
            Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler("自定义异常处理"));
            EasySocket.getInstance().createConnection(options,context);
        } catch (Exception e){
            LogUtil.d("连接异常:"+e.getMessage());
            // Status "1" is reported, yet execution still falls through to receiveSocket below.
            dataResult.put("status","1");
            jsCallback.invokeAndKeepAlive(dataResult);
        }

        // Subscribes after createConnection, and the same kept-alive jsCallback then receives
        // every later status and data event.
        receiveSocket(jsCallback);
    }



    /*
  监听连接状态并接收来自服务端的数据
   */
    public void receiveSocket(final UniJSCallback jsCallback){
        SocketActionListener listener = new SocketActionListener() {
            // Shared by every callback below, so each event clears it first.
            JSONObject dataResult = new JSONObject();
            //连接成功
            @Override
            public void onSocketConnSuccess(SocketAddress socketAddress) {
                LogUtil.d("连接成功");
                dataResult.clear();
                dataResult.put("status","0");
                jsCallback.invokeAndKeepAlive(dataResult);
                super.onSocketConnSuccess(socketAddress);
            }
            //连接失败
            @Override
            public void onSocketConnFail(SocketAddress socketAddress, boolean isNeedReconnect) {
                LogUtil.d("连接失败");
                dataResult.clear();
                dataResult.put("status","1");
                jsCallback.invokeAndKeepAlive(dataResult);
                // Detaching the reconnection manager and passing false stops automatic reconnects
                // after a failed connect.
                EasySocket.getInstance().getDefOptions().getReconnectionManager().detach();
                super.onSocketConnFail(socketAddress, false);
            }
            //断开连接
            @Override
            public void onSocketDisconnect(SocketAddress socketAddress, boolean isNeedReconnect) {
                LogUtil.d("连接已断开");
                dataResult.clear();
                dataResult.put("status","1");
                jsCallback.invokeAndKeepAlive(dataResult);
                // Passes false in place of the library's isNeedReconnect value, but unlike the
                // fail path it leaves the reconnection manager attached.
                super.onSocketDisconnect(socketAddress, false);
            }
            // 接收消息
            @Override
            public void onSocketResponse(SocketAddress socketAddress, OriginReadData originReadData) {
                super.onSocketResponse(socketAddress, originReadData);
                LogUtil.d("socket监听器收到数据="+byte2HexWithBlank(originReadData.getBodyBytes()));
                // This event does not clear dataResult, so it only overwrites these two keys; an
                // empty body stores null as the message.
                dataResult.put("receivedHexMsg",byte2HexWithBlank(originReadData.getBodyBytes()));
                dataResult.put("status","0");
                jsCallback.invokeAndKeepAlive(dataResult);
            }
        };
        // Unsubscribe the previous listener before subscribing the new one, so only one listener
        // stays attached.
        EasySocket.getInstance().unSubscribeSocketAction(socketActionListener);
        socketActionListener = listener;
        EasySocket.getInstance().subscribeSocketAction(listener);
    }


    @UniJSMethod(uiThread = true)
    public void send(String hex, final UniJSCallback jsCallback ){
        JSONObject dataResult = new JSONObject();
        try{
            LogUtil.d("发送消息："+hex);
            // A malformed hex string throws inside hexStringToByteArray and is caught below, so no
            // bytes are sent.
            EasySocket.getInstance().upMessage(hexStringToByteArray(hex));
        }catch (Exception e){
            LogUtil.d("发送异常:"+e.toString());
            dataResult.put("status","1");
        }

        // A one-shot invoke, unlike the other methods: success returns an empty object with no
        // status key, and failure returns status "1".
        jsCallback.invoke(dataResult);
    }


    /*
      用于获取wifi的网关地址
     */
    @UniJSMethod(uiThread = true)
    public void getGatewayIpForCurrentWiFi(final UniJSCallback jsCallback){
        try {
            WifiManager wifiManager =(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            LogUtil.d("gateway:"+(dhcpInfo!=null ? dhcpInfo.gateway : 0));
            JSONObject dataResult = new JSONObject();
            if(dhcpInfo!=null){
                // The gateway is the raw int from DhcpInfo, not a dotted string; 0 is sent when no
                // DHCP info exists.
                dataResult.put("ip",dhcpInfo.gateway);
            }else{
                dataResult.put("ip",0);
            }
            jsCallback.invokeAndKeepAlive(dataResult);
        } catch (Exception e) {
            LogUtil.d("getGatewayIpForCurrentWiFi异常:"+e.getMessage());
            JSONObject dataResult = new JSONObject();
            dataResult.put("status","1");
            jsCallback.invokeAndKeepAlive(dataResult);
        }

    }


// 将 16 进制的字符串 转换成 字节数组 byte[]
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Two hex digits make one byte, e.g. "0A1F" gives {0x0A, 0x1F}. An odd length or a
            // non-hex character throws.
            int high = Character.digit(s.charAt(i), 16), low = Character.digit(s.charAt(i+1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException(s);
            }
            // For "A5", high is 10 and low is 5, giving 165, which the cast stores as the byte
            // 0xA5 (-91).
            data[i / 2] = (byte) ((high << 4) + low);
        }
        return data;
    }


    public static String byte2HexWithBlank(byte[] bs) {
        if (bs == null || bs.length == 0) {
            // Returns null, not an empty string, for a null or empty array.
            return null;
        }
        final String H = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(3 * bs.length);
        for (byte b : bs) {
            // Masking after the shift undoes sign extension: byte 0xFF is -1, -1 >> 4 is still -1,
            // and & 0x0f gives 15, so {0x0A, 0xFF} becomes "0AFF" with no separator.
            sb.append(H.charAt((b >> 4) & 0x0f)).append(H.charAt(b & 0x0f));
        }
        return sb.toString();
    }

    /*
        断开连接
     */
    @UniJSMethod(uiThread = true)
    public void closeSocket(final UniJSCallback jsCallback){
        try {
            LogUtil.d("closeSocket 销毁连接");
            EasySocket.getInstance().destroyConnection();
            // Detaching after the destroy keeps the reconnection manager from reopening the closed
            // connection; on success an empty object is sent.
            EasySocket.getInstance().getDefOptions().getReconnectionManager().detach();
            jsCallback.invokeAndKeepAlive(new JSONObject());
        } catch (Exception e) {
            LogUtil.d("销毁连接异常"+e.getMessage());
            JSONObject dataResult = new JSONObject();
            dataResult.put("status","1");
            jsCallback.invokeAndKeepAlive(dataResult);
        }

    }

}
