/*
 * Any flow collected into this collector fails at its first value with this same error object.
 */
package flow

import kotlinx.coroutines.flow.FlowCollector

/** A collector that holds an error and throws it when emitted to. */
class FailedCollector(val error: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw error
}
