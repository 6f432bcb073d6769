/*
 * Builds the privacy dialog from the dialog_privacy layout and turns off cancelling, so the back
 * key cannot dismiss it.
 */
package com.dallania.privacy;

import android.app.Dialog;
import android.content.Context;

import com.dallania.privacyagent.R;

/**
 * 隐私协议弹窗：标题 tv_note，正文 tv_privacy_tips，按钮 btn_exit / btn_enter
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
