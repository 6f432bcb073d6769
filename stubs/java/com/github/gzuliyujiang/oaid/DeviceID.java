package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the device's advertising-id service: supported only for a registered application.
 */
public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return context != null && DeviceIdentifier.registered == context.getApplicationContext();
    }
}
