/*
 * Removes the handler registered for one scheme from a container's scheme registry.
 */
package com.dralanix.uniwebview

class UnregisterSchemeAction(private val scheme: String) : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        container.controller.environment.schemeRegistry.handlers.remove(scheme)
    }
}
