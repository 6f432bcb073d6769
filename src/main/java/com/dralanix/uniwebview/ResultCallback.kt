package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

/**
 * Passes a result on to the Unity side.
 */
class ResultCallback : (String) -> Unit {
    override fun invoke(result: String) {
        UnityPlayer.UnitySendMessage("UniWebView", "recvResult", result)
    }
}
