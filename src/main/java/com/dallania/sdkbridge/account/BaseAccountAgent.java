/*
 * Base class for account bridges that keeps the current user id and forwards account events
 * outward through the inherited sendMessage under fixed names such as recvLogin and recvLogout.
 * Subclasses implement login, logout and switch-user, and call the send methods when their
 * platform reports a result. The optional hooks are empty, so a subclass overrides only what its
 * platform supports.
 */
package com.dallania.sdkbridge.account;

import android.util.Log;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * 账号agent代理
 */
public abstract class BaseAccountAgent extends AndroidAgent {
    /**
     * Starts as an empty string rather than null, so getUid before any login returns "", and it
     * returns to "" after sendLogout.
     */
    public String uid = "";

    public boolean isCallLogin = false;

    /**
     * 设置Uid
     */
    public void setUid(String uid, String args) {
        // Stores the id and also reports it as set_uid; the args parameter is not used.
        this.uid = uid;
        sendMessage("set_uid", uid);
    }

    /**
     * callSetAndroidUid
     */
    public void callSetAndroidUid(String uid, String args) {
        // Unlike setUid, this only stores the id and sends no set_uid message.
        this.uid = uid;
    }

    /**
     * 获取Uid
     */
    public String getUid(String args) {
        return uid;
    }

    /**
     * 调用登录
     */
    public abstract void callLogin(String args);

    /**
     * 调用登出
     */
    public abstract void callLogout(String args);

    /**
     * 调用切换用户
     */
    public abstract void callSwitchUser(String args);

    /**
     * 游客绑定账号
     */
    public void callVisitorBindAccount(String args) {

    }

    /**
     * 账号信息显示
     */
    public void callShowAccountSetting() {

    }

    public void sendLogin(String extraInfo) {
        sendMessage("recvLogin", extraInfo);
    }

    public void sendLoginFail(String extraInfo) {
        sendMessage("recvLoginFail", extraInfo);
    }

    public void sendLogout(String extraInfo) {
        sendMessage("recvLogout", extraInfo);
        // Order matters to listeners: recvLogout goes out first, then setUid sends set_uid with an
        // empty id and clears the stored uid.
        setUid("", "");
    }

    public void sendSwitchUser(String extraInfo) {
        sendMessage("recvSwitchUser", extraInfo);
    }

    public void sendRealNameResult(String message) {
        // Logs under the tag "Unity" with the message appended directly, then forwards it
        // unchanged.
        Log.i("Unity", "sendRealNameResult" + message);
        sendMessage("recvRealNameResult", message);
    }

    public void sendAddition(String message) {
        Log.i("Unity", "sendAddition" + message);
        sendMessage("recvAddition", message);
    }

    /**
     * 请求本地化实名信息
     */
    public void callRequestRealName() {

    }

    /**
     * 调用实名认证
     */
    public void callRealNameAuth() {

    }

    // 扩展函数开始
    public void callLoginConfirmSuccess(String extraInfo1, String extraInfo2) {
    }
    // 扩展函数结束
}
