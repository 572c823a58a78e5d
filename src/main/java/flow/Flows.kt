package flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onCompletion

typealias ValueFlow = Flow<Any?>
typealias ValueCollector = FlowCollector<Any?>
typealias ValueState = MutableStateFlow<Any?>

/** A collector that holds an error and throws it when emitted to. */
class FailedCollector(val error: Throwable) : ValueCollector {
    override suspend fun emit(value: Any?) = throw error
}

class CompletionFlow(flow: ValueFlow, action: suspend ValueCollector.(Throwable?) -> Unit) :
    ValueFlow by flow.onCompletion(action)
