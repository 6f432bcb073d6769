/*
 * Runs as a launch screen that loads SdkConfig, sets up logging and the PDns switch, and decides
 * whether to skip the privacy step before handing control to SDKPrivacyActivity's onCreate. init
 * passes the game id, distro id, privacy URL and version to PrivacySDK. enterActivity then opens
 * BasePlayerActivity and closes this one.
 */
package com.dallania.sdkbridge.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dallania.privacy.PrivacySDK;
import com.dallania.privacy.SDKPrivacyActivity;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.LogUtil;
import com.dallania.sdkbridge.util.NativeUtil;

public class BasePrivacyActivity extends SDKPrivacyActivity
{
    final String TAG = "privacy";
    //是否打开log
    private boolean isOpenLog;
    public boolean usePDns = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The config must load first, because the log switch, usePDns, usePrivacy and the pre-read
        // params below all come from it.
        SdkConfig.getInstance().load(this);
        isOpenLog = LogUtil.ReadLogConfig(this);
        // Only the text "true", in any letter case, enables PDns; any other value keeps the
        // default of false.
        if (SdkConfig.getInstance().usePDns.equalsIgnoreCase("true"))
        {
            usePDns = true;
        }
        LogUtil.LogError(TAG, "PDns的开关设置为：" + usePDns);
        PrivacySDK.getInstance().isOpenLog(isOpenLog);
        String skipPrivacy = SdkConfig.getInstance().preReadParam("closePrivacy", this);
        // skipPrivacy is set before super.onCreate runs, and either a disabled usePrivacy or a
        // "closePrivacy" param of "true" sets it.
        if (!SdkConfig.getInstance().usePrivacy || skipPrivacy.equalsIgnoreCase("true"))
        {
             PrivacySDK.getInstance().skipPrivacy = true;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 重写具体的进入
     */
    @Override
    public void enterActivity()
    {
        Intent intent = new Intent(this, BasePlayerActivity.class);
        startActivity(intent);
        // The zero animations switch to the player activity with no transition, and finish takes
        // this screen off the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void init()
    {
        final String gameId = SdkConfig.getInstance().gameId;
        final String distroId = SdkConfig.getInstance().distroId;
        final String privacyUrl = SdkConfig.getInstance().preReadParam("privacyUrl", this);//隐私地址
        String versionName = SdkConfig.getInstance().version;
        if (TextUtils.isEmpty(versionName))
        {
            // Falls back to the APK's own version when the config supplies none.
            versionName = NativeUtil.getApkVersion(this);
        }
        // The logged value comes from getGameVersion, not from the versionName that is passed to
        // init.
        LogUtil.LogError(TAG, "隐私请求的版本号为：" + NativeUtil.getGameVersion(this));
        PrivacySDK.getInstance().init(this, privacyUrl, gameId, distroId, versionName,usePDns);
    }

    public String getChannelId()
    {
        return "renvitix";
    }
}
