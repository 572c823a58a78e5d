/*
 * Streams a store's values to a collector. It first reads the current state inside the store's
 * scope, then either emits it, ends, or throws. After that it follows the store's cached state
 * flow for later values. The collector is registered when that flow starts and removed when it
 * completes, whether it succeeds or fails.
 */
package app.store

import flow.FailedCollector
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.withContext

class StoreSyncLambda(val owner: StoreHolder) {

    suspend fun invokeSuspend(collector: FlowCollector<Any?>) {
        // The read runs in the context of owner.scope, so it follows that scope's dispatcher and
        // job rather than the caller's.
        val state = withContext(owner.scope.coroutineContext, StoreReadLambda(owner, null)) as StoreState
        // Only StoreData emits a value. StoreFinished ends with nothing emitted, and an invalid or
        // error state throws before the cache is subscribed.
        when (state) {
            is StoreData -> {
                collector.emit(state.value)
            }
            is StoreFinished -> return
            is StoreInvalidState -> {
                throw IllegalStateException(
                    "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                )
            }
            is StoreError -> {
                throw state.error
            }
        }

        // Read only after the first emission, so the collector is registered after the initial
        // value has gone out.
        val data = owner.cache.value

        // Chain the cached state through the store's operators, starting from the initial state
        val coreFlow = data.onStart(StoreAddCollectorLambda(owner, null)).takeWhile(StoreUnfinishedLambda(2, null)).dropWhile(StoreUnchangedLambda(state, null))
        // Each state goes out as its value; an error state throws its error.
        val safeFlow = coreFlow.map {
            // An error state arriving later ends the flow with its error; any other state reaching
            // this point is cast to StoreData.
            if (it is StoreError) throw it.error
            (it as StoreData).value
        }.onCompletion(StoreRemoveCollectorLambda(owner, null))

        // A FailedCollector has its stored error thrown before the cache is collected, so it is
        // never added or removed as a collector.
        if (collector is FailedCollector) throw collector.error
        safeFlow.collect(collector)
    }
}
