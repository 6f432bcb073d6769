/*
 * Checks, under Robolectric, that the application the runner starts has loaded its SDK
 * configuration and passes its lifecycle callbacks on to the annotated module application. It also
 * exercises the config reads, JSON array joining, log switch and config text encoding. Each test
 * fetches the SdkConfig singleton, and the log test changes its appParams and tags in place.
 */
package com.dallania.sdkbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import org.robolectric.RuntimeEnvironment;

import com.dallania.sdkbridge.config.AndroidSdkType;
import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.CreptUtil;
import com.dallania.sdkbridge.util.LogUtil;
import com.renvitix.sdk.agent.RecordingModuleApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The runner builds the application before each test body runs, so config loading and module
     * creation have already happened when these assertions execute.
     */
    private final BasePlayerApplication app = (BasePlayerApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startLoadsTheConfigAndForwardsEveryCallbackToModules() {
        SdkConfig config = SdkConfig.getInstance();
        assertEquals("10001", config.gameId);
        assertEquals("1.0.0", config.version);
        assertEquals("1", config.distroId);
        assertEquals("renvitix", config.channelType);
        assertEquals("false", config.usePDns);
        assertTrue(config.usePrivacy);
        assertEquals("http://localhost:18765/config.json", config.appParams.optString("privacyUrl"));

        // The recorded list is static and only grows, so only its last two entries, written by
        // this start, are compared. Clearing it afterwards lets the last assertion see exactly the
        // four forwarded calls in order.
        int made = RecordingModuleApplication.calls.size();
        assertEquals(Arrays.asList("attach", "create"), RecordingModuleApplication.calls.subList(made - 2, made));
        RecordingModuleApplication.calls.clear();
        app.onConfigurationChanged(new Configuration());
        app.onLowMemory();
        app.onTrimMemory(20);
        app.onTerminate();
        assertEquals(Arrays.asList("configuration", "lowMemory", "trim 20", "terminate"), RecordingModuleApplication.calls);
    }

    @Test
    public void configReads() {
        SdkConfig config = SdkConfig.getInstance();
        // preReadParam gives "" for an absent key. preReadChannelParam gives "" both for an absent
        // key and for a channel type, TapTapAccount here, that has no such value.
        assertEquals("true", config.preReadParam("openLog", app));
        assertEquals("", config.preReadParam("missing", app));
        assertEquals("app_renvitix", config.preReadChannelParam(app, AndroidSdkType.PingXXPay, "appId"));
        assertEquals("", config.preReadChannelParam(app, AndroidSdkType.PingXXPay, "missing"));
        assertEquals("", config.preReadChannelParam(app, AndroidSdkType.TapTapAccount, "appId"));
    }

    @Test
    public void joinJSONArrayJoinsObjectsAndFailsOnOthers() throws Exception {
        SdkConfig config = SdkConfig.getInstance();
        JSONArray a = new JSONArray("[{\"a\":1}]");
        // joinJSONArray appends the second array's objects after the first's. A non-object
        // element, as in the last assertion, makes the whole join return null.
        assertEquals("[{\"a\":1},{\"b\":2}]", config.joinJSONArray(a, new JSONArray("[{\"b\":2}]")).toString());
        assertEquals("[{\"a\":1}]", config.joinJSONArray(new JSONArray(), a).toString());
        assertEquals(0, config.stringToJSONArray("").length());
        assertNull(config.joinJSONArray(a, new JSONArray("[1]")));
    }

    @Test
    public void logConfigFollowsOpenLogOrTheDebugTag() throws Exception {
        SdkConfig config = SdkConfig.getInstance();
        // Logging is on while openLog is "true" and off once it is "false". The ShowDebugLog tag
        // turns it back on whatever openLog says.
        assertTrue(LogUtil.ReadLogConfig(app));
        config.appParams.put("openLog", "false");
        assertFalse(LogUtil.ReadLogConfig(app));
        config.tags.add("ShowDebugLog");
        assertTrue(LogUtil.ReadLogConfig(app));
    }

    @Test
    public void configTextRoundTripsAndBadTextGivesEmpty() {
        CreptUtil crept = new CreptUtil();
        // Encoding then decoding returns the input, and text that is not encoded config decodes to
        // an empty string.
        assertEquals("{\"a\":1}", crept.getDec(crept.getEnc("{\"a\":1}")));
        assertEquals("", crept.getDec("not a config"));
    }
}
