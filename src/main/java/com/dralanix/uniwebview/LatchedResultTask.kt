/*
 * Stores the block's result in the shared reference before counting down, so a thread awaiting the
 * latch can read it.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class LatchedResultTask(private val result: Ref.ObjectRef<Any?>, private val block: () -> Any, private val latch: CountDownLatch) : () -> Unit {
    override fun invoke() {
        result.element = block()
        latch.countDown()
    }
}
