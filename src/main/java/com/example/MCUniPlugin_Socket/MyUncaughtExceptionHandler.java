/*
 * Logs any exception that escapes a thread as one debug line made of the label given at
 * construction, the thread's name and the throwable's text, and does nothing more.
 */
package com.example.MCUniPlugin_Socket;

import com.easysocket.utils.LogUtil;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String name;

    public MyUncaughtExceptionHandler(String name) {
        this.name = name;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.d(name + " " + thread.getName() + ": " + throwable);
    }
}
