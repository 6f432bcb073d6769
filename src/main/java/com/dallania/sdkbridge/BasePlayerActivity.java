/*
 * Hosts the Unity player and bridges the game to platform agents for accounts, payments, ads and
 * special reporting. onCreate loads SdkConfig, sets the static mActivity and starts a background
 * thread running createAgents, which fills each typed agent list, builds and publishes the
 * combined agents list, creates the audio focus agent and then sends recvAndroidAgentCreated to
 * Unity. Each lifecycle override forwards its event to every agent whose lifeCycleCallback is set;
 * all of them call the superclass first except dispatchTouchEvent, which calls it last. The call*
 * methods are entry points that update the static userInfo, query agents or read device and
 * privacy data, while the send* methods push messages to the Unity object named by GameObjectTag.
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
import com.dallania.sdkbridge.util.PermissionUtil;
import com.dallania.sdkbridge.util.SPUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;

public  class BasePlayerActivity extends UnityPlayerActivity implements IAudioFocusAgent{

    /**
     * Replaced by createAgents on the background thread; until then it is the empty list created
     * here.
     */
    protected ArrayList<BaseAccountAgent> accountAgents = new ArrayList<>();


    //获取第一个账号的Agent
   public BaseAccountAgent getDefaultAccountAgent(){
       // Empty only before createAgents has run, because that method adds a no-op account agent
       // when none is found, so callers must handle null during that window.
       if(accountAgents.isEmpty()){
           return null;
       }
       else{
           return accountAgents.get(0);
       }
   }

    /**
     * Like accountAgents, each of these typed lists is reassigned by createAgents and is never
     * left empty once that method has run.
     */
    protected ArrayList<BasePayAgent> payAgents = new ArrayList<>();
    protected ArrayList<BaseAdAgent> adAgents = new ArrayList<>();
    protected ArrayList<BaseSpecialAgent> specialAgents = new ArrayList<>();
    /**
     * Null until createAgents finishes; the IAudioFocusAgent methods below dereference it
     * directly, so they must not be called before that point.
     */
    protected BaseAudioFocusAgent audioFocusAgent;
    /**
     * Replaced as a whole, never grown in place, so a lifecycle method on the UI thread iterates
     * either the empty initial list or the finished one; volatile makes the new reference visible
     * across threads.
     */
    protected volatile ArrayList<AndroidAgent> agents = new ArrayList<>();
    //生命周期回调
    protected HashSet<LifeCycleCallback> lifeCycles = new HashSet<>();



    /**
     * Set in onCreate and never cleared here, so it refers to the most recently created instance.
     */
    public static BasePlayerActivity mActivity;

    /**
     * Replaced, not merged, by each of callEnterServer, callCreateRole, callEnterGame and
     * callRoleLevelUp.
     */
    public static UserInfo userInfo = new UserInfo();

    /**
     * Starts false; while it stays false callCanShowExitDialog never asks any special agent to
     * show its exit dialog.
     */
    public static boolean canShowExitDialog = false;

    private static final String GameObjectTag = "AgentHub";//Unity调用的容器Tag


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configuration is loaded and mActivity is set before agent creation starts, so agents
        // built on the background thread can already reach both.
        SdkConfig.getInstance().load(this);
        mActivity = this;//初始化单例
        LogUtil.ReadLogConfig(this);//初始化日志配置

        // createAgents runs off the UI thread; any lifecycle event delivered before it finishes
        // iterates the empty initial agents list and reaches no agent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //创建所有的Agent
                createAgents();
            }
        }).start();
    }

    //全部调用各个Agent的init方法

    public void callInitSdk(){
        // Passes an empty path to every agent in category order; if called before createAgents
        // finishes, it initializes nothing.
        for (AndroidAgent agent : agents) {
            agent.init("");
        }
    }



    public void createAgents() {
        //扫描出所有Agent子类，如果一个都不存在，那么添加一个返回false或不执行的方法作为默认值。

        payAgents = AgentFinder.getAgents(BasePayAgent.class);

        if (payAgents.isEmpty()) {
            // The fallback reports every product as not payable and silently ignores pay and
            // confirm requests.
            payAgents.add(new BasePayAgent() {
                @Override
                public void init(String path) {
                }

                @Override
                public boolean isPayable(String productId) {
                    return false;
                }

                @Override
                public void onUnPayable(String productId) {

                }

                @Override
                public void doPay(String orderId, String productId, String productName, String productPrice, String callBackInfo) {

                }

                @Override
                public void callConfirmPaySuccess(String orderId) {

                }
            });
        }

        adAgents = AgentFinder.getAgents(BaseAdAgent.class);

        if (adAgents.isEmpty()) {
            // The fallback reports no ad as ready and ignores load, show and scenario calls.
            adAgents.add(new BaseAdAgent() {
                @Override
                public void init(String path) {

                }

                @Override
                public boolean callIsAdReady(String adTag, String extraInfo) {
                    return false;
                }

                @Override
                public void callLoadAd(String adTag, String extraInfo) {

                }

                @Override
                public void callLoadAllAd(String adConfig) {

                }

                @Override
                public void callShowAd(String adTag, String extraInfo) {

                }

                @Override
                public void callEntryAdScenario(String adTag, String extraInfo) {

                }

                @Override
                public void callSetAdPersonalized(boolean isOpen) {

                }
            });
        }

        accountAgents = AgentFinder.getAgents(BaseAccountAgent.class);

        if (accountAgents.isEmpty()) {
            // The fallback ignores login, logout, switch-user and bind requests, so the game
            // receives no result from them.
            accountAgents.add(new BaseAccountAgent() {
                @Override
                public void init(String path) {

                }

                @Override
                public void callLogin(String args) {

                }

                @Override
                public void callLogout(String args) {

                }

                @Override
                public void callSwitchUser(String args) {

                }

                @Override
                public void callVisitorBindAccount(String args) {

                }
            });
        }

        specialAgents = AgentFinder.getAgents(BaseSpecialAgent.class);

        if (specialAgents.isEmpty()) {
            // The fallback ignores review, customer service, privacy and reporting calls; its exit
            // dialog call does nothing either.
            specialAgents.add(new BaseSpecialAgent() {

                @Override
                public void init(String path) {

                }

                @Override
                public void callReview() {

                }

                @Override
                public void callCustomerService(String jsonData) {

                }

                @Override
                public void callPrivacyAgree() {

                }

                @Override
                public void callEnterServer() {

                }

                @Override
                public void callCreateRole() {

                }

                @Override
                public void callShowExitDialog() {

                }
            });
        }


        //将扫描到的各类Agent汇总到agents列表中
        // The list is filled here and published whole below, so lifecycle events on the UI
        // thread never iterate it while it grows.
        ArrayList<AndroidAgent> agents = new ArrayList<>();
        // The order of these addAll calls fixes the dispatch order for lifecycle events (account,
        // pay, ad, special) and decides which agent getAgent finds first when class names repeat.
        agents.addAll(accountAgents);
        agents.addAll(payAgents);
        agents.addAll(adAgents);
        agents.addAll(specialAgents);

        //删除集合中为空的元素
        agents.removeAll(Collections.singleton(null));
        this.agents = agents;

        // An anonymous subclass with no overrides, so every audio focus call uses
        // BaseAudioFocusAgent's own behavior.
        audioFocusAgent = new BaseAudioFocusAgent() {
        };

        // Sent last, after agents and audioFocusAgent are both assigned, so the game is told only
        // once everything it may call is in place.
        sendMessage("recvAndroidAgentCreated","");//Agent创建完成，通知Unity尽快初始化
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Agents are told about destruction after super.onDestroy has already run.
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onDestroy();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onResume();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onStart();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onRestart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onStop();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil handles the result before any agent sees it.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    // 设备的屏幕方向等配置改变时被调用
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity receives recvConfigurationChanged with an empty payload before the agents are
        // notified.
        sendConfigurationChanged("");
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    // 当系统将要杀死Activity以回收内存时调用
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onSaveInstanceState(outState);
            }
        }
    }

    // 当用户按下返回按键时调用
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onBackPressed();
            }
        }
    }

    // 当有Window附加到Activity时被调用
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onAttachedToWindow();
            }
        }

    }

    // 当系统杀死Activity时，重新启动后被调用
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    // 触屏时执行
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Agents see every touch before normal dispatch, and any result they produce is not used,
        // so they cannot consume the event; the return value always comes from the superclass.
        for (AndroidAgent agent : agents) {
            //筛选出拥有生命周期回调的Agent再进行调用
            if (agent.lifeCycleCallback != null) {
                agent.lifeCycleCallback.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void callEnterServer(String jsonData) {
        // userInfo is replaced before any special agent is notified, so the new data is already in
        // place when each agent's callEnterServer runs.
        userInfo = JacksonUtil.userInfoDataBind(jsonData);
        for (BaseSpecialAgent specialAgent : specialAgents){
            specialAgent.callEnterServer();
        }
    }

    public void callCreateRole(String jsonData) {
        userInfo = JacksonUtil.userInfoDataBind(jsonData);
        for (BaseSpecialAgent specialAgent : specialAgents){
            specialAgent.callCreateRole();
        }
    }

    public void callEnterGame(String jsonData) {
        userInfo = JacksonUtil.userInfoDataBind(jsonData);
        for (BaseSpecialAgent specialAgent : specialAgents){
            specialAgent.callEnterGame();
        }
    }

    public void callRoleLevelUp(String jsonData) {
        userInfo = JacksonUtil.userInfoDataBind(jsonData);
        for (BaseSpecialAgent specialAgent : specialAgents){
            specialAgent.callRoleLevelUp();
        }
    }

    public String callGetChannelId() {
        // The first non-empty value in list order wins; with agents returning null and then "42"
        // the result is "42", because TextUtils.isEmpty treats null as empty. With no non-empty
        // value the method returns "".
        for (BaseSpecialAgent specialAgent : specialAgents){
            String channelId = specialAgent.callGetChannelId();
            if(!TextUtils.isEmpty(channelId)){
                return channelId;
            }
        }
        return "";
    }

    public String callGetChannelTag() {
        // Same first-non-empty rule as callGetChannelId, returning "" when no agent supplies a
        // tag.
        for (BaseSpecialAgent specialAgent : specialAgents){
            String channelTag = specialAgent.callGetChannelTag();
            if(!TextUtils.isEmpty(channelTag)){
                return channelTag;
            }
        }
        return "";
    }

    public String callGetProduct() {
        return Build.PRODUCT;
    }

    public void callShowPrivacy() {
        // Uses UnityPlayer.currentActivity rather than this instance as the host for the privacy
        // UI.
        PrivacySDK.getInstance().showPrivacy(UnityPlayer.currentActivity);
    }

    public String callGetPrivacyJsonInfo(String channelId) {
        String jsonData = "";
        // If the privacy SDK throws JSONException, the trace is printed and "" is returned.
        try {
            jsonData = PrivacySDK.getInstance().getPrivacyJsonInfo(channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    public String callGetProtocolsJson(){
        return PrivacySDK.getInstance().getProtocolsJson(UnityPlayer.currentActivity);
    }

    public boolean callCanShowExitDialog(){
        // Agents are asked to show their exit dialog only when the flag is set; the flag is
        // returned either way so the game knows whether that happened.
        if(canShowExitDialog){
            for (BaseSpecialAgent specialAgent : specialAgents) {
                specialAgent.callShowExitDialog();
            }
        }
        return canShowExitDialog;
    }


    public void sendConfigurationChanged(String result){
        sendMessage("recvConfigurationChanged",result);
    }

    public void sendOnCreate(String result){
        sendMessage("recvOnCreate",result);
    }

    public void sendConfirmExit(String result){
        sendMessage("recvConfirmExit",result);
    }

    public void toast(final String text) {
        // Posting to the UI thread lets both toast overloads be called from any thread, including
        // calls that arrive from Unity.
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show());
    }

    public void toast(final int resId) {
        runOnUiThread(() -> Toast.makeText(UnityPlayer.currentActivity, resId, Toast.LENGTH_SHORT).show());
    }

    /**
     * 获取AndroidID
     */
    public static String getAndroidID() {
        // The ID is cached under "android_id": the first call reads Settings.Secure and stores it,
        // and later calls return the stored value. If the stored value is empty, the system
        // setting is read and stored again on each call.
        String androidId = (String) SPUtil.get(UnityPlayer.currentActivity, "android_id", "");
        if(TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SPUtil.put(UnityPlayer.currentActivity,"android_id",androidId);
        }
        return androidId;
    }

    public static void sendMessage(String method,String result){
        // Static so it works without an instance; the message goes to the Unity object named by
        // GameObjectTag with result passed through unchanged.
        UnityPlayer.UnitySendMessage(GameObjectTag, method, result);
    }

    //获取未链接的Agent
    public AndroidAgent getUnlinkAgent(String typeName){
        // Compares the exact fully qualified name from getClass().getName() and returns the first
        // agent of that class not yet linked, or null if there is none or all are linked.
        for (AndroidAgent agent : agents) {
            if(agent.getClass().getName().equals(typeName) && !agent.isLinked()){
                return agent;
            }
        }
        return null;
    }

    //获取Agent
    public AndroidAgent getAgent(String typeName){
        // Unlike getUnlinkAgent, this ignores link state and returns the first agent whose class
        // name matches exactly, or null.
        for (AndroidAgent agent : agents) {
            if(agent.getClass().getName().equals(typeName)){
                return agent;
            }
        }
        return null;
    }

    @Override
    public BaseAudioFocusAgent getAudioFocusAgent() {
        return audioFocusAgent;
    }

    @Override
    public void callInitAudioFocusAgent() {
        LogUtil.Log("AudioTest","调用了Activity的initAudioFocusAgent");
        // Each audio focus method logs under the AudioTest tag and then delegates to
        // audioFocusAgent.
        getAudioFocusAgent().callInitAudioFocusAgent();
    }

    @Override
    public boolean callRequestAudioFocus() {
        LogUtil.Log("AudioTest","调用了Activity的requestAudioFocus");
        return getAudioFocusAgent().callRequestAudioFocus();
    }

    @Override
    public void callAbandonAudioFocus() {
        LogUtil.Log("AudioTest","调用了Activity的abandonAudioFocus");
        getAudioFocusAgent().callAbandonAudioFocus();
    }

    @Override
    public void onAudioFocusResult(String result) {
        LogUtil.Log("AudioTest","调用了Activity的onAudioFocusResult,参数为："+result);
        getAudioFocusAgent().onAudioFocusResult(result);
    }

    public String callGetOldHistoryOrderList(){
        // Returns the history order list exactly as OldOrderManager provides it.
        return OldOrderManager.getOrderList();
    }

    public void callSetGameVersion(String version){
        LogUtil.Log("test","调用了设置游戏版本号，版本号为："+version);
        // Stored under "game_version", where callGetGameVersion reads it through NativeUtil.
        SPUtil.put(UnityPlayer.currentActivity,"game_version",version);
    }

    public String callGetGameVersion(){
        String version = NativeUtil.getGameVersion(UnityPlayer.currentActivity);
        LogUtil.Log("test","调用了设置游戏版本号，版本号为："+version);
        return version;
    }


}
