package com.dralanix.uniwebview

import android.content.Context
import android.widget.FrameLayout

/**
 * The view group that holds a container's web view and is resized by ViewResizeAnimation.
 */
class ResizableView(context: Context) : FrameLayout(context)
