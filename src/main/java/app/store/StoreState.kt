/*
 * The states a store's cache can hold: read text, a failed read, no read yet, and finished.
 */
package app.store

sealed class StoreState

/** A read's text; a read that finds the same text equals the state before it. */
data class StoreData(val value: Any?) : StoreState()

class StoreError(val error: Throwable) : StoreState()

object StoreInvalidState : StoreState()

object StoreFinished : StoreState()
