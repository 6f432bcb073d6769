/*
 * Runs the privacy-consent step before the game starts, through one shared instance. init stores
 * the request parameters and the device locale, and it must run before check. check reads the
 * stored consent flag through SPUtil, may show a spinner, and then requests the server config. The
 * response, or a cached copy of it, is parsed into DialogInfo statics, and compareVersion compares
 * the server id with the stored one to decide whether earlier consent still holds. Agreeing stores
 * consent, enables DNSResolver's ISP setting and calls enterActivity; refusing ends the process.
 */
package com.dallania.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.pdns.DNSResolver;
import com.renvitix.sdk.agent.HttpDnsHelperUtil;
import com.dallania.privacy.https_task.RequestPrivacyInfo;
import com.dallania.privacyagent.R;
import com.dallania.sdkbridge.util.SPUtil;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySDK extends SDKPrivacyActivity {

    /**
     * Shared object returned by getInstance; SDKPrivacyActivity.onCreate calls check on it, so
     * init must be called on this same object.
     */
    static PrivacySDK instance;

    /**
     * Set by init and passed to RequestPrivacyInfo by getPrivacyData and
     * getPrivacyDataWithoutDialog; country and language come from getLocaleInfo at init time.
     */
    public static String urlParam; // 获取信息的URL
    public static String gameId;   //游戏ID
    public static String distroId; //渠道ID
    public static String country;
    public static String language;
    public static String appVersion;
    public static boolean isUsePDns = false;

    /**
     * Copy of the stored consent flag, loaded in check; compareVersion and the empty-response
     * branch read this copy rather than the stored value.
     */
    public boolean isCheckPrivacy = false;  // 是否验证隐私协议
    /**
     * When true, check skips everything, including the init test, and enters the game at once.
     */
    public boolean skipPrivacy;             // 是否跳过显示用户隐私协议
    public boolean isOpenLog;               // 是否开启日志

    private final String TAG = "privacy";
    /**
     * Keys for values kept through SPUtil: SP_PRIVACY holds the boolean consent, and CURRENT_ID
     * holds the last config id seen, which defaults to "0".
     */
    private final String SP_PRIVACY = "sp_privacy";
    private final String CURRENT_ID = "current_id";
    /**
     * These also serve as case labels in getLocaleInfo, which works because they are constant
     * strings.
     */
    private final String COUNTRY = "country";
    private final String LANGUAGE = "language";

    /**
     * Set only by init; check stops with a toast while this is false.
     */
    boolean isInit; //初始化成功
    /**
     * Written by compareVersion during parseConfig and read in the getPrivacyData callback to
     * choose between the dialog and entering the game directly.
     */
    private boolean shouldShowDialog = false; //根据接口读取的内容判断是否显示隐私政策
    /**
     * True when compareVersion wants the raw response stored under "privacyJson".
     */
    private boolean shouldSetCache;
    /**
     * Once true, showPrivacy builds the dialog from DialogInfo instead of falling back to the
     * cached JSON.
     */
    private boolean hasData; //是否读取到数据
    private int densityDpi; //屏幕像素密度，用来判断分辨率，调整字体，尺寸

    /**
     * Agreement list from the last parse, each entry with name, url and isAuthorized; while empty,
     * setSpannedString adds no links.
     */
    JSONArray protocolsDataJson = new JSONArray();  // 隐私协议内容Json
    /**
     * Created in init and null before it, which is why onDestroy checks for null.
     */
    private LoadingDialog loadingDialog; //转圈圈dialog

    /**
     * Rebound by initView every time a dialog is built, so these point at the views of the most
     * recently built dialog.
     */
    TextView tv_note;
    TextView tv_privacy_tips;
    Button leftButton;
    Button rightButton;

    /**
     * Multiplies the sp sizes below and the link size; initView raises it to 1.3 on low-density
     * screens.
     */
    float fontScale = 1; //字体调整倍数
    int tv_note_default_size = 19;  //标题19sp
    int tv_privacy_tips_default_size = 16; //摘要16sp
    int leftButton_default_size = 16;
    int rightButton_default_size = 16;
    int privacyText_default_size = 16;

    public PrivacySDK() {
    }

    /**
     * Creates the shared object on first use; synchronized so concurrent first calls get the same
     * instance.
     */
    public static synchronized PrivacySDK getInstance() {
        if (instance == null) {
            instance = new PrivacySDK();
        }
        return instance;
    }

    /**
     * The locale is read from the context once, here, so later locale changes reach requests only
     * after init runs again. The LoadingDialog built with this context is the one check uses.
     */
    public void init(Context context, String urlParam, String gameId, String distroId, String appVersion, boolean isUsePDns) {
        PrivacySDK.urlParam = urlParam;
        PrivacySDK.gameId = gameId;
        PrivacySDK.distroId = distroId;
        country = getLocaleInfo(context, COUNTRY);
        language = getLocaleInfo(context, LANGUAGE);
        PrivacySDK.appVersion = appVersion;
        PrivacySDK.isUsePDns = isUsePDns;

        isInit = true;
        loadingDialog = new LoadingDialog(context);
        enableLog(String.format("init Params urlParam = %s,gameId = %s,distroId = %s,country = %s, " +
                "language = %s,appVersion = %s,usPDns = %s", urlParam, gameId, distroId, country, language, appVersion, isUsePDns));
    }

    /**
     * One switch for both enableLog here and HttpDnsHelperUtil's logging.
     */
    public void isOpenLog(boolean isOpenLog) {
        this.isOpenLog = isOpenLog;
        HttpDnsHelperUtil.isOpenLog = isOpenLog;
    }

    /**
     * Binds the shared view fields to the given dialog and scales their text; call it right after
     * creating a dialog and before setting texts or listeners.
     */
    private void initView(final Context context, Dialog dialog) {
        tv_note = dialog.findViewById(R.id.tv_note);
        tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        tv_privacy_tips.setMovementMethod(ScrollingMovementMethod.getInstance());
        leftButton = dialog.findViewById(R.id.btn_exit);
        setButtonFocusListener(context, leftButton);
        rightButton = dialog.findViewById(R.id.btn_enter);
        setButtonFocusListener(context, rightButton);

        // Focus starts on the right button, so setButtonFocusListener gives it the focused colour.
        rightButton.requestFocus();

        //获取屏幕像素密度，用来判断分辨率（低清分辨率适配）
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        densityDpi = metrics.densityDpi;
        // Example: a 160 dpi screen gives fontScale 1.3, so the 19 sp title becomes 24.7 sp and
        // the 16 sp texts 20.8 sp; 0 or any value of 200 and above keeps 1.
        if (densityDpi > 0 && densityDpi < 200) {
            fontScale = 1.3f;
            // Adds 6 px of extra space between lines, with a multiplier of 1.
            tv_privacy_tips.setLineSpacing(6, 1); //设置倍行距，行距较宽
        }
        tv_note.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv_note_default_size * fontScale);

        //设置控件大小自适应（安卓8.0及以上有效）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv_note.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

        tv_privacy_tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, tv_privacy_tips_default_size * fontScale);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftButton_default_size * fontScale);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightButton_default_size * fontScale);
    }

    /**
     * Entry point from SDKPrivacyActivity.onCreate. Order matters: skipPrivacy is honoured before
     * the init test, and isCheckPrivacy must be loaded before getPrivacyData because the response
     * handling depends on it.
     */
    public void check(final Context context) {
        if (skipPrivacy) {
            DNSResolver.setIspEnable(true);
            SDKPrivacyActivity.getInstance().enterActivity();
            return;
        }

        // A missing init produces a toast and stops here: without init there is no loading dialog
        // and no request parameters.
        if (!isInit) {
            Toast.makeText(context, "隐私协议SDK未初始化成功，请确认是否重写了SDKPrivacyActivity中的init方法,并调用了PrivacySDK.getInstance().init()", Toast.LENGTH_SHORT).show();
            return;
        }

        //已验证隐私协议直接进入游戏（不要每次都显示隐私政策弹窗）
        isCheckPrivacy = (boolean) SPUtil.get(context, SP_PRIVACY, false);
        // Only users who have not agreed see the spinner; returning users wait for the request
        // without one.
        if (!isCheckPrivacy) { //未操作过，进入默认游戏配置
            loadingDialog.showLoadingDialog(context);
        }

        //请求接口获取配置
        getPrivacyData(context);
    }


    /**
     * Shown when the request returns nothing usable. Exit quits the process, and Retry runs check
     * again, which reloads consent and repeats the request.
     */
    public void showNoNetWorkDialog(final Context context) {
        // isFinishing is asked of this object, not of the Activity behind the context.
        if (isFinishing() || context == null) {
            return;
        }
        final PrivacyDialog dialog = new PrivacyDialog(context);
        initView(context, dialog);
        tv_note.setText(R.string.privacy_warning_title);
        tv_note.setTextColor(Color.RED);
        leftButton.setText(R.string.privacy_exit);
        setButtonFocusListener(context, leftButton);
        rightButton.setText(R.string.privacy_retry);
        setButtonFocusListener(context, rightButton);
        rightButton.requestFocus();
        tv_privacy_tips.setText(R.string.privacy_no_network_desc);
        dialog.show();
        loadingDialog.hideLoadingDialog();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0); //游戏直接退出
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                check(context);
                // showLoadingDialog replaces any spinner that check has just opened, so only one
                // is kept in the field.
                loadingDialog.showLoadingDialog(context);
            }
        });
    }

    /**
     * Builds the consent dialog from DialogInfo texts. Before consent the buttons are Exit and
     * Agree. If consent is already stored, the dialog is being reopened, so they become Cancel and
     * Disagree, and Disagree takes two taps. Without parsed data, the method parses the cached
     * "privacyJson" and calls itself again.
     */
    public void showPrivacy(final Context context) {
        // A one-element array so the click listener can change it; it counts the first Disagree
        // tap, for this dialog only.
        final boolean[] canExit = {false};
        if (hasData) {
            final PrivacyDialog dialog = new PrivacyDialog(context);
            initView(context, dialog);
            tv_note.setText(DialogInfo.dialogTitle);
            leftButton.setText(DialogInfo.exitButton);
            rightButton.setText(DialogInfo.agreeButton);

            if ((boolean) SPUtil.get(context, SP_PRIVACY, false)) {
                leftButton.setText(DialogInfo.cancelButton);
                leftButton.requestFocus(); //已验证了隐私政策，重新显示上次选择的按键为焦点
                rightButton.setText(DialogInfo.disagreeButton);
            }
            dialog.show();
            loadingDialog.hideLoadingDialog();
            // Stays null if setSpannedString throws, for example when an agreement entry lacks a
            // field; the description then shows empty. The appended newline keeps the text from
            // being empty.
            SpannableString spannedString = null;
            try {
                spannedString = setSpannedString(context, DialogInfo.dialogDesc + "\n");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_privacy_tips.setHighlightColor(Color.TRANSPARENT); //设置点击的背景颜色为透明
            // LinkMovementMethod replaces the scrolling method from initView so that
            // ClickableSpans react to taps; it is itself a scrolling method, so the text still
            // scrolls.
            tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());//启动连接
            tv_privacy_tips.setText(spannedString);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //已同意时点击取消只关闭弹窗，未同意时点击退出则关闭游戏
                    if ((boolean) SPUtil.get(context, SP_PRIVACY, false)) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        // Consent stays false, so the next start shows the dialog again.
                        SPUtil.put(context, SP_PRIVACY, false);
                        System.exit(0);
                        //关闭游戏
                        Process.killProcess(Process.myPid());
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((boolean) SPUtil.get(context, SP_PRIVACY, false)) {
                        // The first Disagree tap switches in the warning title, text and
                        // reset-and-exit label; the second tap clears consent and quits.
                        if (!canExit[0]) {
                            //第一次点击不同意对话框，再次提示
                            tv_note.setText(DialogInfo.warningTitle);
                            tv_note.setTextColor(context.getResources().getColor(R.color.colorRed));
                            // Resets the scroll so the warning text starts at the top.
                            tv_privacy_tips.scrollTo(0, 0);
                            tv_privacy_tips.setText(DialogInfo.warningDesc);
                            rightButton.setText(DialogInfo.resetAndExitButton);
                            canExit[0] = true;
                        } else {
                            dialog.dismiss();
                            //第二次点击不同意，关闭游戏
                            SPUtil.put(context, SP_PRIVACY, false);
                            // Tells the Unity object "AgentHub" about the refusal before the
                            // process ends.
                            UnityPlayer.UnitySendMessage("AgentHub", "recvDisAgreePrivacy", "");
                            //延时退出
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                    //关闭游玩游戏
                                    Process.killProcess(Process.myPid());
                                }
                            }, 1000);
                        }
                    } else {
                        //第一次点击同意，标记隐私政策已验证，开启游戏(可在这里写开启游戏操作)
                        dialog.dismiss();
                        // Agreement path: store consent, enable DNSResolver's ISP setting, then
                        // hand over to the game through the Activity that
                        // SDKPrivacyActivity.getInstance returns.
                        SPUtil.put(context, SP_PRIVACY, true);
                        DNSResolver.setIspEnable(true);
                        SDKPrivacyActivity.getInstance().enterActivity();
                    }
                }
            });
        } else {
            //无数据时，显示本地数据
            String configJson = (String) SPUtil.get(context, "privacyJson", "");
            if (!"".equals(configJson)) {
                // parseConfig refills DialogInfo and runs compareVersion again. For example, a
                // valid cache sets hasData to true, and the second call builds the dialog.
                boolean hasNewData = parseConfig(context, configJson);
                if (!hasData) {
                    hasData = hasNewData;
                    showPrivacy(context);
                }
            } else {
                Toast.makeText(context, R.string.privacy_no_network_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 获取隐私政策数据
     *
     * @param context
     */
    public void getPrivacyData(final Context context) {
        // Starts the request; the callback chooses the next step. Parsed data with
        // shouldShowDialog shows the consent dialog, and parsed data without it enters the game.
        // Data that cannot be parsed gives an error toast and the no-network dialog. An empty
        // response enters the game if consent was already stored and otherwise takes the same
        // error path.
        new RequestPrivacyInfo() {
            @Override
            protected void onPostExecute(String JsonString) {
                enableLog("getPrivacyData: " + JsonString);
                if (!TextUtils.isEmpty(JsonString)) {
                    boolean hasNewData = parseConfig(context, JsonString);
                    if (hasNewData) {
                        hasData = true;
                        if (shouldShowDialog) {
                            showPrivacy(context);
                        } else {
                            loadingDialog.dismiss();
                            DNSResolver.setIspEnable(true);
                            SDKPrivacyActivity.getInstance().enterActivity(); //进入游戏
                        }
                    } else {
                        Toast.makeText(context, R.string.privacy_get_data_error, Toast.LENGTH_SHORT).show();
                        //没数据显示网络错误弹窗
                        showNoNetWorkDialog(context);
                    }
                } else {
                    if (isCheckPrivacy) {   //已验证隐私政策，游戏正常进入游戏
                        loadingDialog.dismiss();
                        DNSResolver.setIspEnable(true);
                        SDKPrivacyActivity.getInstance().enterActivity(); //进入游戏
                    } else {
                        Toast.makeText(context, R.string.privacy_get_data_error, Toast.LENGTH_SHORT).show();
                        //没数据显示网络错误弹窗
                        showNoNetWorkDialog(context);
                    }
                }
            }
        }.startRequestPrivacyTask(urlParam, isUsePDns);
    }

    /**
     * 解析，判断读取的Json
     *
     * @param context
     * @param jsonString
     * @return
     */
    private boolean parseConfig(Context context, String jsonString) {
        // Expects "id", an "agreements" array and "modalConfig", which is read as a string and
        // parsed again; it holds modalVisible and every dialog text. A missing field makes it
        // return false, but compareVersion has already run by then and may have updated consent
        // and the stored id.
        if (TextUtils.isEmpty(jsonString)) return false;
        try {
            //先解析modalVisible和id，进行版本对比
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject modalConfigDataJson = new JSONObject(jsonObject.getString("modalConfig"));
            shouldSetCache = compareVersion(context, jsonObject.getString("id"), modalConfigDataJson.getBoolean("modalVisible"));

            //隐私协议
            DialogInfo.protocolsDataJson = jsonObject.getJSONArray("agreements");
            // The instance copy is what setSpannedString and getPrivacyJsonInfo read.
            protocolsDataJson = DialogInfo.protocolsDataJson;
            //弹窗文案
            DialogInfo.dialogTitle = modalConfigDataJson.getString("title");
            DialogInfo.dialogDesc = modalConfigDataJson.getString("text");
            DialogInfo.exitButton = modalConfigDataJson.getString("exitButton");
            DialogInfo.cancelButton = modalConfigDataJson.getString("cancelButton");
            DialogInfo.agreeButton = modalConfigDataJson.getString("agreeButton");
            DialogInfo.disagreeButton = modalConfigDataJson.getString("disagreeButton");
            DialogInfo.warningDesc = modalConfigDataJson.getString("warningDesc");
            DialogInfo.warningTitle = modalConfigDataJson.getString("warningTitle");
            DialogInfo.resetAndExitButton = modalConfigDataJson.getString("resetAndExitButton");

            // Cached only when the id is new or consent is not yet stored; an unchanged id leaves
            // the old cache in place.
            if (shouldSetCache) {
                SPUtil.put(context, "privacyJson", jsonString);
            }

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * newVersionId is the id in the server response. Not agreed yet: store it and
     * show the dialog. Agreed and id unchanged: no dialog, no cache. Agreed and id changed: store
     * it; modalVisible false keeps agreement, true revokes it and shows the dialog. Example:
     * stored "3", server "4", modalVisible true → SP_PRIVACY false, dialog shown.
     */
    private boolean compareVersion(Context context, String newVersionId, boolean showDialog) {
        // Before any config has been seen, the stored id reads as "0".
        String currVersionId = (String) SPUtil.get(context, CURRENT_ID, "0");
        // Uses the consent value that check loaded. Example: stored "3", server "4", modalVisible
        // false → consent stays true, the id becomes "4" and the game is entered directly.
        if (isCheckPrivacy) { //不是第一次启动
            if (currVersionId != null && !currVersionId.equals(newVersionId)) {
                SPUtil.put(context, CURRENT_ID, newVersionId);
                if (!showDialog) {
                    SPUtil.put(context, SP_PRIVACY, true);
                    shouldShowDialog = false;
                } else {
                    SPUtil.put(context, SP_PRIVACY, false);
                    shouldShowDialog = true;
                }
                return true;
            } else {
                shouldShowDialog = false;
                return false;
            }
        } else { //第一次启动
            //保存当前版本号ID
            SPUtil.put(context, CURRENT_ID, newVersionId);
            // modalVisible is ignored here: a user without stored consent always gets the dialog.
            shouldShowDialog = true;
            return true;
        }
    }

    //富文本点击事件
    private SpannableString setSpannedString(final Context context, String text) throws JSONException {
        // Colours, resizes and links the first occurrence of each authorized agreement's name in
        // the text; entries with isAuthorized false stay plain.
        if (TextUtils.isEmpty(text)) return null;
        SpannableString spannedString = new SpannableString(text);
        for (int i = 0; i < protocolsDataJson.length(); i++) {
            if (protocolsDataJson.getJSONObject(i).getBoolean("isAuthorized")) {
                final String finalName = protocolsDataJson.getJSONObject(i).getString("name");
                final String finalUrl = protocolsDataJson.getJSONObject(i).getString("url");
                try {
                    // indexOf gives -1 when the name is absent, so setSpan throws; the catch then
                    // skips that entry and the rest still get their links.
                    int startIndex = text.indexOf(finalName);
                    spannedString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlue)),
                            startIndex, startIndex + finalName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); //字体颜色
                    // The link size is 16 × fontScale in dp; for example, 1.3 gives 20.8, which
                    // the int cast cuts to 20.
                    spannedString.setSpan(new AbsoluteSizeSpan((int) (privacyText_default_size * fontScale), true), //字体大小(dp)
                            startIndex, startIndex + finalName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannedString.setSpan(new ClickableSpan() {
                        public void onClick(View view) {
                            // 要处理的事情，这里是通过WebViewActivity打开url链接
                            Intent intent = new Intent(context, WebViewActivity.class);
                            //需要传的数据
                            intent.putExtra("name", finalName);
                            intent.putExtra("url", finalUrl);
                            // An empty url shows the no-network toast instead of opening
                            // WebViewActivity with the name and url extras.
                            if (TextUtils.isEmpty(finalUrl)) {
                                Toast.makeText(context, R.string.privacy_no_network_toast, Toast.LENGTH_SHORT).show();
                            } else {
                                context.startActivity(intent); // 启动WebView_Activity
                            }
                        }

                        // Removes the default link underline; the colour comes from the
                        // ForegroundColorSpan.
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false); //去掉下划线
                        }
                    }, startIndex, startIndex + finalName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return spannedString;
    }


    /**
     * 读取本地工程文件json文件数据
     *
     * @param context
     * @param name
     * @return
     */
    public static String readLocalJson(Context context, String name) {
        // Joins the asset's lines with no separators, so line breaks are lost; if opening or
        // reading fails, it returns whatever was read so far, which may be empty.
        StringBuilder sbReader = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        try {
            //Get the assets property to get the AssetsManager of the program
            //AssetManager: Provides access to the original file you saved
            AssetManager assetManager = context.getResources().getAssets();
            //Open the json file and get the input stream
            inputStream = assetManager.open(name);
            //Get inut flow reading object
            streamReader = new InputStreamReader(inputStream);
            //Create a buffer reader
            BufferedReader bReader = new BufferedReader(streamReader);
            String line;
            while ((line = bReader.readLine()) != null) {
                sbReader.append(line);
            }
            bReader.close();
            streamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sbReader.toString();
    }


    /**
     * Sets the stored consent directly; check and showPrivacy read it the next time they run.
     */
    public void setSP_PRIVACY(Context context, boolean isAuthorized) {
        SPUtil.put(context, SP_PRIVACY, isAuthorized);
    }

    /**
     * Returns the JSON text of the agreement whose name equals titleName; if several match, the
     * last one wins, and with no match the result is empty. Throws if an entry has no name.
     */
    public String getPrivacyJsonInfo(String titleName) throws JSONException {
        String result = "";
        for (int i = 0; i < protocolsDataJson.length(); i++) {
            if (protocolsDataJson.getJSONObject(i).getString("name").equals(titleName)) {
                result = protocolsDataJson.getJSONObject(i).toString();
            }
        }
        return result;
    }

    /**
     * The raw config stored by parseConfig, or empty if none has been stored.
     */
    public String getProtocolsJson(Context context) {
        return (String) SPUtil.get(context, "privacyJson", "");
    }

    /**
     * 国家，语言配置
     *
     * @param context
     * @param type
     * @return
     */
    public String getLocaleInfo(Context context, final String type) {
        // From API 24 the first entry of the locale list is used; older versions read the single
        // locale field. Example: locale zh_CN gives "CN" for COUNTRY and "zh" for LANGUAGE; any
        // other type gives an empty string.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        switch (type) {
            case COUNTRY:
                return locale.getCountry();
            case LANGUAGE:
                return locale.getLanguage();
            default:
                return "";
        }
    }

    /**
     * TextView获取焦点，文字样式变化
     *
     * @param context
     * @param button
     */
    public void setButtonFocusListener(final Context context, final Button button) {
        // Focusable in touch mode so that requestFocus takes effect on touch screens; the focused
        // button turns orange and the other gray.
        button.setFocusableInTouchMode(true);
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button.setTextColor(context.getResources().getColor(R.color.colorOrange));
                } else {
                    button.setTextColor(context.getResources().getColor(R.color.colorGray));
                }
            }
        });
    }

    public void enableLog(final String message) {
        // Logs at debug level under the tag "privacy", only after isOpenLog(true).
        if (isOpenLog) {
            Log.d(TAG, message);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the LoadingDialog that init created, if init ran.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 根据自定义配置获取
     *
     * @param context
     */
    public void getPrivacyDataWithoutDialog(final Context context) {
        // Sends the same request as getPrivacyData, but passes the unparsed response straight to
        // Unity's "AgentHub" object through "recvDisAgreePrivacy", with no parsing or dialog.
        new RequestPrivacyInfo() {
            @Override
            protected void onPostExecute(String JsonString) {
                UnityPlayer.UnitySendMessage("AgentHub", "recvDisAgreePrivacy", JsonString);
            }
        }.startRequestPrivacyTask(urlParam, isUsePDns);
    }
}
