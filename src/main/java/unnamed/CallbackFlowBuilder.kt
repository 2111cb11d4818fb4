package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A channel flow whose block has to close the channel before it returns.
 */
class CallbackFlowBuilder<T>(
    block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlowBuilder<T>(block, context, capacity, onBufferOverflow) {

    /**
     * super.collectTo runs the block. If the block returns while the channel is still open for send, the
     * flow fails with IllegalStateException instead of completing.
     */
    override suspend fun collectTo(producerScope: ProducerScope<T>) {
        super.collectTo(producerScope)
        // The block must have closed the channel by the time it returns.
        if (!producerScope.isClosedForSend) {
            // awaitClose suspends until the channel is closed, which satisfies the check above.
            throw IllegalStateException("'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                    "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                    "See callbackFlow API documentation for the details.")
        }
    }
}
