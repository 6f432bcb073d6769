package com.dralanix.uniwebview

import android.view.ViewGroup
import com.unity3d.player.UnityPlayer

object ViewCleanup {
    /**
     * Removes from the current activity's content the views that no container holds any more.
     */
    fun clean() {
        val content = UnityPlayer.currentActivity.findViewById<ViewGroup>(android.R.id.content)!!
        val held = WebViewContainerManager.getInstance().containers.values.map { it.view }
        for (i in content.childCount - 1 downTo 0) {
            val child = content.getChildAt(i)
            if (child is ResizableView && child !in held) {
                content.removeViewAt(i)
            }
        }
    }
}
