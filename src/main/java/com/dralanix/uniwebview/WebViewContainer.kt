package com.dralanix.uniwebview

import java.io.Closeable

/**
 * A named web view: the controller shown inside its resizable view.
 */
class WebViewContainer(val name: String, val view: ResizableView, val controller: UniWebView) {
    var buffer: Closeable? = null
    var pendingCallback: ResultCallback? = null

    fun releaseResources() {
        controller.stopLoading()
        view.removeView(controller)
    }
}
