/*
 * Robolectric tests for the UniWebView interface that Unity calls: creating a named web view
 * container in the activity's content view, clearing its cache, removing URL scheme handlers and
 * destroying it. They also cover showing a message dialog, animating the container's size, calling
 * in from a non-UI thread, and resolving host names. Containers are kept by name in the manager
 * singleton's map, so each test starts with a container named "web" and the map is emptied
 * afterwards.
 */
package com.dralanix.uniwebview;

import static com.dallania.sdkbridge.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import host.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UniWebViewTest {
    private Activity activity;
    private ViewGroup content;
    /**
     * Clearing this map after each test keeps a container from one test out of the next, since the
     * manager instance outlives a single test.
     */
    private final Map<String, WebViewContainer> containers = WebViewContainerManager.getInstance().getContainers();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(com.dallania.sdkbridge.BasePlayerActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        UniWebViewInterface.create("web", "<p>hello</p>");
    }

    @After
    public void forget() {
        containers.clear();
    }

    @Test
    public void createShowsANamedContainerAndTellsUnity() {
        WebViewContainer container = containers.get("web");
        // The container's ResizableView sits in the content view and holds the controller, which
        // is a web view. The HTML is loaded as text/html data, and Unity is told with recvResult
        // and the name.
        assertSame(content, container.getView().getParent());
        assertSame(container.getView(), container.getController().getParent());
        assertEquals("text/html", shadowOf(container.getController()).getLastLoadData().mimeType);
        assertTrue(unity().contains("UniWebView recvResult web"));
    }

    @Test
    public void cacheAndSchemes() {
        WebViewContainer container = containers.get("web");
        UniWebViewInterface.clearCache("web");
        assertTrue(shadowOf(container.getController()).wasClearCacheCalled());
        // The test fills the controller's scheme registry directly. Removing an unregistered
        // scheme leaves the map unchanged, removing game leaves only shop, and clearCache on an
        // unknown name returns null.
        Map<String, kotlin.jvm.functions.Function1<String, Boolean>> handlers = container.getController().getEnvironment().getSchemeRegistry().getHandlers();
        handlers.put("game", url -> true);
        handlers.put("shop", url -> true);
        UniWebViewInterface.unregisterScheme("web", "mail");
        UniWebViewInterface.unregisterScheme("web", "game");
        assertEquals(Collections.singleton("shop"), handlers.keySet());
        assertNull(UniWebViewInterface.clearCache("none"));
    }

    @Test
    public void destroyDetachesReleasesAndCleansUp() {
        WebViewContainer container = containers.get("web");
        // Besides detaching the container's view and controller, destroying the controller and
        // dropping the name from the map, destroy also removes this stray ResizableView from the
        // content view.
        ResizableView leftover = new ResizableView(activity);
        content.addView(leftover);
        UniWebViewInterface.destroy("web");
        assertNull(container.getView().getParent());
        assertNull(container.getController().getParent());
        assertTrue(shadowOf(container.getController()).wasDestroyCalled());
        assertFalse(containers.containsKey("web"));
        assertNull(leftover.getParent());
    }

    @Test
    public void showMessageOpensADialog() {
        // showMessage takes the message first and the title second.
        UniWebViewInterface.showMessage("消息", "标题");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("标题", shadowOf(dialog).getTitle());
        assertEquals("消息", shadowOf(dialog).getMessage());
    }

    @Test
    public void resizingEndsAtTheEndSizeOnlyWithFill() {
        ResizableView view = containers.get("web").getView();
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        view.layout(0, 0, 100, 50);
        // The arguments are end width 300, end height 150, duration 100 and fill. The call at time
        // 0 starts the animation, and at 50 it is halfway, so 100x50 becomes 200x100. Past the end
        // at 120, fill keeps 300x150, while no fill returns to 100x50. The start size is reset
        // before the second round.
        for (boolean fill : new boolean[]{true, false}) {
            UniWebViewInterface.animateTo("web", 300, 150, 100, fill);
            view.getAnimation().getTransformation(0, new Transformation());
            view.getAnimation().getTransformation(50, new Transformation());
            assertEquals(Arrays.asList(200, 100), Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height));
            view.getAnimation().getTransformation(120, new Transformation());
            assertEquals(fill ? Arrays.asList(300, 150) : Arrays.asList(100, 50),
                    Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height));
            view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        }
    }

    @Test
    public void aCallFromAnotherThreadWaitsForTheUiThread() throws Exception {
        // A call from another thread waits until the UI thread runs it, so the test runs the main
        // looper until the caller finishes. An empty HTML string creates the container without
        // loading any data.
        Thread unityThread = new Thread(() -> UniWebViewInterface.create("second", ""));
        unityThread.start();
        assertTrue(AppStart.runLooperUntil(() -> !unityThread.isAlive()));
        assertTrue(containers.containsKey("second"));
        assertNull(shadowOf(containers.get("second").getController()).getLastLoadData());
    }

    @Test
    public void httpDnsLookup() throws Exception {
        HttpDnsLookup lookup = new HttpDnsLookup(new HostnameInterceptor());
        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.1")), lookup.lookup("localhost"));
        assertEquals(Arrays.asList(InetAddress.getByAddress(new byte[]{10, 1, 2, 3})), lookup.lookup("10.1.2.3"));
        try {
            lookup.lookup("no-such-host.invalid");
            throw new AssertionError("resolved");
        } catch (UnknownHostException expected) {
        }
    }
}
