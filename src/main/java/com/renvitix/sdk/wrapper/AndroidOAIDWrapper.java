/*
 * Static wrapper around the OAID library. DoInit registers the Application with DeviceIdentifier
 * and keeps a reference to it. getOAID then asks DeviceID whether the device supports OAID and
 * returns the identifier, or an empty string. Messages go to Log.e only when logging has been
 * enabled.
 */
package com.renvitix.sdk.wrapper;

import android.app.Application;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

public class AndroidOAIDWrapper {

    public static boolean isOpenLog = false;
    private static Application application;

    public static void setLogEnable(boolean isOpenLog) {
        AndroidOAIDWrapper.isOpenLog = isOpenLog;
    }

    private static void LogBySwitch(String str) {
        if (isOpenLog) {
            Log.e("AndroidOAIDWrapper", str);
        }
    }

    public static void DoInit(Application application) {
        try {
            LogBySwitch("Init DeviceIdentifier");
            AndroidOAIDWrapper.application = application;
            DeviceIdentifier.register(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getOAID() {
        // DoInit must run first, because application stays null until then.
        if (DeviceID.supportedOAID(application)) {
            return DeviceIdentifier.getOAID(application);
        } else {
            AndroidOAIDWrapper.LogBySwitch("该设备不支持获取OAID");
            return "";
        }
    }
}
