/*
 * Declares a coroutine context element that wraps and releases continuations, and overrides get
 * and minusKey so the element answers both to its own Key and to polymorphic
 * AbstractCoroutineContextKey subkeys.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * An element that intercepts coroutine continuations.
 */
public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The key that defines *the* context interceptor.
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * Returns a continuation that wraps the given [continuation].
     */
    public fun interceptContinuation(continuation: Continuation<Any?>): Continuation<Any?>

    /**
     * Releases [continuation] intercepted by [interceptContinuation].
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>)

    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST")
    public override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        /**
         * A polymorphic key matches only if it is a subkey of this element's key and tryCast
         * accepts this element.
         */
        if (key is AbstractCoroutineContextKey<*, *>) {
            return if (key.isSubKey(this.key)) key.tryCast(this) as? E else null
        }
        /**
         * A plain key matches only by identity with Key.
         */
        return if (ContinuationInterceptor.Key === key) this as E else null
    }

    @OptIn(ExperimentalStdlibApi::class)
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is AbstractCoroutineContextKey<*, *>) {
            // Removal yields EmptyCoroutineContext when the element matches, otherwise the element
            // itself unchanged.
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        return if (ContinuationInterceptor.Key === key) EmptyCoroutineContext else this
    }
}
