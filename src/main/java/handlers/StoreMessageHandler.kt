package handlers

import app.store.StoreFinished
import app.store.StoreHolder
import flow.ValueCollector

/** For each change message, reads the store's file again into its cache, unless it is finished. */
class StoreMessageHandler(val store: StoreHolder, val id: Int) : ValueCollector {
    override suspend fun emit(value: Any?) {
        val cache = store.cache.value
        if (cache.value !is StoreFinished) cache.value = store.read()
    }
}
