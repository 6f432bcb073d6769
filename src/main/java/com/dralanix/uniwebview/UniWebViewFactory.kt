package com.dralanix.uniwebview

import android.app.Activity
import android.view.ViewGroup

/**
 * Builds the container named [name] on the activity, registers it with the manager, loads [text]
 * when it is not empty and hands [callback] the name.
 */
class UniWebViewFactory(activity: Activity, name: String, text: String, callback: (String) -> Unit) {
    init {
        val controller = UniWebView(activity)
        val view = ResizableView(activity)
        view.addView(controller)
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        WebViewContainerManager.getInstance().containers[name] = WebViewContainer(name, view, controller)
        if (text.isNotEmpty()) {
            controller.loadData(text, "text/html", "UTF-8")
        }
        callback(name)
    }
}
