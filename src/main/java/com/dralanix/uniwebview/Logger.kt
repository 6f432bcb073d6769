/*
 * Writes info and debug lines to logcat under the fixed UniWebView tag through one shared
 * instance; the private constructor prevents any other.
 */
package com.dralanix.uniwebview

import android.util.Log

class Logger private constructor() {
    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    companion object {
        private const val TAG = "UniWebView"
        private val shared = Logger()

        @JvmStatic
        fun getShared() = shared
    }
}
