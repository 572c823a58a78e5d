/*
 * Suspend function objects the store runs. One waits for the first read and returns the cache. Two
 * count the data's collectors under a lock on the holder. Two test states. When the count goes
 * from 0 to 1 it launches the change-message job on the holder's scope, and when it goes from 1 to
 * 0 it cancels that job, so the job runs only while something collects.
 */
package app.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

// Each trailing completion is a continuation slot, unused here.

/** Awaits the store's first read and returns the cached state. */
class StoreReadLambda(val owner: StoreHolder, val completion: Continuation<Any?>?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // initTask holds one shared Deferred, so every call after the first waits on the same read
        // rather than reading again.
        owner.initTask.value.await()
        return owner.cache.value.value
    }
}

/** The first active collector of the store's data starts the handling of change messages. */
class StoreAddCollectorLambda(val owner: StoreHolder, val completion: Continuation<Any?>?) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        synchronized(owner) {
            // Post-increment tests the old count: 0 to 1 launches the job, while 1 to 2 does not.
            if (owner.collectors++ == 0) {
                owner.startJob = owner.scope.launch { StoreStartLambda(owner).invokeSuspend() }
            }
        }
    }
}

/** The last collector to leave stops the handling of change messages. */
class StoreRemoveCollectorLambda(val owner: StoreHolder, val completion: Continuation<Any?>?) : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, cause: Throwable?) {
        synchronized(owner) {
            // Pre-decrement: 2 to 1 keeps the job running, and 1 to 0 cancels it. startJob keeps
            // the cancelled job until the next first collector replaces it.
            if (--owner.collectors == 0) owner.startJob?.cancel()
        }
    }
}

/** Goes on while the store is not finished. */
class StoreUnfinishedLambda(val id: Int, val completion: Continuation<Any?>?) : suspend (Any?) -> Boolean {
    /**
     * Returns true for every state but StoreFinished, StoreError and StoreInvalidState included.
     */
    override suspend fun invoke(state: Any?): Boolean = state !is StoreFinished
}

/** Drops the states equal to the start state. */
class StoreUnchangedLambda(val startState: Any?, val completion: Continuation<Any?>?) : suspend (Any?) -> Boolean {
    /**
     * StoreData is a data class, so rereading the same text "a" gives an equal state and true.
     * StoreError has no equals of its own, so two separate errors never match.
     */
    override suspend fun invoke(state: Any?): Boolean = state == startState
}
