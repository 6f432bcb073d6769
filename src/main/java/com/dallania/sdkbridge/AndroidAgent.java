/*
 * Base bridge that sends messages from Android code to a named Unity object. Messages go out only
 * after callLinkAgent has set the target object name, which also parses the SDK parameters; before
 * that, sendMessage just logs an error. Subclasses supply a lifecycle callback through
 * getLifeCycleCallback, which onCreate points back at this agent.
 */
package com.dallania.sdkbridge;

import com.dallania.sdkbridge.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidAgent
{
    private String _unityAgentPath;
    public boolean isLinked(){
        String path = _unityAgentPath;
        return path != null && !path.isEmpty();
    }

    public void onCreate(){
        lifeCycleCallback = getLifeCycleCallback();
        if (null != lifeCycleCallback) {
            lifeCycleCallback.agent = this;
        }
    }

    /**
     * The argument is ignored; success is reported at once and reaches Unity only if the agent is
     * already linked.
     */
    public void init(final String linkagentObjName) {
        sendSdkInitSuccess("");
    }

    private void callLinkAgent(String agentObjName, String sdkParamsText) {
        _unityAgentPath = agentObjName;
        try {
            // If the text is not valid JSON, the path stays set and sdkParams keeps its earlier
            // value.
            sdkParams = new JSONObject(sdkParamsText);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    protected void sendSdkInitSuccess(final String userParams) {
        sendMessage("recvSdkInitSuccess", userParams);
    }

    public void sendMessage(String function, String message) {
        if (isLinked()){
            UnityPlayer.UnitySendMessage(_unityAgentPath, function, message);
        }
        else {
            LogUtil.LogError("Unity", "Try sendMessage to UnityAgent before linked: "+getClass().getName());
        }
    }
    public void toast(final String message) {
        // Assumes the current Unity activity is a BasePlayerActivity; a null activity skips the
        // toast.
        BasePlayerActivity activity = (BasePlayerActivity)UnityPlayer.currentActivity;
        if (activity != null){
            activity.toast(message);
        }
    }

    protected LifeCycleCallback getLifeCycleCallback(){
        return null;
    }
    protected void runOnUiThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    public LifeCycleCallback lifeCycleCallback;
    JSONObject sdkParams;
}
