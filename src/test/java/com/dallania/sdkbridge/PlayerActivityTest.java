/*
 * Exercises BasePlayerActivity under Robolectric: how agents are found, linked and handed activity
 * events, and what agent and activity calls send to Unity. It also covers the activity's role,
 * channel, device, version, audio-focus, order-history and toast helpers. Each test starts from a
 * set-up activity whose first Unity message is the agent-created notice. unityAfterStart drops
 * that notice so assertions see only the test's own messages. Messages read as the linked path,
 * the method and the argument, separated by spaces.
 */
package com.dallania.sdkbridge;

import static com.dallania.sdkbridge.TestSupport.unity;
import static com.dallania.sdkbridge.TestSupport.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.dallania.sdkbridge.account.BaseAccountAgent;
import com.dallania.sdkbridge.ad.BaseAdAgent;
import com.dallania.sdkbridge.report.BaseSpecialAgent;
import com.dallania.sdkbridge.util.LogUtil;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.renvitix.sdk.agent.PingXXPayAgent;

import host.AppStart;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ActivityController<BasePlayerActivity> controller;
    private BasePlayerActivity activity;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(BasePlayerActivity.class).setup();
        activity = controller.get();
        assertTrue(AppStart.runLooperUntil(() -> unityGot("AgentHub recvAndroidAgentCreated ")));
    }

    /** What Unity does through JNI: links the agent to a game object path. */
    static void link(AndroidAgent agent, String path) throws Exception {
        // Looked up as a declared method and made accessible, then called with an empty JSON
        // object as the link data.
        Method callLinkAgent = AndroidAgent.class.getDeclaredMethod("callLinkAgent", String.class, String.class);
        callLinkAgent.setAccessible(true);
        callLinkAgent.invoke(agent, path, "{}");
    }

    private List<String> unityAfterStart() {
        List<String> messages = unity();
        // Drops the first message, the agent-created notice the set-up wait saw; with no messages
        // at all, subList(1, 0) would throw.
        return messages.subList(1, messages.size());
    }

    @Test
    public void agentsAreFoundAndCreated() {
        // Agents are looked up by class name; the pay agent is also first in payAgents, its
        // callback points back to it, and four agents exist.
        AndroidAgent pay = activity.getAgent(PingXXPayAgent.class.getName());
        assertTrue(pay instanceof PingXXPayAgent);
        assertSame(pay, activity.payAgents.get(0));
        assertSame(pay, pay.lifeCycleCallback.agent);
        assertEquals(4, activity.agents.size());
        assertNotNull(activity.getDefaultAccountAgent());
        assertNotNull(activity.getAudioFocusAgent());
    }

    @Test
    public void onlyLinkedAgentsReachUnity() throws Exception {
        activity.callInitSdk();
        // An unlinked agent sends nothing, so init reaches Unity as no messages.
        assertEquals(Arrays.asList(), unityAfterStart());

        // getUnlinkAgent gives an agent only while it is unlinked; once linked it returns null
        // while getAgent still finds the same object.
        AndroidAgent pay = activity.getUnlinkAgent(PingXXPayAgent.class.getName());
        link(pay, "Agents/Pay");
        assertNull(activity.getUnlinkAgent(PingXXPayAgent.class.getName()));
        assertSame(pay, activity.getAgent(PingXXPayAgent.class.getName()));
        activity.callInitSdk();
        // Once linked, messages arrive under the linked path; two init successes are expected by
        // this point.
        assertEquals(Arrays.asList("Agents/Pay recvSdkInitSuccess ", "Agents/Pay recvSdkInitSuccess "), unityAfterStart());
    }

    @Test
    public void everyActivityEventReachesTheAgents() {
        List<String> events = new ArrayList<>();
        // Records each hook by name; the touch hook answers true to claim the event.
        LifeCycleCallback recorder = new LifeCycleCallback() {
            public void onNewIntent(Intent intent) { events.add("newIntent"); }
            public void onDestroy() { events.add("destroy"); }
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onStart() { events.add("start"); }
            public void onRestart() { events.add("restart"); }
            public void onStop() { events.add("stop"); }
            public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { events.add("permissions"); }
            public void onConfigurationChanged(Configuration config) { events.add("configuration"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
            public void onWindowFocusChanged(boolean hasFocus) { events.add("focus " + hasFocus); }
            public void onSaveInstanceState(Bundle state) { events.add("save"); }
            public void onBackPressed() { events.add("back"); }
            public void onAttachedToWindow() { events.add("attached"); }
            public void onRestoreInstanceState(Bundle state) { events.add("restore"); }
            public boolean dispatchTouchEvent(MotionEvent ev) { events.add("touch"); return true; }
        };
        // The same recorder sits on two agents, so each event is expected twice in a row, once per
        // agent, in delivery order.
        activity.getDefaultAccountAgent().lifeCycleCallback = recorder;
        activity.specialAgents.get(0).lifeCycleCallback = recorder;

        // The controller drives the real lifecycle, so restart is followed by start before resume,
        // and the expected list keeps that order.
        controller.pause().stop().restart().resume().newIntent(new Intent()).windowFocusChanged(false);
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        // Rotation reaches the hooks as a configuration change on the same activity, not as a
        // recreation.
        TestSupport.rotate(controller);
        assertSame(activity, controller.get());
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        activity.onSaveInstanceState(new Bundle());
        activity.onRestoreInstanceState(new Bundle());
        activity.onAttachedToWindow();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onBackPressed();
        controller.pause().stop().destroy();

        List<String> once = Arrays.asList("pause", "stop", "restart", "start", "resume", "newIntent",
                "focus false", "permissions", "configuration", "result 3", "save", "restore", "attached", "touch", "back",
                "pause", "stop", "destroy");
        List<String> twice = new ArrayList<>();
        // Doubles each event in place, e.g. pause, stop becomes pause, pause, stop, stop, as two
        // recorders firing back to back produce.
        once.forEach(event -> twice.addAll(Arrays.asList(event, event)));
        assertEquals(twice, events);
        // Of all these events only the configuration change reaches Unity, through AgentHub.
        assertEquals(Arrays.asList("AgentHub recvConfigurationChanged "), unityAfterStart());
    }

    @Test
    public void payStandInAnswersUnpaid() throws Exception {
        PingXXPayAgent pay = (PingXXPayAgent) activity.getAgent(PingXXPayAgent.class.getName());
        link(pay, "Pay");
        // callPay starts the payment activity for a result, using the payment library's request
        // code.
        pay.callPay("o1", "p1", "Gem", "600", "{\"charge\":1}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, started.requestCode);
        // Built from the captured intent, the payment activity finishes at once, leaving its
        // result code and intent.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(payment.isFinishing());
        // Feeding that result back by hand makes the game send recvPayFail and show a toast with
        // the failure reason. The message carries the first two callPay arguments and an empty
        // third field, joined by semicolons.
        shadowOf(activity).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals(Arrays.asList("Pay recvPayFail o1;p1;"), unityAfterStart());
        assertEquals("订单支付失败:no payment service,stand-in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultsMapToTheirMessages() throws Exception {
        PingXXPayAgent pay = (PingXXPayAgent) activity.getAgent(PingXXPayAgent.class.getName());
        link(pay, "Pay");
        // Each pay_result maps to a Unity method: success, cancel and unknown get their own, while
        // invalid, any other string and a missing result intent all give recvPayFail.
        for (String result : new String[]{"success", "cancel", "unknown", "invalid", "other", null}) {
            pay.callPay("o", "p", "", "", "");
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result == null ? null : new Intent().putExtra("pay_result", result));
        }
        assertEquals(Arrays.asList("Pay recvPaySuccess o;p;", "Pay recvPayCancel o;p;", "Pay recvPayUnknown o;p;",
                "Pay recvPayFail o;p;", "Pay recvPayFail o;p;", "Pay recvPayFail o;p;"), unityAfterStart());
    }

    @Test
    public void accountAdAndPayAgentsSendTheirMessages() throws Exception {
        BaseAccountAgent account = activity.getDefaultAccountAgent();
        // Sent before linking, so it is dropped rather than queued: the expected list never
        // contains it.
        account.sendLogin("dropped");
        link(account, "Account");
        // setUid itself sends set_uid with the uid to Unity.
        account.setUid("u1", "");
        account.sendLogin("a");
        account.sendLogout("b");
        // Logout clears the uid, and that clearing sends set_uid again with an empty argument
        // right after recvLogout.
        assertEquals("", account.getUid(""));
        account.sendSwitchUser("c");
        account.sendRealNameResult("d");
        account.sendAddition("e");
        BaseAdAgent ad = activity.adAgents.get(0);
        link(ad, "Ad");
        ad.sendAdShow("v");
        ad.sendAdComplete("v");
        PingXXPayAgent pay = (PingXXPayAgent) activity.payAgents.get(0);
        link(pay, "Pay");
        pay.sendProductInfoSuccess("[]");
        pay.sendProductInfoFail("r");
        // recvRestoreOrder joins its three arguments with semicolons.
        pay.sendRestoreOrder("o", "p", "i");
        assertEquals(Arrays.asList("Account set_uid u1", "Account recvLogin a", "Account recvLogout b", "Account set_uid ",
                "Account recvSwitchUser c", "Account recvRealNameResult d", "Account recvAddition e", "Ad recvAdShow v",
                "Ad recvAdComplete v", "Pay recvProductInfoSuccess []", "Pay recvProductInfoFail r", "Pay recvRestoreOrder o;p;i"),
                unityAfterStart());
    }

    @Test
    public void roleEventsKeepTheRoleAndTellSpecialAgents() {
        List<String> told = new ArrayList<>();
        // Replaces the first special agent with one that records each role call, reading the
        // static userInfo at the moment it is told.
        activity.specialAgents.set(0, new BaseSpecialAgent() {
            public void callEnterServer() { told.add("server " + BasePlayerActivity.userInfo.serverId); }
            public void callCreateRole() { told.add("role " + BasePlayerActivity.userInfo.roleName); }
            public void callEnterGame() { told.add("game"); }
            public void callRoleLevelUp() { told.add("level " + BasePlayerActivity.userInfo.roleLevel); }
        });
        // unknownKey must not break parsing; serverId still comes through.
        activity.callEnterServer("{\"serverId\":\"s1\",\"serverName\":\"一区\",\"unknownKey\":1}");
        activity.callCreateRole("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\"}");
        activity.callEnterGame("{\"roleId\":\"r1\"}");
        // roleLevel arrives as a JSON number yet reads back as the string "3".
        activity.callRoleLevelUp("{\"roleId\":\"r1\",\"roleLevel\":3}");
        assertEquals(Arrays.asList("server s1", "role Hero", "game", "level 3"), told);
        assertEquals("r1", BasePlayerActivity.userInfo.roleId);

        // Unreadable JSON leaves an empty record in userInfo, so serverId reads null.
        activity.callEnterServer("not json");
        assertNull(BasePlayerActivity.userInfo.serverId);
        // The JSON literal null also gives an empty record, never a null userInfo.
        activity.callEnterServer("null");
        assertNotNull(BasePlayerActivity.userInfo);
    }

    @Test
    public void channelAndDeviceQueries() {
        // Before the extra agent is added, both channel id and tag read as "".
        assertEquals("", activity.callGetChannelId());
        assertEquals("", activity.callGetChannelTag());
        List<String> told = new ArrayList<>();
        // Once an agent answering non-empty values is added, its values are returned.
        activity.specialAgents.add(new BaseSpecialAgent() {
            public String callGetChannelId() { return "ch1"; }
            public String callGetChannelTag() { return "tag1"; }
            public void callShowExitDialog() { told.add("exit"); }
        });
        assertEquals("ch1", activity.callGetChannelId());
        assertEquals("tag1", activity.callGetChannelTag());
        assertEquals(Build.PRODUCT, activity.callGetProduct());

        // With the static flag false the call returns false and asks no agent; set to true, it
        // returns true and asks the special agents to show their exit dialog.
        assertFalse(activity.callCanShowExitDialog());
        assertEquals(Arrays.asList(), told);
        BasePlayerActivity.canShowExitDialog = true;
        try {
            assertTrue(activity.callCanShowExitDialog());
        } finally {
            // Restored in finally because the static flag would otherwise leak into later tests.
            BasePlayerActivity.canShowExitDialog = false;
        }
        assertEquals(Arrays.asList("exit"), told);

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1", BasePlayerActivity.getAndroidID());
        // The first value read is kept: changing the setting afterwards still gives "a1".
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a2");
        assertEquals("a1", BasePlayerActivity.getAndroidID());
    }

    @Test
    public void gameVersionIsTheOneSetElseTheApks() {
        assertEquals("1.0.0", activity.callGetGameVersion());
        activity.callSetGameVersion("2.3.4");
        assertEquals("2.3.4", activity.callGetGameVersion());
    }

    @Test
    public void audioFocusChangesReachUnity() {
        activity.callInitAudioFocusAgent();
        assertTrue(activity.callRequestAudioFocus());
        AudioManager audioManager = activity.getSystemService(AudioManager.class);
        // The listener registered by the request is taken from the shadow AudioManager so changes
        // can be fed to it directly.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // Each change is forwarded as its integer code, e.g. AUDIOFOCUS_LOSS as -1; the unknown 99
        // comes out as -2, the same as a transient loss.
        for (int change : new int[]{AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, 99}) {
            listener.onAudioFocusChange(change);
        }
        // The codes reach Unity through the main looper, so it is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> codes = new ArrayList<>();
        unityAfterStart().forEach(message -> codes.add(message.replace("AgentHub recvAudioFocusResult ", "")));
        assertEquals(Arrays.asList("-1", "1", "-2", "-3", "4", "-2"), codes);
        activity.callAbandonAudioFocus();
        // Abandoning must release the very listener that was registered.
        assertSame(listener, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void oldOrdersComeBackAsJson() throws Exception {
        // Without a historyOrders file the list is "".
        assertEquals("", activity.callGetOldHistoryOrderList());
        File orders = new File(activity.getApplicationInfo().dataDir, "historyOrders");
        // The file sits in the app's data directory; a full record comes back as a JSON array with
        // the same five fields.
        Files.write(orders.toPath(), ("{\"orders\":[{\"orderId\":\"o1\",\"productName\":\"Gem\",\"timeTick\":1700000000000,"
                + "\"isPayed\":true,\"isCanceled\":false}]}").getBytes(StandardCharsets.UTF_8));
        JSONObject order = new org.json.JSONArray(activity.callGetOldHistoryOrderList()).getJSONObject(0);
        assertEquals("o1", order.getString("orderId"));
        assertEquals("Gem", order.getString("productName"));
        assertEquals(1700000000000L, order.getLong("timeTick"));
        assertTrue(order.getBoolean("isPayed"));
        assertFalse(order.getBoolean("isCanceled"));
        // A record missing its other fields makes the whole answer "", not a partial array.
        Files.write(orders.toPath(), "{\"orders\":[{\"orderId\":\"o1\"}]}".getBytes(StandardCharsets.UTF_8));
        assertEquals("", activity.callGetOldHistoryOrderList());
    }

    @Test
    public void toasts() {
        activity.toast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        activity.toast(R.string.warning);
        assertEquals("提示", ShadowToast.getTextOfLatestToast());
        activity.getDefaultAccountAgent().toast("agent");
        assertEquals("agent", ShadowToast.getTextOfLatestToast());
        LogUtil.LogAndToast("test", "logged");
        assertEquals("logged", ShadowToast.getTextOfLatestToast());
    }
}
