package app.store

import flow.CompletionFlow
import flow.FailedCollector
import flow.ValueCollector
import flow.ValueState
import operators.OperatorFlow
import tasks.TaskBuilders
import transforms.IndexedFlow

class StoreSyncLambda(val owner: StoreHolder) {

    suspend fun invokeSuspend(collector: ValueCollector) {
        // The read runs on the owner's scope context, and its result decides whether anything is
        // emitted and whether the operator chain below is collected at all.
        val state = TaskBuilders.runWith(owner.scope.context(), StoreReadLambda(owner, null)) as StoreState
        // Only StoreData continues past this point. A finished state ends with nothing emitted,
        // and invalid or error states throw.
        when (state) {
            is StoreData -> {
                // The current value goes out first, so the collector sees it before anything the
                // chain below produces.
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

        val data: ValueState = owner.cache.value as ValueState

        // Chain the cached state through the store's operators, starting from the initial state
        val coreFlow: OperatorFlow = OperatorFlow(7, OperatorFlow(8, OperatorFlow(6, StoreWriteLambda(owner, null), data), StoreCleanupLambda(2, null)), StoreFlushLambda(state, null))
        val safeFlow: CompletionFlow = CompletionFlow(IndexedFlow(coreFlow, 12), StoreCollectLambda(owner, null))

        // A collector that already holds an error rethrows it instead of being collected into.
        if (collector is FailedCollector) throw collector.error
        safeFlow.collect(collector)
    }
}
