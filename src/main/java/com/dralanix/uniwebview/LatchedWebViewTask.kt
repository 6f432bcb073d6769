/*
 * Applies the block to a container and writes its possibly null result to the shared reference
 * before releasing the latch for the awaiting thread.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class LatchedWebViewTask(
        private val result: Ref.ObjectRef<Any?>,
        private val block: (WebViewContainer) -> Any?,
        private val latch: CountDownLatch
) : (WebViewContainer) -> Unit {
    override fun invoke(container: WebViewContainer) {
        result.element = block(container)
        latch.countDown()
    }
}
