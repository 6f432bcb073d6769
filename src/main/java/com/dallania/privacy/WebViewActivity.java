/*
 * Shows privacy text fetched from a URL in a scrollable TextView. onCreate reads the name, url and
 * key extras, binds the views, then starts a RequestPrivacyInfo task whose onPostExecute runs on
 * the main thread. A non-empty response is cut to its body span when one matches, rendered from
 * HTML with each image replaced by one local drawable, and shown; an empty response shows a
 * no-network toast instead. The close button finishes the activity.
 */
package com.dallania.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallania.privacy.https_task.RequestPrivacyInfo;
import com.dallania.privacyagent.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends Activity {
    private final String TAG = "privacy";
    private Activity mActivity;
    private Button closeButton;
    private FrameLayout web_view_container;
    TextView textView;
    String content = "";
    String url = "";
    String name = "";
    String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        mActivity = this;

        // A null intent or a missing extra leaves name, url and key as empty strings.
        Intent intent = getIntent();
        if (null != intent) {
            name = getStringExtraByName(intent, "name");
            url = getStringExtraByName(intent, "url");
            key = getStringExtraByName(intent, "key");
        }

        initView();

        new RequestPrivacyInfo() {
            @Override
            protected void onPostExecute(String s) {
                // An empty string is how RequestPrivacyInfo reports a failed request, a non-200
                // status or an exception.
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(getBody(s))) {
                        content = getBody(s);
                    } else {
                        content = s;
                    }
                    // Every img source maps to the same local drawable, sized to its intrinsic
                    // width and height, so no image is loaded from the network.
                    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = mActivity.getResources().getDrawable(R.drawable.dialog_privacy_bg);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    Spanned spannedString = Html.fromHtml(content, imageGetter, null);
                    textView.setText(spannedString);
                }else{
                    Toast.makeText(mActivity,R.string.privacy_no_network_toast, Toast.LENGTH_SHORT).show();
                }
            }
        }.startRequestPrivacyTask(url, PrivacySDK.isUsePDns);
    }

    /**
     * Returns the extra's string, or "" when the extra is absent or reading it throws.
     */
    private String getStringExtraByName(Intent intent,String name){
        try {
            if (intent.hasExtra(name)) {
                return intent.getStringExtra(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initView(){
        closeButton = findViewById(R.id.web_view_close_button);
        closeButton.setFocusable(true);
        // Focus starts on the close button, so key navigation lands on it first.
        closeButton.requestFocus();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        web_view_container = findViewById(R.id.web_view_container);

        textView = findViewById(R.id.web_view_textview);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());     //按上下键可上下滚动
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        web_view_container.removeAllViews();
    }

    /**
     * The greedy [\s\S]* runs to the last closing body tag, and group() returns the whole match
     * including the body tags rather than only the inner HTML; with no match the input comes back
     * unchanged. For "<html><BODY class=a>hi</body></html>" it returns "<BODY class=a>hi</body>".
     */
    public static String getBody(String src) {
        Pattern p = Pattern.compile("<body[^>]*>([\\s\\S]*)<\\/body>", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(src);
        if(m.find()){
            return m.group();
        }else{
            return src;
        }
    }
}
