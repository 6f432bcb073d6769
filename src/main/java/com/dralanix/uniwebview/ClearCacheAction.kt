/*
 * Clears the container controller's cache, passing true to clearCache.
 */
package com.dralanix.uniwebview

object ClearCacheAction : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        container.controller.clearCache(true)
    }
}
