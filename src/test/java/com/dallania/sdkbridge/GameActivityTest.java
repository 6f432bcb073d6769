package com.dallania.sdkbridge;

import static com.dallania.sdkbridge.TestSupport.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvitix.sdk.agent.PingXXPayAgent;

import host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void gameActivityFlavourCreatesAgentsAndKeepsTheGameVersion() throws Exception {
        BasePlayerGameActivity activity = Robolectric.buildActivity(BasePlayerGameActivity.class).setup().get();
        assertTrue(AppStart.runLooperUntil(() -> unityGot("AgentHub recvAndroidAgentCreated ")));
        assertTrue(activity.getAgent(PingXXPayAgent.class.getName()) instanceof PingXXPayAgent);
        assertEquals(4, activity.agents.size());
        assertEquals("1.0.0", activity.callGetGameVersion());
        activity.callSetGameVersion("2.0");
        assertEquals("2.0", activity.callGetGameVersion());
    }
}
