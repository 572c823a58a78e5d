package app.store

import channels.SourceFlow
import handlers.StoreMessageHandler
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.FusibleFlow
import kotlin.coroutines.EmptyCoroutineContext

class StoreStartLambda(val store: StoreHolder) {
    suspend fun invokeSuspend() {
        // Wait for initialization before handling queued messages
        val task = store.initTask.value
        task.await()
        val queue = store.messageQueue()
        val delegate = queue.source
        // A FusibleFlow is fused in place. Any other source is wrapped in a SourceFlow on an
        // empty coroutine context.
        val dispatchedFlow: Flow<Any?> = if (delegate is FusibleFlow<Any?>) delegate.fuse(capacity = Channel.RENDEZVOUS, onBufferOverflow = BufferOverflow.DROP_OLDEST) else SourceFlow(delegate, EmptyCoroutineContext, Channel.RENDEZVOUS, BufferOverflow.DROP_OLDEST)
        val handler = StoreMessageHandler(store, 1)
        // This suspends for as long as the queue flow runs.
        dispatchedFlow.collect(handler)
    }
}
