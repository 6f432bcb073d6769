/*
 * A modal loading dialog with a transparent window background, one line of text, and no cancel on
 * an outside touch. Each instance can also manage a second LoadingDialog through its loadingDialog
 * field. showLoadingDialog replaces any earlier one with a new dialog that shows the loading
 * string resource, and hideLoadingDialog dismisses that dialog and clears the field.
 */
package com.dallania.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.dallania.privacyagent.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog loadingDialog;
    private TextView tv_text;

    public LoadingDialog(Context context) {
        super(context);
        if (getWindow() == null) {
            return;
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置窗口背景透明
        setContentView(R.layout.dialog_loadding);
        tv_text = findViewById(R.id.loading_text);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog setMessage(String message) {
        tv_text.setText(message);
        return this;
    }

    public void showLoadingDialog(Context context) {
        // Dismissing and clearing before building the new dialog means this field holds at most
        // one dialog, and a repeat call does not leave an older one on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.privacy_loading_dialog));
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
