/*
 * Builds the BasePlayerGameActivity variant and checks that it reports agent creation to Unity and
 * creates four agents, including the pay agent. It also checks that a set game version replaces
 * the APK's and that the activity survives rotation as the same object.
 */
package com.dallania.sdkbridge;

import static com.dallania.sdkbridge.TestSupport.unity;
import static com.dallania.sdkbridge.TestSupport.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvitix.sdk.agent.PingXXPayAgent;

import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void gameActivityFlavourCreatesAgentsKeepsTheGameVersionAndHandlesRotation() throws Exception {
        ActivityController<BasePlayerGameActivity> controller = Robolectric.buildActivity(BasePlayerGameActivity.class).setup();
        BasePlayerGameActivity activity = controller.get();
        // Creation is reported asynchronously, hence the looper wait.
        assertTrue(AppStart.runLooperUntil(() -> unityGot("AgentHub recvAndroidAgentCreated ")));
        assertTrue(activity.getAgent(PingXXPayAgent.class.getName()) instanceof PingXXPayAgent);
        assertEquals(4, activity.agents.size());
        assertEquals("1.0.0", activity.callGetGameVersion());
        activity.callSetGameVersion("2.0");
        assertEquals("2.0", activity.callGetGameVersion());

        TestSupport.rotate(controller);
        assertSame(activity, controller.get());
        // Unity must see exactly the creation and configuration-change messages, in that order,
        // and nothing from the version calls.
        assertEquals(Arrays.asList("AgentHub recvAndroidAgentCreated ", "AgentHub recvConfigurationChanged "), unity());
    }
}
