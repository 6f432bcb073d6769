/*
 * Base Activity for the consent step. It goes full screen with no title or navigation bar, sets
 * its layout, records itself as the shared instance, runs the init hook, then asks PrivacySDK to
 * check consent. Subclasses override init to call PrivacySDK.getInstance().init and override
 * enterActivity to start the game once consent is settled.
 */
package com.dallania.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallania.privacyagent.R;

public class SDKPrivacyActivity extends Activity {
    private static SDKPrivacyActivity mInstance = null;

    /**
     * Returns the Activity recorded in onCreate; before that, a plain base object is created, and
     * its enterActivity does nothing.
     */
    public static synchronized SDKPrivacyActivity getInstance() {
        if (mInstance == null) {
            mInstance = new SDKPrivacyActivity();
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionStatusBar();
        hideBottomStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        // Recorded before init and check, so PrivacySDK's calls to enterActivity reach this
        // subclass.
        mInstance = this;
        // The override must call PrivacySDK.getInstance().init; otherwise check only shows a
        // toast.
        this.init();
        PrivacySDK.getInstance().check(this);
    }

    private void hideActionStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    protected  void hideBottomStatusBar() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * 初始化，要在原有Activity中复写该函数
     *
     */
    public void init() {

    }

    /**
     * 成功同意隐私协议后，在此进入游戏，要在原有Activity中复写该函数
     */
    public  void enterActivity() {

    }
}
