// Stand-in for the uni-app runtime: the application, whose context the host sets at start.
package io.dcloud.application;

import android.content.Context;

public class DCLoudApplicationImpl {

    private static final DCLoudApplicationImpl instance = new DCLoudApplicationImpl();
    public Context context;

    public static DCLoudApplicationImpl self() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
