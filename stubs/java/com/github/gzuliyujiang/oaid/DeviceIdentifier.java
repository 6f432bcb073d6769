package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device's advertising-id service: the id is made once per app and kept in its
 * preferences, so every call gives the same id.
 */
public class DeviceIdentifier {
    static Application registered;

    public static void register(Application application) {
        registered = application;
    }

    public static String getOAID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
