// Part of the EasySocket stand-in (see EasySocket.java).
package com.easysocket.utils;

public class LogUtil {

    public static void d(String msg) {
        android.util.Log.d("EasySocket", msg);
    }
}
