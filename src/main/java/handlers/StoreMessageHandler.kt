/*
 * The message value is ignored. Each emit rereads the file on the emitting coroutine and replaces
 * the cached state.
 */
package handlers

import app.store.StoreFinished
import app.store.StoreHolder
import kotlinx.coroutines.flow.FlowCollector

/** For each change message, reads the store's file again into its cache, unless it is finished. */
class StoreMessageHandler(val store: StoreHolder, val id: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val cache = store.cache.value
        // A message that arrives after StoreFinished does not bring the store back to life.
        if (cache.value !is StoreFinished) cache.value = store.read()
    }
}
