/*
 * Animates a view's layout size from start to end dimensions, rewriting its layout params on every
 * frame and requesting a new layout.
 */
package com.dralanix.uniwebview

import android.view.animation.Animation
import android.view.animation.Transformation

class ViewResizeAnimation(private val view: ResizableView, private val startWidth:Int, endWidth:Int, private val startHeight:Int, endHeight:Int) : Animation() {
    private val widthDelta: Int = endWidth - startWidth
    private val heightDelta: Int = endHeight - startHeight

    /**
     * This size is captured at construction and restored on the final frame when fill is not
     * enabled.
     */
    private val originalWidth = view.width
    private val originalHeight = view.height

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        if (interpolatedTime == 1f && !this.isFillEnabled) {
            view.layoutParams.height  = originalHeight
            view.layoutParams.width = originalWidth

        }
        else {
            // Example: startHeight 100 and endHeight 300 at time 0.25 give 100 + 200 × 0.25 = 150.
            // An axis with zero delta is left untouched.
            if (heightDelta != 0) {
                view.layoutParams.height = ((startHeight + heightDelta * interpolatedTime).toInt())
            }

            if (widthDelta != 0) {
                view.layoutParams.width = ((startWidth + widthDelta * interpolatedTime).toInt())
            }
        }
        view.requestLayout()
    }
}
