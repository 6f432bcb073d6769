/*
 * Runs a Unity game activity that acts as a hub between the Unity side and Android SDK agents
 * grouped by role: account, pay, ad and special. On create it loads config, stores itself in the
 * static mActivity and builds the agents on a background thread, then tells the Unity object
 * "AgentHub" that they exist. Each Activity lifecycle event goes first to the superclass, then to
 * every agent that has a lifeCycleCallback. The call* methods either fan out to one role's agents
 * or return the first non-empty answer in list order. Audio focus calls all delegate to a single
 * BaseAudioFocusAgent.
 */
package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dallania.privacy.PrivacySDK;
import com.dallania.sdkbridge.account.BaseAccountAgent;
import com.dallania.sdkbridge.ad.BaseAdAgent;
import com.dallania.sdkbridge.audio.BaseAudioFocusAgent;
import com.dallania.sdkbridge.audio.IAudioFocusAgent;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.config.UserInfo;
import com.dallania.sdkbridge.order.OldOrderManager;
import com.dallania.sdkbridge.pay.BasePayAgent;
import com.dallania.sdkbridge.report.BaseSpecialAgent;
import com.dallania.sdkbridge.util.AgentFinder;
import com.dallania.sdkbridge.util.JacksonUtil;
import com.dallania.sdkbridge.util.LogUtil;
import com.dallania.sdkbridge.util.NativeUtil;
import com.dallania.sdkbridge.util.SPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerGameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;

public class BasePlayerGameActivity extends UnityPlayerGameActivity implements IAudioFocusAgent {
    /**
     * Static, so it refers to the most recently created instance of this activity, not to a
     * particular one.
     */
    public static BasePlayerGameActivity mActivity;
    /**
     * The four role lists start empty and are replaced wholesale by createAgents.
     */
    protected ArrayList<BaseAccountAgent> accountAgents = new ArrayList<>();
    protected ArrayList<BasePayAgent> payAgents = new ArrayList<>();
    protected ArrayList<BaseAdAgent> adAgents = new ArrayList<>();
    protected ArrayList<BaseSpecialAgent> specialAgents = new ArrayList<>();
    /**
     * Volatile so the list that createAgents assigns on its worker thread is seen by the lifecycle
     * loops on the UI thread. Until then it is the empty initial list, so earlier events reach no
     * agent.
     */
    protected volatile ArrayList<AndroidAgent> agents = new ArrayList<>();

    /**
     * Null until createAgents assigns it, and every audio-focus method of this activity goes
     * through it.
     */
    protected BaseAudioFocusAgent audioFocusAgent;

    /**
     * Gives the first account agent in AgentFinder order, or null while the list is empty, as it
     * is before createAgents runs.
     */
    public BaseAccountAgent getDefaultAccountAgent() {
        return accountAgents.isEmpty() ? null : accountAgents.get(0);
    }

    protected HashSet<LifeCycleCallback> lifeCycles = new HashSet<>();

    /**
     * Every message from sendMessage is addressed to the Unity object with this name.
     */
    private static final String GameObjectTag = "AgentHub";
    /**
     * Static, so the role data outlives the activity instance. Each role-event method replaces it
     * with the JSON the game passes.
     */
    public static UserInfo userInfo = new UserInfo();
    /**
     * Starts false. callCanShowExitDialog returns it and notifies special agents only while it is
     * true.
     */
    public static boolean canShowExitDialog = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config is loaded before the worker thread starts, so it is already loaded when
        // createAgents runs.
        SdkConfig.getInstance().load(this);
        //获取Activity对象，供其他类使用
        mActivity = this;
        //读取日志配置
        LogUtil.ReadLogConfig(this);

