/*
 * Keeps the privacy dialog's texts and protocol list in static fields shared across the process,
 * so each stays null until something writes it.
 */
package com.dallania.privacy;

import org.json.JSONArray;

/**
 * 弹窗文案与隐私协议列表，由 PrivacySDK.parseConfig 从服务器配置写入
 */
public class DialogInfo {
    public static String dialogTitle;
    public static String dialogDesc;
    public static String exitButton;
    public static String cancelButton;
    public static String agreeButton;
    public static String disagreeButton;
    public static String warningDesc;
    public static String warningTitle;
    public static String resetAndExitButton;
    public static JSONArray protocolsDataJson;
}
