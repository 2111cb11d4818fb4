/*
 * Collects a CallbackFlowBuilder flow under runBlocking to check that it yields what its block
 * sends, runs the awaitClose block, and fails when the block returns with its channel still open.
 * It then checks how an interceptor answers get and minusKey for its own key, for Job and for
 * AbstractCoroutineContextKey subkeys.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** CallbackFlowBuilder, and ContinuationInterceptor's key lookup. */
class CallbackFlowBuilderTest {
    @Test
    fun completesWhenBlockAwaitsClose() = runBlocking {
        var released = false
        // close() comes before awaitClose, so awaitClose finds the channel already closed and runs
        // its block without waiting; the test expects released to be set by the time toList
        // returns.
        val flow = CallbackFlowBuilder<Int>({ send(1); send(2); close(); awaitClose { released = true } })
        assertEquals(listOf(1, 2), flow.toList())
        assertTrue(released)
    }

    /** Also when fused with a buffer, which builds a new flow. */
    @Test
    fun failsWhenBlockReturnsOpen() {
        val flow = CallbackFlowBuilder<Int>({ send(1) })
        // The block returns with its channel neither closed nor awaited, and the test expects
        // collecting to end in IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runBlocking { flow.toList() } }
        assertThrows(IllegalStateException::class.java) { runBlocking { flow.buffer(0).toList() } }
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun interceptorAnswersForItsKey() {
        // The interceptor passes each continuation through unchanged and reports the
        // ContinuationInterceptor key as its own, so only key lookups are under test.
        val i = object : ContinuationInterceptor {
            override val key get() = ContinuationInterceptor
            override fun interceptContinuation(continuation: Continuation<Any?>) = continuation
            override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
        }
        assertSame(i, i[ContinuationInterceptor])
        assertSame(EmptyCoroutineContext, i.minusKey(ContinuationInterceptor))
        assertNull(i[Job])
        assertSame(i, i.minusKey(Job))
        // Each subkey has ContinuationInterceptor as its base key; its safeCast returns the
        // element when cast is true and null otherwise, so sub(false) refuses every element.
        fun sub(cast: Boolean) = object : AbstractCoroutineContextKey<ContinuationInterceptor, ContinuationInterceptor>(
            ContinuationInterceptor, { e -> (e as ContinuationInterceptor).takeIf { cast } }) {}
        val sub = sub(true)
        val refusing = sub(false)
        // With a subkey, get and minusKey are expected to follow its safeCast: sub finds and
        // removes i, while refusing finds nothing and leaves i as it is.
        assertSame(i, i[sub])
        assertSame(EmptyCoroutineContext, i.minusKey(sub))
        assertNull(i[refusing])
        assertSame(i, i.minusKey(refusing))
    }
}
