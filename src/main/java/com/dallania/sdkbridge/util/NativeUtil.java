/*
 * Reads version strings: a value from SPUtil's store first, then the package manager's versionName
 * for this app's own package.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class NativeUtil {

    /**
     * 游戏设置的版本号（callSetGameVersion 存于 game_version），未设置时为 APK 的版本号
     */
    public static String getGameVersion(Context context) {
        String version = (String) SPUtil.get(context, "game_version", "");
        // Example: with nothing stored, get returns the "" default, so the APK's "1.0.0" comes
        // back; once "2.3.4" is stored, that value wins.
        return TextUtils.isEmpty(version) ? getApkVersion(context) : version;
    }

    public static String getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup of the app's own package gives "" rather than an exception.
            return "";
        }
    }
}
