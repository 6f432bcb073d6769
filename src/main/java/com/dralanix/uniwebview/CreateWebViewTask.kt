/*
 * Creates a web view via UniWebViewFactory on Unity's current activity, substituting an empty
 * string for null text.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class CreateWebViewTask(private val text: String?, private val name: String) : () -> Unit {
    override fun invoke() {

        val activity = UnityPlayer.currentActivity
        val callback = ResultCallback()
        UniWebViewFactory(activity, name, text ?: "", callback)
    }
}
