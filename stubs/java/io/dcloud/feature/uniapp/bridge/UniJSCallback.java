// Stand-in for the uni-app runtime: a module's answer to the page; every callback is kept alive.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    /**
     * Here this only calls invoke, so repeated invoke calls all reach the page; in uni-app, invoke
     * answers once and only this method keeps the callback for more.
     */
    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
