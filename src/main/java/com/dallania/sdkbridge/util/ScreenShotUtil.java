/*
 * Watches the shared image store for new entries and tells Unity when one looks like a screenshot.
 * An entry counts when its path holds a screenshot keyword or a registered name and it was added
 * within 10 seconds of now. Init starts a background handler thread and registers a
 * ContentObserver on the external images URI. needRequestPermission decides whether a missing
 * read-storage permission is requested through PermissionUtil or reported to Unity.
 * AddPathMatchName extends the keywords that matchPath checks.
 */
package com.dallania.sdkbridge.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class ScreenShotUtil {
    private static final String TAG = "ScreenShotUtil";
    /**
     * Read on each change callback, so changing it after Init takes effect from the next
     * notification.
     */
    public static boolean needRequestPermission;
    /**
     * Extra path keywords from AddPathMatchName; null until the first is added, which matchPath
     * treats as having no extra keywords.
     */
    private static ArrayList<String> arrayList;

    public static void Init(boolean _needRequestPermission) {
        needRequestPermission = _needRequestPermission;
        // Each Init call starts another thread and registers another observer, so repeated calls
        // make each change be handled once per observer.
        HandlerThread handlerThread = new HandlerThread("content_observer");
        handlerThread.start();
        // Observer callbacks are delivered on this handler's looper, which keeps the cursor query
        // below off the UI thread.
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        ContentObserver contentObserver = new ContentObserver(handler) {
            @Override
            public boolean deliverSelfNotifications() {
                Log.i(TAG, "deliverSelfNotifications");
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.i(TAG, "onChange1: " + uri);
                boolean hasPermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int mPermissionCheck = UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    hasPermission = (mPermissionCheck == PackageManager.PERMISSION_GRANTED);
                    // Without read permission, no screenshot check is made: the permission is asked
                    // for, or Unity is told, and the change is reported below as recvMediaChange.
                    if (!hasPermission) {
                        if (needRequestPermission) {
                            // Posted to the UI thread because this callback runs on the handler
                            // thread and the request shows system UI.
                            UnityPlayer.currentActivity.runOnUiThread(() -> PermissionUtil.checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE));
                        } else {
                            BasePlayerActivity.sendMessage("recvScreenShotNoPermission", "");
                        }
                    }
                }
                if (hasPermission) {
                    // Only item URIs of the form EXTERNAL_CONTENT_URI followed by a slash and
                    // digits are queried; notifications for the collection itself or other paths
                    // are dropped.
                    if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/[0-9]+")) {
                        Cursor cursor = null;
                        try {
                            cursor = UnityPlayer.currentActivity.getContentResolver().query(uri,
                                    new String[]{
                                            MediaStore.Images.Media.DISPLAY_NAME,//名称
                                            MediaStore.Images.Media.DATA,//路径
                                            MediaStore.Images.ImageColumns.DATE_ADDED,},
                                    null, null, null);
                            Log.i(TAG, "onChange2 " + (cursor != null));
                            if (null != cursor && cursor.moveToFirst()) {
                                String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));//名称
                                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));//路径
                                long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                                // DATE_ADDED is in seconds, so the current time is turned into
                                // seconds before matchTime compares them.
                                long currTime = System.currentTimeMillis() / 1000;
                                if (matchPath(data) && matchTime(currTime, addTime)) {
                                    Log.i(TAG, "Got screenshot: " + data);
                                    BasePlayerActivity.sendMessage("recvDetectScreenShot", data);
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                } else {
                    BasePlayerActivity.sendMessage("recvMediaChange", uri.toString());
                    Log.i(TAG, "No Permission");
                }
                super.onChange(selfChange, uri);
            }
        };
        UnityPlayer.currentActivity.getContentResolver().
                registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        true,
                        contentObserver
                );
    }

    /**
     * Entries are compared with the lowercased path in matchPath, so only lowercase entries can
     * match; duplicates are kept.
     */
    static public void AddPathMatchName(String pathMatchName) {
        if (arrayList == null) {
            arrayList = new ArrayList<String>();
        }
        arrayList.add(pathMatchName);
    }

    /**
     * 判断图片路径是否符合条件
     *
     */
    private static boolean matchPath(String path) {
        // The English keyword matches case-insensitively through the lowercased path; the two
        // Chinese keywords are matched against the path as given.
        String path_lower = path.toLowerCase();
        if (path_lower.contains("screenshot") || path.contains("截屏") || path.contains("截图")) {
            return true;
        } else {
            if (arrayList != null) {
                for (String name : arrayList) {
                    if (path_lower.contains(name)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * 判断两个时间是否相差不超过10s
     *
     */
    private static boolean matchTime(long currtime, long addtime) {
        // Example: addTime 1000 and currTime 1008 differ by 8, a match, while 1011 differs by 11,
        // no match; abs also accepts an added time up to 10 seconds ahead of now.
        long maxDiffTime = 10;
        long diffTime = Math.abs(currtime - addtime);
        if (diffTime <= maxDiffTime) {
            return true;
        }
        return false;
    }
}
