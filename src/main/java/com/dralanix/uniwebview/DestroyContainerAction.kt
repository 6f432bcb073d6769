/*
 * Tears down one web view container. It detaches the view from any parent ViewGroup, releases
 * resources, closes and clears the buffer, drops the pending callback and destroys the controller,
 * then unregisters the container by name.
 */
package com.dralanix.uniwebview

import android.view.ViewGroup

object DestroyContainerAction : (WebViewContainer) -> Unit {

    override fun invoke(container: WebViewContainer) {

        val parent = container.view.parent
        if (parent is ViewGroup) {
            parent.removeView(container.view)
        }

        container.releaseResources()
        container.buffer?.close()
        container.buffer = null
        container.pendingCallback = null
        container.controller.destroy()

        val name = container.name
        Logger.getShared().info("Removing web view container from manager: $name")
        val manager = WebViewContainerManager.getInstance()
        // Removal from the manager's map comes only after everything the container held has been
        // released.
        manager.containers.remove(name)
        ViewCleanup.clean()
    }
}
