/*
 * Shows a titled message through ActivityUtils on Unity's current activity.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class ShowMessageOnActivityTask(private val message: String, private val title: String) : () -> Unit {
    override fun invoke() {
        val activity = UnityPlayer.currentActivity
        ActivityUtils.showMessage(activity, message, title)
    }
}
