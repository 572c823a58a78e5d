/*
 * Keeps the text of one file as a state in a lazily created MutableStateFlow. The cache is filled
 * first by an async read on the given scope and again by each later reread. Change messages pass
 * through an unlimited channel. The collector count and start job are shared with the lambdas in
 * this package, which change them only while holding a lock on the holder.
 */
package app.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import java.io.File
import java.io.IOException

/**
 * A store of one value, the text of [file], running on [scope].
 */
class StoreHolder(val file: File, val scope: CoroutineScope) {

    /**
     * Starts at StoreInvalidState, which marks that no read has finished yet.
     */
    val cache = lazy { MutableStateFlow<Any?>(StoreInvalidState) }
    /**
     * Nothing is read until .value is first taken. From then on the read runs on scope, and its
     * result replaces the cache.
     */
    val initTask = lazy { scope.async { cache.value.value = read() } }
    val data: Flow<Any?> = flow { StoreSyncLambda(this@StoreHolder).invokeSuspend(this) }

    private val queue = StoreMessageQueue()

    // The active collectors of data, and the job that handles change messages while there are any.
    internal var collectors = 0
    internal var startJob: Job? = null

    /**
     * If the scope's context has no Job, nothing here ever sets StoreFinished.
     */
    init {
        // Running collections of data complete once the scope does.
        scope.coroutineContext[Job]?.invokeOnCompletion { cache.value.value = StoreFinished }
    }

    /**
     * Only IOException becomes StoreError; any other throwable goes on to the caller.
     */
    fun read(): StoreState =
        try {
            StoreData(file.readText())
        } catch (e: IOException) {
            StoreError(e)
        }

    fun messageQueue() = queue
}

/** Change messages wait in the channel until the store handles them. */
class StoreMessageQueue {
    /**
     * The channel is unlimited and is never closed in this class, so trySend always succeeds and
     * never suspends or blocks the sender.
     */
    private val channel = Channel<Any?>(Channel.UNLIMITED)
    /**
     * receiveAsFlow hands each message to just one collector, even when several collect.
     */
    val source: Flow<Any?> = channel.receiveAsFlow()

    fun send(message: Any?) {
        channel.trySend(message)
    }
}
