package app.store

import channels.BufferedFlow
import channels.BufferedFlows
import channels.SourceFlow
import flow.ValueFlow
import handlers.StoreMessageHandler
import tasks.AwaitableTask
import kotlin.coroutines.EmptyCoroutineContext

class StoreStartLambda(val store: StoreHolder) {
    suspend fun invokeSuspend() {
        // Wait for initialization before handling queued messages
        val task = store.initTask.value as AwaitableTask
        task.await()
        val queue = store.messageQueue()
        val delegate = queue.source
        // A BufferedFlow is fused in place. Any other source is wrapped in a SourceFlow on an
        // empty coroutine context.
        val dispatchedFlow: ValueFlow = if (delegate is BufferedFlow) BufferedFlows.fuse(delegate, null, 0, 2, 1) else SourceFlow(delegate, EmptyCoroutineContext, 0, 2)
        val handler = StoreMessageHandler(store, 1)
        // This suspends for as long as the queue flow runs.
        dispatchedFlow.collect(handler)
    }
}
