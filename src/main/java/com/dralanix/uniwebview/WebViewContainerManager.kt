/*
 * Keeps one process-wide map from container name to container; putting a second container under
 * the same name replaces the first.
 */
package com.dralanix.uniwebview

class WebViewContainerManager private constructor() {
    val containers = mutableMapOf<String, WebViewContainer>()

    companion object {
        private val instance = WebViewContainerManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
