package com.dallania.sdkbridge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application callbacks that BasePlayerApplication forwards to every module application.
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyCreate(Context context);

    void onProxyTerminate();

    void onProxyConfigurationChanged(Configuration config);

    void onProxyLowMemory();

    void onProxyTrimMemory(int level);
}
