/*
 * Maps dangerous Android permissions to their groups and requests the listed ones that are not yet
 * granted. When the system reports back, it shows one dialog naming each denied group, with a
 * button that opens the app's settings page. checkPermissions or checkPermissionsForReason takes a
 * semicolon-separated list, filters it against the name-to-group table and calls
 * requestPermissions with REQUEST_CODE. The hosting activity must forward its
 * onRequestPermissionsResult here for the dialog to appear. Group texts, dialogs and the package
 * checks all read UnityPlayer.currentActivity, so it must be set before any call.
 */
package com.dallania.sdkbridge.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dallania.sdkbridge.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtil {
    /**
     * Permission name to permission group; only names present here are ever requested or reported
     * as denied. Built on first use by getName2group.
     */
    private static HashMap<String,String> _name2group;
    /**
     * Group to localized description shown in the denial dialog; it covers each of the nine groups
     * used in _name2group, so lookups from the dialog always find a text.
     */
    private static HashMap<String,String> _group2Desc;
    /**
     * Set to null by checkPermissions and to a new empty map by checkPermissionsForReason; nothing
     * else is written to it here.
     */
    private static HashMap<String,String> _permission2Reason;
    /**
     * Builds the table lazily on the first call and afterwards returns that same map object, so a
     * change made by a caller affects every later lookup.
     */
    public static HashMap<String, String> getName2group(){
        if(_name2group == null){
            _name2group =new HashMap<>();
            _name2group.put(Manifest.permission.WRITE_CONTACTS,Manifest.permission_group.CONTACTS);
            _name2group.put(Manifest.permission.GET_ACCOUNTS,Manifest.permission_group.CONTACTS);
            _name2group.put(Manifest.permission.READ_CONTACTS,Manifest.permission_group.CONTACTS);
            _name2group.put(Manifest.permission.READ_CALL_LOG,Manifest.permission_group.PHONE);
            _name2group.put(Manifest.permission.READ_PHONE_STATE,Manifest.permission_group.PHONE);
            _name2group.put(Manifest.permission.CALL_PHONE,Manifest.permission_group.PHONE);
            _name2group.put(Manifest.permission.WRITE_CALL_LOG,Manifest.permission_group.PHONE);
            _name2group.put(Manifest.permission.USE_SIP,Manifest.permission_group.PHONE);
            _name2group.put(Manifest.permission.PROCESS_OUTGOING_CALLS,Manifest.permission_group.PHONE);
            _name2group.put("com.android.voicemail.permission.ADD_VOICEMAIL",Manifest.permission_group.PHONE);
            _name2group.put(Manifest.permission.READ_CALENDAR,Manifest.permission_group.CALENDAR);
            _name2group.put(Manifest.permission.WRITE_CALENDAR,Manifest.permission_group.CALENDAR);
            _name2group.put(Manifest.permission.CAMERA,Manifest.permission_group.CAMERA);
            _name2group.put(Manifest.permission.BODY_SENSORS,Manifest.permission_group.SENSORS);
            _name2group.put(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission_group.LOCATION);
            _name2group.put(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission_group.LOCATION);
            _name2group.put(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission_group.STORAGE);
            _name2group.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission_group.STORAGE);
            _name2group.put(Manifest.permission.RECORD_AUDIO,Manifest.permission_group.MICROPHONE);
            _name2group.put(Manifest.permission.READ_SMS,Manifest.permission_group.SMS);
            _name2group.put(Manifest.permission.RECEIVE_WAP_PUSH,Manifest.permission_group.SMS);
            _name2group.put(Manifest.permission.RECEIVE_MMS,Manifest.permission_group.SMS);
            _name2group.put(Manifest.permission.RECEIVE_SMS,Manifest.permission_group.SMS);
            _name2group.put(Manifest.permission.SEND_SMS,Manifest.permission_group.SMS);
        }
        return _name2group;
    }
    /**
     * Texts are read from the current activity's resources once, on the first call, and cached, so
     * they keep the language in effect at that moment.
     */
    public static HashMap<String,String> getGroup2Desc(){
        if(_group2Desc == null){
            _group2Desc=new HashMap<>();
            _group2Desc.put(Manifest.permission_group.CONTACTS,getStringById(R.string.permission_contacts));
            _group2Desc.put(Manifest.permission_group.PHONE,getStringById(R.string.permission_phone));
            _group2Desc.put(Manifest.permission_group.CALENDAR,getStringById(R.string.permission_calendar));
            _group2Desc.put(Manifest.permission_group.CAMERA,getStringById(R.string.permission_camera));
            _group2Desc.put(Manifest.permission_group.SENSORS,getStringById(R.string.permission_sensors));
            _group2Desc.put(Manifest.permission_group.LOCATION,getStringById(R.string.permission_location));
            _group2Desc.put(Manifest.permission_group.STORAGE,getStringById(R.string.permission_storage));
            _group2Desc.put(Manifest.permission_group.MICROPHONE,getStringById(R.string.permission_microphone));
            _group2Desc.put(Manifest.permission_group.SMS,getStringById(R.string.permission_sms));
        }
        return _group2Desc;
    }
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    static int REQUEST_CODE = 1;
    static String Tag = "Permission";
    /**
     * @desc  权限校验
     */
    public static boolean checkPermissions(String permissionsStr){
        // Cleared on every call, whereas checkPermissionsForReason sets an empty map here; the
        // rest of the two methods is the same.
        _permission2Reason = null;
        // Example: "android.permission.CAMERA;android.permission.READ_SMS" gives two names; an
        // entry not in the name-to-group table, including an empty one from a trailing semicolon,
        // is skipped by the check below.
        String[] permissionNameArr = permissionsStr.split(";");
        Log.i(Tag,"checkPermission: " + permissionNameArr.length);
        List<String> requiredPermissionNames = new ArrayList<String>();
        for (String permissionNameItem : permissionNameArr) {
            Log.i("Unity", "CheckPermissions:" +  permissionNameItem);
            if(!getName2group().containsKey(permissionNameItem))continue;
            if(!checkPermission(UnityPlayer.currentActivity, permissionNameItem)){//动态申请权限
                requiredPermissionNames.add(permissionNameItem);
                Log.i("Unity", "CheckPermissions denied:" +  permissionNameItem);
            }
        }
        // false means a system request was started and its outcome arrives later through
        // onRequestPermissionsResult; true means every listed known permission is granted, the
        // device is below API 23, or none of the names were known.
        if(requiredPermissionNames.size() > 0){
            String [] requestPermissionNames = new String[requiredPermissionNames.size()];
            requestPermission(UnityPlayer.currentActivity,requiredPermissionNames.toArray(requestPermissionNames));
            Log.i(Tag,"checkPermission false: " + requiredPermissionNames.size());
            return false;
        }
        Log.i(Tag,"checkPermission true: ");

        return true;
    }
    /**
     * Same filtering and request flow as checkPermissions; the only difference is that
     * _permission2Reason is left as a new empty map.
     */
    public static boolean checkPermissionsForReason(String permissionsStr){
        _permission2Reason = new HashMap<>();
        String[] permissionNameArr = permissionsStr.split(";");
        Log.i(Tag,"checkPermission: " + permissionNameArr.length);
        List<String> requiredPermissionNames = new ArrayList<String>();
        for (String permissionNameItem : permissionNameArr) {
            Log.i("Unity", "CheckPermissions:" +  permissionNameItem);
            if(!getName2group().containsKey(permissionNameItem))continue;
            if(!checkPermission(UnityPlayer.currentActivity, permissionNameItem)){//动态申请权限
                requiredPermissionNames.add(permissionNameItem);
                Log.i("Unity", "CheckPermissions denied:" +  permissionNameItem);
            }
        }
        if(requiredPermissionNames.size() > 0){
            String [] requestPermissionNames = new String[requiredPermissionNames.size()];
            requestPermission(UnityPlayer.currentActivity,requiredPermissionNames.toArray(requestPermissionNames));
            Log.i(Tag,"checkPermission false: " + requiredPermissionNames.size());
            return false;
        }
        Log.i(Tag,"checkPermission true: ");

        return true;
    }

    /*
     * @desc  校验一条权限
     */
    private static boolean checkPermission(Activity context, String permissionName) {
        // Runtime permissions exist from API 23 (M); below that each permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /*
     * @desc  申请权限
     */
    private static void requestPermission(Activity activity,String[] permissions) {
        // Below API 23 nothing is requested; checkPermission returns true there, so the check
        // methods never reach this call on such devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions,REQUEST_CODE);
        }
    }
    //动态权限申请回调
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        // Only results for REQUEST_CODE are handled; grantResults is read at the same index as
        // permissions, so both arrays must have matching length.
        if(requestCode == REQUEST_CODE){
            // Keyed by group so that several denied permissions of one group give a single line,
            // e.g. denying READ_CONTACTS and WRITE_CONTACTS yields one CONTACTS entry.
            HashMap<String,Boolean> group2IsDeniedMap = new HashMap<String, Boolean>();
            for(int i=0;i<permissions.length;i++){
                int result = grantResults[i];
                String permissionName =permissions[i];
                if(getName2group().containsKey(permissionName)
                        && result != PackageManager.PERMISSION_GRANTED
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    group2IsDeniedMap.put(getName2group().get(permissionName), true);
                }
            }
            String message = "";
            // HashMap iteration order is unspecified, so the order of group lines can vary; each
            // denied group adds one dash-prefixed line with its description.
            for (Map.Entry<String, Boolean> entry : group2IsDeniedMap.entrySet()) {
                String str = "- %s\n";
                if (entry.getValue()) {
                    str = String.format(str, getGroup2Desc().get(entry.getKey()));
                    message += str;
                }
            }
            // With nothing denied the message stays empty and no dialog is shown; otherwise the
            // title, a newline, the group lines and a final newline form the text.
            if (!"".equals(message)) {
                message = getStringById(R.string.permission_title) + '\n' + message + '\n';
                popAlertDialog(activity, "", message);
            }
        }
    }
    /**
     * The negative button only dismisses the dialog; the positive one opens this app's details
     * page in system settings.
     */
    private static void popAlertDialog(Activity activity,String msgFlg,String msgInfo) {
        new AlertDialog.Builder(activity).setTitle(getStringById(R.string.warning))//设置对话框标题
                .setMessage(msgInfo)//设置显示的内容
                .setNegativeButton(getStringById(R.string.permission_close), new DialogInterface.OnClickListener() {//添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//响应事件
                        dialog.dismiss();
                    }
                }).setPositiveButton(getStringById(R.string.permission_open), new DialogInterface.OnClickListener() {//添加确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                try {
                    // The package: URI selects this app's details screen and NEW_TASK starts it in
                    // its own task; if starting throws, a short toast reports it and the dialog
                    // still closes.
                    Uri packURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packURI);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }).create().show();
    }
    /**
     * Resolves a string resource through UnityPlayer.currentActivity, which must be non-null at
     * call time.
     */
    static String getStringById(int id){
        Activity activity = UnityPlayer.currentActivity;
        return activity.getResources().getString(id);
    }

    /**
     * Returns true only when com.android.permission.GET_INSTALLED_APPS is defined on the device
     * with dangerous base protection by a system app, the device is on API 23 or later, and this
     * app lacks that grant.
     */
    static boolean isShowInstallDescDialog(){
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            // getPermissionInfo and getApplicationInfo throw NameNotFoundException when the
            // permission or its package is absent, and the catch turns that into false.
            PermissionInfo permInfo = pm.getPermissionInfo("com.android.permission.GET_INSTALLED_APPS", 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(permInfo.packageName, 0);
            if ((permInfo != null)
                    && (permInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                        && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                return UnityPlayer.currentActivity.checkSelfPermission("com.android.permission.GET_INSTALLED_APPS") != PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            return false;
        }
        return false;

    }
}
