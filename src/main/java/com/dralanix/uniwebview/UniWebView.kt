/*
 * Extends WebView with a per-view environment whose scheme registry maps each scheme string to a
 * handler from String to Boolean.
 */
package com.dralanix.uniwebview

import android.content.Context
import android.webkit.WebView

class UniWebView(context: Context) : WebView(context) {
    val environment = Environment()

    class Environment {
        val schemeRegistry = SchemeRegistry()
    }

    /**
     * URL scheme handlers by scheme.
     */
    class SchemeRegistry {
        val handlers = mutableMapOf<String, (String) -> Boolean>()
    }
}