        //创建所有的AndroidAgent对象
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Discovery runs off the UI thread, and onCreate returns before it finishes.
                createAgents();
            }
        }).start();
    }

    /**
     * Calls init("") on each agent in the merged order: account, pay, ad, special. If called
     * before createAgents publishes the list, it walks the empty initial list and initializes
     * nothing.
     */
    public void callInitSdk() {
        for (AndroidAgent item : agents) {
            item.init("");
        }
    }

    /**
     * For each role, takes what AgentFinder finds for that base class. When it finds nothing, it
     * adds an anonymous implementation whose methods do nothing, so each role list has at least
     * one entry. The four lists are then merged into agents.
     */
    public void createAgents() {
        this.payAgents = AgentFinder.getAgents(BasePayAgent.class);
        if (this.payAgents.isEmpty()) {
            this.payAgents.add(new BasePayAgent() {
                @Override
                public void callConfirmPaySuccess(String orderId) {
                }

                @Override
                public void doPay(String orderId, String productId, String productName, String price, String extra) {
                }

                @Override
                public void init(String extra) {
                }

                @Override
                public boolean isPayable(String productId) {
                    // The fallback pay agent reports every product as not payable.
                    return false;
                }

                @Override
                public void onUnPayable(String productId) {
                }
            });
        }
        this.adAgents = AgentFinder.getAgents(BaseAdAgent.class);
        if (this.adAgents.isEmpty()) {
            this.adAgents.add(new BaseAdAgent() {
                @Override
                public void callEntryAdScenario(String adTag, String extra) {
                }

                @Override
                public boolean callIsAdReady(String adTag, String extra) {
                    // The fallback ad agent never reports an ad as ready.
                    return false;
                }

                @Override
                public void callLoadAd(String adTag, String extra) {
                }

                @Override
                public void callLoadAllAd(String adConfigList) {
                }

                @Override
                public void callSetAdPersonalized(boolean isOpen) {
                }

                @Override
                public void callShowAd(String adTag, String extra) {
                }

                @Override
                public void init(String extra) {
                }
            });
        }
        this.accountAgents = AgentFinder.getAgents(BaseAccountAgent.class);
        if (this.accountAgents.isEmpty()) {
            this.accountAgents.add(new BaseAccountAgent() {
                @Override
                public void callLogin(String extra) {
                }

                @Override
                public void callLogout(String extra) {
                }

                @Override
                public void callSwitchUser(String extra) {
                }

                @Override
                public void callVisitorBindAccount(String extra) {
                }

                @Override
                public void init(String extra) {
                }
            });
        }
        this.specialAgents = AgentFinder.getAgents(BaseSpecialAgent.class);
        if (this.specialAgents.isEmpty()) {
            this.specialAgents.add(new BaseSpecialAgent() {
                @Override
                public void callCreateRole() {
                }

                @Override
                public void callCustomerService(String extra) {
                }

                @Override
                public void callEnterServer() {
                }

                @Override
                public void callPrivacyAgree() {
                }

                @Override
                public void callReview() {
                }

                @Override
                public void callShowExitDialog() {
                }

                @Override
                public void init(String extra) {
                }
            });
        }
        // This order fixes the order of lifecycle callbacks, of init, and of the first match in
        // getAgent and getUnlinkAgent. The list is published whole, so lifecycle events on the UI
        // thread never iterate it while it grows.
        ArrayList<AndroidAgent> agents = new ArrayList<>();
        agents.addAll(this.accountAgents);
        agents.addAll(this.payAgents);
        agents.addAll(this.adAgents);
        agents.addAll(this.specialAgents);
        // Removes every null element from the merged list only, so the loops that read
        // item.lifeCycleCallback never dereference a null item. The per-role lists keep any nulls
        // they had.
        agents.removeAll(Collections.singleton(null));
        this.agents = agents;

        // An empty subclass with no overrides, so audio focus gets BaseAudioFocusAgent's own
        // behaviour.
        audioFocusAgent = new BaseAudioFocusAgent() {
        };
        // Sent from the worker thread, and only after both the agent list and audioFocusAgent are
        // assigned.
        sendMessage("recvAndroidAgentCreated", "");
    }

    /**
     * Every lifecycle override follows the same pattern: super first, then each agent's callback
     * in list order, skipping agents whose lifeCycleCallback is null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onDestroy();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onResume();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onStart();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onRestart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onStop();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity hears of the configuration change, with an empty message, before any agent does.
        sendConfigurationChanged("");
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onSaveInstanceState(outState);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling in super runs before agents are told.
        super.onBackPressed();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onBackPressed();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onAttachedToWindow();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * Agents see the touch event before normal dispatch. Anything their callbacks return is
     * ignored, and the result comes only from super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (AndroidAgent item : agents) {
            if (item.lifeCycleCallback != null) {
                item.lifeCycleCallback.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void callEnterServer(String json) {
        // The agent methods take no arguments, so userInfo is replaced first and then each special
        // agent is notified. The same order holds in the three role methods below.
        userInfo = JacksonUtil.userInfoDataBind(json);
        for (BaseSpecialAgent item : specialAgents) {
            item.callEnterServer();
        }
    }

    public void callCreateRole(String json) {
        userInfo = JacksonUtil.userInfoDataBind(json);
        for (BaseSpecialAgent item : specialAgents) {
            item.callCreateRole();
        }
    }

    public void callEnterGame(String json) {
        userInfo = JacksonUtil.userInfoDataBind(json);
        for (BaseSpecialAgent item : specialAgents) {
            item.callEnterGame();
        }
    }

    public void callRoleLevelUp(String json) {
        userInfo = JacksonUtil.userInfoDataBind(json);
        for (BaseSpecialAgent item : specialAgents) {
            item.callRoleLevelUp();
        }
    }

    /**
     * Returns the first non-empty id in special-agent order. For example, if the first agent
     * returns "" and the second "abc", the result is "abc". A null result also counts as empty. If
     * no agent gives an id, it returns "".
     */
    public String callGetChannelId() {
        for (BaseSpecialAgent item : specialAgents) {
            String channelId = item.callGetChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                return channelId;
            }
        }
        return "";
    }

    /**
     * Same first-non-empty rule as callGetChannelId, applied to the channel tag.
     */
    public String callGetChannelTag() {
        for (BaseSpecialAgent item : specialAgents) {
            String channelTag = item.callGetChannelTag();
            if (!TextUtils.isEmpty(channelTag)) {
                return channelTag;
            }
        }
        return "";
    }

    public String callGetProduct(){
        // The device's product name from the build properties.
        return Build.PRODUCT;
    }

    /////////////// 隐私协议 ///////////////
    public void callShowPrivacy() {
        // Passes UnityPlayer.currentActivity, not this, as the context.
        PrivacySDK.getInstance().showPrivacy(UnityPlayer.currentActivity);
    }

    /**
     * A JSONException is printed, and the caller gets "" instead of an exception.
     */
    public String callGetPrivacyJsonInfo(String name) {
        String json = "";
        try {
            json = PrivacySDK.getInstance().getPrivacyJsonInfo(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String callGetProtocolsJson() {
        // Returns the privacy SDK's result unchanged, with UnityPlayer.currentActivity as the
        // context.
        return PrivacySDK.getInstance().getProtocolsJson(UnityPlayer.currentActivity);
    }

    /**
     * 显示退出界面
     */
    public boolean callCanShowExitDialog() {
        if (canShowExitDialog) {
            //重复上报退出界面显示
            for (BaseSpecialAgent item : specialAgents) {
                // Every special agent is told each time this runs while the flag is set, so
                // repeated checks report the exit dialog again.
                item.callShowExitDialog();
            }
        }
        // Returns the flag whether or not agents were notified.
        return canShowExitDialog;
    }

    public void sendConfigurationChanged(String message){
        // Called from onConfigurationChanged with an empty message.
        BasePlayerGameActivity.sendMessage("recvConfigurationChanged",message);
    }
    public void sendOnCreate(String message){
        BasePlayerGameActivity.sendMessage("recvOnCreate",message);
    }

    public void sendConfirmExit(String message){
        BasePlayerGameActivity.sendMessage("recvConfirmExit",message);
    }

    public void toast(final String msg) {
        // Posted to the UI thread so Unity or worker threads can call it, since a Toast must be
        // shown from the main thread.
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show());

    }

    public void toast(final int msgId) {
        // msgId is a string resource id, which the Toast overload that takes an int resolves.
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, msgId, Toast.LENGTH_SHORT).show());
    }

    /**
     * 获取ID
     */

    public static String getAndroidID() {
        // Reads the id cached under "android_id" first. Only when that is empty does it query
        // Settings.Secure.ANDROID_ID and cache the result, so later calls skip the system lookup.
        String androidID = (String) SPUtil.get(UnityPlayer.currentActivity, "android_id", "");
        if (TextUtils.isEmpty(androidID)) {
            androidID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            SPUtil.put(UnityPlayer.currentActivity, "android_id", androidID);
        }
        return androidID;
    }

    public static void sendMessage(String messageName, String message) {
        // Static, so agents can message Unity without a reference to the activity. The arguments
        // are the object name, the receiving method name and one string.
        UnityPlayer.UnitySendMessage(GameObjectTag, messageName, message);
    }

    /**
     * Matches on the fully qualified runtime class name and returns the first match whose
     * isLinked() is false. It returns null when nothing matches or every match is linked. The
     * anonymous fallback agents have generated names such as BasePlayerGameActivity$1.
     */
    public AndroidAgent getUnlinkAgent(String agent) {
        for (AndroidAgent item : agents) {
            if (item.getClass().getName().equals(agent)) {
                if (!item.isLinked()) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same class-name match as getUnlinkAgent, but returns the first match whether or not it is
     * linked.
     */
    public AndroidAgent getAgent(String agent) {
        for (AndroidAgent item : agents) {
            if (item.getClass().getName().equals(agent)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public BaseAudioFocusAgent getAudioFocusAgent() {
        return audioFocusAgent;
    }


    /**
     * Each of the four audio-focus methods logs under the "AudioTest" tag and then forwards the
     * call unchanged to getAudioFocusAgent().
     */
    @Override
    public void callInitAudioFocusAgent() {
        LogUtil.Log("AudioTest", "调用了Activity的initAudioFocusAgent");
        getAudioFocusAgent().callInitAudioFocusAgent();
    }

    @Override
    public boolean callRequestAudioFocus() {
        LogUtil.Log("AudioTest", "调用了Activity的requestAudioFocus");
        // The audio agent's result is passed straight back to the caller.
        return getAudioFocusAgent().callRequestAudioFocus();
    }

    @Override
    public void callAbandonAudioFocus() {
        LogUtil.Log("AudioTest", "调用了Activity的abandonAudioFocus");
        getAudioFocusAgent().callAbandonAudioFocus();
    }

    @Override
    public void onAudioFocusResult(String resultString) {
        LogUtil.Log("AudioTest", "调用了Activity的onAudioFocusResult,参数为：" + resultString);
        getAudioFocusAgent().onAudioFocusResult(resultString);
    }

    public String callGetOldHistoryOrderList(){
        // Returns OldOrderManager's order list string as is.
        return OldOrderManager.getOrderList();
    }

    public void callSetGameVersion(String version){
        LogUtil.Log("test","调用了设置游戏版本号，版本号为："+version);
        // Stored in SPUtil under "game_version", the key whose value callGetGameVersion prefers
        // when reading the version back.
        SPUtil.put(UnityPlayer.currentActivity,"game_version",version);
    }

    public String callGetGameVersion(){
        // NativeUtil gives the value stored by callSetGameVersion, else the APK version.
        String version = NativeUtil.getGameVersion(UnityPlayer.currentActivity);
        LogUtil.Log("test","调用了设置游戏版本号，版本号为："+version);
        return version;
    }
}
