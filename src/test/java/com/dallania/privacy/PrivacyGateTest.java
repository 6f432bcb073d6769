/*
 * Runs the privacy gate activity under Robolectric against a config server on localhost. It checks
 * when the gate shows the served dialog and when it goes straight to the game, and what the
 * buttons store and start. It also checks how the game activity reopens and queries the agreement,
 * and how the fetch helpers treat headers, redirects and failures. Each test starts with no
 * PrivacySDK instance and a started server. Dialogs, starts and page loads happen asynchronously,
 * so helpers run the main looper until the expected state appears.
 */
package com.dallania.privacy;

import static com.dallania.sdkbridge.TestSupport.exitStatus;
import static com.dallania.sdkbridge.TestSupport.overrideConfig;
import static com.dallania.sdkbridge.TestSupport.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dallania.privacyagent.R;
import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.TestSupport;
import com.dallania.sdkbridge.privacy.BasePrivacyActivity;
import com.dallania.sdkbridge.util.CreptUtil;
import com.dallania.sdkbridge.util.SPUtil;
import com.renvitix.sdk.agent.HttpDnsHelperUtil;
import com.sun.net.httpserver.HttpServer;

import host.AppStart;
import host.PrivacyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {
    /**
     * Other URLs are derived from this one by swapping the file name, e.g. config.json becomes
     * user.html or missing.json.
     */
    private static final String CONFIG_URL = "http://localhost:" + PrivacyServer.PORT + "/config.json";
    private BasePrivacyActivity gate;

    @Before
    public void start() throws Exception {
        // Clears the shared instance so nothing built by an earlier test carries into this one.
        PrivacySDK.instance = null;
        PrivacyServer.start();
    }

    @After
    public void resetConfig() throws Exception {
        TestSupport.resetConfig();
    }

    private PrivacyDialog launch() throws Exception {
        // setup() takes the activity through create, start and resume, so the gate's start-up
        // logic has run before the dialog wait begins.
        gate = Robolectric.buildActivity(BasePrivacyActivity.class).setup().get();
        return awaitDialog(null);
    }

    private static PrivacyDialog awaitDialog(Dialog previous) throws Exception {
        // Waits for a showing PrivacyDialog other than previous; passing the old dialog lets a
        // retry wait for its replacement instead of matching the one already on screen.
        AppStart.runLooperUntil(() -> ShadowDialog.getLatestDialog() instanceof PrivacyDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof PrivacyDialog && dialog != previous ? (PrivacyDialog) dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String servedConfig() throws Exception {
        return String.join("", Files.readAllLines(Paths.get("stubs", "privacy", "config.json")));
    }

    private String started() {
        // peek leaves the intent queued, so repeated calls keep seeing the same next activity; if
        // nothing was started the result is null.
        Intent next = shadowOf(gate).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTheServersDialogAndAgreeEntersTheGame() throws Exception {
        PrivacyDialog dialog = launch();
        assertEquals("用户协议与隐私政策", text(dialog, R.id.tv_note));
        assertEquals("欢迎来到游戏！请阅读《用户协议》和《隐私政策》，同意后开始游戏。\n", text(dialog, R.id.tv_privacy_tips));
        assertEquals("退出游戏", text(dialog, R.id.btn_exit));
        assertEquals("同意", text(dialog, R.id.btn_enter));
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText();
        // Two clickable spans must cover exactly the two bracketed titles, in the order they
        // appear.
        ClickableSpan[] links = tips.getSpans(0, tips.length(), ClickableSpan.class);
        assertEquals("《用户协议》", tips.subSequence(tips.getSpanStart(links[0]), tips.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", tips.subSequence(tips.getSpanStart(links[1]), tips.getSpanEnd(links[1])).toString());
        assertNull(started());
        // The dialog cannot be cancelled, so back leaves it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Agreeing closes the dialog, stores the agreement flag with the served id "1", starts
        // BasePlayerActivity and finishes the gate.
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(true, SPUtil.get(gate, "sp_privacy", false));
        assertEquals("1", SPUtil.get(gate, "current_id", ""));
        assertEquals(BasePlayerActivity.class.getName(), started());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void exitOnFirstLaunchExitsTheApp() throws Exception {
        PrivacyDialog dialog = launch();
        assertEquals(Integer.valueOf(0), exitStatus(() -> dialog.findViewById(R.id.btn_exit).performClick()));
        // Reading with default true means this passes only if false was actually written, not
        // merely left unset.
        assertEquals(false, SPUtil.get(gate, "sp_privacy", true));
    }

    @Test
    public void noAnswerShowsTheNoNetworkDialogWithRetryAndExit() throws Exception {
        // Points privacyUrl at a file the server is not expected to serve, so the fetch fails.
        overrideConfig(config -> config.appParams.put("privacyUrl", "http://localhost:" + PrivacyServer.PORT + "/missing.json"));
        PrivacyDialog dialog = launch();
        // On failure the gate shows a toast and then its own no-network dialog, whose enter button
        // becomes a retry.
        assertEquals("获取隐私协议失败", ShadowToast.getTextOfLatestToast());
        assertEquals("网络异常", text(dialog, R.id.tv_note));
        assertEquals("无法获取隐私协议，请检查网络后重试。", text(dialog, R.id.tv_privacy_tips));
        assertEquals("重试", text(dialog, R.id.btn_enter));

        // Retry fetches again and must show a new dialog object, which awaitDialog finds by
        // excluding the old one.
        dialog.findViewById(R.id.btn_enter).performClick();
        PrivacyDialog again = awaitDialog(dialog);
        assertNotSame(dialog, again);
        assertEquals("网络异常", text(again, R.id.tv_note));
        assertEquals(Integer.valueOf(0), exitStatus(() -> again.findViewById(R.id.btn_exit).performClick()));
        assertNull(started());
    }

    @Test
    public void agreedBeforeWithTheSameIdGoesStraightIn() throws Exception {
        // The agreement is stored under "1", the id the server serves, so the game must start with
        // no dialog.
        SPUtil.put(RuntimeEnvironment.getApplication(), "sp_privacy", true);
        SPUtil.put(RuntimeEnvironment.getApplication(), "current_id", "1");
        gate = Robolectric.buildActivity(BasePrivacyActivity.class).setup().get();
        assertTrue(AppStart.runLooperUntil(() -> started() != null));
        assertEquals(BasePlayerActivity.class.getName(), started());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
    }

    @Test
    public void aNewIdWithTheDialogVisibleAsksAgain() throws Exception {
        // Agreed before, but under "0" while the server now serves "1".
        SPUtil.put(RuntimeEnvironment.getApplication(), "sp_privacy", true);
        SPUtil.put(RuntimeEnvironment.getApplication(), "current_id", "0");
        PrivacyDialog dialog = launch();
        assertEquals("同意", text(dialog, R.id.btn_enter));
        // Default true again: the id change must write false and store the new id before the user
        // has answered.
        assertEquals(false, SPUtil.get(gate, "sp_privacy", true));
        assertEquals("1", SPUtil.get(gate, "current_id", ""));
        assertNull(started());
    }

    @Test
    public void closePrivacyGoesStraightIn() throws Exception {
        // No looper run is needed here: with closePrivacy true the game starts during setup and no
        // dialog is ever created.
        overrideConfig(config -> config.appParams.put("closePrivacy", "true"));
        gate = Robolectric.buildActivity(BasePrivacyActivity.class).setup().get();
        assertEquals(BasePlayerActivity.class.getName(), started());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pDnsOnFetchesThroughTheResolver() throws Exception {
        overrideConfig(config -> config.usePDns = "true");
        assertEquals("用户协议与隐私政策", text(launch(), R.id.tv_note));
        assertTrue(gate.usePDns);
    }

    @Test
    public void aLinkOpensTheAgreementPage() throws Exception {
        PrivacyDialog dialog = launch();
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // Clicking the second span starts the page activity with that span's title as the name
        // extra.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(tips);
        Intent open = shadowOf(gate).getNextStartedActivity();
        assertEquals("《隐私政策》", open.getStringExtra("name"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        TextView body = page.findViewById(R.id.web_view_textview);
        // The body fills in asynchronously and must become rendered text with the served sentence,
        // exactly one inline image and no raw title tag.
        assertTrue(AppStart.runLooperUntil(() -> body.getText().toString().contains("我们仅收集运行游戏所需的信息。")));
        Spanned shown = (Spanned) body.getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertFalse(shown.toString().contains("<title>"));

        // An empty url must end in the network-error toast instead of a page.
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "")).setup();
        assertTrue(AppStart.runLooperUntil(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void fromTheGameDisagreeingTwiceClearsTheAgreementAndExits() throws Exception {
        launch().findViewById(R.id.btn_enter).performClick();
        BasePlayerActivity game = Robolectric.buildActivity(BasePlayerActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();

        game.callShowPrivacy();
        PrivacyDialog shown = awaitDialog(null);
        // Opened from the game, the exit button gets another label and only closes the dialog,
        // keeping the agreement.
        assertEquals("取消", text(shown, R.id.btn_exit));
        shown.findViewById(R.id.btn_exit).performClick();
        assertFalse(shown.isShowing());

        game.callShowPrivacy();
        PrivacyDialog dialog = awaitDialog(shown);
        assertEquals("不同意", text(dialog, R.id.btn_enter));
        dialog.findViewById(R.id.btn_enter).performClick();
        // The first disagree press turns the same dialog into a warning with a new title and text,
        // and keeps the stored agreement.
        assertEquals("温馨提示", text(dialog, R.id.tv_note));
        assertEquals("不同意将清除授权并退出游戏。", text(dialog, R.id.tv_privacy_tips));
        assertEquals(true, SPUtil.get(game, "sp_privacy", false));
        dialog.findViewById(R.id.btn_enter).performClick();
        // The second press clears the flag and sends recvDisAgreePrivacy to AgentHub with an empty
        // argument.
        assertEquals(false, SPUtil.get(game, "sp_privacy", true));
        assertTrue(unityGot("AgentHub recvDisAgreePrivacy "));
        // The exit comes later, so it shows up only while the main looper is idled for a second.
        assertEquals(Integer.valueOf(0), exitStatus(() -> ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS)));
    }

    @Test
    public void theGameReadsAgreementsAndTheConfig() throws Exception {
        launch().findViewById(R.id.btn_enter).performClick();
        BasePlayerActivity game = Robolectric.buildActivity(BasePlayerActivity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // A title's protocol entry comes back as JSON, with its url next to the config; an unknown
        // title gives "".
        assertEquals(CONFIG_URL.replace("config.json", "user.html"),
                new JSONObject(game.callGetPrivacyJsonInfo("《用户协议》")).getString("url"));
        assertEquals("", game.callGetPrivacyJsonInfo("none"));
        assertEquals(servedConfig(), game.callGetProtocolsJson());

        String answer = "AgentHub recvDisAgreePrivacy " + servedConfig();
        // Fetching without a dialog delivers the served config as the argument of
        // recvDisAgreePrivacy.
        PrivacySDK.getInstance().getPrivacyDataWithoutDialog(game);
        assertTrue(AppStart.runLooperUntil(() -> unityGot(answer)));
    }

    @Test
    public void localJsonIsReadFromAssets() {
        // This asset's text contains CONFIG_URL only after passing through CreptUtil.getDec.
        String config = PrivacySDK.readLocalJson(RuntimeEnvironment.getApplication(), "distroConfig.bytes");
        assertTrue(new CreptUtil().getDec(config).contains(CONFIG_URL));
        assertEquals("", PrivacySDK.readLocalJson(RuntimeEnvironment.getApplication(), "missing.json"));
    }

    @Test
    public void httpDnsFetchesThroughTheResolvedAddressWithHeadersAndFollowsRedirects() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer redirecting = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        redirecting.createContext("/", exchange -> {
            for (String header : new String[]{"Host", "x-game-id", "x-distro-id", "x-locale", "x-game-lang", "x-game-version"}) {
                seen.put(header, exchange.getRequestHeaders().getFirst(header));
            }
            // Every request gets a 302 to the config URL, with -1 meaning no body, so a result
            // equal to the served config shows the redirect was followed.
            exchange.getResponseHeaders().add("Location", CONFIG_URL);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirecting.start();
        try {
            String url = "http://localhost:" + redirecting.getAddress().getPort() + "/privacy";
            // The order matches the header check below: url, "true", then the values sent as
            // x-game-id, x-distro-id, x-locale, x-game-lang and x-game-version.
            String[] params = {url, "true", "10001", "1", "CN", "zh", "1.0.0"};
            assertEquals(servedConfig(), HttpDnsHelperUtil.getInstance().privacyByDns(url, params));
            // Through the resolver the Host header is the bare name; the default fetch below sends
            // host and port.
            assertEquals("localhost", seen.get("Host"));
            assertEquals("10001|1|CN|zh|1.0.0", String.join("|", seen.get("x-game-id"), seen.get("x-distro-id"),
                    seen.get("x-locale"), seen.get("x-game-lang"), seen.get("x-game-version")));

            assertEquals(servedConfig(), HttpDnsHelperUtil.getInstance().privacyDefault(url, params));
            assertEquals("localhost:" + redirecting.getAddress().getPort(), seen.get("Host"));
            // An unserved path or an ftp URL gives "" rather than an exception.
            assertEquals("", HttpDnsHelperUtil.getInstance().privacyByDns(CONFIG_URL.replace("config", "missing"), params));
            assertEquals("", HttpDnsHelperUtil.getInstance().privacyDefault("ftp://localhost/config.json", params));
            // a later call without parameters sends no headers and still gets the answer
            assertEquals(servedConfig(), HttpDnsHelperUtil.getInstance().privacyByDns(CONFIG_URL));
            assertEquals(servedConfig(), HttpDnsHelperUtil.getInstance().privacyDefault(CONFIG_URL));
        } finally {
            // Stopped in finally with no delay, so a failed assertion does not leave the server
            // listening.
            redirecting.stop(0);
        }
    }
}
