/*
 * Turns each Unity-side call into a task posted to the UI thread of UnityPlayer.currentActivity.
 * It blocks the caller on a one-count latch handed to that task, then returns whatever value is
 * left in a shared Ref box. Container calls first look the name up in WebViewContainerManager and
 * pass the container to their block. The other calls run their block on its own.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * What the Unity side calls. Each call runs on the UI thread and returns when it is done.
 */
object UniWebViewInterface {
    @JvmStatic
    fun create(name: String, text: String?) = runOnUi(CreateWebViewTask(text, name))

    @JvmStatic
    fun clearCache(name: String) = runOnContainer(name, ClearCacheAction)

    @JvmStatic
    fun unregisterScheme(name: String, scheme: String) = runOnContainer(name, UnregisterSchemeAction(scheme))

    @JvmStatic
    fun destroy(name: String) = runOnContainer(name, DestroyContainerAction)

    @JvmStatic
    fun showMessage(message: String, title: String) = runOnUi(ShowMessageOnActivityTask(message, title))

    @JvmStatic
    fun animateTo(name: String, width: Int, height: Int, duration: Long, fill: Boolean) = runOnContainer(name) {
        val animation = ViewResizeAnimation(it.view, it.view.width, width, it.view.height, height)
        animation.duration = duration
        animation.isFillEnabled = fill
        animation.fillAfter = fill
        it.view.startAnimation(animation)
    }

    private fun runOnUi(block: () -> Any): Any? {
        val result = Ref.ObjectRef<Any?>()
        val latch = CountDownLatch(1)
        val task = LatchedResultTask(result, block, latch)
        return runAndWait(result, latch) { task() }
    }

    /**
     * Does nothing, and gives null, when no container has that name.
     */
    private fun runOnContainer(name: String, block: (WebViewContainer) -> Any?): Any? {
        // An unknown name returns here before any latch exists, so nothing is posted and the
        // caller never waits.
        val container = WebViewContainerManager.getInstance().containers[name] ?: return null
        val result = Ref.ObjectRef<Any?>()
        val latch = CountDownLatch(1)
        val task = LatchedWebViewTask(result, block, latch)
        return runAndWait(result, latch) { task(container) }
    }

    private fun runAndWait(result: Ref.ObjectRef<Any?>, latch: CountDownLatch, work: () -> Unit): Any? {
        UnityPlayer.currentActivity.runOnUiThread(work)
        // There is no timeout: the caller stays blocked until the task's latch reaches zero, and
        // only then is the box read.
        latch.await()
        return result.element
    }
}
