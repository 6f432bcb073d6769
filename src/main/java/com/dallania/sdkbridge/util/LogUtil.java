/*
 * Gates Android logging and debug toasts on the static isShowLog flag, which SetDebug sets
 * directly and ReadLogConfig sets from config.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.config.SdkConfig;
import com.unity3d.player.UnityPlayer;

public class LogUtil
{

    public static boolean isShowLog = false;

    public static void SetDebug(boolean flag)
    {
        isShowLog = flag;
    }

    public static void Log(String TAG, String msg)
    {
        if (isShowLog) Log.i(TAG, msg);
    }
    public static void LogError(String TAG, String msg)
    {
        if (isShowLog) Log.e(TAG, msg);
    }
    public static boolean ReadLogConfig(Context cxt)
    {
        // Turned on by an "openLog" param of "true" in any letter case, or by a "ShowDebugLog"
        // config tag, and it overwrites any earlier SetDebug value.
        isShowLog = "true".equalsIgnoreCase(SdkConfig.getInstance().preReadParam("openLog",cxt)) || SdkConfig.getInstance().tags.contains("ShowDebugLog");
        if (isShowLog)
        {
            Log("Unity", "Open LogUtil");
        }
        return isShowLog;
    }
    public static void LogAndToast(String TAG, final String data)
    {
        Log(TAG, data);
        // The toast is posted through runOnUiThread because it must be shown on the UI thread, and
        // it needs UnityPlayer.currentActivity to be non-null.
        if(isShowLog)
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(UnityPlayer.currentActivity, data, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
